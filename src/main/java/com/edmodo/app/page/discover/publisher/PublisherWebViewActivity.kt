/*
 * Shows a Discover resource inside a WebView, signing the user in first with a one-time token and
 * a login URL whose return_to parameter carries the resource URL. onCreate reads the resource id,
 * deep link and recipients, initView prepares the WebView, and then getResource,
 * loadContent(resource) and loadResource run in turn; loadResource picks per-id handling that may
 * rewrite the redirect_uri, attach a JavaScript bridge named "NativeInterface" and send
 * landing-page tracking. The toolbar menu opens a more-info or more-actions sheet whose share
 * callbacks use the stored recipients. Share results, from onActivityResult or an EventBus event,
 * are passed back to the page as a JavaScript shareSuccess call. mResource stays null until the
 * fetch succeeds, and the bridge loaders and the sheets need it.
 */
package com.edmodo.app.page.discover.publisher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityDiscoverPublisherWebviewBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.discover.DiscoverResourceJsInterface
import com.edmodo.app.page.discover.MoreInfoBottomSheetFragment
import com.edmodo.app.page.discover.hnp.HnpJsInterface
import com.edmodo.app.page.discover2.card.CardMoreActionSheetFragment
import com.edmodo.app.track.TrackDiscover
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AppUtil
import com.edmodo.app.util.Check
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.FirebaseRemoteConfigHelper
import com.edmodo.app.util.MessageUtil
import com.edmodo.app.util.UrlUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.toArrayList
import com.edmodo.library.core.kotlin.withIO

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the listeners of both bottom sheets and of HnpJsInterface, so those sheets and the
 * HNP page's JavaScript bridge call back into this activity.
 */
class PublisherWebViewActivity : BaseActivity<ActivityDiscoverPublisherWebviewBinding>(),
    MoreInfoBottomSheetFragment.MoreInfoBottomSheetFragmentListener,
    HnpJsInterface.HnpJsInterfaceListener, CardMoreActionSheetFragment.CardMoreActionListener {

    /**
     * Used for landing-page tracking, and for HNP its meditation, pack and refresh query
     * parameters are copied onto the redirect URL; null when no deep link was given.
     */
    private var mDeepLinkUrl: String? = null
    /**
     * Passed to MessageUtil.shareResource by both onShareTo callbacks through the recipients
     * getter; may be null.
     */
    private var mRecipients: ArrayList<BaseRecipient>? = null

    /**
     * 0 when the extra is missing; it selects the branch in loadResource and decides full screen
     * and the rotated layout.
     */
    private var mResourceId: Long = 0
    /**
     * Null until getResource succeeds; until then showMoreInfoFragment and both bridge loaders do
     * nothing.
     */
    internal var mResource: DiscoverSingleResource? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fields are filled before super.onCreate because setStatusBarStyle reads mResourceId
        // through setFullScreenIfNeed, so the id must be set before any base-class call to that
        // hook.
        if (savedInstanceState == null) {
            val intent = intent
            mResourceId = intent.getLongExtra(EXTRA_RESOURCE_ID, 0L)
            mDeepLinkUrl = intent.getStringExtra(EXTRA_DEEP_LINK_URL)
            mRecipients = intent.getParcelableArrayListExtra(EXTRA_RECIPIENTS)
        } else {
            mResourceId = savedInstanceState.getLong(EXTRA_RESOURCE_ID)
            mDeepLinkUrl = savedInstanceState.getString(EXTRA_DEEP_LINK_URL)
            mRecipients = savedInstanceState.getParcelableArrayList(EXTRA_RECIPIENTS)
        }
        super.onCreate(savedInstanceState)

        initView()
        // Runs after initView so the user agent and WebViewClient are in place before any URL is
        // loaded.
        getResource(mResourceId)
        // Paired with the unregister in onDestroy; registration lets hnpShareSuccess receive
        // events on the main thread.
        EventBusUtil.register(this)
    }

    /**
     * Only the three inputs are saved; mResource is not saved and is fetched again by onCreate
     * after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong(EXTRA_RESOURCE_ID, mResourceId)
        outState.putString(EXTRA_DEEP_LINK_URL, mDeepLinkUrl)
        outState.putParcelableArrayList(EXTRA_RECIPIENTS, mRecipients)

        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()

        binding.webView.onResume()
    }

    override fun onPause() {
        super.onPause()

        binding.webView.onPause()
    }

    override fun onBackPressed() {
        // Back first walks the WebView's own history and only closes the activity when the page
        // has no earlier entry.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismiss tracking is sent with whatever id the activity was started with, even if the
        // resource never loaded.
        TrackDiscover.sendDismissPage(mResourceId)

        binding.webView.destroy()

        EventBusUtil.unregister(this)
    }

    override fun createBinding(): ActivityDiscoverPublisherWebviewBinding {
        return ActivityDiscoverPublisherWebviewBinding.inflate(layoutInflater)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // load and inflate menu XML file
        menuInflater.inflate(R.menu.menu_right_close_and_more, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.actionMoreInfo) {
            showMoreInfoFragment()
            return true
        } else if (id == R.id.actionRightClose) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showMoreInfoFragment() {
        mResource?.let {
            // The A/B flag picks which sheet is shown; both get this activity as listener, and
            // nothing opens while mResource is still null.
            if (ABTestUtils.isDiscoverMerchandisingEnabled()) {
                val fragment = CardMoreActionSheetFragment.newInstance(it)
                fragment.setListener(this)
                fragment.showOnResume(this)
            } else {
                val fragment = MoreInfoBottomSheetFragment.newInstance(it)
                fragment.setListener(this)
                fragment.showOnResume(this)
            }
        }
    }

    private fun getResource(resourceId: Long) {
        // Fetches on the IO dispatcher and resumes on the UI thread; a null result leaves
        // mResource unset and the loading indicator visible.
        launchUI {
            val discoverSingleResource = withIO { OneAPI.service.getDiscoverSingleResourceById(resourceId) }

            if (discoverSingleResource != null) {
                mResource = discoverSingleResource
                loadContent(discoverSingleResource)
                // The tracking event depends on isApp: StartNow for apps, PlayNow otherwise.
                if (discoverSingleResource.isApp) {
                    TrackDiscover.ActionDiscoverStartNowClick().send()
                } else {
                    TrackDiscover.ActionDiscoverPlayNowClick().send()
                }
            }
        }
    }

    /**
     * Gets a one-time token and hands it with the content URL to loadResource; a null token or
     * null content loads nothing, and a NetworkError shows a toast and hides the loading
     * indicator.
     */
    internal fun loadContent(resource: DiscoverSingleResource) {
        launchUI {
            try {
                val oneTimeToken = withIO { OneAPI.service.getOneTimeToken() }

                if (oneTimeToken != null && resource.content != null) {
                    val rawUrl = resource.content.url
                    loadResource(resource.id, oneTimeToken.token, rawUrl, mDeepLinkUrl)
                }
            } catch (error: NetworkError) {
                NetworkErrorHandler.showToast(error)
                binding.loadingIndicator.root.visibility = View.GONE
            }
        }
    }

    private fun loadResource(
        resourceId: Long,
        oneTimeToken: String,
        rawUrl: String?,
        deepLinkUrl: String?
    ) {
        // A URL that UrlUtil cannot parse stops here without loading anything or hiding the
        // indicator.
        val uri = UrlUtil.parse(rawUrl) ?: return
        // Branches by id: HNP rewrites the redirect with deep-link parameters and uses
        // HnpJsInterface; Schulte adds a fixed parameter; Survivor, Jump Start and Firewords load
        // unchanged with the shared bridge; any other id checks remote config.
        if (resourceId == DISCOVER_RESOURCE_HNP_ID) {
            val redirectUrl = uri.getQueryParameter("redirect_uri")
            val modifiedRedirectUrl = getHnpRedirectUrl(redirectUrl, deepLinkUrl)

            loadHnp(oneTimeToken, uri, modifiedRedirectUrl)
            TrackDiscover.HnpLandingPage().send(deepLinkUrl)
        } else if (resourceId == DISCOVER_RESOURCE_SCHULTE_ID) {
            val redirectUrl = uri.getQueryParameter("redirect_uri")
            val modifiedRedirectUrl = getSchulteRedirectUrl(redirectUrl)

            loadContent(oneTimeToken, uri, modifiedRedirectUrl)
            TrackDiscover.SchulteLandingPage().send(deepLinkUrl)
        } else if (resourceId == DISCOVER_RESOURCE_SURVIVOR_ID) {
            loadContent(oneTimeToken, uri)
            TrackDiscover.SurvivorLandingPage().send(deepLinkUrl)
        } else if (resourceId == DISCOVER_RESOURCE_JUMP_START_ID) {
            loadContent(oneTimeToken, uri)
            TrackDiscover.JumpStartLandingPage().send(deepLinkUrl)

        } else if (resourceId == DISCOVER_RESOURCE_FIREWORDS_ID) {
            loadContent(oneTimeToken, uri)
            TrackDiscover.FirewordsLandingPage().send(deepLinkUrl)
        } else {
            // check if the resource is added by Firebase Remote Config
            val config = FirebaseRemoteConfigHelper.getDiscoverResourceConfig(resourceId)
            // Ids listed in remote config get the shared bridge, as the hard-coded ids do;
            // tracking is sent only when the config has a non-empty productGroup.
            if (config != null) {
                // resource was added by Firebase Remote Config, used shared behavior
                loadContent(oneTimeToken, uri)

                val productGroup = config.productGroup
                if (!productGroup.isNullOrEmpty()) {
                    TrackDiscover.ResourceContentLandingPage(config.productGroup).send(deepLinkUrl)
                }
            } else {
                // default behavior, simply load URL into webview directly
                val url = getUrl(oneTimeToken, uri, null)
                binding.webView.loadUrl(url ?: "")
            }
        }
    }

    /**
     * Overload of loadContent that takes the token; the bridge is added before loadUrl because
     * WebView only exposes an injected object to pages loaded after it is added.
     */
    private fun loadContent(
        oneTimeToken: String,
        rawUri: Uri,
        redirectUri: String? = null
    ) {
        mResource?.let {
            binding.webView.addJavascriptInterface(
                DiscoverResourceJsInterface(this, it.title, mResourceId, it.creatorId),
                "NativeInterface"
            )
            val url = getUrl(oneTimeToken, rawUri, redirectUri)
            binding.webView.loadUrl(url ?: "")
        }
    }

    /**
     * Load HNP landing page
     * The only different from loadContent is the [HnpJsInterface]
     */
    private fun loadHnp(
        oneTimeToken: String,
        rawUri: Uri,
        redirectUri: String? = null
    ) {
        mResource?.let {
            binding.webView.addJavascriptInterface(
                HnpJsInterface(this, it.title, mResourceId, it.creatorId, this),
                "NativeInterface"
            )
            val url = getUrl(oneTimeToken, rawUri, redirectUri)
            binding.webView.loadUrl(url ?: "")
        }
    }

    /**
     * Copies meditation, pack and refresh from the deep link onto the redirect URL, for example a
     * deep link with meditation=7 and refresh=true appends meditation=7&refresh=true. A null or
     * empty redirect gives null, so getUrl then uses the raw URI unchanged.
     */
    private fun getHnpRedirectUrl(baseRedirectUrl: String?, deepLinkUrl: String?): String? {
        if (baseRedirectUrl.isNullOrEmpty()) {
            return null
        }

        try {
            val newUrl = Uri.parse(baseRedirectUrl).buildUpon()

            val meditationId = UrlUtil.queryParamString(deepLinkUrl, "meditation")
            val packId = UrlUtil.queryParamString(deepLinkUrl, "pack")
            val refresh = UrlUtil.queryParamBoolean(deepLinkUrl, "refresh")

            // Empty or missing values are skipped, so only the parameters the deep link actually
            // carries are added.
            if (!meditationId.isNullOrEmpty()) {
                newUrl.appendQueryParameter("meditation", meditationId)
            }
            if (!packId.isNullOrEmpty()) {
                newUrl.appendQueryParameter("pack", packId)
            }
            if (refresh) {
                newUrl.appendQueryParameter("refresh", "true")
            }

            return newUrl.build().toString()
        } catch (e: UnsupportedOperationException) {
            e.printStackTrace()
        }

        return baseRedirectUrl
    }

    /**
     * Appends third_party_parakey=schulte_challenge to the redirect, so x/cb?a=1 becomes
     * x/cb?a=1&third_party_parakey=schulte_challenge; a null or empty redirect gives null.
     */
    private fun getSchulteRedirectUrl(baseRedirectUrl: String?): String? {
        if (baseRedirectUrl.isNullOrEmpty()) {
            return null
        }
        val newUrl = Uri.parse(baseRedirectUrl).buildUpon()
        newUrl.appendQueryParameter("third_party_parakey", "schulte_challenge")
        return newUrl.build().toString()
    }

    /**
     * With a redirect, the URL is rebuilt from the raw URI's host and path plus response_type,
     * client_id, the UTF-8 encoded redirect and scope; a missing parameter appears as the text
     * null through string templating. Without one, the raw URI is used whole.
     */
    private fun getUrl(oneTimeToken: String, rawUri: Uri, redirectUri: String?): String? {
        try {
            val url = if (!Check.isNullOrEmpty(redirectUri)) {
                val host = "https://${rawUri.host}"
                val path = rawUri.path
                val rt = rawUri.getQueryParameter("response_type")
                val cid = rawUri.getQueryParameter("client_id")
                val encodedRedirectUrl = URLEncoder.encode(redirectUri, "UTF-8")
                val scope = rawUri.getQueryParameter("scope")
                "$host$path?response_type=$rt&client_id=$cid&redirect_uri=$encodedRedirectUrl&scope=$scope"
            } else {
                rawUri.toString()
            }

            // The target URL is encoded as the return_to value, so h/p?x=1 becomes h%2Fp%3Fx%3D1;
            // the token is appended as given.
            return AppSettings.current.serverPath +
                "/login?one_time_token=" +
                oneTimeToken +
                "&return_to=" +
                URLEncoder.encode(url, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        // Reached only when encoding throws; callers then load an empty string.
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only a successful share result is handled here; a cancelled share with this request
            // code does nothing, and other request codes go to super and to the WebView.
            REQUEST_CODE_SHARE -> if (resultCode == Activity.RESULT_OK) {
                val message = data?.getParcelableExtra<Message>("message")
                MessageUtil.showShareSuccessSnackBar(this, binding.webView, message)

                // handle HNP meditation share success
                if (mResourceId == DISCOVER_RESOURCE_HNP_ID && message != null) {
                    val publisherLink = message.publisherLink
                    if (publisherLink != null) {
                        val url = publisherLink.linkUrl
                        var type: String? = null

                        // The share type is chosen in order refresh, then meditation, then pack;
                        // pack also sends share tracking, and a link with none of them gives null,
                        // which invokeHnpShareSuccess ignores.
                        if (!UrlUtil.queryParamString(url, "refresh").isNullOrEmpty()) {
                            type = "refresh"
                        } else if (!UrlUtil.queryParamString(url, "meditation").isNullOrEmpty()) {
                            type = "meditation"
                        } else if (!UrlUtil.queryParamString(url, "pack").isNullOrEmpty()) {
                            type = "pack"
                            TrackDiscover.ActionHnpMeditationShareClick().send(
                                UrlUtil.queryParamString(url, "pack")
                            )
                        }

                        invokeHnpShareSuccess(type)
                    }
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
                binding.webView.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Receives share-success events on the main thread and takes the same path as the activity
     * result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hnpShareSuccess(event: SubscribeEvent.HnpShareSuccess?) {
        invokeHnpShareSuccess(event?.type)
    }

    /**
     * Builds a JavaScript call from the type and runs it in the page; a null type returns early.
     */
    private fun invokeHnpShareSuccess(type: String?) {
        type ?: return
        val format = "shareSuccess(true, \"%1\$s\")"
        // Double quotes in the type are escaped so they cannot end the string literal, for example
        // meditation gives shareSuccess(true, "meditation").
        val log = String.format(format, type.replace("\"", "\\\""))

        LogUtil.d { log }
        // The JavaScript result is ignored because the callback is null.
        binding.webView.evaluateJavascript("javascript: $log", null)

    }

    /**
     * 0 when the activity has no toolbar, so the rotated layout then uses the full screen height.
     */
    private val toolbarHeight: Int
        get() = baseToolbar?.height ?: 0

    private fun initView() {
        setToolbarColor(ContextCompat.getColor(this, R.color.true_black))
        setTitle("")

        binding.loadingIndicator.root.visibility = View.VISIBLE

        // Posted so it runs after the current setup, when the WebView has layout params and the
        // toolbar height can be read.
        binding.webView.post { setJumpStartWebViewOrientation() }

        binding.webView.apply {
            // Adds app and version markers to the existing user agent rather than replacing it.
            settings.userAgentString =
                settings.userAgentString + " [EdmodoAndroid " + AppUtil.versionName + "]" + " EdmodoDiscoverAndroid"
            // The loading indicator is hidden both when a page finishes and when a resource
            // request fails.
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String?) {
                    binding.loadingIndicator.root.visibility = View.GONE
                }

                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    super.onReceivedError(view, request, error)
                    binding.loadingIndicator.root.visibility = View.GONE
                }
            }

        }
    }

    /**
     * For Jump Start, sizes the WebView to a landscape box and rotates it 90 degrees about its
     * centre. On a 1080x1920 screen with no toolbar it becomes 1920 wide and 1080 high, with x =
     * -420 and y = 420, so its centre lands at (540, 960) and the rotated view fills the screen.
     */
    @Suppress("DEPRECATION")
    private fun setJumpStartWebViewOrientation() {
        if (mResourceId == DISCOVER_RESOURCE_JUMP_START_ID) {
            val webView = binding.webView
            val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Get display size, and set the game content to be landscape size
            val display = windowManager.defaultDisplay
            val displayMetrics = DisplayMetrics()
            display.getRealMetrics(displayMetrics)
            val screenWidth = displayMetrics.widthPixels
            val screenHeight = displayMetrics.heightPixels

            val lp = webView.layoutParams
            lp.height = screenWidth
            // The toolbar height is taken from the long side so the rotated content fits below the
            // toolbar.
            lp.width = screenHeight - toolbarHeight
            webView.layoutParams = lp

            // The game content need to be rotated 90 degree manually
            webView.rotation = 90f
            webView.x = (screenWidth - (screenHeight - toolbarHeight)) / 2f
            webView.y = (screenHeight - toolbarHeight - screenWidth) / 2f
        }
    }

    /**
     * Colours the status bar only on API 21 and above, where window.statusBarColor exists, then
     * applies full screen for the listed ids.
     */
    override fun setStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.true_black)
        }

        setFullScreenIfNeed()
    }

    /**
     * Forces full screen for Firewords, Jump Start, Schulte and Survivor; HNP instead switches
     * full screen through onHnpFullScreen.
     */
    private fun setFullScreenIfNeed() {
        if (mResourceId == DISCOVER_RESOURCE_FIREWORDS_ID || mResourceId == DISCOVER_RESOURCE_JUMP_START_ID
            || mResourceId == DISCOVER_RESOURCE_SCHULTE_ID || mResourceId == DISCOVER_RESOURCE_SURVIVOR_ID
        ) {
            DeviceUtil.setFullScreen(window, true)
        }
    }

    /**
     * Opens the publisher's details page for the user id given by the more-info sheet.
     */
    override fun onLearnMoreClick(publisherUserId: Long) {
        ActivityUtil.startActivity(
            this,
            PublisherDetailsActivity.createIntent(publisherUserId)
        )
    }

    /**
     * Both share callbacks pass the recipients this activity was started with.
     */
    override fun onShareTo(attachable: Attachable?) {
        MessageUtil.shareResource(attachable, null, this, recipients, null)
    }

    override fun onShareTo(discoverCard: IDiscoverCard?) {
        MessageUtil.shareResource(discoverCard, null, this, recipients, null)
    }

    override fun onSaveTrackingFired(discoverCard: IDiscoverCard?) {
    }

    override fun onViewCollection(collection: DiscoverCollection?) {

    }

    /**
     * Exposes mRecipients to the share callbacks; it may be null.
     */
    val recipients: List<BaseRecipient>?
        get() = mRecipients

    /**
     * Called by the HNP bridge and run on the UI thread because it changes the toolbar and window.
     * Only a case-insensitive "true" enters full screen; any other value, null included, shows the
     * toolbar and leaves full screen.
     */
    override fun onHnpFullScreen(isFullscreen: String?) {
        runOnUiThread {
            if ("true".equals(isFullscreen, true)) {
                setToolbarVisible(false)
                DeviceUtil.setFullScreen(window, true)
            } else {
                setToolbarVisible(true)

                DeviceUtil.setFullScreen(window, false)
            }
        }
    }


    /**
     * Extra keys are shared by the launch intent and the saved-state bundle, so both paths read
     * the same names.
     */
    companion object {
        private const val EXTRA_RESOURCE_ID = "resource_id"
        private const val EXTRA_DEEP_LINK_URL = "deep_link_url"
        private const val EXTRA_RECIPIENTS = "recipients"

        // request code of the share dialog result
        private const val REQUEST_CODE_SHARE = 806

        /**
         * These ids are compared against mResourceId in loadResource, setFullScreenIfNeed and
         * setJumpStartWebViewOrientation.
         */
        private const val DISCOVER_RESOURCE_HNP_ID = 23L
        private const val DISCOVER_RESOURCE_SCHULTE_ID = 24L
        private const val DISCOVER_RESOURCE_SURVIVOR_ID = 35L
        private const val DISCOVER_RESOURCE_JUMP_START_ID = 47L
        private const val DISCOVER_RESOURCE_FIREWORDS_ID = 53L

        /**
         * The intent is built on the application instance; recipients are copied into an ArrayList
         * because the parcelable extra needs one, and null stays null.
         */
        @JvmOverloads
        fun createIntent(resourceId: Long, deepLinkUrl: String? = null, recipients: List<BaseRecipient>? = null): Intent {
            return Intent(Edmodo.getInstance(), PublisherWebViewActivity::class.java).apply {
                putExtra(EXTRA_RESOURCE_ID, resourceId)
                putExtra(EXTRA_DEEP_LINK_URL, deepLinkUrl)
                putParcelableArrayListExtra(EXTRA_RECIPIENTS, recipients?.toArrayList())
            }
        }

        /**
         * Starts the page with only a resource id, so there is no deep link and no recipients.
         */
        fun openAppAndGameContentPage(context: Context, resourceId: Long) {
            ActivityUtil.startActivity(context, createIntent(resourceId))
        }
    }
}
