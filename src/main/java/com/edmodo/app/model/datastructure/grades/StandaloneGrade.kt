package com.edmodo.app.model.datastructure.grades

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A gradebook entry that belongs to no assignment or quiz (for example an exam graded offline).
 */
@Parcelize
data class StandaloneGrade(
    val id: Long,
    val title: String?
) : Parcelable
