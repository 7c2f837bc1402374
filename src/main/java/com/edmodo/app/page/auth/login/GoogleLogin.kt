package com.edmodo.app.page.auth.login

import android.app.Activity
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.datastructure.authentication.AppRouting
import com.edmodo.app.model.datastructure.authentication.GoogleLoginResponse
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class GoogleLogin {

    /**
     * Base for the Google token check. Subclasses supply the Activity and the coroutine scope;
     * every network call runs through withIO, and the wait indicator is shown on the Activity
     * before the first request.
     */
    abstract class GoogleLoginBase : OAuthLogin.FlowResultCallback, CoroutineScope {

        abstract val context: Activity

        /**
         * Must be assigned before checkTokenSignIn runs, or reading it there throws
         * UninitializedPropertyAccessException.
         */
        protected lateinit var flow: String

        /**
         * Holds 0 when the token check failed or returned no id; linkOAuthAccount sends whatever
         * value is here.
         */
        protected var authId: Long = 0

        private var isNewUser: Boolean = false

        fun checkTokenSignIn(
                email: String?,
                authCode: String?,
                idToken: String?,
                acct: GoogleSignInAccount? = null
        ) {
            launch {
                context.showWaitIndicator(false)

                // The routing environment is only resolved when logging in with a known email
                if (!email.isNullOrEmpty() && flow == OAuthLogin.FLOW_LOGIN) {
                    try {
                        // A failure here is only logged, so login still goes ahead on the
                        // environment that was already selected.
                        val envResult: AppRouting? = withIO { OneAPI.service.getAppRouting(email) }
                        val officialDomain = envResult?.officialDomain

                        val envList = AppSettings.currentRoutingEnvSettingsList
                                .map { it.envName }

                        // Only a domain that matches a configured environment name is selected;
                        // anything else leaves the selection unchanged.
                        if (officialDomain != null && officialDomain in envList) {
                            AppSettings.setSelectedEnv(officialDomain)
                        }

                    } catch (e: Exception) {
                        LogUtil.e(e)
                    }
                }

                // Only NetworkError is caught and turned into null; any other exception escapes
                // the coroutine.
                var response = try {
                    withIO { OneAPI.service.googleTokenLogin(authCode, idToken) }
                } catch (e: NetworkError) {
                    LogUtil.e(e) { "Failed to check google token, flow: $flow" }
                    null
                }

                authId = response?.authId ?: 0
                // Only the exact string "new" marks a new user; a null response counts as
                // existing.
                isNewUser = response?.accountStatus == "new"

                // The account's details replace personalInfo from the server, but only when a
                // response exists; a null response stays null.
                if (acct != null) {
                    response = response?.copy(
                            personalInfo = GoogleLoginResponse.PersonalInfo(acct)
                    )
                }

                when (flow) {
                    OAuthLogin.FLOW_SSO -> onFlowSsoResult(response)
                    OAuthLogin.FLOW_LOGIN -> onFlowLoginResult(response)
                    OAuthLogin.FLOW_SIGN_UP -> onFlowSignUpResult(response)
                    else -> context.hideWaitIndicator()
                }
            }
        }
    }

    abstract class GoogleLoginImpl : GoogleLoginBase(), OAuthLogin<GoogleLoginCallback, GoogleDriveCallback> {

        /**
         * The result is discarded, so this only issues the request.
         */
        protected fun fetchCompleteUserInfo() {
            launch {
                val user = withIO {
                    OneAPI.service.meWithoutSetSession
                }
            }
        }

        override fun linkOAuthAccount(user: User) {
            launch {
                val response = withIO {
                    OneAPI.service.tokenAccountLink(
                            "google", authId, user.id)
                }
            }
        }

    }
}
