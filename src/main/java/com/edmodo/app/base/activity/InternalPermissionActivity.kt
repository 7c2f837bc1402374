package com.edmodo.app.base.activity

import android.content.pm.PackageManager

import com.edmodo.app.base.PermissionCallback
import com.edmodo.app.util.ToastUtil
import com.edmodo.androidlibrary.R as EdmodoLibraryR

/**
 * BaseActivity adds support for granting permissions
 */
abstract class InternalPermissionActivity : InternalLoginActivity(), PermissionHolder {
    override var permissionCallback: PermissionCallback? = null
    private var permissionGranted = false

    /**
     * Callback with the results of a permission request
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Any single denied entry counts as a denial; an empty result array also counts as a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        val permissionDenied = grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }
        if (permissionDenied) {
            ToastUtil.showShort(EdmodoLibraryR.string.permission_denied)
            // The callback is dropped on denial so a later grant cannot run a stale request.
            permissionCallback = null
        } else {
            // The callback is deferred to onResume so it runs after the permission dialog has
            // closed and the activity is active again.
            permissionGranted = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Run the callback if the permission was granted.
        if (permissionGranted) {
            ToastUtil.showShort(EdmodoLibraryR.string.permission_granted)
            permissionCallback?.onPermissionGranted()
            permissionCallback = null
            // Resetting the flag keeps the grant from firing again on later resumes.
            permissionGranted = false
        }
    }
}
