/*
 * Wraps ContextCompat and ActivityCompat so callers can pass a nullable context; with null, every
 * call returns false or does nothing. The rationale overload only adds a toast and then takes the
 * same request path. Both overloads request only the permissions still missing, under one fixed
 * request code.
 */
package com.edmodo.app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Runtime permissions: checking them and asking the user for the missing ones.
 */
object PermissionsUtil {

    /** The request code of the permission requests made here. */
    private const val REQUEST_CODE_PERMISSIONS = 1

    /** Whether every one of [permissions] is granted; false without a context. */
    @JvmStatic
    fun hasPermission(context: Context?, vararg permissions: String): Boolean {
        context ?: return false
        // With no permissions passed, all returns true.
        return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * Asks the user for those of [permissions] that are not granted yet; the answer reaches the
     * activity's onRequestPermissionsResult. Nothing is asked when all are granted.
     */
    @JvmStatic
    fun checkAndRequestPermissions(activity: Activity?, vararg permissions: String) {
        activity ?: return
        // Only the denied permissions reach the system dialog: with CAMERA granted and
        // RECORD_AUDIO denied, only RECORD_AUDIO is asked for.
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isNotEmpty()) {
            // Every request made here uses the same request code, so callers that tell results
            // apart must match REQUEST_CODE_PERMISSIONS.
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE_PERMISSIONS)
        }
    }

    /**
     * Like [checkAndRequestPermissions], first telling the user why the app asks ([rationaleResId])
     * when an explanation is due (the user turned the request down before). Used by the older
     * Java classes.
     */
    @JvmStatic
    fun checkAndRequestPermissions(activity: Activity?, @StringRes rationaleResId: Int, vararg permissions: String) {
        activity ?: return
        // The toast shows when any one permission is due an explanation. It is shown just before
        // the request and does not wait for the user.
        if (permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
            Toast.makeText(activity, rationaleResId, Toast.LENGTH_LONG).show()
        }
        checkAndRequestPermissions(activity, *permissions)
    }

    /** Lets the app itself read [uri], a file picked or made by another app. */
    @JvmStatic
    fun grantUriPermission(context: Context?, uri: Uri?) {
        if (context == null || uri == null) return
        try {
            // Grants the app's own package read access to the URI. A SecurityException is logged
            // and swallowed, so callers get no sign that the grant failed.
            context.grantUriPermission(context.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: SecurityException) {
            ExceptionLogUtil.log(e)
        }
    }
}
