/*
 * Handles a user's parent phone in order: read it, set it, text a code, then verify that code. The
 * userId defaults to Session.getCurrentUserId(), which is read when each call is made, so the
 * default follows whoever is signed in at that moment.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.profile.UserMobileNumbersItem
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path

/**
 * The phone number of a student's parent and its verification by a texted code.
 */
interface ParentPhonesService {

    /**
     * The read and the update both return the phone item, which may be null.
     */
    @GET(url = "/parent_phones/{userId}")
    fun getParentPhoneByUserId(@Path userId: Long = Session.getCurrentUserId()): UserMobileNumbersItem?

    @PUT(url = "/parent_phones/{userId}")
    fun updateParentPhone(
        @BodyField phoneNumber: String?,
        @Path userId: Long = Session.getCurrentUserId()
    ): UserMobileNumbersItem?

    /**
     * Texts a code to the parent's number.
     */
    @POST(url = "/parent_phones/{userId}/verification_codes")
    @NoContent
    fun sendParentPhoneVerifyCode(@Path userId: Long = Session.getCurrentUserId())

    /**
     * Takes the code texted by sendParentPhoneVerifyCode. It returns nothing, so the phone item
     * has to be read again with getParentPhoneByUserId to see its new state.
     */
    @POST(url = "/parent_phones/{userId}/verifications")
    @NoContent
    fun verifyParentPhone(@BodyField code: String?, @Path userId: Long = Session.getCurrentUserId())
}
