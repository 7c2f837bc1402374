/*
 * Opens a companion app by package name. If the app is installed and has a launch intent, it is
 * started; otherwise the user is sent to its store page. The three Google API scope strings are
 * constants for callers.
 */
package com.edmodo.app.util

import android.content.Context
import android.content.pm.PackageManager

object AuthUtil {
    const val SCOPE_DRIVE_METADATA: String = "https://www.googleapis.com/auth/drive.metadata.readonly"
    const val SCOPE_DRIVE: String = "https://www.googleapis.com/auth/drive"
    const val SCOPE_CONTACTS: String = "https://www.googleapis.com/auth/contacts.readonly"

    private fun showApp(context: Context, packageName: String) {
        var pkgFound = false
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is the only test of whether the app is installed.
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            pkgFound = true
        } catch (e: PackageManager.NameNotFoundException) {
            // Application not found.
            pkgFound = false
        }

        if (pkgFound) {
            val intent = context.packageManager.getLaunchIntentForPackage(packageName)
            // An installed app can still have no launcher activity. In that case
            // getLaunchIntentForPackage returns null and control falls through to the store page.
            if (intent != null) {
                context.startActivity(intent)
                return
            }
        }
        // No launch intent available or application not found: open the store page
        ActivityUtil.startActivity(
            context,
            AppUtil.getIntentForMarket(packageName)
        )
    }

    fun showClassroomApp(context: Context) {
        showApp(context, "com.fusionprojects.edmodo")
    }

    fun showParentApp(context: Context) {
        showApp(context, "com.edmodo.parents")
    }
}
