/*
 * Runs Microsoft Office sign-in, sign-up and drive linking by opening an OAuth screen for a
 * result, trading the returned auth code with the backend, and reporting the outcome through
 * callbacks. OfficeLoginBase holds the shared flow state, saves it to and restores it from a
 * Bundle, and starts OAuthActivity. When the host forwards onActivityResult, it calls
 * checkTokenSignIn, which passes the backend response to the handler chosen by flow. OneDriveImpl
 * adds the single-sign-on check, linking and unlinking, and OfficeLoginImpl adds login and
 * sign-up. A flow must be started through signUp, login or linkDrive before the result arrives, so
 * that flow selects a handler.
 */
package com.edmodo.app.page.auth.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.authentication.GoogleLoginResponse
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.auth.OAuthActivity
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * Binds the generic OAuthLogin contract to Office-specific callback types, so both the login and
 * drive callbacks can receive the same results.
 */
interface OfficeLogin : OAuthLogin<OfficeLogin.OfficeLoginCallback, OfficeLogin.OneDriveCallback> {

    interface OfficeLoginCallback : OAuthLogin.OAuthLoginCallback

    interface OneDriveCallback : OAuthLogin.OAuthDriveCallback

    companion object {

        /**
         * Returns OfficeLoginImpl, the only concrete class here. The activity is used to launch
         * OAuth and also serves as the fallback callback.
         */
        fun create(context: FragmentActivity): OfficeLogin = OfficeLoginImpl(context)
    }

    /**
     * Performs the OAuth round trip shared by all flows. Subclasses supply the onFlowSsoResult,
     * onFlowLoginResult and onFlowSignUpResult handlers, which checkTokenSignIn calls.
     */
    abstract class OfficeLoginBase(
        protected val context: FragmentActivity
    ) : OfficeLogin, OAuthLogin.FlowResultCallback {

        protected var userData: OAuthUserData? = null
        /**
         * Chooses which result handler runs after the token check. An empty or unrecognised value
         * makes checkTokenSignIn drop the response without any callback.
         */
        protected var flow = ""
        /**
         * Overwritten only by a successful token check and later sent to tokenAccountLink by
         * linkOAuthAccount, so linking relies on an earlier check in the same flow. Subclasses can
         * read it but not set it.
         */
        protected var authId = 0L
            private set
        protected var isNewUser = false
            private set

        private var oAuthLoginRoutingHelper: OAuthLoginRoutingHelper? = null

        /**
         * Created on first use, so onSaveInstanceState stores null until a flow has touched it. A
         * restored helper is used instead of creating a new one.
         */
        protected val routingHelper: OAuthLoginRoutingHelper
            get() {
                return oAuthLoginRoutingHelper ?: OAuthLoginRoutingHelper().also {
                    oAuthLoginRoutingHelper = it
                }
            }

        /**
         * The host must call this before the activity is destroyed. Otherwise a result that
         * arrives after recreation finds flow empty and is ignored.
         */
        override fun onSaveInstanceState(outState: Bundle) {
            outState.putString(OFFICE_LOGIN_FLOW, flow)
            outState.putParcelable(OFFICE_LOGIN_USER_DATA, userData)
            outState.putLong(OFFICE_LOGIN_AUTH_ID, authId)
            outState.putBoolean(OFFICE_LOGIN_IS_NEW_USER, isNewUser)
            outState.putParcelable(OFFICE_LOGIN_ROUTING, oAuthLoginRoutingHelper)
        }

        override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
            savedInstanceState?.let {
                flow = it.getString(OFFICE_LOGIN_FLOW) ?: ""
                userData = it.getParcelable(OFFICE_LOGIN_USER_DATA)
                // If the key is missing, the current authId is kept.
                authId = it.getLong(OFFICE_LOGIN_AUTH_ID, authId)
                isNewUser = it.getBoolean(OFFICE_LOGIN_IS_NEW_USER)
                oAuthLoginRoutingHelper = it.getParcelable(OFFICE_LOGIN_ROUTING)
            }
        }

        /**
         * userType falls back to 0 when no userData is set, which is the case for login and drive
         * linking. The result returns through the activity's onActivityResult, which must be
         * forwarded here.
         */
        protected fun startOAuth(title: String? = null) {
            val intent = OAuthActivity.createIntent(
                0,
                userData?.userType ?: 0,
                title,
                "flow_sso_callback"
            )
            context.startActivityForResult(intent, REQUEST_OAUTH_SIGN_IN)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            return when (requestCode) {
                REQUEST_OAUTH_SIGN_IN -> {
                    // Any result code other than RESULT_OK does nothing further, yet true is still
                    // returned, so the host treats the request as handled.
                    if (resultCode == Activity.RESULT_OK) {
                        val signInResult = OAuthActivity.getSignInResultFromIntent(data)
                        checkTokenSignIn(signInResult?.callbackAuthCode)
                    }
                    true
                }
                else -> false
            }
        }

        private fun checkTokenSignIn(authCode: String?) {
            // A null or blank code ends the flow with no callback.
            if (!authCode.isNullOrBlank()) {
                context.launchUI {
                    // A NetworkError becomes a null response, which each flow handler reports as
                    // an error.
                    val response = try {
                        withIO { OneAPI.getService().checkTokenSignIn("office", authCode) }
                    } catch (e: NetworkError) {
                        null
                    }
                    // A failed check leaves the authId from any earlier check in place.
                    response?.let { authId = it.authId }
                    // Hand the result to the flow that opened the OAuth screen.
                    when (flow) {
                        "flow_sso" -> onFlowSsoResult(response)
                        "flow_login" -> onFlowLoginResult(response)
                        "flow_sign_up" -> onFlowSignUpResult(response)
                    }
                }
            }
        }

        companion object {
            private const val OFFICE_LOGIN_FLOW = "office_login_flow"
            private const val OFFICE_LOGIN_USER_DATA = "office_login_user_data"
            private const val OFFICE_LOGIN_AUTH_ID = "office_login_auth_id"
            private const val OFFICE_LOGIN_IS_NEW_USER = "office_login_is_new_user"
            private const val OFFICE_LOGIN_ROUTING = "office_login_routing"

            /**
             * Any other request code makes onActivityResult return false, leaving it for the host
             * to handle.
             */
            private const val REQUEST_OAUTH_SIGN_IN = 700
        }
    }

    class OfficeLoginImpl(context: FragmentActivity) : OneDriveImpl(context), OfficeLogin {

        /**
         * Only sign-up stores userData. onAccountNew later fills in the email and names returned
         * by Microsoft.
         */
        override fun signUp(userData: OAuthUserData, callback: OfficeLogin.OfficeLoginCallback?) {
            flow = "flow_sign_up"
            this.userData = userData
            loginCallback = callback
            startOAuth(context.getString(R.string.signup_with_microsoft))
        }

        override fun login(callback: OfficeLogin.OfficeLoginCallback?) {
            flow = "flow_login"
            loginCallback = callback
            // Runs inside launchUI and clears the routing helper's environment list first, so each
            // login attempt routes from a fresh list.
            context.launchUI {
                routingHelper.resetEnvList()
                startOAuth(context.getString(R.string.signin_with_microsoft))
            }
        }

        override suspend fun onFlowLoginResult(response: GoogleLoginResponse?) {
            val accountStatus = response?.accountStatus
            if (response == null || accountStatus == null) {
                onLoginError()
                return
            }
            when (accountStatus) {
                "exists" -> onAccountExists(response)
                "new" -> {
                    val email = response.personalInfo?.email
                    // For a new account, the helper decides from the email. "next_env" shows an
                    // error toast and restarts OAuth, "no_env" reports CODE_ACCOUNT_NOT_EXISTS,
                    // and "error_env" reports a general error. Any other value leaves the callback
                    // uncalled.
                    when (routingHelper.getEnvStatusByEmail(email)) {
                        "next_env" -> {
                            ToastUtil.showShort(R.string.error_general)
                            ActivityExtension.hideWaitIndicator(context)
                            startOAuth(context.getString(R.string.signin_with_microsoft))
                        }
                        "no_env" -> onLoginError(OAuthLogin.CODE_ACCOUNT_NOT_EXISTS)
                        "error_env" -> onLoginError()
                    }
                }
                else -> onLoginError()
            }
        }

        override suspend fun onFlowSignUpResult(response: GoogleLoginResponse?) {
            val accountStatus = response?.accountStatus
            if (response == null || accountStatus == null) {
                onLoginError()
                return
            }
            when (accountStatus) {
                "exists" -> onAccountExists(response)
                "new" -> onAccountNew(response.personalInfo)
                else -> onLoginError()
            }
        }

        private fun onAccountExists(response: GoogleLoginResponse) {
            // If a user is present, the Office account is already bound to that user: the tokens
            // are stored with expiry -1 and the full profile is fetched. If there is no user but
            // there is an email, the caller is asked for the password to link an existing account,
            // and that link later comes back through linkOAuthAccount.
            if (response.user != null) {
                Session.setAccessToken(response.accessToken)
                Session.setRefreshToken(response.refreshToken)
                Session.setExpireInSecond(-1)
                fetchCompleteUserInfo()
            } else {
                val email = response.personalInfo?.email
                if (!email.isNullOrBlank()) {
                    ActivityExtension.hideWaitIndicator(context)
                    loginCallback?.onRequirePasswordForLinkAccount(email)
                } else {
                    onLoginError()
                }
            }
        }

        private fun onAccountNew(account: GoogleLoginResponse.PersonalInfo?) {
            val email = account?.email
            val firstName = account?.givenName
            val lastName = account?.familyName
            val userData = userData

            if (!email.isNullOrEmpty() && userData != null) {
                // copy keeps the other fields from sign-up, such as userType, and replaces only
                // the email and names. A null given or family name overwrites the stored value
                // with null.
                val newUserData = userData.copy(email = email, firstName = firstName, lastName = lastName)
                loginCallback?.onTryToSignUp(newUserData)
            } else {
                onLoginError()
            }
        }

        /**
         * Links the authId from the last token check to the given user. A successful response goes
         * through onAccountExists again, so it stores tokens or asks for a password just as a
         * fresh login would.
         */
        override fun linkOAuthAccount(user: User) {
            context.launchUI {
                val response = try {
                    withIO { OneAPI.getService().tokenAccountLink("office", authId, user.id) }
                } catch (e: NetworkError) {
                    null
                }
                if (response != null) {
                    onAccountExists(response)
                } else {
                    onLoginError()
                }
            }
        }

        private fun fetchCompleteUserInfo() {
            context.launchUI {
                try {
                    // A null user and a NetworkError both end in onLoginError.
                    val me = withIO { OneAPI.getService().getMeWithoutSetSession() }
                    if (me != null) {
                        onLoginSuccess(me)
                    } else {
                        onLoginError()
                    }
                } catch (e: NetworkError) {
                    onLoginError()
                }
            }
        }

        private fun onLoginSuccess(user: User) {
            ActivityExtension.hideWaitIndicator(context)
            loginCallback?.onOAuthLoginSuccess(isNewUser, user)
        }

        private fun onLoginError(code: Int = OAuthLogin.CODE_UNKNOWN_ERROR) {
            ActivityExtension.hideWaitIndicator(context)
            loginCallback?.onOAuthLoginError(code)
        }

        /**
         * When no callback was passed, this falls back to the host activity if the activity
         * implements the interface. This also covers recreation, because the callback itself is
         * not saved.
         */
        private var loginCallback: OfficeLogin.OfficeLoginCallback? = null
            get() {
                var result = field
                if (result == null) {
                    result = context as? OfficeLogin.OfficeLoginCallback
                }
                return result
            }
    }

    /**
     * Adds drive operations to OfficeLoginBase. It stays abstract because the login and sign-up
     * handlers come from OfficeLoginImpl.
     */
    abstract class OneDriveImpl(context: FragmentActivity) : OfficeLoginBase(context), OfficeLogin {

        override fun checkSingleSignOn(callback: OfficeLogin.OneDriveCallback?) {
            driveCallback = callback
            context.launchUI {
                try {
                    val response = withIO { OneAPI.getService().getSsoUserExists("office") }
                    // A null response counts as "no SSO user". Only a NetworkError reaches
                    // onSingleSignOnError.
                    if (response != null && response.isExists) {
                        driveCallback?.onSingleSignOnStatus(true)
                    } else {
                        driveCallback?.onSingleSignOnStatus(false)
                    }
                } catch (e: NetworkError) {
                    driveCallback?.onSingleSignOnError()
                }
            }
        }

        override fun linkDrive(callback: OfficeLogin.OneDriveCallback?) {
            flow = "flow_sso"
            driveCallback = callback
            startOAuth(context.getString(R.string.signin_with_microsoft))
        }

        override fun unlinkDrive(callback: OfficeLogin.OneDriveCallback?) {
            driveCallback = callback
            context.launchUI {
                try {
                    // A missing access token is sent as an empty string.
                    val response = withIO { OneAPI.getService().unlinkAccount(Session.getAccessToken() ?: "", "office") }
                    if (response == null || !response.result) {
                        driveCallback?.onUnlinkDriveError()
                    } else {
                        // The stored Office 365 token is cleared on the IO dispatcher, and only
                        // after the server confirms the unlink.
                        withIO { Session.setOffice365AccessToken("") }
                        driveCallback?.onUnlinkDriveSuccess()
                    }
                } catch (e: NetworkError) {
                    driveCallback?.onUnlinkDriveError()
                }
            }
        }

        /**
         * Decides the link outcome against the signed-in user. If the status is "exists" and the
         * user id matches, it succeeds at once; for example, current id 42 and response user 42
         * means no extra call. If it exists under another user, the result is
         * CODE_ACCOUNT_ALREADY_MERGED. If it exists with no user, or the status is "new", the
         * authId is linked to the current user.
         */
        override suspend fun onFlowSsoResult(response: GoogleLoginResponse?) {
            val currentUserId = withIO { Session.getCurrentUserId() }
            val accountStatus = response?.accountStatus
            if (response == null || accountStatus == null) {
                onLinkDriveError()
                return
            }
            when (accountStatus) {
                "exists" -> {
                    val userId = response.user?.id
                    if (userId == currentUserId) {
                        onLinkDriveSuccess()
                    } else {
                        if (response.user != null) {
                            onLinkDriveError(OAuthLogin.CODE_ACCOUNT_ALREADY_MERGED)
                        } else {
                            linkCurrentAccount(currentUserId, response.authId)
                        }
                    }
                }
                "new" -> linkCurrentAccount(currentUserId, response.authId)
                else -> onLinkDriveError()
            }
        }

        /**
         * Catches and logs any Exception, not only NetworkError. Any non-null response counts as
         * success, and its contents are not inspected.
         */
        private suspend fun linkCurrentAccount(currentUserId: Long, authId: Long) {
            var response: GoogleLoginResponse? = null
            try {
                response = withIO { OneAPI.getService().tokenAccountLink("office", authId, currentUserId) }
            } catch (e: Exception) {
                LogUtil.e(e)
            }

            if (response != null) {
                onLinkDriveSuccess()
            } else {
                onLinkDriveError()
            }
        }

        private fun onLinkDriveSuccess() {
            ActivityExtension.hideWaitIndicator(context)
            driveCallback?.onLinkDriveSuccess()
        }

        private fun onLinkDriveError(code: Int = OAuthLogin.CODE_UNKNOWN_ERROR) {
            ActivityExtension.hideWaitIndicator(context)
            driveCallback?.onLinkDriveError(code)
        }


        /**
         * Falls back to the host activity the same way loginCallback does, when the activity
         * implements the drive callback.
         */
        private var driveCallback: OfficeLogin.OneDriveCallback? = null
            get() {
                var result = field
                if (result == null) {
                    result = context as? OfficeLogin.OneDriveCallback
                }
                return result
            }
    }
}
