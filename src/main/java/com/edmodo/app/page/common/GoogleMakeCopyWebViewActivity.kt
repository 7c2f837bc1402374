/*
 * Shows a web page in a WebView and hands Google Play links off to other apps. createIntent puts a
 * title and URL in the extras, and onCreate reads them, sets up the WebView and loads the URL,
 * using the swipe-refresh spinner only as a progress indicator. Both shouldOverrideUrlLoading
 * overloads pass the link to checkIfNeedToOverrideUrlLoading. For a play.google.com link with an
 * id query parameter, that check either opens the original target URL externally and closes, or
 * opens the store.
 */
package com.edmodo.app.page.common

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.edmodo.androidlibrary.databinding.WebviewOnetimetokenActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AppUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.UrlUtil
import com.edmodo.app.util.ViewUtil

class GoogleMakeCopyWebViewActivity : BaseActivity<WebviewOnetimetokenActivityBinding>() {
    private var title: String? = null
    private var targetUrl: String? = null
    override fun createBinding(): WebviewOnetimetokenActivityBinding {
        return WebviewOnetimetokenActivityBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent
        if (extras != null) {
            title = extras.getStringExtra(EXTRA_TITLE).also { this.title = it }
            targetUrl = extras.getStringExtra(EXTRA_URL).also { this.targetUrl = it }
        }
        setTitle(title)
        ActivityExtension.showBackButton(this)
        ViewUtil.setSwipeRefreshLayoutColorScheme(binding.swipeRefreshWebview)

        // Pull-to-refresh is disabled; the layout only shows its spinner while the page loads.
        binding.swipeRefreshWebview.isEnabled = false

        val settings = binding.webView.settings
        settings.userAgentString = DeviceUtil.userAgent
        settings.domStorageEnabled = true
        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val uri = UrlUtil.parse(url)
                // Returning true cancels the WebView's own navigation because the link has been
                // handed to another app.
                return if (checkIfNeedToOverrideUrlLoading(uri)) true else super.shouldOverrideUrlLoading(
                    view,
                    url
                )
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val uri = request?.url
                return if (checkIfNeedToOverrideUrlLoading(uri)) true else super.shouldOverrideUrlLoading(
                    view,
                    request
                )
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                binding.swipeRefreshWebview.isRefreshing = false
            }
        }


        // The spinner is cleared again in onPageFinished, and a missing URL is loaded as an empty
        // string.
        binding.swipeRefreshWebview.isRefreshing = true
        binding.webView.loadUrl(targetUrl?:"")

    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
    }

    override fun onPause() {
        // The WebView is paused before the activity's own pause, and resumed after it in onResume.
        binding.webView.onPause()
        super.onPause()
    }

    private fun checkIfNeedToOverrideUrlLoading(uri: Uri?): Boolean {
        if (uri != null && "play.google.com" == uri.host) {
            val id = uri.getQueryParameter("id")
            // Play links without an id fall through and load in the WebView as usual.
            if (!id.isNullOrEmpty()) {
                // When AppUtil.checkPackInfo accepts the id, the activity's target URL, not the
                // Play link, is opened in an external viewer.
                if (AppUtil.checkPackInfo(id)) {
                    startGoogleApp(UrlUtil.parse(targetUrl))
                    return true
                } else {
                    startAppStore(uri, id)
                    return true
                }
            }

        }
        return false
    }

    private fun startAppStore(uri: Uri?, id: String) {
        try {
            ActivityUtil.startActivity(
                ActivityExtension.getActivity(this),
                AppUtil.getIntentForMarket(id)
            );
        } catch (e: Exception) {
            // If starting the market intent throws, the Play page URI itself is opened with
            // ACTION_VIEW instead.
            val intent = Intent(Intent.ACTION_VIEW);
            intent.data = uri;
            ActivityUtil.startActivity(ActivityExtension.getActivity(this), intent)
        }
    }

    private fun startGoogleApp(uri: Uri?) {
        // If the target URL could not be parsed, nothing is started and the activity stays open.
        uri?.let {
            //说明安装了该APP
            ActivityUtil.startActivity(
                ActivityExtension.getActivity(this),
                Intent(Intent.ACTION_VIEW, uri)
            )
            finish();
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the returned result data to the WebView.
        binding.webView.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"
        @JvmStatic
        fun createIntent(title: String?, url: String?): Intent {
            // Built from the application instance, so callers need no context; the extra keys
            // match those read in onCreate.
            val intent = Intent(Edmodo.instance, GoogleMakeCopyWebViewActivity::class.java);
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_URL, url)
            return intent
        }
    }
}
