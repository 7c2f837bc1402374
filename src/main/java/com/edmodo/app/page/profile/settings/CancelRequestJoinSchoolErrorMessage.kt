/*
 * Callable object whose invoke returns one fixed error text about cancelling a school join
 * request.
 */
package com.edmodo.app.page.profile.settings

object CancelRequestJoinSchoolErrorMessage : () -> String {
    override fun invoke(): String {
        return "Unable to cancel the request of join school."
    }
}
