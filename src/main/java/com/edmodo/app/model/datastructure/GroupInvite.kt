package com.edmodo.app.model.datastructure

import android.os.Parcelable
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * An invite of the current user into a group, pending until accepted.
 */
@Parcelize
@JsonDeserialize
data class GroupInvite(
        override val id: Long = 0,
        val accepted: Boolean = false
) : LongIdentifiable, Parcelable
