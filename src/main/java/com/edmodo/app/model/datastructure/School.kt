/*
 * Holds a school as the server sends it. It adds derived display strings for the district name,
 * the city and state, and a one-line address. The companion defines the non-server ids 0, -1 and
 * -2, and builds the home-school and higher-education placeholders. Those placeholders carry only
 * an id and a localized name.
 */
package com.edmodo.app.model.datastructure

import android.os.Parcelable
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A school. Ids 0, -1 and -2 are not server ids: no school, home school and higher education.
 * An enterprise school belongs to an institution account.
 */
@Parcelize
@JsonDeserialize
data class School(
        override val id: Long = ID_NO_SCHOOL,
        val name: String? = null,
        val address: String? = null,
        val city: String? = null,
        val county: String? = null,
        val state: String? = null,
        val zipCode: String? = null,
        val countryId: String? = null,
        val subdomain: String? = null,
        val startLevel: String? = null,
        val endLevel: String? = null,
        val officialId: Long = 0,
        val coverImageUrl: String? = null,
        val district: District? = null,
        @JsonProperty("user_created")
        val isUserCreated: Boolean = false,
        @JsonProperty("snapshot_enabled")
        val isSnapshotEnabled: Boolean = false,
        @JsonProperty("is_enterprise")
        val isEnterprise: Boolean = false,
        /** The name of the school's community page, which ends with the school's id. */
        @JsonProperty("community_name")
        val communityName: String? = null
) : LongIdentifiable, Parcelable {

    /** The school's picture; like a district, it has no avatar of its own but its cover image. */
    val largeAvatar: String?
        @JsonIgnore get() = coverImageUrl

    /**
     * null when the school has no district or the district has no name.
     */
    val districtName: String?
        @JsonIgnore get() = district?.name

    /**
     * Formatting is delegated to the shared cityStateString helper, with the raw city and state.
     */
    val cityStateString: String?
        @JsonIgnore get() = cityStateString(city, state)

    /**
     * The school's address on one line: street, city, state and zip code, leaving out what is
     * missing ("" when nothing is known).
     */
    val schoolInfo: String
        /**
         * For example, address null, city "Springfield", state "IL" and zipCode " " give
         * "Springfield, IL". Blank parts are dropped along with null ones, so no stray commas
         * appear.
         */
        @JsonIgnore get() = listOf(address, city, state, zipCode).filterNot { it.isNullOrBlank() }.joinToString(", ")

    /**
     * These ids never come from the server, so code can test a school's id against them to spot a
     * placeholder.
     */
    companion object {
        // Also the constructor's default id, so a School built without an id means no school.
        const val ID_NO_SCHOOL = 0L
        const val ID_HOME_SCHOOL = -1L
        const val ID_HIGHER_ED = -2L

        // A new instance on every call, named in the current locale. All other fields keep their
        // defaults, so schoolInfo is "".
        @JvmStatic
        fun getHomeSchool() = School(ID_HOME_SCHOOL, Edmodo.getStringById(R.string.home_school))

        // Built like the home school, with the higher-education id and its own localized name.
        @JvmStatic
        fun getHigherEdSchool() = School(ID_HIGHER_ED, Edmodo.getStringById(R.string.higher_education))
    }
}
