/*
 * Permission callback that, once granted, downloads the attachment through AttachmentsUtil using
 * the supplied Google Drive access token, which may be null.
 */
package com.edmodo.app.util

import android.content.Context

import com.edmodo.app.base.PermissionCallback
import com.edmodo.app.model.datastructure.Attachable

/**
 * [PermissionCallback] class for download Google Drive files.
 */
class CheckPermissionWithToken(private val context: Context, private val file: Attachable,
                               private val googleDriveAccessToken: String?): PermissionCallback {

    override fun onPermissionGranted() {
        AttachmentsUtil.downloadFile(context, file, googleDriveAccessToken)
    }
}
