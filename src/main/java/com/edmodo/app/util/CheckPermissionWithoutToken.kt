/*
 * Permission callback that, once granted, downloads the attachment through AttachmentsUtil with a
 * null access token; otherwise it matches CheckPermissionWithToken.
 */
package com.edmodo.app.util

import android.content.Context

import com.edmodo.app.base.PermissionCallback
import com.edmodo.app.model.datastructure.Attachable

/**
 * [PermissionCallback] class for downloading files without an access token.
 */
class CheckPermissionWithoutToken(private val context: Context,
                                  private val file: Attachable): PermissionCallback {

    override fun onPermissionGranted() {
        AttachmentsUtil.downloadFile(context, file, null)
    }
}
