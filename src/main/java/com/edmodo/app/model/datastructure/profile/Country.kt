/*
 * A phone country row read from JSON and parcelled. One list mixes countries and letter headings,
 * told apart by type.
 */
package com.edmodo.app.model.datastructure.profile

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import kotlinx.android.parcel.Parcelize

/**
 * A country or region a phone number can belong to: its name, its ISO code ([abbreviation]) and
 * its calling code ([dialCode], "44"). A picker list also holds letter headings (type
 * [TYPE_FIRST_LETTER]) whose [name] is the letter.
 */
@Parcelize
data class Country(
    val name: String?,
    val abbreviation: String?,
    val dialCode: String?,
    val type: Int = TYPE_COUNTRY
) : Parcelable {

    /** A letter heading of the country list. */
    constructor(firstLetter: String) : this(firstLetter, null, null, TYPE_FIRST_LETTER)

    /**
     * Prefixes the calling code, so "44" becomes "+44"; headings and rows without a code give
     * null.
     */
    @get:JsonIgnore
    val dialCodeWithPlus: String?
        get() = dialCode?.let { "+$it" }

    /** The upper-case first letter of the name, which groups the list; null without a name. */
    fun getFirstLetter(): String? = name?.firstOrNull()?.uppercase()

    /**
     * type defaults to TYPE_COUNTRY, so rows read from JSON are countries and only the
     * one-argument constructor makes headings.
     */
    companion object {
        const val TYPE_FIRST_LETTER = 8193
        const val TYPE_COUNTRY = 8194
    }
}
