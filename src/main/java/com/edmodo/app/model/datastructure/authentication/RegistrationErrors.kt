/*
 * Holds per-field validation messages from a registration attempt and carries them between Android
 * components through a Parcel. The outer object wraps an optional Errors record, and its
 * JSON-ignored getters reduce each field's message list to a single string. Writing and reading
 * are paired: the outer writer emits a presence flag and then delegates to Errors, and each
 * CREATOR reads the values back in the same order.
 */
package com.edmodo.app.model.datastructure.authentication

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnore

data class RegistrationErrors(
        val errors: Errors?
) : Parcelable {

    /**
     * Each of these getters returns only the first message for its field, or an empty string when
     * errors, the list or its first element is absent. For example, a phoneNumber list of two
     * messages yields just the first, and an empty list yields "". JsonIgnore on the getter keeps
     * these derived values out of serialized JSON.
     */
    @get:JsonIgnore
    val phoneNumberError: String
        get() = errors?.phoneNumber?.getOrNull(0) ?: ""

    @get:JsonIgnore
    val emailError: String
        get() = errors?.email?.getOrNull(0) ?: ""

    @get:JsonIgnore
    val firstNameError: String
        get() = errors?.firstName?.getOrNull(0) ?: ""

    @get:JsonIgnore
    val lastNameError: String
        get() = errors?.lastName?.getOrNull(0) ?: ""

    @get:JsonIgnore
    val passwordError: String
        get() = errors?.password?.getOrNull(0) ?: ""

    @get:JsonIgnore
    val groupCodeError: String
        get() = errors?.groupCode?.getOrNull(0) ?: ""

    @get:JsonIgnore
    val schoolCodeError: String
        get() = errors?.schoolCode?.getOrNull(0) ?: ""

    @get:JsonIgnore
    val usernameError: String
        get() = errors?.username?.getOrNull(0) ?: ""

    @get:JsonIgnore
    val parentPhoneNumberError: String
        get() = errors?.parentPhoneNumber?.getOrNull(0) ?: ""

    override fun describeContents() = 0

    data class Errors(
            val phoneNumber: List<String>?,
            val email: List<String>?,
            val firstName: List<String>?,
            val lastName: List<String>?,
            val password: List<String>?,
            val groupCode: List<String>?,
            val schoolCode: List<String>?,
            val username: List<String>?,
            val parentPhoneNumber: List<String>?
    ) : Parcelable {

        override fun describeContents() = 0

        /**
         * The nine lists are written in a fixed order that createFromParcel below reads back by
         * position, so reordering or adding a field on one side only would shift every later
         * value. A null list is written as a marker that createStringArrayList turns back into
         * null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeStringList(phoneNumber)
            parcel.writeStringList(email)
            parcel.writeStringList(firstName)
            parcel.writeStringList(lastName)
            parcel.writeStringList(password)
            parcel.writeStringList(groupCode)
            parcel.writeStringList(schoolCode)
            parcel.writeStringList(username)
            parcel.writeStringList(parentPhoneNumber)
        }
        companion object {
            @JvmField val CREATOR: Parcelable.Creator<Errors> = object : Parcelable.Creator<Errors> {
                override fun createFromParcel(source: Parcel): Errors {
                    return Errors(
                            source.createStringArrayList(),
                            source.createStringArrayList(),
                            source.createStringArrayList(),
                            source.createStringArrayList(),
                            source.createStringArrayList(),
                            source.createStringArrayList(),
                            source.createStringArrayList(),
                            source.createStringArrayList(),
                            source.createStringArrayList()
                    )
                }
                override fun newArray(size: Int): Array<Errors?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * A leading int of 1 or 0 records whether errors is present, so the reader knows whether any
     * Errors data follows.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (errors != null) {
            parcel.writeInt(1)
            errors.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<RegistrationErrors> = object : Parcelable.Creator<RegistrationErrors> {
            override fun createFromParcel(source: Parcel): RegistrationErrors {
                // Consumes the presence flag first; a 0 yields null errors without reading
                // further.
                return RegistrationErrors(
                        if (source.readInt() == 0) null else Errors.CREATOR.createFromParcel(source)
                )
            }

            override fun newArray(size: Int): Array<RegistrationErrors?> {
                return arrayOfNulls(size)
            }
        }
    }
}
