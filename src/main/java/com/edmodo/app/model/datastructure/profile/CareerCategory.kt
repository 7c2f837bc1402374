/*
 * A career field read from JSON, with its avatar nested one level down.
 */
package com.edmodo.app.model.datastructure.profile

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import kotlinx.android.parcel.Parcelize

/**
 * A field of careers (health, engineering, ...) with its picture.
 */
@Parcelize
data class CareerCategory(
    val id: Long,
    val title: String?,
    val avatars: Avatars?
) : Parcelable {

    /**
     * Flattens the nested avatar URL; it is null when avatars is missing, and it is kept out of
     * JSON.
     */
    @get:JsonIgnore
    val largeAvatarUrl: String?
        get() = avatars?.largeAvatarUrl

    @Parcelize
    data class Avatars(val largeAvatarUrl: String?) : Parcelable
}
