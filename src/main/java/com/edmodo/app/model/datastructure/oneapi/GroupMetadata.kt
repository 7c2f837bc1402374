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
) : Parcelable {
    /** The display name of the grade level [key]. */
    fun getGroupLevel(key: String?): String? = levels?.firstOrNull { it.key == key }?.name

    /** The subject area holding the sub-subject [subSubjectKey]. */
    fun getParentSubject(subSubjectKey: String?): GroupSubject? =
        subjectAreas?.firstOrNull { it?.getSubSubjectName(subSubjectKey) != null }
}

