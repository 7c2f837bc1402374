/*
 * Builds a URL string from a base, path segments added in call order with exactly one slash before
 * each, and query parameters encoded as UTF-8 and emitted sorted by key through the TreeMap. build
 * leaves the builder's state unchanged, so it can be called repeatedly.
 */
package com.edmodo.app.model.network

import com.edmodo.library.core.LogUtil
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.TreeMap

internal class APIBuilder(private val baseUrl: String) {

    private val segments = ArrayList<String?>()
    /**
     * Adding a key again replaces its value. A null value is encoded as an empty string, so
     * addParam("q", null) gives q= in the query.
     */
    private val params = TreeMap<String, String?>()

    fun addSegment(segment: String?): APIBuilder {
        segments.add(segment)
        return this
    }

    fun addParam(key: String, value: String?): APIBuilder {
        params[key] = value
        return this
    }

    fun build(): String {
        val urlBuilder = StringBuilder(baseUrl)

        for (s in segments) {
            if (!urlBuilder.endsWith('/')) {
                urlBuilder.append('/')
            }
            urlBuilder.append(s)
        }

        for ((key, value) in params) {
            try {
                val encodedVal = URLEncoder.encode(value ?: "", "UTF-8")
                // Because the check reads the whole URL, a base that already holds a query gets
                // its new parameters joined with '&'. For base "api", segments "v1" and "users"
                // and params b=2 and a=1, the result is api/v1/users?a=1&b=2.
                if (urlBuilder.contains('?')) {
                    urlBuilder.append('&')
                } else {
                    urlBuilder.append('?')
                }

                urlBuilder.append(key)
                    .append('=')
                    .append(encodedVal)
            } catch (e: UnsupportedEncodingException) {
                LogUtil.e(e)
            }

        }


        return urlBuilder.toString()
    }
}
