/*
 * A person shown as a recovery contact, with their name, school, subject and a small and large
 * avatar.
 */
package com.edmodo.app.model.datastructure.auth

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A teacher or parent a student can ask to reset a lost password.
 */
@Parcelize
data class AccountRecoveryUser(
    val id: Long,
    val name: String?,
    val school: String?,
    val subject: String?,
    val avatars: Avatars?
) : Parcelable {

    /**
     * Either picture may be null; nothing here falls back from one to the other.
     */
    @Parcelize
    data class Avatars(val small: String?, val large: String?) : Parcelable
}
