/*
 * Starts the held intent through ActivityUtil once the permission is granted; onPermissionGranted
 * is the only override here.
 */
package com.edmodo.app.util

import android.content.Context
import android.content.Intent
import com.edmodo.app.base.PermissionCallback

class ShowUploadedFileCallback(
    private val context: Context,
    private val intent: Intent
) : PermissionCallback {
    override fun onPermissionGranted() {
        ActivityUtil.startActivity(context, intent)
    }
}
