package com.edmodo.app.page.auth.login

import android.content.Intent
import android.os.Bundle
import com.edmodo.app.model.datastructure.authentication.GoogleLoginResponse
import com.edmodo.app.model.datastructure.recipients.User

/**
 * Contract shared by OAuth providers, with callback types chosen per provider for login and for
 * drive operations.
 */
interface OAuthLogin<
        LoginCallback : OAuthLogin.OAuthLoginCallback,
        DriveCallback : OAuthLogin.OAuthDriveCallback> {

    /**
     * Receives the outcome of the token check, chosen by the current flow. The response is null
     * when the check failed, so each handler must cope with null. The wait indicator is still
     * showing when these run.
     */
    interface FlowResultCallback {

        /**
         * Called when user has token and
         * successfully checks account to log in
         *
         * @param response GoogleLoginResponse object from server
         */
        suspend fun onFlowLoginResult(response: GoogleLoginResponse?)

        /**
         * Called when fetching user information from server to sign up
         *
         * @param response GoogleLoginResponse object from server
         */
        suspend fun onFlowSignUpResult(response: GoogleLoginResponse?)

        /**
         * Called when sso, single sign on into google service, check auth type, ex:
         * login by google, sign up by google
         *
         * @param response          GoogleLoginResponse object from server
         */
        suspend fun onFlowSsoResult(response: GoogleLoginResponse?)
    }

    /**
     * Implement this callback when call [login] or [signUp] function
     */
    interface OAuthLoginCallback {

        /**
         * @param username  username user use to log in current open platform
         */
        fun onRequirePasswordForLinkAccount(username: String)

        /**
         * When user has successfully signed into google service
         *
         * @param isNewUser New user
         * @param user      User
         */
        fun onOAuthLoginSuccess(isNewUser: Boolean, user: User)

        /**
         * Error occurs when user try to login
         *
         * @param code Error code, which indicates the error that occurred when user try to log in
         */
        fun onOAuthLoginError(code: Int)

        /**
         * Called when user tries to log in
         *
         * @param username Username
         * @param password Password
         */
        fun onTryToLogin(username: String, password: String)

        /**
         * Called when user tries to sign up
         *
         * @param userData User data
         */
        fun onTryToSignUp(userData: OAuthUserData)
    }

    /**
     * Implement this callback when call [checkSingleSignOn],
     * [linkDrive] or [unlinkDrive] function
     */
    interface OAuthDriveCallback {

        /**
         * @param isExists check Google Drive exists or not
         */
        fun onSingleSignOnStatus(isExists: Boolean)

        /**
         * When error occurs when checking Google Drive exists or not
         *
         * @param code Error code, which indicates the error that occurred when user try to link/unlink Google Drive
         */
        fun onSingleSignOnError(code: Int = CODE_UNKNOWN_ERROR)

        /**
         * Called when success login drive
         */
        fun onLinkDriveSuccess()

        /**
         * Called when error occurs
         *
         * @param code Error code, which indicates the error that occurred when user try to link/unlink Google Drive
         */
        fun onLinkDriveError(code: Int)

        /**
         * Called when success logout drive
         */
        fun onUnlinkDriveSuccess()

        /**
         * Called when error occurs
         */
        fun onUnlinkDriveError()
    }

    /**
     * Must call this method in [Activity.onSaveInstanceState]
     */
    fun onSaveInstanceState(outState: Bundle)

    /**
     * Must call this method in [Activity.onRestoreInstanceState]
     */
    fun onRestoreInstanceState(savedInstanceState: Bundle?)

    /**
     * Must call this method in [Activity.onActivityResult]
     *
     * @return true if can resolve request code
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    /**
     * Log in with the OAuth account
     *
     * @param callback Login callback
     */
    fun login(callback: LoginCallback? = null)

    /**
     * @param userData User data
     */
    fun signUp(userData: OAuthUserData, callback: LoginCallback? = null)

    /**
     * Check whether the merging process is completed
     * before linking the google account.
     */
    fun checkSingleSignOn(callback: DriveCallback? = null)

    /**
     * Link with google drive app
     */
    fun linkDrive(callback: DriveCallback? = null)

    /**
     * Unlink with google drive app
     */
    fun unlinkDrive(callback: DriveCallback? = null)

    /**
     * Link google account and edmodo account
     */
    fun linkOAuthAccount(user: User)

    /**
     * Error codes are passed to onOAuthLoginError, onSingleSignOnError and onLinkDriveError.
     * CODE_UNKNOWN_ERROR is the default for onSingleSignOnError.
     */
    companion object {
        const val CODE_UNKNOWN_ERROR = 101
        const val CODE_ACCOUNT_ALREADY_MERGED = 102
        const val CODE_ACCOUNT_NOT_EXISTS = 103

        // The flow value picks which FlowResultCallback method receives the token check result.
        // Only FLOW_LOGIN also resolves the routing environment from the email first. Any other
        // string only hides the wait indicator.
        const val FLOW_SSO = "flow_sso"
        const val FLOW_LOGIN = "flow_login"
        const val FLOW_SIGN_UP = "flow_sign_up"

        // Provider type identifiers, one for Google and one for Office.
        const val OAUTH_TYPE_GOOGLE = "oauth_type_google"
        const val OAUTH_TYPE_OFFICE = "oauth_type_office"
    }
}
