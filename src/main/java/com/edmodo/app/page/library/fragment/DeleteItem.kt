/*
 * Deletes an item from the Edmodo library, Google Drive or OneDrive. Each path runs its network
 * call on the IO context. Only after that call returns does it show a toast and post a delete
 * event keyed by the item id. Only the Google Drive path catches NetworkError. On the other paths
 * a failed delete skips the toast and event, and the error reaches the caller.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.network.GoogleAPI
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OfficeAPI
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO
import java.net.HttpURLConnection
import com.edmodo.library.core.kotlin.launchUI
import kotlinx.coroutines.Job

class DeleteItem(private val item: EdmodoLibraryItem) {

    suspend operator fun invoke() {
        withIO {
            OneAPI.getService().deleteLibraryItemById(item.id)
        }
        ToastUtil.showShort(R.string.item_deleted)
        EventBusUtil.post(SubscribeEvent.EdmodoLibraryItemDelete(item.id))
    }

}

internal suspend fun GoogleDriveLibraryFragment.deleteItem(itemId: String) {
    try {
        withIO {
            GoogleAPI.service.deleteGoogleDriveItemByFileId(itemId)
        }
        ToastUtil.showShort(R.string.item_deleted)
        EventBusUtil.post(SubscribeEvent.GoogleDriveLibraryItemDelete(itemId))
    } catch (e: NetworkError) {
        // A 403 response shows a permission message and is not logged. Every other status code
        // gets the generic error toast and is logged.
        if (e.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
            ToastUtil.showShort(R.string.error_google_drive_no_permission)
        } else {
            NetworkErrorHandler.showToast(e)
            LogUtil.e(e)
        }
    }
}

suspend fun OneDriveLibraryFragment.deleteItem(itemId: String?) {
    withIO {
        val api = OfficeAPI.getService()
        api.deleteOneDriveItemById(itemId)
    }
    ToastUtil.showShort(com.edmodo.androidlibrary.R.string.item_deleted)
    EventBusUtil.post(SubscribeEvent.OneDriveLibraryItemDelete(itemId))
}

/**
 * Starts deleteItem through launchUI and returns its Job, so callers that are not suspend
 * functions can run it.
 */
internal fun OneDriveLibraryFragment.deleteItemTask(itemId: String?): Job = launchUI { deleteItem(itemId) }
