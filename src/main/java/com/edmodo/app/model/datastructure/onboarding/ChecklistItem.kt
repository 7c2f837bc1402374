package com.edmodo.app.model.datastructure.onboarding

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One step of a new teacher's class setup checklist: [id] names the step (1 create a class, 4
 * verify the email, 5 post an assignment, ...), [strId] is its text as the server words it.
 */
@Parcelize
data class ChecklistItem(
    val id: Long,
    val strId: String?,
    val completed: Boolean = false
) : Parcelable
