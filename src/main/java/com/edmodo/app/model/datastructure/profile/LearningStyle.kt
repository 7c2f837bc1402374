package com.edmodo.app.model.datastructure.profile

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A way of learning (visual, auditory, ...) a student can say suits them.
 */
@Parcelize
data class LearningStyle(
    val learningStyleId: Long,
    val type: String?,
    val description: String?,
    val learningStyleImage: String?
) : Parcelable
