/*
 * Suspending callable that fetches permissions for the fragment's current message id.
 */
package com.edmodo.app.page.stream.detail

import com.edmodo.app.model.network.OneAPI

class MessagePermissionDeferred(private val fragment: MessageDetailFragment) {
    suspend operator fun invoke() = OneAPI.getService().getMessagePermission(fragment.mMessageId)
}
