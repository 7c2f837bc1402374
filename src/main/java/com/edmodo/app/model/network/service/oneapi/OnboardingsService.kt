package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.authentication.AppRouting
import com.edmodo.network.http.GET
import com.edmodo.network.http.Guest
import com.edmodo.network.http.Query

/**
 * Steps before sign-in. The environment of an address is looked up with getEnvViaIdentity
 * (OnboardingsServiceExtension.kt).
 */
interface OnboardingsService {

    /**
     * The environment (server) the account of [identity] (an e-mail address) belongs to.
     */
    @GET(url = "/onboardings/app_routing")
    @Guest
    fun getAppRouting(@Query identity: String?): AppRouting?
}
