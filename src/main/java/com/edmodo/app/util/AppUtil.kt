/*
 * Reads this app's own package info through the application instance to report its version name
 * and code, and builds intents for an app's store listing and for picking a file. Both version
 * getters share the package lookup, which yields null on failure, so they fall back to an empty
 * string or -1. The store intent is pinned to the Play Store activity only when exactly one such
 * activity resolves.
 */
package com.edmodo.app.util

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.library.core.LogUtil

object AppUtil {
    /**
     * Queries the package manager again on every access; nothing is cached.
     */
    private val packageInfo: PackageInfo?
        get() {
            var info: PackageInfo? = null
            try {
                val context = Edmodo.instance
                info = context.packageManager.getPackageInfo(context.packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                LogUtil.e(e)
            }

            return info
        }

    @JvmStatic
    val versionName: String
        get() {
            val info = packageInfo
            return if (info != null && info.versionName != null) {
                info.versionName
            } else ""
        }

    fun getFixedVersionName(): String {
        var version = versionName
        // An empty name fails this pattern because the plus needs at least one character, so it
        // takes the code path; a code of -1 yields "0.0.1".
        if (!Regex("[\\d.]+").matches(version)) {
            val code = versionCode
            // We are going to turn a version code like 105508 to version name like 1.5.6
            version = "${code / 100000}.${(code % 100000) / 1000}.${(code % 1000) / 100 + 1}"
        }

        return version
    }

    @JvmStatic
    val versionCode: Int
        get() {
            val info = packageInfo
            return info?.versionCode ?: -1
        }

    /**
     * Determine if a specific packageName is installed.
     *
     * @param packageName
     * @return true if exists
     */
    @JvmStatic
    fun checkPackInfo(packageName: String): Boolean {
        var packageInfo: PackageInfo?

        try {
            val context = Edmodo.instance
            // A missing package throws NameNotFoundException, so false means not installed.
            packageInfo = context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            packageInfo = null
        }

        return packageInfo != null
    }

    @JvmStatic
    fun getIntentForMarket(packageName: String): Intent {
        val uriUrl: String
        // Kindle devices get the Amazon store URL; both resource strings are formatted with the
        // package name.
        if (DeviceUtil.isAmazonKindle()) {
            uriUrl = Edmodo.getStringById(R.string.amazon_market_url, packageName)
        } else {
            uriUrl = Edmodo.getStringById(R.string.android_market_url, packageName)
        }

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uriUrl))

        try {
            val packageManager = Edmodo.instance.getPackageManager()
            val resInfo = packageManager.queryIntentActivities(intent, 0)
            val resInfoFiltered = arrayListOf<ResolveInfo>()

            for (resolveInfo in resInfo) {
                if (resolveInfo == null) {
                    continue
                }

                if (resolveInfo.activityInfo == null) {
                    continue
                }

                if (resolveInfo.activityInfo.name == null) {
                    continue
                }

                // Keeps only activities from the com.android.vending package whose class name is
                // non-null, because setClassName below needs both names.
                if ("com.android.vending" == resolveInfo.activityInfo.packageName) {
                    resInfoFiltered.add(resolveInfo)
                }
            }

            // With zero or several matches the intent stays implicit, and any exception leaves it
            // unchanged too.
            if (resInfoFiltered.size == 1) {
                val info = resInfoFiltered[0].activityInfo
                intent.setClassName(info.packageName, info.name)
            }
        } catch (e: Exception) {
            // ignore
        }

        return intent
    }

    @JvmStatic
    fun getFilePickerIntent(): Intent {
        // Any MIME type is accepted, and the openable category limits results to content that can
        // be opened as a stream.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        return intent
    }
}
