package com.edmodo.app.model.datastructure.oneapi

import android.os.Parcelable
import com.edmodo.app.model.datastructure.GroupLevel
import com.edmodo.app.model.datastructure.GroupSubject
import kotlinx.android.parcel.Parcelize

/**
 * The choices a group's settings offer: its grade levels in order and its subject areas, with
 * the defaults for a new group.
 */
@Parcelize
data class GroupMetadata(
    val levels: List<GroupLevel>?,
    val subjectAreas: List<GroupSubject?>?,
    val defaultGroupLevelKey: String? = null,
    val defaultSubSubjectKey: String? = null
) : Parcelable
