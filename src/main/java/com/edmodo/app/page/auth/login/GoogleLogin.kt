/*
 * Runs Google sign-in for three flows (login, sign-up and Drive linking) and turns the server's
 * token check into callbacks. Each entry point sets `flow`, then `startOAuth` opens either the
 * native Google sign-in screen through Play services or the web `OAuthActivity`. The result comes
 * back through `onActivityResult` into `checkTokenSignIn`, which sends the auth code to the server
 * and passes the answer to the handler named by `flow`. `GoogleLoginImpl` adds login and sign-up
 * on top of `GoogleDriveImpl`, which adds Drive linking on top of `GoogleLoginBase`. The host
 * activity must forward `onActivityResult` and the save and restore calls, because `flow`,
 * `userData`, `authId`, `isNewUser`, `avatarUrl` and the routing helper have to last from the
 * token check to the later link or upload.
 */
package com.edmodo.app.page.auth.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.authentication.AppRouting
import com.edmodo.app.model.datastructure.authentication.GoogleLoginResponse
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.auth.OAuthActivity
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.profile.helper.UploadAvatarManager
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope

/**
 * The login entry points take a login callback and the Drive entry points take a Drive callback,
 * both Google-specific.
 */
interface GoogleLogin : OAuthLogin<GoogleLogin.GoogleLoginCallback, GoogleLogin.GoogleDriveCallback> {

    fun logoutGoogle()

    interface GoogleLoginCallback : OAuthLogin.OAuthLoginCallback
    interface GoogleDriveCallback : OAuthLogin.OAuthDriveCallback

    /**
     * Holds the state shared by every flow and owns the single `GoogleApiClient`, which it
     * rebuilds whenever the configured web client id changes.
     */
    abstract class GoogleLoginBase constructor(
        protected val context: FragmentActivity
    ) : GoogleLogin,
        GoogleApiClient.OnConnectionFailedListener,
        OAuthLogin.FlowResultCallback {

        /**
         * Empty means "not decided yet", `NO_GOOGLE` means Play services are unusable, and any
         * other value is the client id the current `googleApiClient` was built with. The field is
         * not saved in the Bundle, so a recreated instance checks availability again.
         */
        private var googleClientId: String = ""

        private var googleApiClient: GoogleApiClient? = null

        /**
         * The sign-up data passed to `signUp`; its `userType` is also sent to the web OAuth page,
         * and `onAccountNew` copies Google's name and email into it.
         */
        protected var userData: OAuthUserData? = null

        /**
         * Set by every token check and reset to 0 when the check fails; `linkOAuthAccount` sends
         * it to the server to link the Google authorization to a user.
         */
        protected var authId: Long = 0L
            private set

        protected var avatarUrl: String? = null

        /**
         * True only when the last token check reported the account status "new"; it is passed on
         * to `onOAuthLoginSuccess`.
         */
        protected var isNewUser = false
            private set

        /**
         * Chooses the result handler in `checkTokenSignIn`; a value that matches none of the three
         * flows means the server's answer is ignored.
         */
        protected var flow: String = ""

        private var routingHelperField: OAuthLoginRoutingHelper? = null

        /**
         * These keys must match the ones read in `onRestoreInstanceState`, otherwise a recreated
         * activity loses the in-progress flow.
         */
        override fun onSaveInstanceState(outState: Bundle) {
            outState.putString("google_login_flow", flow)
            outState.putParcelable("google_login_user_data", userData)
            outState.putLong("google_login_auth_id", authId)
            outState.putBoolean("google_login_is_new_user", isNewUser)
            outState.putParcelable("google_login_loop_dcs", routingHelperField)
            outState.putString("google_login_avatar_url", avatarUrl)
        }

        /**
         * A null Bundle leaves every field as it is; a missing flow becomes the empty string.
         */
        override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
            savedInstanceState?.let { savedInstanceState ->
                flow = savedInstanceState.getString("google_login_flow") ?: ""
                userData =
                        savedInstanceState.getParcelable<OAuthUserData>("google_login_user_data")
                authId = savedInstanceState.getLong("google_login_auth_id")
                isNewUser = savedInstanceState.getBoolean("google_login_is_new_user")
                routingHelperField =
                        savedInstanceState.getParcelable("google_login_loop_dcs")
                avatarUrl = savedInstanceState.getString("google_login_avatar_url")
            }
        }

        /**
         * Reuses the cached client while its client id still equals the current setting. For
         * example, if the environment switch in `googleLoginRequest` changes `googleWebClientId`,
         * the next call builds a new client with the new id.
         */
        protected fun getGoogleApiClient(): GoogleApiClient? {
            if (googleApiClient != null && AppSettings.current.googleWebClientId == googleClientId) {
                return googleApiClient
            }

            // Availability is only checked while the id is still undecided. Once `NO_GOOGLE` is
            // stored it stays, and this method returns null for the life of the object, so every
            // sign-in goes through the web page.
            if (googleClientId.isEmpty() &&
                (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS
                    || DeviceUtil.isAmazonKindle())
            ) {
                googleClientId = NO_GOOGLE
            }

            when (googleClientId) {
                NO_GOOGLE -> return null
                else -> {
                    // Storing the id here makes the cache check above succeed on the next call.
                    googleClientId = AppSettings.current.googleWebClientId

                    // Asks for email, the Drive scope, an ID token and a server auth code;
                    // `checkTokenSignIn` sends that server auth code to the server.
                    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(Scope("https://www.googleapis.com/auth/drive"))
                        .requestIdToken(googleClientId)
                        .requestServerAuthCode(googleClientId, false)
                        .build()

                    // The old client is released from the activity's automatic management before a
                    // new client is registered with the same activity.
                    googleApiClient?.stopAutoManage(context)
                    googleApiClient?.disconnect()

                    // With auto-management, connecting and disconnecting follow the activity's
                    // lifecycle, and connection failures go to `onConnectionFailed`.
                    return GoogleApiClient.Builder(context)
                        .enableAutoManage(context, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build().also { googleApiClient = it }
                }
            }
        }

        /**
         * Created lazily and kept in the field so that it is saved along with the other state.
         */
        protected fun getRoutingHelper(): OAuthLoginRoutingHelper {
            return this.routingHelperField ?: OAuthLoginRoutingHelper().also {
                routingHelperField = it
            }
        }

        /**
         * Uses request code `OAUTH_NATIVE_GOOGLE_LOGIN` for the native screen and
         * `OAUTH_GOOGLE_LOGIN` for the web page; `onActivityResult` uses the code to decide how to
         * read the result.
         */
        protected fun startOAuth(title: String? = null) {
            val oAuthIntent = getGoogleApiClient()?.let { Auth.GoogleSignInApi.getSignInIntent(it) }
            if (oAuthIntent != null) {
                context.startActivityForResult(oAuthIntent, Code.OAUTH_NATIVE_GOOGLE_LOGIN)
            } else {
                // Falls back to the web OAuth page when Google Play services are unavailable
                val intent = OAuthActivity.createIntent(
                    1,
                    userData?.userType ?: 0,
                    title,
                    "flow_sso_callback"
                )
                context.startActivityForResult(intent, Code.OAUTH_GOOGLE_LOGIN)
            }
        }

        /**
         * Returns true for both Google request codes even when the user cancelled, so the host
         * does not handle those results itself. Any other code returns false.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            when (requestCode) {
                Code.OAUTH_GOOGLE_LOGIN -> {
                    if (resultCode == Activity.RESULT_OK) {
                        // The web page gives back only an auth code, so there is no ID token or
                        // email for this path.
                        OAuthActivity.getSignInResultFromIntent(data)
                            ?.also { checkTokenSignIn(oauthCode = it.callbackAuthCode) }
                    }
                    return true
                }
                Code.OAUTH_NATIVE_GOOGLE_LOGIN -> {
                    if (resultCode == Activity.RESULT_OK) {
                        // `checkTokenSignIn` reads the code, token and email before it launches
                        // its coroutine. Signing out in `finally` therefore does not affect the
                        // request, and it runs even when reading the result throws.
                        try {
                            data?.let { Auth.GoogleSignInApi.getSignInResultFromIntent(it) }?.let { result ->
                                if (result.signInAccount != null && result.isSuccess) {
                                    checkTokenSignIn(acct = result.signInAccount)
                                }
                            }
                        } finally {
                            logoutGoogle()
                        }
                    }
                    return true
                }
                else -> return false
            }
        }

        /**
         * Does nothing on Kindle devices or when the client is not connected. Calling it can build
         * a client as a side effect.
         */
        override fun logoutGoogle() {
            if (!DeviceUtil.isAmazonKindle()) {
                getGoogleApiClient()?.let {
                    if (it.isConnected) {
                        Auth.GoogleSignInApi.signOut(getGoogleApiClient()!!)
                    }
                }
            }
        }

        /**
         * Covers failures of the auto-managed client's connection: the wait indicator is hidden
         * and a network error dialog is shown.
         */
        override fun onConnectionFailed(connectionResult: ConnectionResult) {
            context.hideWaitIndicator()
            AlertDialogFactory.showNetworkErrorDialog(context)
        }

        /**
         * The web auth code takes precedence over the account's server auth code. A null or blank
         * code sends no request. The network call runs on the IO dispatcher and the flow handler
         * runs back on the UI coroutine.
         */
        private fun checkTokenSignIn(
            oauthCode: String? = null,
            acct: GoogleSignInAccount? = null
        ) {
            val auth = oauthCode ?: acct?.serverAuthCode
            val tok = acct?.idToken
            val email = acct?.email

            if (!auth.isNullOrBlank()) {
                context.launchUI {
                    val response = withIO {
                        googleLoginRequest(
                            flow = flow,
                            authCode = auth,
                            idToken = tok,
                            email = email
                        ).execute()
                    }
                    when (flow) {
                        "flow_sso" -> onFlowSsoResult(response)
                        "flow_sign_up" -> onFlowSignUpResult(response)
                        "flow_login" -> onFlowLoginResult(response)
                    }
                }
            }
        }

        /**
         * A call to the server, sent by [execute] on the caller's dispatcher.
         */
        protected class Request<T>(private val call: suspend () -> T) {
            suspend fun execute(): T = call()
        }

        /**
         * The Google token check of [flow]; only the login flow resolves the routing environment
         * from the email first. The answer's authorization id and account status are kept for the
         * link and the callbacks. A failed check gives null.
         */
        private fun googleLoginRequest(
                flow: String,
                authCode: String?,
                idToken: String?,
                email: String?
        ) = Request {
                // The routing environment is only resolved when logging in with a known email
                if (!email.isNullOrEmpty() && flow == OAuthLogin.FLOW_LOGIN) {
                    // A failure while resolving the routing environment is logged and skipped, so
                    // the token check below still runs.
                    try {
                        val envResult: AppRouting? = OneAPI.service.getAppRouting(email)
                        val officialDomain = envResult?.officialDomain

                        val envList = AppSettings.currentRoutingEnvSettingsList
                                .map { it.envName }

                        // The selected environment changes only when the server's domain matches
                        // one of the known environment names; any other domain keeps the current
                        // environment.
                        if (officialDomain != null && officialDomain in envList) {
                            AppSettings.setSelectedEnv(officialDomain)
                        }

                    } catch (e: Exception) {
                        LogUtil.e(e)
                    }
                }

                // Only `NetworkError` is turned into a null answer; any other exception escapes to
                // the coroutine launched in `checkTokenSignIn`.
                val response = try {
                    OneAPI.service.googleTokenLogin(authCode, idToken)
                } catch (e: NetworkError) {
                    LogUtil.e(e) { "Failed to check google token, flow: $flow" }
                    null
                }

                // Both fields are overwritten on every check, so a failed check leaves `authId` at
                // 0 and `isNewUser` false.
                authId = response?.authId ?: 0
                isNewUser = response?.accountStatus == "new"
                response
        }

        /** The signed-in user, without touching the Session. */
        protected fun fetchUserRequest() = Request { OneAPI.service.getMeWithoutSetSession() }

        protected fun linkOAuthResponseRequest(authId: Long, userId: Long) = Request { LinkAccountResponse(authId, userId)() }

        /**
         * Like the other request builders here, this one only wraps the call; it runs when
         * `execute` is called, which every caller does inside `withIO`.
         */
        protected fun checkSignOnRequest() = Request { SignOnCheck()() }

        protected fun checkHasValidTokenRequest() = Request { HasTokenCheck()() }

        protected fun checkScopesRequest() = Request { GoogleDriveScopesFetch()() }

        protected fun unlinkResponseRequest() = Request { UnlinkDriveResponse()() }

        protected fun currentUserIdRequest() = Request { Session.getCurrentUserId() }

        /**
         * Takes the loaded avatar picture and makes it the signed-in user's avatar.
         */
        protected fun uploadAvatarsTarget() = object : CustomTarget<Bitmap>() {
            // The decoded bitmap is handed to the upload manager; the second argument is null.
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                UploadAvatarManager.uploadAvatars(resource, null)
            }

            // The target keeps no reference to the bitmap, so there is nothing to release when the
            // load is cleared.
            override fun onLoadCleared(placeholder: Drawable?) {}
        }
    }

    /**
     * The concrete class returned by `create`; it handles the login and sign-up results and
     * inherits the Drive flow.
     */
    class GoogleLoginImpl constructor(context: FragmentActivity) : GoogleDriveImpl(context) {

        /**
         * A callback passed in explicitly wins; otherwise the activity is used if it implements
         * `GoogleLoginCallback`.
         */
        private var loginCallback: GoogleLoginCallback? = null
            get() = field ?: context as? GoogleLoginCallback

        /**
         * The routing helper's environment list is reset before each login, so environment checks
         * for the new login start from a fresh list.
         */
        override fun login(callback: GoogleLoginCallback?) {
            flow = "flow_login"
            loginCallback = callback
            context.launchUI {
                getRoutingHelper().resetEnvList()
                startOAuth(context.getString(R.string.signin_with_google))
            }
        }

        /**
         * When the status is "new", the routing helper's answer for the email decides the result.
         * "no_env" reports `CODE_ACCOUNT_NOT_EXISTS` (103), "error_env" reports the unknown-error
         * code, and "next_env" shows a toast and starts sign-in again. Any other answer does
         * nothing.
         */
        override suspend fun onFlowLoginResult(response: GoogleLoginResponse?) {
            val status = response?.accountStatus
            when {
                response == null || status == null -> onLoginError()
                status == "exists" -> onAccountExists(response)
                status == "new" -> {
                    val currentEnv =
                        getRoutingHelper().getEnvStatusByEmail(response.personalInfo?.email)
                    when (currentEnv) {
                        "no_env" -> onLoginError(OAuthLogin.CODE_ACCOUNT_NOT_EXISTS)
                        "error_env" -> onLoginError()
                        "next_env" -> {
                            // directly go to next oauth
                            ToastUtil.showShort(R.string.error_general)
                            context.hideWaitIndicator()
                            startOAuth(context.getString(R.string.signin_with_google))
                        }
                    }
                }
                else -> onLoginError()
            }
        }

        /**
         * Unlike `login`, this starts OAuth directly and does not reset the routing helper.
         */
        override fun signUp(userData: OAuthUserData, callback: GoogleLoginCallback?) {
            flow = "flow_sign_up"
            this.userData = userData
            loginCallback = callback

            startOAuth(context.getString(R.string.signup_with_google))
        }

        /**
         * For sign-up, a "new" account continues to `onTryToSignUp` with Google's profile data,
         * and an existing account is logged in or linked as during login.
         */
        override suspend fun onFlowSignUpResult(response: GoogleLoginResponse?) {
            val status = response?.accountStatus
            when {
                response == null || status == null -> onLoginError()
                status == "exists" -> onAccountExists(response)
                status == "new" -> onAccountNew(response.personalInfo)
                else -> onLoginError()
            }
        }

        /**
         * Requires both an email from Google and the `userData` saved by `signUp`; if either is
         * missing the flow ends with an error. The avatar URL is kept so that `linkOAuthAccount`
         * can upload it later.
         */
        private fun onAccountNew(account: GoogleLoginResponse.PersonalInfo?) {
            val email = account?.email
            val firstName = account?.givenName
            val lastName = account?.familyName
            val avatar = account?.avatarUrl

            val userData = this.userData

            if (!email.isNullOrEmpty() && userData != null) {
                this.avatarUrl = avatar

                loginCallback?.onTryToSignUp(
                    userData.copy(
                        email = email,
                        firstName = firstName,
                        lastName = lastName
                    )
                )
            } else {
                onLoginError()
            }
        }

        /**
         * A returned user means the Google account is already linked: the tokens are stored in
         * Session with `expireInSecond` set to -1 and the full user is fetched. Without a user,
         * the callback is asked for the password of the account with that email so the accounts
         * can be linked.
         */
        private fun onAccountExists(response: GoogleLoginResponse) {
            if (response.user != null) {
                Session.accessToken = response.accessToken
                Session.refreshToken = response.refreshToken
                Session.expireInSecond = -1

                fetchCompleteUserInfo()
            } else {
                val email = response.personalInfo?.email

                if (!email.isNullOrBlank()) {
                    context.hideWaitIndicator()
                    loginCallback?.onRequirePasswordForLinkAccount(email)
                } else {
                    onLoginError()
                }
            }
        }

        /**
         * Uses the `authId` from the most recent token check, so it must follow a successful
         * check. The avatar upload starts first and does not wait for the link result.
         */
        override fun linkOAuthAccount(user: User) {
            uploadAvatars()

            context.launchUI {
                val response = try {
                    withIO { linkOAuthResponseRequest(authId, user.id).execute() }
                } catch (e: NetworkError) {
                    null
                }
                if (response != null) {
                    onLoginSuccess(user)
                } else {
                    onLoginError()
                }
            }
        }

        /**
         * Only values starting with "http" are loaded. The URL is cleared right away so a later
         * link does not upload it again. Glide is given the application instance, so the load is
         * not tied to the activity's lifecycle.
         */
        private fun uploadAvatars() {
            avatarUrl?.takeIf { it.startsWith("http") }?.let { url ->
                Glide.with(Edmodo.getInstance()).asBitmap()
                    .load(url)
                    .into(uploadAvatarsTarget())
                avatarUrl = null
            }
        }

        /**
         * A null user and a `NetworkError` both end in `onLoginError`.
         */
        private fun fetchCompleteUserInfo() {
            context.launchUI {
                try {
                    val user = withIO { fetchUserRequest().execute() }
                    if (user != null) {
                        onLoginSuccess(user)
                    } else {
                        onLoginError()
                    }
                } catch (e: NetworkError) {
                    onLoginError()
                }
            }
        }

        private fun onLoginSuccess(user: User) {
            context.hideWaitIndicator()
            loginCallback?.onOAuthLoginSuccess(isNewUser, user)
        }

        /**
         * Signs the connected Google client out so that a failed attempt does not leave a Google
         * session behind; the default code is `CODE_UNKNOWN_ERROR` (101).
         */
        private fun onLoginError(
            errorCode: Int = OAuthLogin.CODE_UNKNOWN_ERROR
        ) {
            context.hideWaitIndicator()

            if (getGoogleApiClient()?.isConnected == true) {
                Auth.GoogleSignInApi.signOut(getGoogleApiClient()!!)
            }

            loginCallback?.onOAuthLoginError(errorCode)
        }
    }

    /**
     * Adds the Drive flows: checking single sign-on, linking the Google account to the signed-in
     * user, and unlinking it.
     */
    abstract class GoogleDriveImpl constructor(
        context: FragmentActivity
    ) : GoogleLoginBase(context) {

        /**
         * Resolved like `loginCallback`: the explicit callback first, then the activity.
         */
        private var driveCallback: GoogleDriveCallback? = null
            get() = field ?: context as? GoogleDriveCallback

        /**
         * Reports true only if three checks pass in order: the sign-on exists, a valid token
         * exists, and its scopes include Drive. Any failed check reports false, and a
         * `NetworkError` reports the sign-on error.
         */
        override fun checkSingleSignOn(callback: GoogleDriveCallback?) {
            driveCallback = callback
            context.launchUI {
                try {
                    val signOn = withIO { checkSignOnRequest().execute() }
                    if (signOn != null && signOn.isExists) {
                        checkIfTokenHasCorrectScope()
                    } else {
                        driveCallback?.onSingleSignOnStatus(false)
                    }
                } catch (e: NetworkError) {
                    driveCallback?.onSingleSignOnError()
                }
            }
        }

        private fun checkIfTokenHasCorrectScope() {
            context.launchUI {
                try {
                    val hasToken = withIO { checkHasValidTokenRequest().execute() }
                    if (!hasToken) {
                        driveCallback?.onSingleSignOnStatus(false)
                        return@launchUI
                    }
                    val scopes = withIO { checkScopesRequest().execute() }
                    if (scopes != null && scopes.isContainsDrive) {
                        driveCallback?.onSingleSignOnStatus(true)
                    } else {
                        driveCallback?.onSingleSignOnStatus(false)
                    }
                } catch (e: NetworkError) {
                    LogUtil.e(e)
                    driveCallback?.onSingleSignOnError()
                }
            }
        }

        /**
         * The token check's answer for this flow goes to `onFlowSsoResult`.
         */
        override fun linkDrive(callback: GoogleDriveCallback?) {
            flow = "flow_sso"
            driveCallback = callback
            startOAuth(context.getString(R.string.signin_with_google))
        }

        /**
         * The stored Google access token is cleared only when the server answers with a true
         * result.
         */
        override fun unlinkDrive(callback: GoogleDriveCallback?) {
            driveCallback = callback
            context.launchUI {
                try {
                    val response = withIO { unlinkResponseRequest().execute() }
                    if (response != null && response.result) {
                        SharedPref.set(SharedPrefKey.GOOGLE_ACCESS_TOKEN, "")
                        driveCallback?.onUnlinkDriveSuccess()
                    } else {
                        driveCallback?.onUnlinkDriveError()
                    }
                } catch (e: NetworkError) {
                    driveCallback?.onUnlinkDriveError()
                }
            }
        }

        /**
         * Compares the Google account's user with the signed-in user. For example, with ids 42 and
         * 42 the link already exists and succeeds; with 42 and 7 it fails with
         * `CODE_ACCOUNT_ALREADY_MERGED` (102); with no user the Google account is linked to the
         * current user.
         */
        override suspend fun onFlowSsoResult(response: GoogleLoginResponse?) {
            val currentUserId: Long = withIO { currentUserIdRequest().execute() }
            val status = response?.accountStatus

            when {
                status == null || response == null -> onLinkDriveError()
                status == "new" -> linkCurrentAccount(currentUserId, response.authId)
                status == "exists" -> {
                    when {
                        response.user?.id == currentUserId -> onLinkDriveSuccess()
                        response.user != null -> onLinkDriveError(OAuthLogin.CODE_ACCOUNT_ALREADY_MERGED)
                        else -> linkCurrentAccount(currentUserId, response.authId)
                    }
                }
                else -> onLinkDriveError()
            }
        }

        /**
         * Any exception here counts as a failed link; it is logged and reported through
         * `onLinkDriveError`.
         */
        private suspend fun linkCurrentAccount(userId: Long, authId: Long) {
            val response = try {
                withIO { linkOAuthResponseRequest(authId, userId).execute() }
            } catch (e: Exception) {
                LogUtil.e(e)
                null
            }
            if (response != null) {
                onLinkDriveSuccess()
            } else {
                onLinkDriveError()
            }
        }

        private fun onLinkDriveSuccess() {
            context.hideWaitIndicator()
            driveCallback?.onLinkDriveSuccess()
        }

        private fun onLinkDriveError(errorCode: Int = OAuthLogin.CODE_UNKNOWN_ERROR) {
            context.hideWaitIndicator()
            driveCallback?.onLinkDriveError(errorCode)
        }
    }

    companion object {

        /**
         * Marker value for `googleClientId` meaning the native Google sign-in cannot be used.
         */
        private const val NO_GOOGLE = "no_google"

        /**
         * Always returns a `GoogleLoginImpl`, which supports both the login and Drive flows.
         */
        fun create(context: FragmentActivity): GoogleLogin {
            return GoogleLoginImpl(context)
        }
    }
}
