/*
 * Shows a web page in a WebView under a title, both taken from the intent built by createIntent,
 * with the up button enabled.
 */
package com.edmodo.parents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class AgreementActivity extends BaseParentsActivity {
    public static final String URL = "url";
    public static final String TITLE = "title";

    /**
     * The URL and TITLE extras written here are the ones onCreate reads back.
     */
    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, AgreementActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);

        WebView webView = (WebView) findViewById(R.id.web_view);
        Intent intent = getIntent();
        String url = intent.getStringExtra(URL);
        String title = intent.getStringExtra(TITLE);

        // With wide viewport off, the page is laid out to the view's own width instead of a wider
        // desktop-style viewport.
        webView.getSettings().setUseWideViewPort(false);
        setTitle(title);
        webView.loadUrl(url);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_web_view;
    }
}
