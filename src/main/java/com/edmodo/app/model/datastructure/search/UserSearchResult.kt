/*
 * Represents one user returned by a search, built from JSON by Jackson and passed between Android
 * components through a Parcel. Its generic search-display properties are mapped onto the user's
 * own fields, and it also serves as a group member type through `typeString`. The connection
 * status arrives as a string and is turned into one of four int codes by the companion's lookup.
 * `writeToParcel` and `CREATOR` must keep the same field order, or values shift into the wrong
 * properties when read back.
 */
package com.edmodo.app.model.datastructure.search

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.groups.GroupMemberType
import com.edmodo.app.model.datastructure.recipients.User
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@JsonDeserialize
data class UserSearchResult(
    override val id: Long,
    override val type: String?,
    val name: String?,
    val username: String?,
    val thumb: String?,
    val title: String?,
    val districtId: String?,
    val schoolId: String?,
    val schoolName: String?,
    val userType: String?,
    @JsonProperty("connection_status") private val connectionStatusString: String?,
    // Derived from the status string when not given explicitly.
    @JsonProperty("connection_status_int")
    var connectionStatus: Int = statusStringToInt(connectionStatusString),
    @JsonProperty("membership_status") override var typeString: String?
) : SearchResult, GroupMemberType, Parcelable {

    companion object {
        const val STRING_NOT_CONNECTED = "not_connected"
        const val STATUS_NOT_CONNECTED = 0
        const val STRING_ACTIVE = "active"
        const val STATUS_ACTIVE = 1
        const val STRING_PENDING = "pending"
        const val STATUS_PENDING = 2
        const val STRING_BLOCKED = "blocked"
        const val STATUS_BLOCKED = 3

        /**
         * Matching is exact and case-sensitive: "blocked" gives 3, while null or any unrecognised
         * string such as "Blocked" falls back to 0 (not connected).
         */
        private fun statusStringToInt(statusString: String?) = when (statusString) {
            STRING_NOT_CONNECTED -> STATUS_NOT_CONNECTED
            STRING_ACTIVE -> STATUS_ACTIVE
            STRING_PENDING -> STATUS_PENDING
            STRING_BLOCKED -> STATUS_BLOCKED
            else -> STATUS_NOT_CONNECTED
        }

        /**
         * Reads the fields positionally in the order `writeToParcel` writes them. The Int read
         * twelfth fills `connectionStatus` directly, so an unparcelled object keeps its stored
         * status rather than re-deriving it from the string.
         */
        @JvmField val CREATOR = object: Parcelable.Creator<UserSearchResult>{
            override fun createFromParcel(parcel: Parcel) = UserSearchResult(
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<UserSearchResult>(size)
        }
    }

    /**
     * These getters are ignored by Jackson so they stay out of JSON.
     */
    @get:JsonIgnore
    override val searchResultThumb: String?
        get() = thumb

    @get:JsonIgnore
    override val searchResultTitle: String?
        get() = name

    @get:JsonIgnore
    override val searchResultDescription: String?
        get() = userType

    @get:JsonIgnore
    override val defaultImageResourceId: Int
        get() = R.drawable.default_profile_pic

    /**
     * Because Jackson would treat a `get`-prefixed function as a property, the annotation keeps
     * this out of serialization.
     */
    @JsonIgnore
    fun getUserTypeInt(): Int {
        return User.getUserTypeInt(userType)
    }

    @get:JsonIgnore
    override val thumbnailType: Int
        get() = SearchResult.THUMBNAIL_TYPE_IMAGE

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any field added here must be written and read at the same position in `createFromParcel`.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(type)
        parcel.writeString(name)
        parcel.writeString(username)
        parcel.writeString(thumb)
        parcel.writeString(title)
        parcel.writeString(districtId)
        parcel.writeString(schoolId)
        parcel.writeString(schoolName)
        parcel.writeString(userType)
        // Both values are written because `connectionStatus` is mutable and can differ from the
        // string after construction.
        parcel.writeString(connectionStatusString)
        parcel.writeInt(connectionStatus)
        parcel.writeString(typeString)
    }
}
