package com.edmodo.app.model.datastructure.profile

/**
 * A phone number on a user's account and whether it has been verified by a code.
 */
data class UserMobileNumbersItem(
    val id: String?,
    val validatedMobileNumber: String?,
    val verified: Boolean = false
)
