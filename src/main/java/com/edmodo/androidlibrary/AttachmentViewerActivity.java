/*
 * Shows one attachment in a full-screen WebView. createIntent puts the Attachable into the intent,
 * and onCreate reads it back and loads a Link's URL, a File's download URL, or an Embed's HTML.
 * Any other attachment type throws.
 */
package com.edmodo.androidlibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.Embed;
import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.datastructure.Link;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AttachmentViewerActivity extends BaseActivity {

    private static final String KEY_ATTACHMENT = "attachment";

    private WebView mWebView;

    public static Intent createIntent(Context context, Attachable attachable) {
        Intent intent = new Intent(context, AttachmentViewerActivity.class);
        // The Attachable travels as an intent extra, and onCreate reads it back with
        // getParcelableExtra under the same key.
        intent.putExtra(KEY_ATTACHMENT, attachable);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);

        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.setWebViewClient(new EdmodoWebViewClient());

        Attachable attachable = getIntent().getParcelableExtra(KEY_ATTACHMENT);
        setTitle(attachable.getTitle());

        if (attachable instanceof Link) {
            mWebView.loadUrl(((Link) attachable).getUrl());
        } else if (attachable instanceof File) {
            mWebView.loadUrl(((File) attachable).getDownloadUrl());
        } else if (attachable instanceof Embed) {
            try {
                // The embed code is URL-decoded as UTF-8 before loading; for example, %3Ciframe
                // becomes <iframe.
                String urlDecodedEmbedCode = URLDecoder.decode(
                        ((Embed) attachable).getEmbedCode(), "UTF-8");

                // Give protocol-relative sources an explicit https scheme.
                urlDecodedEmbedCode = urlDecodedEmbedCode
                        .replace("src=\"//", "src=\"https://");

                // With a null base URL the page has no scheme that //host/x sources could inherit,
                // which is why they were rewritten to https first.
                mWebView.loadDataWithBaseURL(null, urlDecodedEmbedCode, "text/html", "UTF-8", null);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported in Java, so this branch only closes the screen.
                finish();
            }
        } else {
            throw new IllegalArgumentException("Trying to view unsupported attachment type.");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pause the web view's content through reflection; failures are ignored.
        try {
            // WebView.onPause is called by name, which pauses the page's processing while the
            // screen is not in the foreground.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null)
                    .invoke(mWebView,(Object[]) null);
        } catch (Exception e) {
        }
    }

}
