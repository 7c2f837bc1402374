/*
 * Lists and sets the user's numbers and runs a two-step check. sendVerificationPhone returns a
 * payload, and verifyPhoneCode must send that payload back along with the code the user typed.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.profile.UserMobileNumbersItem
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT

/**
 * The current user's phone numbers and their verification by a texted code.
 */
interface UserMobileNumbersService {

    /**
     * May return null, and the list it returns may also hold null items.
     */
    @GET(url = "/user_mobile_numbers")
    fun getUserMobileNumbers(): List<UserMobileNumbersItem?>?

    /**
     * Makes [phoneNumber] the user's main number.
     */
    @PUT(url = "/user_mobile_numbers")
    fun updateUserMobileNumber(@BodyField phoneNumber: String?): UserMobileNumbersItem?

    /**
     * Texts a code to [phoneNumber]; the answer's payload goes back with the code.
     */
    @POST(url = "/user_mobile_numbers/verification_codes")
    fun sendVerificationPhone(@BodyField phoneNumber: String?): VerificationSent?

    @POST(url = "/user_mobile_numbers/verifications")
    @NoContent
    fun verifyPhoneCode(@BodyField code: Long, @BodyField payload: String?)

    /**
     * Both levels default to null, so a response without the nested object gives codeVerification
     * null. Read the payload as codeVerification?.payload.
     */
    data class VerificationSent(val codeVerification: CodeVerification? = null) {
        data class CodeVerification(val payload: String? = null)
    }
}
