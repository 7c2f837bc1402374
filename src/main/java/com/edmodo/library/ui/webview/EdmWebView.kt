/*
 * A WebView whose loadUrl calls add an Accept-Language header from the device locale unless the
 * caller already set one, or pass the caller's headers untouched when autoLanguageHeader is false,
 * which can be changed at any time. On API 21 and 22 it is built on a substitute configuration
 * context.
 */
package com.edmodo.library.ui.webview

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

import com.edmodo.library.core.DeviceUtil

open class EdmWebView
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        var autoLanguageHeader: Boolean = true
) : WebView(getFixedContext(context), attrs, defStyleAttr) {

    companion object {
        private const val HEADER_LANGUAGE = "Accept-Language"

        @Suppress("DEPRECATION")
        private fun getFixedContext(context: Context): Context {
            // On API 21 and 22 the WebView is created with a fresh configuration context
            return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                context.createConfigurationContext(Configuration())
            } else context
        }
    }

    override fun loadUrl(url: String) {
        // Goes through the header overload with an empty map, so plain loads also get the language
        // header.
        loadUrl(url, mutableMapOf())
    }

    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {
        if (autoLanguageHeader) {
            // Works on a copy, so the map the caller passed in is never changed.
            val headers = additionalHttpHeaders.toMutableMap()
            // A caller-supplied Accept-Language wins: passing "fr" sends "fr", not the device
            // locale.
            if (!headers.contains(HEADER_LANGUAGE)) {
                headers[HEADER_LANGUAGE] = DeviceUtil.toLanguageTag(DeviceUtil.getDeviceLocale(context))
            }
            super.loadUrl(url, headers)
        } else {
            // With autoLanguageHeader off, the caller's additionalHttpHeaders are sent as they are.
            super.loadUrl(url, additionalHttpHeaders)
        }
    }
}
