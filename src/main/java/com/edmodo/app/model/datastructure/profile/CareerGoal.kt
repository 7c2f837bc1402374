package com.edmodo.app.model.datastructure.profile

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A career a student can choose as a goal, within a [CareerCategory].
 */
@Parcelize
data class CareerGoal(
    val id: Long,
    val categoryId: Long,
    val title: String?,
    val description: String?
) : Parcelable
