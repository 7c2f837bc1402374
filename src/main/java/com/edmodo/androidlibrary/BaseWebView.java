/*
 * WebView with JavaScript enabled that reports page-load progress to an optional listener and
 * connects web file inputs to the Android file picker. When the page asks for a file, the
 * WebView's callback is stored and a chooser is launched through the hosting Activity. The host
 * must forward its onActivityResult here so the chosen Uri or Uris reach the stored callback,
 * which is then cleared. goToTargetUrl loads a login URL that carries a one-time token and a
 * return target.
 */
package com.edmodo.androidlibrary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.edmodo.app.model.network.APIBuilder;
import com.edmodo.androidlibrary.util.ToastUtil;

public class BaseWebView extends WebView {

    /**
     * Request codes the host passes back through onActivityResult; the host should not use them
     * for its own requests.
     */
    public static final int RC_FILE_CHOOSER = 1;
    public static final int RC_SELECT_FILE = 2;

    /**
     * Pending callback for the single-Uri chooser path; it is null when no such request is
     * outstanding.
     */
    private ValueCallback<Uri> mValueCallback;
    private ValueCallback<Uri[]> mValueCallbackArray;

    private BaseWebViewListener mCallback;

    public BaseWebView(Context context) {
        this(context, null);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public void setBaseWebViewListener(BaseWebViewListener listener) {
        mCallback = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // FileChooserParams.parseResult exists from Lollipop on, the same API level that
        // onShowFileChooser requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && requestCode == RC_SELECT_FILE) {
            if (mValueCallbackArray == null) {
                return;
            }

            // parseResult yields null when the user cancels, which ends the web page's request
            // with no file.
            Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);

            mValueCallbackArray.onReceiveValue(result);
            // Clearing the field after delivery makes sure each callback is answered only once.
            mValueCallbackArray = null;
        } else if (requestCode == RC_FILE_CHOOSER) {
            if (mValueCallback == null) {
                return;
            }

            // A cancelled pick, a non-OK result or a missing Intent all deliver null to the page.
            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();

            mValueCallback.onReceiveValue(result);
            mValueCallback = null;
        }
    }

    public void goToTargetUrl(final String oneTimeToken, final String returnTo, final String urlPath) {
        // check_login is always sent as "true". Starting from urlPath, the URL gains a login
        // segment plus the token and the return target as parameters.
        final String checkLogin = "true";
        final String url = new APIBuilder(urlPath)
                .addSegment("login")
                .addParam("check_login", checkLogin)
                .addParam("one_time_token", oneTimeToken)
                .addParam("return_to", returnTo)
                .build();
        this.loadUrl(url);
    }

    private void init() {
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        final WebSettings webSettings = this.getSettings();

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);

        // JavaScript is on but file access is off, so pages cannot load file: URLs from the
        // device.
        webSettings.setAllowFileAccess(false);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setDisplayZoomControls(false);
        // Built-in pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes this WebView load every link itself instead of handing it
                // to another app.
                return false;
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mCallback != null) {
                    mCallback.onProgressChanged(newProgress);
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A request that is still pending is answered with null first, so the WebView is
                // not left waiting on it when the new one replaces it.
                if (mValueCallbackArray != null) {
                    mValueCallbackArray.onReceiveValue(null);
                    mValueCallbackArray = null;
                }
                mValueCallbackArray = filePathCallback;
                try {
                    Intent intent = fileChooserParams.createIntent();
                    startActivityForResult_2(intent, RC_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // On failure the stored callback is dropped and false is returned, which tells
                    // the WebView the chooser was not shown.
                    mValueCallbackArray = null;

                    ToastUtil.showShort(R.string.cannot_open_file_chooser);
                    return false;
                }
                return true;
            }

            // These signatures match the file chooser hooks the WebView called before Lollipop;
            // the three-argument one is public, like the framework's hidden method of that name.
            protected void openFileChooser(ValueCallback<Uri> valueCallback) {
                mValueCallback = valueCallback;
                startActivityForResult_2(getFileChooserIntent(), RC_FILE_CHOOSER);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                mValueCallback = valueCallback;
                startActivityForResult_2(getFileChooserIntent(), RC_FILE_CHOOSER);
            }
        });
    }

    private Intent getFileChooserIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        return Intent.createChooser(i, getContext().getString(R.string.file_chooser));
    }

    /**
     * Only an Activity context can start the picker. In any other context nothing is launched, and
     * the stored callback stays pending until a later request replaces it.
     */
    private void startActivityForResult_2(Intent intent, int requestCode) {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity.class.cast(context).startActivityForResult(intent, requestCode);
        }
    }

    public interface BaseWebViewListener {
        void onProgressChanged(int progress);
    }
}
