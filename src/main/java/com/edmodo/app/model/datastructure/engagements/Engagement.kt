package com.edmodo.app.model.datastructure.engagements

import android.os.Parcelable
import com.edmodo.app.model.datastructure.recipients.User
import java.util.Date
import kotlinx.android.parcel.Parcelize

/**
 * One user's engagement with an item, such as viewing an assignment ([engagementType] "view").
 */
@Parcelize
data class Engagement(
    val id: Long,
    val engagementType: String?,
    val user: User?,
    val createdAt: Date?
) : Parcelable
