/*
 * Shows a WebView that runs a provider's OAuth page and hands the outcome back to OAuthActivity.
 * Provider, user type and flow come from the arguments set by newInstance, or from saved state
 * after recreation, which also carries previousEnv. onViewCreated starts a UI coroutine; for the
 * login flow it first syncs the environment off the main thread, then configures the WebView and
 * loads originalUrl, which picks one of four server URLs. finishWithResult sets an OK result and
 * finishes, and clearData wipes cookies, cache and history both there and in onDestroy.
 */
package com.edmodo.app.page.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient
import androidx.annotation.LayoutRes
import androidx.annotation.VisibleForTesting
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.setResult
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.recipients.UserType
import com.edmodo.app.model.network.APIBuilder
import com.edmodo.app.page.auth.OAuthActivity.Companion.FLOW_LOGIN
import com.edmodo.app.page.auth.OAuthActivity.Companion.FLOW_SIGN_UP
import com.edmodo.app.page.auth.OAuthActivity.Companion.FLOW_SSO
import com.edmodo.app.page.auth.OAuthActivity.Companion.FLOW_SSO_CALLBACK_CODE
import com.edmodo.app.page.auth.OAuthActivity.Companion.PROVIDER_GOOGLE
import com.edmodo.app.page.auth.OAuthActivity.Companion.PROVIDER_OFFICE365
import com.edmodo.app.util.AppRoutingHelper
import com.edmodo.app.util.AppUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.android.synthetic.main.single_webview.*

class OAuthFragment : BaseFragment() {

    private var provider = PROVIDER_OFFICE365
    private var userType = 0
    @VisibleForTesting internal var previousEnv: String? = null

    @VisibleForTesting internal var flow = FLOW_SIGN_UP

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes priority over arguments. previousEnv is only ever found in saved
        // state, since newInstance does not put it, so on first creation it stays null. When both
        // bundles are null the field defaults are kept.
        val sourceBundle = savedInstanceState ?: arguments
        sourceBundle?.let {
            provider = it.getInt(KEY_PROVIDER, PROVIDER_OFFICE365)
            userType = it.getInt(KEY_USER_TYPE, 1)
            flow = it.getString(KEY_FLOW, FLOW_SIGN_UP)
            previousEnv = it.getString(KEY_PREV_ENV)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        with(outState) {
            putInt(KEY_PROVIDER, provider)
            putInt(KEY_USER_TYPE, userType)
            putString(KEY_FLOW, flow)
            putString(KEY_PREV_ENV, previousEnv)
        }
        super.onSaveInstanceState(outState)
    }

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.single_webview

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        launchUI {

            // Only FLOW_LOGIN runs the country-based sync. The WebView setup below waits for the
            // withIO block to finish, so originalUrl reads AppSettings.current after the sync
            // step.
            if (flow == FLOW_LOGIN) {
                // In the case of logging in, re-route the user if needed
                withIO {

                    val useCountry = DeviceUtil.getCountry()
                    AppRoutingHelper.syncEnvViaCountry(useCountry) { }
                    // Stored in previousEnv and carried through onSaveInstanceState so it survives
                    // recreation.
                    previousEnv = AppSettings.getSelectedEnv()

                }
            }

            val webViewClient: WebViewClient = newWebViewClient(this@OAuthFragment)
            webView.run {
                settings.run {
                    // JavaScript is turned on, and the user agent gets an app name and version
                    // suffix, giving "<device agent> [EdmodoAndroid <versionName>]".
                    javaScriptEnabled = true
                    // Get the user agent
                    val userAgent = DeviceUtil.userAgent + " [EdmodoAndroid " + AppUtil.versionName + "]"
                    userAgentString = userAgent
                }
                setWebViewClient(webViewClient)
                loadUrl(originalUrl)
            }

        }

    }

    override fun onDestroy() {
        clearData()
        super.onDestroy()
    }

    @VisibleForTesting
    internal val originalUrl: String
        get() {
            // Both SSO flows get the sign_in URL, and every other flow, FLOW_LOGIN included, gets
            // the sign_up URL. Any provider other than PROVIDER_GOOGLE is treated as Office 365.
            // For example, PROVIDER_GOOGLE with FLOW_SSO_CALLBACK_CODE yields googleSSOUrl, and
            // provider 0 with FLOW_LOGIN yields office365AuthUrl.
            return if (provider == PROVIDER_GOOGLE) {
                if (flow == FLOW_SSO || flow == FLOW_SSO_CALLBACK_CODE) googleSSOUrl else googleAuthUrl
            } else {
                if (flow == FLOW_SSO || flow == FLOW_SSO_CALLBACK_CODE) offie365SSOUrl else office365AuthUrl
            }
        }

    // Each getter rebuilds its URL from the current server path and client id on every access.
    // Only the sign_up URLs pass through addUserTypeIfNeeded, so the SSO URLs never carry
    // user_type.
    private val office365AuthUrl: String
        get() {
            val builder = APIBuilder(AppSettings.current.getServerPath())
                    .addSegment(PATH_OFFICE365_AUTH)
                    .addParam("option", "sign_up")

            return addUserTypeIfNeeded(builder)
                    .addParam("device_type", "mobile")
                    .addParam("format", "json")
                    .addParam("client_id", AppSettings.current.getOneApiClientId())
                    .build()
        }

    private val offie365SSOUrl: String
        get() = APIBuilder(AppSettings.current.getServerPath())
                .addSegment(PATH_OFFICE365_AUTH)
                .addParam("option", "sign_in")
                .addParam("device_type", "mobile")
                .addParam("format", "json")
                .addParam("client_id", AppSettings.current.getOneApiClientId())
                .build()

    private val googleAuthUrl: String
        get() {
            // Unlike the Office 365 URLs, both Google URLs add include_full_drive_scopes=true.
            val builder = APIBuilder(AppSettings.current.getServerPath())
                    .addSegment(PATH_GOOGLE_AUTH)
                    .addParam("include_full_drive_scopes", "true")
                    .addParam("option", "sign_up")

            return addUserTypeIfNeeded(builder)
                    .addParam("device_type", "mobile")
                    .addParam("format", "json")
                    .addParam("client_id", AppSettings.current.getOneApiClientId())
                    .build()
        }

    private val googleSSOUrl: String
        get() = APIBuilder(AppSettings.current.getServerPath())
                .addSegment(PATH_GOOGLE_AUTH)
                .addParam("include_full_drive_scopes", "true")
                .addParam("option", "sign_in")
                .addParam("device_type", "mobile")
                .addParam("format", "json")
                .addParam("client_id", AppSettings.current.getOneApiClientId())
                .build()

    // Adds the parameter to the given builder in place and returns that same builder, so the
    // caller can keep chaining.
    private fun addUserTypeIfNeeded(builder: APIBuilder): APIBuilder {

        // An unknown user type means no user_type parameter is added.
        if (userType != User.TYPE_UNKNOWN) {
            builder.addParam("user_type", UserType.getUserTypeString(userType))
        }

        return builder
    }

    // Called with the outcome of the web flow. The extra key matches the one
    // OAuthActivity.getSignInResultFromIntent reads, so the caller receives the result along with
    // RESULT_OK.
    fun finishWithResult(result: OAuthActivity.OAuthResult) {

        val intent = Intent().apply {
            putExtra(RESULT_KEY, result)
        }

        setResult(Activity.RESULT_OK, intent)
        // Clears before finishing. onDestroy calls clearData again afterwards.
        clearData()
        finish()

    }

    @VisibleForTesting
    internal fun clearData() {
        Session.clearCookies()
        // The synthetic webView can be null once the view is gone, as in onDestroy, hence the safe
        // calls. Cookies are cleared either way.
        webView?.clearCache(true)
        webView?.clearHistory()
    }

    companion object {

        private const val KEY_PROVIDER = "provider"
        private const val KEY_USER_TYPE = "user_type"
        private const val KEY_FLOW = "flow"
        private const val KEY_PREV_ENV = "previous_env"

        private const val PATH_GOOGLE_AUTH = "auth/google"
        private const val PATH_OFFICE365_AUTH = "auth/office365"
        private const val RESULT_KEY = "oauth_result"

        /**
         * The argument keys written here must match the ones onCreate reads.
         */
        fun newInstance(provider: Int, userType: Int, flow: String): OAuthFragment {

            val fragment = OAuthFragment()
            fragment.applyArguments {
                putInt(KEY_PROVIDER, provider)
                putInt(KEY_USER_TYPE, userType)
                putString(KEY_FLOW, flow)
            }

            return fragment

        }

    }

}
