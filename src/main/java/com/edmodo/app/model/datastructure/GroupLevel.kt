package com.edmodo.app.model.datastructure

import android.os.Parcelable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A grade level a group or school can span: the key stored on the group and its display name.
 */
@Parcelize
@JsonDeserialize
data class GroupLevel(
        val key: String? = null,
        val name: String? = null
) : Parcelable
