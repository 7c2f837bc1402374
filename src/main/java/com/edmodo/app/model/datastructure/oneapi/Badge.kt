package com.edmodo.app.model.datastructure.oneapi

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A badge awarded to a user; [ownerType] tells who made it (a teacher, the platform, ...).
 */
@Parcelize
data class Badge(
    val id: Long,
    val title: String?,
    val description: String?,
    val imageUrl: String?,
    val ownerType: Int?
) : Parcelable
