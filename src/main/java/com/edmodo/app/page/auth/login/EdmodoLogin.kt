/*
 * Handles account sign-up, password login and logout against OneAPI, and reports each outcome to
 * an EdmodoLoginCallback as either a user with a new-user flag or an integer error code from the
 * companion table. Sign-up and both login paths end in onAuthenticationSuccess, which exchanges
 * the authorization code for an OAuth token and then fetches the user, rethrowing failures as code
 * 602 or 603. Work runs in coroutines launched from the lifecycle owner, with each network call
 * moved to IO. Each entry point stores its callback in the shared loginCallback field, so a later
 * call on the same instance replaces it. Only login keeps a job that cancel can stop, and the
 * selected environment is read and written through AppSettings rather than held on the instance.
 */
package com.edmodo.app.page.auth.login

import androidx.lifecycle.LifecycleOwner
import com.edmodo.app.application.NotificationUtil
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.authentication.RegistrationErrors
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.ServerNetworkError
import com.edmodo.app.track.TrackRoutingSignIn
import com.edmodo.app.util.DeviceUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.util.JsonUtil
import java.net.HttpURLConnection
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job

interface EdmodoLogin {
    fun signUp(userData: OAuthUserData, callback: EdmodoLoginCallback? = null)

    fun login(
        usernameOrEmail: String? = null,
        password: String? = null,
        callback: EdmodoLoginCallback? = null
    )
    /**
     * login in with no routing logic
     */
    fun loginWithoutRouting(
        usernameOrEmail: String? = null,
        password: String? = null,
        callback: EdmodoLoginCallback? = null
    )

    fun cancel()

    fun logout()

    companion object {
        // Returns a new EdmodoLoginImpl bound to lifecycleOwner, which is where its coroutines are
        // launched from.
        fun create(lifecycleOwner: LifecycleOwner) : EdmodoLogin {
            return EdmodoLoginImpl(lifecycleOwner)
        }
        // Codes 501 to 508 are sign-up outcomes chosen in signUp's error handler, and 601 to 604
        // come from the login paths, with 602 and 603 raised by onAuthenticationSuccess; 404 is
        // the sign-up fallback when no other code applies.
        const val CODE_INVALID_SCHOOL_ERROR = 501
        const val CODE_INVALID_GROUP_ERROR = 502
        const val CODE_USERNAME_TAKEN_ERROR = 503
        const val CODE_INVALID_USERNAME_ERROR = 504
        const val CODE_EMAIL_TAKEN_ERROR = 505
        const val CODE_INVALID_EMAIL_ERROR = 506
        const val CODE_ACCOUNT_TAKEN_ERROR = 507
        const val CODE_INVALID_PARENT_PHONE_ERROR = 508

        const val CODE_LOGIN_FAILED_ERROR = 601
        const val CODE_OAUTH_FAILED_ERROR = 602
        const val CODE_GET_USER_INFO_ERROR = 603
        const val CODE_BAHRAIN_LOGIN_FAILED_ERROR = 604
        const val CODE_UNKNOWN_ERROR = 404
    }

    interface EdmodoLoginCallback {
        /**
         * isNewUser is true only when called from signUp.
         */
        fun onEdmodoLoginSuccess(isNewUser: Boolean, user: User)

        /**
         * The error may be the original NetworkError, whose statusCode can differ from errorCode,
         * as when login maps any failure to 601.
         */
        fun onEdmodoLoginError(errorCode: Int, error: NetworkError?)
    }

    class EdmodoLoginImpl(private val lifecycleOwner: LifecycleOwner) : EdmodoLogin {

        /**
         * Set only by login, so cancel has no effect on coroutines started by signUp or
         * loginWithoutRouting.
         */
        private var job: Job? = null
        override fun signUp(userData: OAuthUserData, callback: EdmodoLoginCallback?) {
            this.loginCallback = callback
            lifecycleOwner.launchUI {
                try {
                    var authorizationCode: String? = null
                    val result = withIO {
                        OneAPI.service.registerUser(userData)
                    }

                    // With no callback the registration still runs, but no token exchange or user
                    // fetch follows it.
                    if (callback == null) return@launchUI

                    // Failures in the token exchange or user fetch are caught here, so they are
                    // reported as 602 or 603 unchanged and never reach the registration error
                    // mapping below.
                    try {
                        authorizationCode = result?.authorizationCode
                        val user = onAuthenticationSuccess(authorizationCode ?: "")
                        callback.onEdmodoLoginSuccess(true, user)
                    } catch (e: NetworkError) {
                        callback.onEdmodoLoginError(e.statusCode, e)
                    }
                } catch (error: NetworkError) {
                    val serverNetworkError = error as? ServerNetworkError
                    var registrationErrors = JsonUtil.fromJson(
                        serverNetworkError?.body,
                        RegistrationErrors::class.java
                    )
                    // Each later check overrides the earlier ones, so precedence runs parent
                    // phone, then email, then username, then school, then group. For example, a
                    // body with usernameError "is taken" and an emailError without "taken" ends as
                    // 506, not 503.
                    var errorCode = 0
                    // When parsing yields null, only the 409 check below can set a code, so any
                    // other status ends as 404.
                    if (registrationErrors != null) {
                        errorCode = if (registrationErrors.groupCodeError.isNotEmpty()) CODE_INVALID_GROUP_ERROR else 0
                        errorCode =
                            if (registrationErrors.schoolCodeError.isNotEmpty()) CODE_INVALID_SCHOOL_ERROR else errorCode
                        errorCode = if (registrationErrors.usernameError.isNotEmpty())
                            if (registrationErrors.usernameError.contains("taken")) CODE_USERNAME_TAKEN_ERROR else CODE_INVALID_USERNAME_ERROR
                        else errorCode
                        errorCode = if (registrationErrors.emailError.isNotEmpty())
                            if (registrationErrors.emailError.contains("taken")) CODE_EMAIL_TAKEN_ERROR else CODE_INVALID_EMAIL_ERROR
                        else errorCode
                        errorCode =
                            if (registrationErrors.parentPhoneNumberError.isNotEmpty()) CODE_INVALID_PARENT_PHONE_ERROR else errorCode
                    }
                    // A 409 status overrides every field-level code with 507.
                    errorCode =
                        if (error.statusCode == HttpURLConnection.HTTP_CONFLICT) CODE_ACCOUNT_TAKEN_ERROR else errorCode
                    errorCode = if (errorCode == 0) CODE_UNKNOWN_ERROR else errorCode
                    // Reports through the shared field rather than the callback parameter, so it
                    // reaches whichever callback the latest call on this instance stored.
                    loginCallback?.onEdmodoLoginError(errorCode, error)
                    return@launchUI
                }

            }
        }

        override fun login(
            usernameOrEmail: String?,
            password: String?,
            callback: EdmodoLoginCallback?
        ) {
            this.loginCallback = callback
            job = lifecycleOwner.launchUI {
                var routed = false
                var extraRouting = false
                var isMex = false
                val username = (usernameOrEmail ?: "").trim()
                // routed and extraRouting are both false at this point, so the environment lookup
                // in remainingEnvArray runs whenever the trimmed username is non-empty.
                val remainingEnvArray = withIO { remainingEnvArray(username, routed, extraRouting) }
                // A routed login whose first remaining env is edmodo.net reports the Bahrain failure code
                if (routed) {
                    isMex = remainingEnvArray.toTypedArray().getOrNull(0) == "edmodo.net"
                }
                try {
                    val user = doLogin(usernameOrEmail, password)
                    if (extraRouting) TrackRoutingSignIn.WithoutRouting().send(currentEnv, user.id)

                    callback?.onEdmodoLoginSuccess(false, user)
                } catch (error: NetworkError) {
                    // Codes 602 and 603 pass through unchanged. Any other failure, including one
                    // from OneAPI.service.login itself, is reported as 601, or 604 when isMex,
                    // through the shared loginCallback.
                    if (error.statusCode == CODE_OAUTH_FAILED_ERROR || error.statusCode == CODE_GET_USER_INFO_ERROR) {
                        callback?.onEdmodoLoginError(error.statusCode, error)
                    } else {
                        loginCallback?.onEdmodoLoginError(
                            if (isMex) CODE_BAHRAIN_LOGIN_FAILED_ERROR else CODE_LOGIN_FAILED_ERROR,
                            error
                        )
                    }
                    return@launchUI
                }
            }
        }

        override fun loginWithoutRouting(
            usernameOrEmail: String?,
            password: String?,
            callback: EdmodoLoginCallback?
        ) {
            this.loginCallback = callback
            // Skips the environment lookup entirely, and because this job is not stored, cancel
            // cannot stop it. All errors go to the callback parameter.
            lifecycleOwner.launchUI {
                try {
                    val user = doLogin(usernameOrEmail, password)
                    callback?.onEdmodoLoginSuccess(false, user)

                } catch (error: NetworkError) {
                    if (error.statusCode == CODE_OAUTH_FAILED_ERROR || error.statusCode == CODE_GET_USER_INFO_ERROR) {
                        callback?.onEdmodoLoginError(error.statusCode, error)
                    } else {
                        callback?.onEdmodoLoginError(
                            CODE_LOGIN_FAILED_ERROR,
                            error
                        )
                    }
                    return@launchUI
                }
            }
        }

        override fun cancel() {
            // Only the job from the most recent login is cancelled, and clearing it makes a second
            // cancel do nothing.
            job?.cancel(CancellationException("cancel request"))
            job = null
        }

        /**
         * Backed by AppSettings, so assigning it changes the app-wide selected environment and not
         * just this instance's.
         */
        private var currentEnv: String
            get() = AppSettings.getSelectedEnv()
            set(env) {
                AppSettings.setSelectedEnv(env)
            }

        override fun logout() {
            // A missing access token is passed on as an empty string, and it is read before
            // Session.deleteSession runs.
            val deviceToken: String = Session.accessToken ?: ""

            NotificationUtil.deleteExistingRegistration(deviceToken)

            Session.deleteSession()
        }

        private var loginCallback: EdmodoLoginCallback? = null

        /**
         * The environments to sign in to, the one the account of [username] lives in first, which
         * becomes the selected one. The account's environment is looked up only when the login is
         * not routed yet; a failed lookup keeps the selected environment.
         */
        private suspend fun remainingEnvArray(username: String, routed: Boolean, extraRouting: Boolean): List<String> {
            // Works on a copy, so the configured routingEnvArray itself is left unchanged.
            val envs = AppSettings.current.routingEnvArray.toMutableList()
            if (!routed && !extraRouting && username.isNotEmpty()) {
                try {
                    EnvResultFetch(username)()?.officialDomain
                        ?.takeIf { it in envs }
                        ?.let { currentEnv = it }
                } catch (e: NetworkError) {
                    LogUtil.e(e) { "Could not look up the environment of the account" }
                }
            }
            // Moves currentEnv to the front. With envs [a, b, c] and currentEnv b, the result is
            // [b, a, c]. If currentEnv is not in the list, remove does nothing and it is
            // prepended, giving four entries.
            envs.remove(currentEnv)
            envs.add(0, currentEnv)
            return envs
        }

        @Throws(NetworkError::class)
        private suspend fun doLogin(usernameOrEmail: String?, password: String?): User {
            val result = withIO {
                // Trimmed the same way as in login, so surrounding whitespace never reaches the
                // server.
                var username = usernameOrEmail ?: ""
                username = username.trim()
                val countryCode = DeviceUtil.isoCountryCodeFromTelephonyOrLocale
                OneAPI.service.login(username, password, countryCode)
            }


            // A null result or code is passed on as an empty string rather than stopping here.
            return onAuthenticationSuccess(result?.authorizationCode ?: "")
        }

        @Throws(NetworkError::class)
        private suspend fun onAuthenticationSuccess(authCode: String?): User {
            // After the OAuth code was filled in the result of the login, now switch the code by the access token.
            try {
                withIO {
                    OneAPI.service.getOAuthToken(authCode ?: "")
                }
            } catch (e: NetworkError) {
                // Any token-exchange failure becomes code 602 and keeps the original message,
                // which every caller reports as-is.
                throw ServerNetworkError(CODE_OAUTH_FAILED_ERROR, e.localizedMessage)
            }

            // With the created session, get the user object.
            try {
                val user = withIO {
                    OneAPI.service.getMeWithoutSetSession()
                }
                // The null case throws inside this try, so the catch below wraps it again, still
                // as 603.
                user ?: throw ServerNetworkError(
                    CODE_GET_USER_INFO_ERROR,
                    "Could not fetch the user info"
                )
                return user
            } catch (e: NetworkError) {
                throw ServerNetworkError(CODE_GET_USER_INFO_ERROR, e.localizedMessage)
            }
        }
    }
}
