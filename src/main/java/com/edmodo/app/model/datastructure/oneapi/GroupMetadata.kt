package com.edmodo.app.model.datastructure.oneapi

import com.edmodo.app.model.datastructure.GroupSubject

/**
 * The choices a group's settings offer: its grade levels in order and its subject areas, with
 * the defaults for a new group.
 */
data class GroupMetadata(
    val levels: List<Level?>?,
    val subjectAreas: List<GroupSubject?>?,
    val defaultGroupLevelKey: String? = null,
    val defaultSubSubjectKey: String? = null
) {
    /** A grade level: its [key] ("k", "1", ...) and display [name]. */
    data class Level(val key: String?, val name: String?)
}
