/*
 * Signing in takes three calls in order. login posts the credentials with the client id and gets
 * an AuthorizationCode. getOAuthToken trades that code for tokens. renewOneApiToken later sends
 * Session.refreshToken with the refresh_token grant. Both token calls name SaveToken in @After,
 * which copies a good result into Session. The default arguments are evaluated on each call, so
 * the client id, the secret and the refresh token are whatever AppSettings.current and Session
 * hold at that moment.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.AuthorizedApp
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.After
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.GET
import com.edmodo.network.http.Guest
import com.edmodo.network.http.POST
import com.edmodo.network.http.Query

/**
 * Sign-in: the user's credentials give an authorization code, the code gives the tokens, which
 * are kept in the Session and renewed with the refresh token. Also the apps the user let in.
 */
interface OauthService {

    /**
     * Sends countryCode only when it is given, and takes clientId from the current settings.
     */
    @POST(url = "/oauth/authorize")
    @Guest
    fun login(
        @BodyField username: String?,
        @BodyField password: String?,
        @BodyField countryCode: String? = null,
        @BodyField clientId: String = AppSettings.current.oneApiClientId
    ): AuthorizationCode?

    @POST(url = "/oauth/token")
    @Guest
    @After(SaveToken::class)
    fun getOAuthToken(
        @BodyField code: String,
        @BodyField grantType: String = "authorization_code",
        @BodyField clientId: String = AppSettings.current.oneApiClientId,
        @BodyField clientSecret: String = AppSettings.current.oneApiClientSecret
    ): Token?

    /**
     * Guest, since it is what gets a usable token again.
     */
    @POST(url = "/oauth/token")
    @Guest
    @After(SaveToken::class)
    fun renewOneApiToken(
        @BodyField refreshToken: String? = Session.refreshToken,
        @BodyField grantType: String = "refresh_token",
        @BodyField clientId: String = AppSettings.current.oneApiClientId,
        @BodyField clientSecret: String = AppSettings.current.oneApiClientSecret
    ): Token?

    @GET(url = "/oauth/authorized_applications")
    fun getAuthorizedApps(
        @Query page: Int,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<AuthorizedApp>?

    data class AuthorizationCode(val authorizationCode: String? = null)

    /**
     * [expiresIn] is the access token's lifetime in seconds.
     */
    data class Token(
        val accessToken: String? = null,
        val refreshToken: String? = null,
        val expiresIn: Int = 0
    )

    /**
     * Receives the call's arguments and its Token result, and copies the token fields into
     * Session.
     */
    class SaveToken : After.InvokeAfter<Token> {
        override fun invoke(args: Array<out Any?>?, result: Token?) {
            // A null result, or one with no access token, leaves Session untouched, so a failed
            // renewal keeps the stored tokens.
            if (result?.accessToken.isNullOrEmpty()) return
            // A response that has an access token but no refresh token overwrites the stored
            // refresh token with null.
            Session.refreshToken = result?.refreshToken
            // In seconds: an expiresIn of 3600 stores 3600.
            Session.expireInSecond = result?.expiresIn ?: 0
            // The access token is written last, after its refresh token and lifetime.
            Session.accessToken = result?.accessToken
        }
    }
}
