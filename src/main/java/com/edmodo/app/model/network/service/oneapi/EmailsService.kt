/*
 * Checks, verifies and changes the current user's e-mail address. A change takes two steps in
 * order: registerVerifyEmail sends a code to the new address, then verifyEmailCode is called with
 * that same address and the code, which saves the address and returns the changed user.
 * verifyEmail reports in an EmailCheck whether an address can be used, and sendVerificationEmail
 * asks for a verification link.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.recipients.User
import com.fasterxml.jackson.annotation.JsonProperty
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Query

/**
 * Checking and verifying the current user's e-mail addresses.
 */
interface EmailsService {

    /**
     * Whether [email] can be used as the user's (or with [parentEmail] their parent's) address.
     */
    @GET(url = "/emails/check")
    fun verifyEmail(@Query email: String, @Query parentEmail: Boolean = false): EmailCheck

    /**
     * Sends a verification link to [email], or with none to the user's address.
     */
    @POST(url = "/emails/verifications")
    @NoContent
    fun sendVerificationEmail(@BodyField email: String? = null)

    /**
     * Sends a code to [email], the address the user is changing to; the address is saved once the
     * code is entered.
     */
    @POST(url = "/emails/verification_codes")
    @NoContent
    fun registerVerifyEmail(@BodyField email: String)

    /**
     * Checks the [code] sent to [email]; when it matches, [email] becomes the user's address and
     * the changed user comes back.
     */
    @PUT(url = "/emails/verification_codes")
    fun verifyEmailCode(@BodyField email: String, @BodyField code: String): User?

    data class EmailCheck(val valid: Boolean = false, val error: Error? = null) {
        /**
         * The server's objections to the address, e.g. that it exists already.
         */
        data class Error(@JsonProperty("check") val messages: List<String>? = null) {
            /**
             * Joins the server's messages, read from the JSON field check, with joinToString's
             * default ", " separator. It returns null when there is no list, so ["taken",
             * "invalid"] gives "taken, invalid".
             */
            fun check(): String? = messages?.joinToString()
        }
    }
}
