/*
 * Builds the request for reply permission on the message shown by a MessageDetailFragment.
 */
package com.edmodo.app.page.stream.detail

import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.PermissionsService
import com.edmodo.app.model.network.service.oneapi.getReplyPermissionByMessageId

internal class ReplyPermissionRequest(private val fragment: MessageDetailFragment) {

    /**
     * Reads mMessageId when fetch is called, and fails with ClassCastException if OneAPI.service
     * is not a PermissionsService.
     */
    fun fetch() =
        getReplyPermissionByMessageId(OneAPI.service as PermissionsService, fragment.mMessageId)
}
