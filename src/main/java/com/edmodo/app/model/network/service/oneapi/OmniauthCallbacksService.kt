/*
 * Calls under /omniauth_callbacks for signing in with an outside identity. googleTokenLogin and
 * checkTokenSignIn are @Guest and send the provider's auth code and, optionally, an id token.
 * tokenAccountLink ties the identity's authId to a user id. unlinkAccount takes the access token
 * as a @BareToken argument. getSsoUserExists asks whether a link exists. Every call returns
 * GoogleLoginResponse, whatever the provider.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.authentication.GoogleLoginResponse
import com.edmodo.network.http.BareToken
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.GET
import com.edmodo.network.http.Guest
import com.edmodo.network.http.POST
import com.edmodo.network.http.Path

/**
 * Sign-in with an outside identity ([provider] "google" or "office"): whether it belongs to an
 * account ("exists") or not ("new"), and linking it to an account.
 */
interface OmniauthCallbacksService {

    /**
     * Fixed to the google path. checkTokenSignIn with provider "google" posts to the same URL, but
     * there idToken defaults to null.
     */
    @POST(url = "/omniauth_callbacks/google")
    @Guest
    fun googleTokenLogin(@BodyField authCode: String?, @BodyField idToken: String?): GoogleLoginResponse?

    @POST(url = "/omniauth_callbacks/{provider}")
    @Guest
    fun checkTokenSignIn(
        @Path provider: String,
        @BodyField authCode: String?,
        @BodyField idToken: String? = null
    ): GoogleLoginResponse?

    /**
     * Links the identity [authId] to the user [userId].
     */
    @POST(url = "/omniauth_callbacks/{provider}/links")
    fun tokenAccountLink(
        @Path provider: String,
        @BodyField authId: Long,
        @BodyField userId: Long
    ): GoogleLoginResponse?

    /**
     * Unlinks the provider from the account of [accessToken].
     */
    @DELETE(url = "/omniauth_callbacks/{provider}/links")
    fun unlinkAccount(@BareToken accessToken: String, @Path provider: String): GoogleLoginResponse?

    /**
     * Whether the current user has an identity of [provider] linked.
     */
    @GET(url = "/omniauth_callbacks/{provider}")
    fun getSsoUserExists(@Path provider: String): GoogleLoginResponse?
}
