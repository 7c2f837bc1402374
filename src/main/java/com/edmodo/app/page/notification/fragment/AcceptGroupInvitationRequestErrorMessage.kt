/*
 * Supplies a fixed error text as a no-argument function object.
 */
package com.edmodo.app.page.notification.fragment

internal object AcceptGroupInvitationRequestErrorMessage : () -> String {
    override fun invoke(): String {
        return "Unable to accept group request."
    }
}
