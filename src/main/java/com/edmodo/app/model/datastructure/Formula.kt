/*
 * Lets a formula travel as an attachment; the fixed "image" category gives its row the image icon.
 */
package com.edmodo.app.model.datastructure

import com.fasterxml.jackson.annotation.JsonIgnore
import kotlinx.android.parcel.Parcelize

/**
 * A math formula from a post's text, shown as an image; latex is its "latex://" address.
 */
@Parcelize
data class Formula(
        override val title: String?,
        val latex: String?
) : Attachable {

    override val fileCategory: String
        @JsonIgnore get() = "image"
}
