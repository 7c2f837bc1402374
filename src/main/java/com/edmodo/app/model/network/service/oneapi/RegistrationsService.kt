package com.edmodo.app.model.network.service.oneapi

import com.edmodo.network.http.Body
import com.edmodo.network.http.Guest
import com.edmodo.network.http.POST

/**
 * New accounts.
 */
interface RegistrationsService {

    /**
     * Creates the account of the sign-up form [userData] (its fields as the body); the answer's
     * authorization code signs the new user in (OauthService.getOAuthToken).
     */
    @POST(url = "/registrations")
    @Guest
    fun registerUser(@Body userData: Any): OauthService.AuthorizationCode?
}
