/*
 * Creates a folder named folderName under the current OneDrive folder and, if that call returns
 * without throwing, reloads the list. A NetworkError is logged and turned into a toast, and other
 * exceptions propagate. createFolderTask runs this through launchUI on the fragment and returns
 * its Job.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OfficeAPI
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.core.kotlin.launchUI
import java.net.HttpURLConnection
import kotlinx.coroutines.Job

suspend fun OneDriveLibraryFragment.createFolderInBackground(folderName: String) {
    try {
        withIO {
            // The last entry of mParentIds is the current folder, and an empty list passes null as
            // the parent.
            val parentId = mParentIds.lastOrNull()
            val api = OfficeAPI.getService()
            api.createOneDriveFolder(parentId, folderName)
        }
        refreshData()
    } catch (e: NetworkError) {
        LogUtil.e(e)
        // 409 Conflict: a folder with this name already exists
        if (e.statusCode == HttpURLConnection.HTTP_CONFLICT) {
            ToastUtil.showShort(com.edmodo.androidlibrary.R.string.folder_already_exists)
        } else {
            // Any other status, such as 500, gets the general error text.
            ToastUtil.showShort(com.edmodo.androidlibrary.R.string.error_general)
        }
    }
}

internal fun createFolderTask(fragment: OneDriveLibraryFragment, folderName: String): Job =
    fragment.launchUI { fragment.createFolderInBackground(folderName) }
