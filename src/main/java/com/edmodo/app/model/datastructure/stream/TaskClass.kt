package com.edmodo.app.model.datastructure.stream

import android.os.Parcelable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * The class a planner task belongs to, with its colour ("#rrggbb").
 */
@Parcelize
@JsonDeserialize
data class TaskClass(
        val className: String? = null,
        val hexColor: String? = null
) : Parcelable
