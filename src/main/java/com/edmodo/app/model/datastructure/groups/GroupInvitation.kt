package com.edmodo.app.model.datastructure.groups

import android.os.Parcelable
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * An invitation of a user into a group, as accepting a group invite creates it.
 */
@Parcelize
@JsonDeserialize
data class GroupInvitation(
        override val id: Long = 0,
        val groupId: Long = 0,
        val userId: Long = 0
) : LongIdentifiable, Parcelable
