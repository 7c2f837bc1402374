/*
 * Decides, for each link followed in a web view, whether the view loads it itself or another app
 * opens it. Web links and links without a scheme stay in the view; every other scheme is handed
 * out as a view intent.
 */
package com.edmodo.androidlibrary;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the in-app viewers: web pages open inside the web view, other links (mail,
 * phone, store, ...) go to the app that handles them.
 */
public class EdmodoWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // A null scheme, such as a relative link, is treated as a web page; returning false lets
        // the web view load it.
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // Nothing handles the link; it is dropped rather than shown as an error page.
        }
        // True in both outcomes, so the web view never tries to load a non-web scheme itself.
        return true;
    }
}
