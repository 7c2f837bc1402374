/*
 * Holds the server's reply to a Google sign-in, link or unlink request. The caller compares
 * accountStatus with ACCOUNT_EXISTS or ACCOUNT_NEW to choose between starting a session with the
 * tokens and user, and creating or linking an account with authId and personalInfo. Every field
 * has a default, so a reply can leave any of them out.
 */
package com.edmodo.app.model.datastructure.authentication

import com.edmodo.app.model.datastructure.recipients.User
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

/**
 * The server's answer to a Google sign-in: whether an account exists for it ([accountStatus]
 * "exists" or "new"), the session tokens and user when it does, and the id of the stored Google
 * authorization ([authId]) to link to an account otherwise. [personalInfo] is what Google says
 * about the person, used to prefill a new account. Asked whether the user has a linked identity,
 * it says so in [isExists]; asked to unlink, [result] says whether it was done.
 */
data class GoogleLoginResponse(
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val expiresIn: Long? = null,
    val snapshotAuthCode: String? = null,
    val accountStatus: String? = null,
    val authId: Long = 0L,
    val user: User? = null,
    val personalInfo: PersonalInfo? = null,
    @JsonProperty("exists")
    val isExists: Boolean = false,
    val result: Boolean = false
) {

    data class PersonalInfo(
        val email: String?,
        val givenName: String?,
        val familyName: String?,
        val avatarUrl: String?
    ) {
        /**
         * Builds the prefill from the signed-in Google account; photoUrl is a Uri, turned into a
         * string, and stays null when the account has no photo.
         */
        constructor(account: GoogleSignInAccount) :
            this(account.email, account.givenName, account.familyName, account.photoUrl?.toString())
    }

    companion object {
        const val ACCOUNT_EXISTS = "exists"
        const val ACCOUNT_NEW = "new"
    }
}
