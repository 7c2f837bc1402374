/*
 * Recognises links whose host ends in sharepoint.com and adds download=1 to them once; other links
 * and null pass through unchanged.
 */
package com.edmodo.app.util

import android.net.Uri

/**
 * Links to files on OneDrive for work and school (SharePoint).
 */
object OneDriveUtil {

    private const val SHARE_POINT_HOST = "sharepoint.com"

    /**
     * The host is compared case-insensitively; a string with no host, such as a relative path,
     * gives false.
     */
    @JvmStatic
    fun hasSharePointUrl(url: String?): Boolean =
        url != null && Uri.parse(url).host?.lowercase()?.endsWith(SHARE_POINT_HOST) == true

    /**
     * A SharePoint share link turned into a link to the file itself (with "download=1"), which
     * image loaders and players can read; other links stay as they are.
     */
    @JvmStatic
    fun getFixedUrl(url: String?): String? {
        if (url == null || !hasSharePointUrl(url)) return url
        val uri = Uri.parse(url)
        // A link that already has download=1 is returned as it is, so the parameter is never
        // doubled.
        if (uri.getQueryParameter("download") == "1") return url
        return uri.buildUpon().appendQueryParameter("download", "1").build().toString()
    }
}
