package com.edmodo.app.model.datastructure.onboarding

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * An organisation-created account being activated: the activation [token] and the account's
 * [email].
 */
@Parcelize
data class OrgOnboarding(val token: String?, val email: String?) : Parcelable
