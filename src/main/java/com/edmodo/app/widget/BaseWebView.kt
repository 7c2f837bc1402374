/*
 * A WebView that turns on JavaScript, DOM storage and zoom, reports page progress and titles to
 * one listener, and passes HTML file inputs to an external picker Activity. When a page asks for
 * files, the chrome client keeps the WebView's callback in a field and starts an Activity for
 * result from the hosting Activity. The host must forward that result to onActivityResult, which
 * returns the chosen Uris and clears the field. goToTargetUrl builds and loads a login URL
 * carrying a one-time token and a return path. setOverScrollMode swallows only failures traced to
 * a missing or unloadable WebView provider.
 */
package com.edmodo.app.widget

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.network.APIBuilder
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.UrlUtil
import com.edmodo.library.ui.webview.EdmWebView

import java.util.Collections

/**
 *
 * Base webview
 */
class BaseWebView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : EdmWebView(context, attrs, defStyle) {

    //
    // members
    //

    private var mCallback: BaseWebViewListener? = null

    /**
     * Pending single-Uri callback set by openFileChooser; answered and cleared when a result
     * arrives under RC_FILE_CHOOSER.
     */
    private var mValueCallback: ValueCallback<Uri>? = null
    /**
     * Pending multi-Uri callback set by onShowFileChooser; answered and cleared when a result
     * arrives under RC_SELECT_FILE.
     */
    private var mValueCallbackArray: ValueCallback<Array<Uri?>>? = null

    companion object {

        /**
         * Request codes tell onActivityResult which pending callback a result belongs to, so the
         * host must pass results with these codes through unchanged.
         */
        const val RC_SELECT_FILE = 2
        const val RC_FILE_CHOOSER = 1
    }

    //
    // Init
    //

    init {
        // settings
        isFocusable = true
        isFocusableInTouchMode = true

        // Remote debugging is a static, process-wide switch, so enabling it here affects every
        // WebView in the app.
        if (AppSettings.current.isDebugSettingEnabled) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        var webSettings = settings
        webSettings.javaScriptEnabled = true
        // File URL access is off, so local files reach pages only through the chooser flow below.
        webSettings.allowFileAccess = false
        webSettings.domStorageEnabled = true
        webSettings.mediaPlaybackRequiresUserGesture = false
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.displayZoomControls = false
        webSettings.builtInZoomControls = true
        webSettings.setSupportZoom(true)

        // Clients
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (view != null) {
                    val title = view.getTitle()
                    // A null or empty page title is normalised to "", so the listener always gets
                    // a non-null String.
                    mCallback?.onReceivedTitle(if (TextUtils.isEmpty(title)) "" else title)
                }
            }

            // Returning false lets this WebView load every navigation itself instead of handing
            // links to other apps.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return false
            }
        }

        webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView?, progress: Int) {
                mCallback?.onProgressChanged(progress)
            }

            override fun onShowFileChooser(mWebView: WebView?,
                                           filePathCallback: ValueCallback<Array<Uri?>>,
                                           fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                // A request that is still pending is answered with null first, which tells the
                // WebView it was cancelled; otherwise the earlier page input would stay waiting.
                if (mValueCallbackArray != null) {
                    mValueCallbackArray?.onReceiveValue(null)
                    mValueCallbackArray = null
                }
                mValueCallbackArray = filePathCallback
                try {
                    val intent = fileChooserParams.createIntent()
                    val acceptTypes = fileChooserParams.getAcceptTypes()
                    if (acceptTypes != null && acceptTypes.size > 1) {
                        var isAllImages = true
                        for (acceptType in acceptTypes) {
                            if (acceptType == null || !acceptType.startsWith("image/")) {
                                isAllImages = false
                                break
                            }
                        }
                        if (isAllImages) {
                            intent.setType("image/*")
                        } else {
                            intent.setType("*/*")
                        }
                    }
                    // If the context is not an Activity, nothing is started, true is still
                    // returned, and the callback stays pending until the next request replaces it.
                    startActivityForResultSafely(intent, RC_SELECT_FILE)
                } catch (e: ActivityNotFoundException) {
                    // When no Activity can handle the intent, the callback is dropped without
                    // being called and false is returned to the WebView.
                    mValueCallbackArray = null
                    ToastUtil.showShort(R.string.cannot_open_file_chooser)
                    return false
                }

                return true
            }

            // The platform's own hidden overload before onShowFileChooser, and an older form of
            // it; both take single-Uri callbacks and reply under RC_FILE_CHOOSER.
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?,
                                         capture: String?) {
                mValueCallback = uploadMsg
                // Always opens an image-only document chooser; acceptType and capture are not
                // consulted.
                startActivityForResultSafely(fileChooserIntent, RC_FILE_CHOOSER)
            }

            protected fun openFileChooser(uploadMsg: ValueCallback<Uri>?) {
                mValueCallback = uploadMsg
                startActivityForResultSafely(fileChooserIntent, RC_FILE_CHOOSER)
            }

            override fun getDefaultVideoPoster(): Bitmap {
                // When the platform has no poster, a 1x1 bitmap is returned so the non-null return
                // type holds.
                return super.getDefaultVideoPoster() ?: Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)
            }
        }
    }

    //
    // Listener implementation
    //

    fun setBaseWebViewListener(callback: BaseWebViewListener?) {
        this.mCallback = callback
    }

    //
    // Public & Protected Methods
    //

    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Multi-Uri results are handled only on Lollipop and above, where FileChooserParams
        // exists. Results with no pending callback, and any other request code, are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && requestCode == RC_SELECT_FILE) {
            if (mValueCallbackArray == null) {
                return
            }
            // parseResult turns the result code and data Intent into the Uri array (or null) that
            // the page's input expects.
            mValueCallbackArray?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent))
            mValueCallbackArray = null
        } else if (requestCode == RC_FILE_CHOOSER) {
            if (mValueCallback == null) {
                return
            }

            var result: Uri? = null
            // A cancelled result or a missing Intent sends null, which still releases the page's
            // pending input.
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData()
            }
            mValueCallback?.onReceiveValue(result)
            mValueCallback = null
        }
    }

    /**
     * @param oneTimeToken login token
     * *
     * @param url return path
     */
    fun goToTargetUrl(oneTimeToken: String?, url: String?, serverPath: String?) {
        // A null serverPath becomes "" before building. For url /home and language en, UrlUtil
        // adds a language=en parameter to /home. The final URL is the login segment under
        // serverPath, with check_login=true, one_time_token and that return_to.
        var returnToPath = url
        var serverPath = serverPath
        if (serverPath == null) {
            serverPath = ""
        }
        returnToPath = UrlUtil.appendUrlParams(returnToPath,
                Collections.singletonMap<String, String>("language", DeviceUtil.deviceLanguage.orEmpty()))

        val loginUrl = APIBuilder(serverPath)
                .addSegment("login")
                .addParam("check_login", "true")
                .addParam("one_time_token", oneTimeToken)
                .addParam("return_to", returnToPath)
                .build()

        loadUrl(loginUrl)
    }

    //
    // Private & Helper Methods
    //

    private val fileChooserIntent: Intent
        get() {
            // Builds a new image-only ACTION_OPEN_DOCUMENT intent on every access, limited to
            // openable items and wrapped in a titled chooser.
            val i = Intent(Intent.ACTION_OPEN_DOCUMENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.setType("image/*")

            val chooserIntent = Intent.createChooser(i,
                    context.getString(R.string.file_chooser))
            return chooserIntent
        }

    /**
     * Only an Activity can deliver a result back, so with any other context the call is silently
     * skipped.
     */
    private fun startActivityForResultSafely(intent: Intent, requestCode: Int) {
        val context = context
        if (context is Activity) {
            val activity = context
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Failures are matched by stack-trace text. The three WebView-provider loading errors are
     * printed and swallowed; any other throwable is rethrown unchanged.
     */
    override fun setOverScrollMode(mode: Int) {
        try {
            super.setOverScrollMode(mode)
        } catch (t: Throwable) {
            val stackTrace = Log.getStackTraceString(t)
            if (stackTrace.contains(
                    "android.content.pm.PackageManager\$NameNotFoundException")
                    || stackTrace.contains(
                    "java.lang.RuntimeException: Cannot load WebView")
                    || stackTrace.contains(
                    "android.webkit.WebViewFactory\$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed")) {
                // Missing or unloadable WebView provider: log instead of crashing.
                t.printStackTrace()
            } else {
                throw t
            }
        }

    }

    /**
     * Callers must implement onProgressChanged; onReceivedTitle has an empty default, so title
     * updates are optional.
     */
    interface BaseWebViewListener {
        fun onProgressChanged(progress: Int)

        fun onReceivedTitle(title: String) {}
    }
}
