/*
 * Creates a WebViewClient that checks each navigation for the OAuth callback and hands its code to
 * the fragment instead of loading that page.
 */
package com.edmodo.app.page.auth

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The web client of the OAuth page: the provider's pages load in it until the server redirects to
 * its callback, whose "code" (and the app's own "authorization_code", when present) end the
 * sign-in as the page's result.
 */
internal fun newWebViewClient(fragment: OAuthFragment): WebViewClient = object : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        val code = uri.getQueryParameter("code")
        // Needs both a non-empty code and a path containing "callback". Returning false lets the
        // WebView load the page itself.
        if (code.isNullOrEmpty() || uri.path?.contains("callback") != true) {
            return false
        }
        fragment.finishWithResult(OAuthActivity.OAuthResult(code, uri.getQueryParameter("authorization_code")))
        return true
    }
}
