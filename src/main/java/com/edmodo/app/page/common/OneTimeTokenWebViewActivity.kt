/*
 * Shows a web page in a WebView after pairing it with a one-time token. onCreate reads the intent
 * extras and works out the target URL. It takes the token from the intent or, if none was passed,
 * fetches one on an IO coroutine, then hands the token, target URL and server path to
 * goToTargetUrl. The WebViewClient shows the swipe-refresh spinner while a page loads and watches
 * navigations for a Play Store link to one package, which it diverts to the installed app or the
 * store. createIntent builds the intent with the extras that onCreate reads.
 */
package com.edmodo.app.page.common

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import com.edmodo.androidlibrary.databinding.WebviewOnetimetokenActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.network.APIBuilder
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AppUtil
import com.edmodo.app.util.UrlUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * @description This activity shows the webpage URL.
 * It will add one time token before loading the URL.
 */
class OneTimeTokenWebViewActivity : BaseActivity<WebviewOnetimetokenActivityBinding>() {
    /**
     * Taken from the "path" extra and returned by getPath; it stays null when the extra is absent.
     */
    private var path: String? = null
    override fun getPath(): String? = path
    override fun createBinding(): WebviewOnetimetokenActivityBinding {
        return WebviewOnetimetokenActivityBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added to the window, so this
        // runs ahead of super.onCreate.
        window.requestFeature(Window.FEATURE_PROGRESS)
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
        intent.let {
            val title = it.getStringExtra("title")
            path = it.getStringExtra("path")
            // A missing or empty title leaves the activity's default title in place.
            if (title.isNullOrEmpty().not()) {
                setTitle(title)
            }
        }

        val targetUrl = getReturnToUrl()
        ViewUtil.setSwipeRefreshLayoutColorScheme(binding.swipeRefreshWebview)
        // The swipe gesture is turned off, so the layout serves only as a loading spinner, driven
        // by page start and finish and by the token fetch.
        binding.swipeRefreshWebview.isEnabled = false

        binding.webView.webViewClient = object : WebViewClient() {
            // Returning false lets the WebView load the URL itself, even when handleRedirect has
            // started another activity or finished this one.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                handleRedirect(url)
                return false
            }

            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
                binding.swipeRefreshWebview.isRefreshing = true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                binding.swipeRefreshWebview.isRefreshing = false
            }
        }

        val settings = binding.webView.settings
        settings.userAgentString = AppSettings.current.userAgent
        settings.domStorageEnabled = true
        if (!intent.hasExtra("one_time_token")) {
            // no token was passed in, so fetch one before loading the page
            launchUI {
                binding.swipeRefreshWebview.isRefreshing = true
                try {
                    val oneTimeTokenResponse =
                        withIO { OneAPI.getService().getOneTimeToken() }
                    binding.webView.goToTargetUrl(
                        oneTimeTokenResponse?.token,
                        targetUrl,
                        AppSettings.current.serverPath
                    )
                } catch (e: NetworkError) {
                    binding.swipeRefreshWebview.isRefreshing = false
                    NetworkErrorHandler.showToast(e)
                    LogUtil.e(e) { "Could not retrieve one time token." }
                    finish()
                }
            }
        } else {
            binding.webView.goToTargetUrl(
                intent.getStringExtra("one_time_token"),
                targetUrl,
                AppSettings.current.serverPath
            )
        }
    }

    /**
     * Acts only when the URL parses, its host is play.google.com and its "id" query equals the one
     * package name; any other URL is left alone. For example, a store link whose id is that
     * package opens the app if it is installed, or the store otherwise.
     */
    private fun handleRedirect(url: String?) {
        val uri = UrlUtil.parse(url)
        if (uri != null) {
            if (uri.host == "play.google.com") {
                val queryParameter = uri.getQueryParameter("id")
                if (queryParameter == "com.edmodo.study.askmo") {
                    // This reads the same parameter that was just compared, so the value always
                    // equals the package name and the empty fallback is not reached.
                    val stringExtra = uri.getQueryParameter("id") ?: ""
                    if (AppUtil.checkPackInfo(stringExtra)) {
                        launchAskMoApp(stringExtra)
                    } else {
                        launchAppStore(uri, stringExtra)
                    }
                }
            }
        }
    }

    /**
     * Starts the package's launch intent and closes this activity, so the user does not return to
     * the web page.
     */
    private fun launchAskMoApp(packageName: String) {
        ActivityUtil.startActivity(
            ActivityExtension.getActivity(this),
            ActivityExtension.getActivity(this).packageManager.getLaunchIntentForPackage(packageName)
        )
        finish()
    }

    private fun launchAppStore(uri: Uri, packageName: String) {
        // If starting the market intent throws, the original web URI is opened with ACTION_VIEW
        // instead; this activity stays open in both cases.
        try {
            ActivityUtil.startActivity(ActivityExtension.getActivity(this), AppUtil.getIntentForMarket(packageName))
        } catch (e: Exception) {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = uri
            ActivityUtil.startActivity(ActivityExtension.getActivity(this), i)
        }
    }

    private fun getReturnToUrl(): String? {
        // An explicit target URL wins. Otherwise "web_path" is appended as a segment to the app's
        // web path. createIntent stores the target only when the url is non-empty, so an empty url
        // falls through to the web_path branch.
        return if (intent.hasExtra("webview_target_url")) {
            intent.getStringExtra("webview_target_url")
        } else {
            APIBuilder(AppSettings.current.webPath).addSegment(intent.getStringExtra("web_path"))
                .build()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        binding.webView.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        // The WebView is resumed and paused together with the activity.
        super.onResume()
        binding.webView.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.webView.onPause()
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun createIntent(url: String?, title: String? = null, titleResId: Int = 0, path: String? = null, oneTimeToken: String? = null): Intent {
            return Intent(Edmodo.getInstance(), OneTimeTokenWebViewActivity::class.java).also {
                if (!url.isNullOrEmpty()) {
                    it.putExtra("webview_target_url", url)
                }
                if (!title.isNullOrEmpty()) {
                    it.putExtra("title", title)
                } else if (titleResId > 0) {
                    it.putExtra("title", Edmodo.getStringById(titleResId))
                }
                if (!oneTimeToken.isNullOrEmpty()) {
                    it.putExtra("one_time_token", oneTimeToken)
                }
                if (!path.isNullOrEmpty()) {
                    it.putExtra("path", path)
                }
            }
        }
    }
}
