/*
 * Two guest calls in turn: first look up the account for what the user typed, then ask for
 * instructions on that account's id.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.auth.AccountRecovery
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.GET
import com.edmodo.network.http.Guest
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * Recovery of a forgotten account, before sign-in: the account found for an e-mail or username,
 * then the instructions sent by e-mail or text.
 */
interface AccountRecoveriesService {

    /**
     * Marked Guest, so it can be called with no session, as recovery needs.
     */
    @GET(url = "/account_recoveries")
    @Guest
    fun getAccountRecoveryStatus(@Query identification: String?): AccountRecovery?

    /**
     * [action] is "email_me_instructions" or "text_me_instructions"; the text goes to [phoneNumber].
     */
    @PUT(url = "/account_recoveries/{id}")
    @Guest
    fun resetAccountRecovery(
        @Path id: String?,
        @BodyField action: String,
        @BodyField phoneNumber: String? = null
    ): AccountRecovery?
}
