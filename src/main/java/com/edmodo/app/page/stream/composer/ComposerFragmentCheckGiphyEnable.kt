/*
 * Decides whether the composer offers GIF attachments by asking, off the main thread, for the
 * current user's owner or co-teacher memberships among the given groups; the answer picks which
 * fragment method updates the option.
 */
package com.edmodo.app.page.stream.composer

import com.edmodo.app.model.Session
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.library.core.kotlin.withIO

internal suspend fun ComposerFragment.giphyEnableCheck(groupIds: List<*>) {
    try {
        // Gifs are offered only when the user owns or co-teaches one of the groups
        val result: PageResult<*>? =
            withIO {
                OneAPI.getService().getGroupMemberships(
                    1,
                    Session.getCurrentUserId(),
                    groupIds.joinToString(","),
                    roles = "owner,co_teacher"
                )
            }
        // A null result or empty data page means no qualifying role, so the option is disabled.
        if (result == null || result.data.isNullOrEmpty()) {
            disableGifAttachment()
        } else {
            showGifAttachment()
        }
    } catch (error: NetworkError) {
        // A network failure hides the option rather than disabling it.
        hideGifAttachment()
    }
}
