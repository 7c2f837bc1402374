package com.edmodo.app.model.datastructure

import android.os.Parcelable
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * An invitation a teacher sent to a student's parent to join.
 */
@Parcelize
@JsonDeserialize
data class ParentInvitation(
        override val id: Long = 0
) : LongIdentifiable, Parcelable
