/*
 * After an S3 upload, resizes the group image through withIO, then points the cached group image
 * URIs at the local file, reloads the header image and broadcasts the changed enterprise group. A
 * NetworkError from the resize is logged and toasted, and none of those updates happen.
 */
package com.edmodo.app.page.group.enterprise

import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO

suspend fun EnterpriseGroupDetailActivity.updateAfterS3Upload(s3FileName: String, localFile: LocalFile) {
    try {
        withIO { resizeGroupImage(s3FileName) }
        // copy only replaces an existing images object; a null one stays null.
        if (enterpriseGroup?.images != null || group?.images != null) {
            enterpriseGroup?.let {
                it.images = it.images?.copy(imageUri = localFile.uri?.toString())
            }
            group?.let {
                it.images = it.images?.copy(imageUri = localFile.uri?.toString())
            }
        }
        loadHeadImage(localFile.uri?.toString())
        enterpriseGroup?.let {
            EventBusUtil.post(SubscribeEvent.EnterpriseGroupDataChanged(it))
        }
    } catch (e: NetworkError) {
        LogUtil.e(e, ResizeGroupImageFailMessage)
        ToastUtil.showShort(R.string.error_uploading_file)
    } finally {
        // Runs after success or failure, so the upload spinner is hidden either way.
        binding.pbUploading.visibility = View.GONE
    }
}
