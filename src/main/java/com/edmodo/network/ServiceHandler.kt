/*
 * Lets the app configure the network layer: client, base url, headers, token check, logging,
 * exception handling, header and parameter naming, and reading Uri content. All members except
 * getMimeType, getFileName and openInputStream have defaults.
 */
package com.edmodo.network

import android.net.Uri
import com.edmodo.library.util.JsonUtil
import java.io.FileNotFoundException
import java.io.InputStream
import java.util.Locale
import okhttp3.OkHttpClient
import okhttp3.Request

interface ServiceHandler {

    val baseUrl: String? get() = null

    fun getOkHttpClient(): OkHttpClient = OkHttpClient.Builder().build()

    fun addHeaders(headers: MutableMap<String, String>) = Unit

    fun checkAndRefreshBareToken(): Boolean = true

    val bareToken: String? get() = null

    fun disableLog(request: Request): Boolean = false

    /**
     * Rethrowing makes the proxied call fail; an override that returns makes it return null.
     */
    fun onException(e: Exception) {
        throw e
    }

    fun convertHeaderName(name: String): String {
        // Convert a camel case name to a header name, e.g. contentType -> Content-Type.
        if (name.isEmpty()) return ""
        return buildString {
            append(name.substring(0, 1).toUpperCase(Locale.ENGLISH))
            // A dash goes before every later uppercase letter and other characters are copied, so
            // xRequestId becomes X-Request-Id and a one-letter name is only capitalized.
            for (i in 1..name.lastIndex) {
                val char = name[i]
                if (char.isUpperCase()) append("-")
                append(char)
            }
        }
    }

    fun convertParamName(name: String): String = JsonUtil.snakeCaseToUnderscoreCase(name)

    fun getMimeType(uri: Uri): String

    fun getFileName(uri: Uri): String

    @Throws(FileNotFoundException::class)
    fun openInputStream(uri: Uri): InputStream

    /** The number of bytes [openInputStream] gives for [uri]; -1 when unknown. */
    fun getContentLength(uri: Uri): Long = -1
}
