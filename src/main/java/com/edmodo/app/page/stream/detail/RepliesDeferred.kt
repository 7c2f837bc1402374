/*
 * Fetches one page of replies using the fragment's current replies page and message id.
 */
package com.edmodo.app.page.stream.detail

import com.edmodo.app.model.network.OneAPI

class RepliesDeferred(private val fragment: MessageDetailFragment) {
    suspend operator fun invoke() = OneAPI.getService().getRepliesByMessageId(fragment.mCurrentRepliesPage, fragment.mMessageId)
}
