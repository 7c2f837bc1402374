/*
 * Holds a user's sign-up details as one mutable record that can be written to a Parcel; every
 * field is optional and defaults to zero or null.
 */
package com.edmodo.app.page.auth.login

import android.os.Parcelable
import com.edmodo.app.model.datastructure.profile.Country
import kotlinx.android.parcel.Parcelize
import java.util.Date

@Parcelize
data class OAuthUserData @JvmOverloads constructor(
    var userType: Int = 0,
    var email: String? = null,
    var password: String? = null,
    var country: Country? = null,
    var username: String? = null,
    var parentEmail: String? = null,
    var parentPhone: String? = null,
    var schoolCode: String? = null,
    var groupCode: String? = null,
    var dateOfBirth: Date? = null,
    var phone: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var isAgeOver: Boolean? = null
) : Parcelable
