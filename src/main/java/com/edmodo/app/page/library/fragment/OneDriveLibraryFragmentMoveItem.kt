/*
 * Moves a OneDrive item into the folder at mCurrentPath on an IO thread, then shows a toast, posts
 * a move event and closes the screen.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.finish
import com.edmodo.app.model.network.OfficeAPI
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.core.kotlin.launchUI
import kotlinx.coroutines.Job

/**
 * move [itemId] item to current directory
 *
 * @param itemId item id
 */
private suspend fun OneDriveLibraryFragment.moveItem(itemId: String) {
    withIO { OfficeAPI.service.moveOneDriveItem(itemId, mCurrentPath) }
    ToastUtil.showShort(R.string.item_moved_to_folder)
    // The toast, event and finish run only after the move call returns, so an exception from that
    // call skips all three.
    EventBusUtil.post(SubscribeEvent.OneDriveLibraryItemMove(itemId))
    finish()
}

internal fun moveItemTask(fragment: OneDriveLibraryFragment, itemId: String): Job =
    fragment.launchUI { fragment.moveItem(itemId) }
