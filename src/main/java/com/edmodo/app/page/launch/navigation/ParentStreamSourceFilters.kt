package com.edmodo.app.page.launch.navigation

import com.edmodo.app.model.datastructure.ParentStreamSource

/*
 * The to-do filters a parent's chosen stream source gives: a child filters by the child's user,
 * a class by the class.
 */

/** The child's user id when the source is a child, else null. */
internal val ParentStreamSource.userIdOrNull: Long?
    get() = streamSourceId.takeIf { streamSourceType == "relationship" }

/** The class's id when the source is a class, else null. */
internal val ParentStreamSource.groupIdsOrNull: Long?
    get() = streamSourceId.takeIf { streamSourceType == "group" }
