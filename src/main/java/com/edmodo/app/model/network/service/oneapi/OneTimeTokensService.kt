/*
 * A single POST with no parameters. Each call asks the server for a new one-time token.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.oneapi.OneTimeToken
import com.edmodo.network.http.POST

/**
 * Tokens that sign the user in once in a web page (settings, apps, publisher content).
 */
interface OneTimeTokensService {

    @POST(url = "/one_time_tokens")
    fun getOneTimeToken(): OneTimeToken?
}
