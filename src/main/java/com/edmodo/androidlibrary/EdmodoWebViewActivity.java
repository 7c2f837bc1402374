/*
 * Shows a page in a full-screen web view with a loading bar, starting either from a title plus a
 * URL or embed HTML, or from a Link, Embed or Google Drive attachment. onCreate reads the intent
 * and lets handleAttachment turn an attachment into mTitle, mUrl and mEmbedCode. It then loads
 * mUrl if present and otherwise the embed code. The web view reports progress through
 * onProgressChanged and also receives lifecycle, activity-result and back-press calls from this
 * activity.
 */
package com.edmodo.androidlibrary;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.Embed;
import com.edmodo.androidlibrary.datastructure.Link;
import com.edmodo.androidlibrary.datastructure.library.GoogleDriveLibraryItem;
import com.edmodo.androidlibrary.util.BrowserUtil;
import com.edmodo.app.widget.BaseWebView;

/**
 * Activity used to show web view in full screen mode and provide few browser functionalities.
 *
 */
public class EdmodoWebViewActivity extends BasePreviewActivity implements BaseWebView.BaseWebViewListener {

    private static final Class CLASS = EdmodoWebViewActivity.class;

    private static final int MENU_LAYOUT_ID_SAVE = R.menu.save_from_preview_menu;

    private ProgressBar mProgressBar;

    private BaseWebView mWebView;

    private Attachable mAttachment;

    private String mTitle;

    private String mUrl;

    private String mEmbedCode;

    public static Intent createIntent(Context context, String title, String url, String embedCode) {
        Intent intent = new Intent(context, EdmodoWebViewActivity.class);
        // Pass the title to be shown on the action bar.
        intent.putExtra("title", title);
        // Pass url to be loaded in the web view.
        intent.putExtra("url", url);
        // Pass embed code to be loaded in the web view when URL is empty.
        intent.putExtra("embeded_code", embedCode);

        // The string overload always uses PreviewAbility.VIEW as the type; only the attachment
        // overload lets the caller pick it.
        intent.putExtra("type", PreviewAbility.VIEW);
        return intent;
    }

    public static Intent createIntent(Context context, Attachable attachment, int type) {
        Intent intent = new Intent(context, EdmodoWebViewActivity.class);
        intent.putExtra("attachment", attachment);
        intent.putExtra("type", type);
        return intent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Before the parent is called in order to make sure that the progress bar it will request
        // is before the views are added.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        // It sets the window content so it must be called after requestFeature(int).
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The attachment extra takes priority; when it is present, the title, url and embeded_code
        // extras are not read at all.
        if (intent.hasExtra("attachment")) {
            mAttachment = intent.getParcelableExtra("attachment");
            handleAttachment();
        } else {
            mTitle = intent.getStringExtra("title");
            mUrl = intent.getStringExtra("url");
            mEmbedCode = intent.getStringExtra("embeded_code");
        }
        // Runs after both branches, so the title comes either from the extras or from
        // handleAttachment.
        setTitle(mTitle);

        mWebView = (BaseWebView) findViewById(R.id.webView);
        mWebView.setBaseWebViewListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The maximum matches the 0 to 100 scale of page-load progress, so onProgressChanged can
        // pass values straight through.
        mProgressBar.setMax(100);

        WebSettings settings = mWebView.getSettings();
        // Use the app's user agent for the web view.
        String userAgent = BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance()
                .getAppsUserAgent();
        settings.setUserAgentString(userAgent);

        // A non-null URL always wins over embed code, so an Embed whose code yields a URL is
        // loaded as that URL.
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        } else {
            // Embed code can be any HTML code.
            mWebView.loadData("<HTML>" + mEmbedCode + "</HTML>", "text/html", "utf-8");
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.webview_activity;
    }

    @Override
    protected void inflateSaveMenu(MenuInflater menuInflator, Menu menu) {
        menuInflator.inflate(MENU_LAYOUT_ID_SAVE, menu);
    }

    @Override
    public void onProgressChanged(int newProgress) {
        // The bar hides only at exactly 100; for example, 40 shows it at 40 percent and 100 hides
        // it.
        mProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
        mProgressBar.setProgress(newProgress);
    }

    /**
     * Left empty so the page's own title never replaces the one set in onCreate.
     */
    @Override
    public void onReceivedTitle(String title) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the web view also sees every result delivered to this activity, after the
        // base class has handled it.
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back walks the web view's history first and leaves the activity only when there is no
        // page to go back to.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    private void handleAttachment() {
        /* A URL attachment can be a "Link" (title and url), an "Embed" (title and either a
         * link url or an embed code) or a "GoogleDriveLibraryItem" (title and alternate link).
         */
        if (mAttachment instanceof Link) {
            Link item = (Link) mAttachment;
            mTitle = item.getTitle();
            mUrl = item.getUrl();
        } else if (mAttachment instanceof Embed) {
            Embed embed = (Embed) mAttachment;
            mTitle = embed.getTitle();
            // Prefer the link URL; otherwise fall back to the embed code.
            if (!TextUtils.isEmpty(embed.getLinkUrl())) {
                mUrl = embed.getLinkUrl();
            } else {
                mEmbedCode = embed.getEmbedCode();
                mUrl = BrowserUtil.getUrlFromEmbedlyCode(mEmbedCode);
            }
        } else if (mAttachment instanceof GoogleDriveLibraryItem) {
            GoogleDriveLibraryItem item = (GoogleDriveLibraryItem) mAttachment;
            mTitle = item.getTitle();
            mUrl = item.getAlternateLink();
        }
    }
}
