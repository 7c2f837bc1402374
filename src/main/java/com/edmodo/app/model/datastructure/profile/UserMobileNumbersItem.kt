package com.edmodo.app.model.datastructure.profile

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A phone number on a user's account, as the server validated it, and whether it has been
 * verified by a code.
 */
data class UserMobileNumbersItem(
    val id: String?,
    val validatedMobileNumber: ValidatedMobileNumber?,
    val verified: Boolean = false,
    /** Whether this is the user's main number. */
    @JsonProperty("primary")
    val isPrimary: Boolean = false
) {
    /** The number in international and national form, with its carrier and country code. */
    data class ValidatedMobileNumber(
        val phoneNumber: String?,
        val nationalFormat: String?,
        val carrierName: String?,
        val countryCode: String?
    )
}
