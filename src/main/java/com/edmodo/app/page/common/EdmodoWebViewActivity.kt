package com.edmodo.app.page.common

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.WebviewActivityBinding
import com.edmodo.androidlibrary.databinding.WebviewActivityHeaderContentBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.getActivity
import com.edmodo.app.constant.PreviewAbility
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.page.auth.AuthActivity
import com.edmodo.app.page.auth.login.PrivacyPolicyHelper
import com.edmodo.app.page.launch.SplashActivity
import com.edmodo.app.util.ActivityStackUtil
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DeepLinkUtil
import com.edmodo.app.util.AppUtil
import com.edmodo.app.util.BrowserUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.UrlUtil
import com.edmodo.app.widget.BaseWebView
import com.edmodo.library.util.cache.CacheHelper
import com.edmodo.network.http.Guest

/**
 * This class is an Activity wrapping a web view
 * to show a preview of an edmodo `Attachable` or other web page.<br></br>
 * The easiest way to call this Activity is via its `createIntent` APIs.
 */
@Guest
class EdmodoWebViewActivity : BasePreviewActivity<WebviewActivityBinding>(), BaseWebView.BaseWebViewListener {
    private val headerContentBinding by lazy { WebviewActivityHeaderContentBinding.bind(binding.toolbar) }


    private var mUrl: String? = null
    private var mTitle: String? = null
    private var mEmbedCode: String? = null

    private var mRefreshEnable = true
    private var mAdditionalMenuEnable = true
    private var mAutoFillTitle = false

    /**
     * should the 'Accept-Language' header be added to webview requests?
     */
    private var mAutoAddAcceptLanguageHeader = true

    override fun onCreate(savedInstanceState: Bundle?) {

        // Window features must be requested before super.onCreate, which sets the content view;
        // requesting them afterwards throws.
        window.requestFeature(Window.FEATURE_PROGRESS)  //add progress bar

        super.onCreate(savedInstanceState)

        val intent = intent
        // An attachment, when present, wins over every plain extra, so the title, url and embed
        // code come only from handleAttachment and the refresh, menu and header flags keep their
        // defaults.
        mAttachment = CacheHelper.getParcelCache(intent, "attachment")
        if (null != mAttachment) {
            handleAttachment()
        } else {
            mTitle = intent.getStringExtra(EXTRA_TITLE)
            mUrl = intent.getStringExtra(EXTRA_URL)
            mEmbedCode = intent.getStringExtra(EXTRA_EMBEDED_CODE)
            mRefreshEnable = intent.getBooleanExtra(EXTRA_REFRESH, true)
            mAdditionalMenuEnable = intent.getBooleanExtra(EXTRA_ADDITIONAL_WEBVIEW_MENU, true)
            mAutoFillTitle = intent.getBooleanExtra(EXTRA_AUTO_FILL_WEBVIEW_TITLE, false)
            mAutoAddAcceptLanguageHeader = intent.getBooleanExtra(EXTRA_AUTO_ADD_ACCEPT_LANGUAGE_HEADER, true)
        }
        // Only pages on the activity studio domain are locked to portrait; an embed with no url
        // never is.
        if (mUrl != null && mUrl!!.contains(AppSettings.current.activityStudioDomain)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        title = ""
        headerContentBinding.toolClose.setOnClickListener { finish() }

        headerContentBinding.toolTitle.text = mTitle

        binding.swipeRefreshWebview.isEnabled = mRefreshEnable
        binding.swipeRefreshWebview.setOnRefreshListener { binding.webView.reload() }

        // check does need to add 'Accept-Language' header in webview requests
        binding.webView.autoLanguageHeader = mAutoAddAcceptLanguageHeader

        binding.webView.setBaseWebViewListener(this)
        binding.webView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Check login redirect
                handleRedirect(url)
                // the page this link loads keeps the JavaScript bridge only on the app's own host
                updateJsInterface(url)

                // Returning false lets the WebView keep loading the url itself; handleRedirect
                // only reacts to it and never cancels navigation.
                return false //true表示拦截url；false表示不拦截，让浏览器自己处理
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                //load finished, check login redirect
                handleRedirect(url)

                if (view != null) {
                    // The page title feeds the same path as the listener callback, so it only
                    // shows when auto-fill is on.
                    onReceivedTitle(view.title ?: "")
                }

                // This checks the url the activity was opened with, not the finished page, so
                // every finished page load of a verify-email entry shows the toast and restarts
                // the app.
                if(mUrl != null && mUrl!!.contains("emails/verify_email")) {
                    ToastUtil.showLong(R.string.verified_email_successfully_title)
                    startEdmodoApp()
                }
            }
        }
        binding.progressBar.max = 100

        val settings = binding.webView.settings
        settings.userAgentString = AppSettings.current.userAgent
        settings.domStorageEnabled = true
        if (null != mUrl) {
            // The JavaScript bridge is only attached when a url of the app's own host is loaded;
            // embed html loaded with loadData cannot call it.
            updateJsInterface(mUrl)
            binding.webView.loadUrl(mUrl ?: "")
        } else {
            // A null embed code is interpolated as text, so the page body reads "null" rather than
            // staying empty.
            binding.webView.loadData("<HTML>$mEmbedCode</HTML>", "text/html", "utf-8")
        }
    }

    /**
     *
     * Override super's implementation so we can
     * remove the `R.id.mnuSaveToDevice` from the menu if we need to.
     */

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        super.onCreateOptionsMenu(menu)

        // Bit value 4 of the preview ability removes the save-to-device item that the base menu
        // added.
        if (mPreviewAbility and PreviewAbility.SAVE_TO_DEVICE != 0) {
            menu?.removeItem(R.id.mnuSaveToDevice)
        }

        if (mAdditionalMenuEnable) {
            // Both items use group 0 and order 0, so they are listed after the menu items that
            // have a set order.
            menu?.add(0, R.id.mnuCopyLink, 0, getString(R.string.webview_copy_link))
            menu?.add(0, R.id.mnuOpenInBrowsers, 0, getString(R.string.webview_open_in_browsers))
        }
        return true
    }

    /**
     * Handles the copy-link and open-in-browser menu items.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // When the extra menu is off, these ids fall through to the base class like any other
        // item.
        if (mAdditionalMenuEnable) {
            when (item.itemId) {
                R.id.mnuCopyLink -> {
                    // The current WebView url is used, not the url the activity was opened with,
                    // so the copy follows any navigation.
                    if (!binding.webView.url.isNullOrEmpty()) {
                        DeviceUtil.copyToClipboard(binding.webView.url)
                        ToastUtil.showLong(R.string.webview_copy_link_done)
                    }
                    return true
                }
                R.id.mnuOpenInBrowsers -> {
                    if (!binding.webView.url.isNullOrEmpty()) {
                        BrowserUtil.launchToExternalBrowser(this, binding.webView.url)
                    }
                    return true
                }
                else -> {
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called for both url overrides and finished loads, so each check here must be harmless to run
     * twice for one url.
     */
    private fun handleRedirect(url: String?) {
        val fromUri = UrlUtil.parse(url)


        // the privacy policy page redirecting to login goes to the native sign-in page
        if (mUrl != null && PrivacyPolicyHelper.getUrl(PrivacyPolicyHelper.PAGE_EDMODO_ORG) == mUrl) {
            // Matches a login path on any host, with an optional query; "/login/" or "/login#x" do
            // not match.
            if(url != null && Regex("https?://[^/]*/login(\\?.*)?").matches(url)) {
                redirectToNativeSignInPage()
                return
            }
        }
        // AskMo links on the Play Store open the AskMo app, or its store page if not installed
        if (fromUri != null && fromUri.host == "play.google.com") {
            val id = fromUri.getQueryParameter("id")
            // Only the one listed package is handled; other Play Store links keep loading in the
            // WebView.
            if (null != id && id == "com.edmodo.study.askmo") {
                // This reads the same id again, so here it always equals the checked package name.
                val askMoPackage = fromUri.getQueryParameter("id") ?: ""
                if (AppUtil.checkPackInfo(askMoPackage)) {
                    launchAskMoApp(askMoPackage)
                } else {
                    launchAppStore(fromUri, askMoPackage)
                }
                return
            }
        }

        handleSetupPassword(url)

    }

    /**
     * Attaches the JavaScript bridge for a url that [DeepLinkUtil.isAppLink] takes as the app's own
     * (its web domain or a sub-domain), when the activity was opened with a url, and removes it for
     * any other; the WebView applies the change from the next page it loads.
     */
    private fun updateJsInterface(url: String?) {
        if (null != mUrl && UrlUtil.parse(url)?.let(DeepLinkUtil::isAppLink) == true) {
            binding.webView.addJavascriptInterface(EdmodoWebViwJsInterface(this), "NativeInterface")
        } else {
            binding.webView.removeJavascriptInterface("NativeInterface")
        }
    }

    private fun launchAskMoApp(askMoPackage: String) {
        //app exist
        ActivityUtil.startActivity(
            getActivity(),
            getActivity().packageManager.getLaunchIntentForPackage(askMoPackage)
        )
        // Closing here means going back from AskMo does not return to the Play Store page.
        finish()
    }

    private fun launchAppStore(uri: Uri?, askMoPackage: String) {
        try {
            //go to AskMo store
            ActivityUtil.startActivity(
                getActivity(),
                AppUtil.getIntentForMarket(askMoPackage)
            )
        } catch (navigationException: Exception) {
            //If phone has no app store, then go to browser
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = uri
            ActivityUtil.startActivity(getActivity(), intent)
        }
    }

    private fun redirectToNativeSignInPage() {

        // Stepping back first moves the WebView off the web login page while the native sign-in
        // screen opens on top.
        binding.webView.goBack()

        startActivity(AuthActivity.createIntent(1))
    }

    /**
     * This Boolean indicates the following situation:
     *  - This user is now trying to setup a new password based on a
     *    Edmodo activation link EG `https://<domain>/activate-account/...`
     *  - During the password setup process, there may be
     *    number of pages shown to the user.
     *    If the flow redirects to login, the user is asked to log in now.
     */
    private var mIsSetupPassword: Boolean? = null

    /**
     * The first call only sets the flag: it stays false unless the first url is a setup or
     * activation path on a routing host. Later calls act only while it is true.
     */
    private fun handleSetupPassword(url: String?) {
        if (mIsSetupPassword == null) {
            mIsSetupPassword = false
            // Uri.parse does not return null for a null input in Kotlin terms, so this return only
            // guards the declared type; the flag is already false.
            val schoolLoginUrl = Uri.parse(url) ?: return

            //Empty-out prefix so multi-environment works
            val cleanHost = schoolLoginUrl.host?.replaceFirst(Regex("^new\\."), "")

            val isSchoolSetupRequest =
                AppSettings.current.routingEnvArray.toList().contains(cleanHost)
            val isSetupPassword =
                schoolLoginUrl.encodedPath == "/setup-password" || schoolLoginUrl.encodedPath == "/activate-account"
            if (isSchoolSetupRequest && isSetupPassword) {
                mIsSetupPassword = true
            }
        } else if (mIsSetupPassword == true && url != null) {
            //We're in setup now, check for redirect
            val currentPageIsLoginUrlRegex = Regex("https?://[^/]*/login(\\?.*)?")
            if (currentPageIsLoginUrlRegex.matches(url)) {
                // The flag is cleared before the dialog, so later login loads of the same flow do
                // not show it again.
                mIsSetupPassword = false
                AlertDialogFactory.showLoginNowDialog(this)
            }

        }
    }

    private fun startEdmodoApp() {

        var intent: Intent?
        val authActivity = ActivityStackUtil.findActivity(AuthActivity::class.java)
        // With no AuthActivity on the stack, the app restarts from the launcher entry; otherwise
        // the existing one is brought to the top with its original extras.
        if (authActivity == null || authActivity.intent == null) {
            intent = Intent(this, SplashActivity::class.java)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.action = Intent.ACTION_MAIN
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        } else {
            intent = AuthActivity.createIntent()
            intent.putExtras(authActivity.intent)
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        }

        startActivity(intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The WebView gets the result too, presumably for file choosers it started; the base class
        // still sees it first.
        binding.webView.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back walks the WebView history first and closes the activity only when there is none.
        if (binding.webView.canGoBack()) {
            // the page going back shows keeps the JavaScript bridge only on the app's own host
            binding.webView.copyBackForwardList().let { updateJsInterface(it.getItemAtIndex(it.currentIndex - 1)?.url) }
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onProgressChanged(progress: Int) {
        // 100 is the progress bar's max set in onCreate; reaching it hides the bar and stops the
        // swipe spinner.
        val loadingFinished = progress == 100
        binding.progressBar.visibility = if (loadingFinished) View.GONE else View.VISIBLE
        binding.progressBar.progress = progress
        if (loadingFinished) {
            binding.swipeRefreshWebview.isRefreshing = false
            // check the setup-password flow once the page has loaded
            handleSetupPassword(binding.webView.url)
        }
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.webView.onPause()
    }

    override fun onReceivedTitle(title: String) {
        if (mAutoFillTitle) {
            // A null title clears the header text rather than keeping the one passed in.
            headerContentBinding.toolTitle.text = title ?: ""
        }
    }

    protected override fun createBinding(): WebviewActivityBinding {
        return WebviewActivityBinding.inflate(layoutInflater)
    }

    /**
     * Handle Attachment for the activity.
     */

    private fun handleAttachment() {
        // Attachment types other than these three leave url and embed code null, so an empty HTML
        // page is loaded.
        if (mAttachment is Link) {
            mTitle = (mAttachment as Link).title
            mUrl = (mAttachment as Link).linkUrl
        } else if (mAttachment is Embed) {
            mTitle = (mAttachment as Embed).title
            if (!(mAttachment as Embed).originatingLinkUrl.isNullOrEmpty()) {
                mUrl = (mAttachment as Embed).originatingLinkUrl
            } else {
                mEmbedCode = (mAttachment as Embed).content
                // The url taken from the embed code replaces it for loading, since onCreate
                // prefers a non-null url.
                mUrl = BrowserUtil.getUrlFromEmbedlyCode(mEmbedCode)
            }
        } else if (mAttachment is GoogleDriveLibraryItem) {
            mTitle = (mAttachment as GoogleDriveLibraryItem).title
            mUrl = (mAttachment as GoogleDriveLibraryItem).alternateLink
        }
    }

    companion object {
        private const val EXTRA_AUTO_FILL_WEBVIEW_TITLE = "auto_fill_webview_title"
        private const val EXTRA_AUTO_ADD_ACCEPT_LANGUAGE_HEADER = "auto_add_accept_language_header"
        private const val EXTRA_URL = "url"
        private const val EXTRA_ADDITIONAL_WEBVIEW_MENU = "additional_webview_menu"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_EMBEDED_CODE = "embeded_code"
        private const val EXTRA_REFRESH = "refresh"

        /**
         * Opens a url or embedded html with the given title.
         */
        @JvmOverloads
        @JvmStatic
        fun createIntent(
            title: String?,
            url: String?,
            embedCode: String?,
            refreshEnable: Boolean = true,
            additionalMenuEnable: Boolean = true
        ): Intent {
            val intent = Intent(Edmodo.getInstance(), EdmodoWebViewActivity::class.java)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_EMBEDED_CODE, embedCode)
            // Type 0 is the preview ability for plain urls, so no bit is set and the save item
            // stays.
            intent.putExtra("type", 0)
            intent.putExtra(EXTRA_REFRESH, refreshEnable)
            intent.putExtra(EXTRA_ADDITIONAL_WEBVIEW_MENU, additionalMenuEnable)
            return intent
        }

        /**
         * Previews an attachment.
         */
        @JvmStatic
        fun createIntent(attachment: Attachable, previewAbility: Int): Intent {
            val intent = Intent(Edmodo.getInstance(), EdmodoWebViewActivity::class.java)
            // The attachment is kept in the cache and not as an intent extra, and is read back
            // under the same key in onCreate.
            CacheHelper.putParcelCache(intent, intent, "attachment", attachment)
            intent.putExtra("type", previewAbility)
            return intent
        }

        /**
         * Opens a url, with control over title filling and the 'Accept-Language' header.
         */
        @JvmStatic
        fun createIntent(url: String?, autoFillTitle: Boolean, autoAddAcceptLanguageHeader: Boolean): Intent {
            // Refresh and extra menu fall back to their defaults of true here.
            val intent = Intent(Edmodo.getInstance(), EdmodoWebViewActivity::class.java)
            intent.putExtra(EXTRA_AUTO_FILL_WEBVIEW_TITLE, autoFillTitle)
            intent.putExtra(EXTRA_AUTO_ADD_ACCEPT_LANGUAGE_HEADER, autoAddAcceptLanguageHeader)
            intent.putExtra(EXTRA_URL, url)
            return intent
        }

        /**
         * Opens a url.
         */
        @JvmStatic
        fun createIntent(url: String?): Intent {
            val intent = Intent(Edmodo.getInstance(), EdmodoWebViewActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            return intent
        }
    }
}
