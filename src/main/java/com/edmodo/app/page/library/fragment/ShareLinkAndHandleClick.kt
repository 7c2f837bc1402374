/*
 * Fetches a share link for the item, stores it on the item, then previews or attaches the item
 * according to the fragment's mode. createShareLinkTask launches this through launchUI and returns
 * its Job.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.constant.PreviewAbility
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.model.network.OfficeAPI
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.core.kotlin.launchUI
import kotlinx.coroutines.Job

suspend fun OneDriveLibraryFragment.shareLinkAndHandleClick(item: OneDriveLibraryItem) {
    val link = withIO {
        val api = OfficeAPI.getService()
        val fileId = item.id
        api.createShareLink(fileId)
    }
    // Without a link, nothing is stored, shown or attached.
    if (link == null) {
        return
    }
    item.shareLink = link
    // View mode wins if both flags are set, and with neither flag the link is only stored.
    if (isViewMode) {
        AttachmentsUtil.showAttachment(activity, item, PreviewAbility.ATTACH)
    } else if (isAttachMode) {
        attachItem(item)
    }
}

internal fun createShareLinkTask(fragment: OneDriveLibraryFragment, item: OneDriveLibraryItem): Job =
    fragment.launchUI { fragment.shareLinkAndHandleClick(item) }
