/*
 * Holds a district as parsed from the server. Its display helpers are JsonIgnore and are not
 * parcelled, so they are recomputed from the fields on each read.
 */
package com.edmodo.app.model.datastructure

import android.os.Parcelable
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A school district, with its address and cover image.
 */
@Parcelize
@JsonDeserialize
data class District(
        override val id: Long = 0,
        val name: String? = null,
        val address: String? = null,
        val city: String? = null,
        val county: String? = null,
        val state: String? = null,
        val zipCode: String? = null,
        val coverImageUrl: String? = null
) : LongIdentifiable, Parcelable {

    /**
     * The district's picture; districts have no avatar of their own, so this is the cover image.
     */
    val largeAvatar: String?
        @JsonIgnore get() = coverImageUrl

    /**
     * Comes from the top-level cityStateString function, so an empty city shows the state alone
     * and an empty pair gives null; county and zip code are not used.
     */
    val cityStateString: String?
        @JsonIgnore get() = cityStateString(city, state)
}
