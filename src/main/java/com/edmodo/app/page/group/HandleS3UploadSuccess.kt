/*
 * Finishes a group picture upload once the file is in S3: it calls createResizeGroupImage with
 * mGroupId and the S3 file name, then swaps the spinner for the picture and stores the new app bar
 * scroll range.
 */
package com.edmodo.app.page.group

import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.util.ImageUtil

suspend fun GroupDetailActivity.handleS3UploadSuccess(localFile: LocalFile) {
    try {
        withIO {
            // Runs on the IO dispatcher. If this throws NetworkError, every UI step below is
            // skipped. Any other exception leaves the function.
            OneAPI.service.createResizeGroupImage(mGroupId, localFile.s3Filename)
        }

        binding.progressBarUploading.visibility = View.GONE
        binding.imageViewGroupPicture.visibility = View.VISIBLE

        val imageViewGroupPicture = binding.imageViewGroupPicture
        // The picture comes from the local file's uri, so it shows without fetching the server
        // copy.
        ImageUtil.loadImage(
            this,
            localFile.uri,
            R.drawable.default_image_preview_gray,
            null,
            imageViewGroupPicture
        )

        // The new picture changes the app bar height, so read the scroll range after layout.
        binding.appBarLayout.post { mTotalScrollRange = binding.appBarLayout.totalScrollRange }
    } catch (ignored: NetworkError) {
        // On failure, the picture view's visibility is left unchanged, and only the spinner is
        // hidden.
        binding.progressBarUploading.visibility = View.GONE

        ToastUtil.showShort(R.string.error_uploading_file)
    }
}
