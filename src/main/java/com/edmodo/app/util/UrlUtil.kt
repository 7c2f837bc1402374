package com.edmodo.app.util

import android.net.Uri
import android.util.Patterns
import android.webkit.URLUtil
import java.net.MalformedURLException
import java.net.URL
import java.util.TreeMap

object UrlUtil {
    /**
     * Parse the url for a boolean query param
     *
     * @param urlStr The string containing the full url
     * @param key    The key or name of the query param
     * @return a boolean value of the query param of a full url string, false if not specified
     */
    fun queryParamBoolean(urlStr: String?, key: String?): Boolean {
        // A missing param (null) gives false. Only "true", in any case, gives true.
        return queryParamString(urlStr, key).toBoolean()
    }

    /**
     * Parse the url for a string query param
     *
     * @param urlStr The string containing the full url
     * @param key    The key or name of the query param
     * @return a string value of the query param of a full url string, null if not specified
     */
    fun queryParamString(urlStr: String?, key: String?): String? {
        // early exit to spare redundant processing
        if (urlStr.isNullOrEmpty()) {
            return null
        }

        return Uri.parse(urlStr)?.getQueryParameter(key)
    }

    fun queryParamString(uri: Uri?, key: String?): String? {
        return if (uri == null || key.isNullOrEmpty()) null else uri.getQueryParameter(key)
    }

    fun parse(urlStr: String?): Uri? {
        return if (urlStr.isNullOrEmpty()) null else Uri.parse(urlStr)
    }

    /**
     * Returns the path segment [index] at [Uri].
     *
     * @return Null if no path segment exists at given index
     */
    fun getSegmentString(uri: Uri?, index: Int): String? {
        if (uri == null || index < 0) {
            return null
        }

        val pathSegments = uri.pathSegments
        // This guard keeps the index in range. With two segments, index 2 returns null.
        return if (pathSegments == null || pathSegments.size < index + 1) null else pathSegments[index]
    }

    /**
     * Returns the path segment [index] at [Uri].
     *
     * @return 0 if no path segment exists at given index
     */
    fun getSegmentLong(uri: Uri?, index: Int): Long {
        val segmentString = getSegmentString(uri, index)

        try {
            // Returns 0 if url has no path specified
            return if (segmentString.isNullOrEmpty()) {
                0
            } else {
                segmentString.trim { it <= ' ' }.replace("\u200B", "").toLong()
            }
        } catch (e: NumberFormatException) {
            ExceptionLogUtil.log(e)
            return 0
        }
    }

    fun appendUrlParams(url: String?, data: Map<String, String>?): String? {
        // If url is null/empty, data is null, or the base url is malformed, just return the same url
        // since there is no query parameter appending that may occur to the original url.
        if (url.isNullOrEmpty() ||
            data == null ||
            !PatternsConsts.WEB_URL.matcher(url).matches()
        ) {
            return url
        }

        // If url contains '/' at the end, remove it so it does not interferes with the base URL for
        // Uri.Builder
        var fixedUrl = url
        if (fixedUrl.endsWith("/")) {
            // Only one trailing slash is removed.
            fixedUrl = fixedUrl.substring(0, fixedUrl.length - 1)
        }

        val baseUri = Uri.parse(fixedUrl)
        val queryParameterNames = baseUri.queryParameterNames

        // Map sorted by key name
        val mergedParams = TreeMap(data)

        for (key in queryParameterNames) {
            // For a repeated key, only its first value is kept.
            val baseValue = baseUri.getQueryParameter(key)
            // Passed-in query params at data take precedence over base URL query params
            if (!mergedParams.containsKey(key) && !baseValue.isNullOrEmpty()) {
                // Copy-over only valid query param values from base URL
                mergedParams[key] = baseValue
            }
        }

        // Append query parameters
        val builder = baseUri.buildUpon()
            .clearQuery()

        for ((key, value) in mergedParams) {
            builder.appendQueryParameter(key, value)
        }

        return builder.build().toString()
    }

    fun guessUrl(sourceUrl: String?): String? {
        var sourceUrl = sourceUrl
        // Null, empty and non-matching input is returned unchanged.
        if (!sourceUrl.isNullOrEmpty() && Patterns.WEB_URL.matcher(sourceUrl).matches()) {
            try {
                val url = URL(sourceUrl)
                val protocol = url.protocol

                if (protocol.isNullOrEmpty()) {
                    sourceUrl = URLUtil.guessUrl(sourceUrl)
                }
            } catch (e: MalformedURLException) {
                // A string with no scheme, such as "example.com", makes URL throw, so
                // URLUtil.guessUrl adds one.
                sourceUrl = URLUtil.guessUrl(sourceUrl)
            }

        }
        return sourceUrl
    }
}
