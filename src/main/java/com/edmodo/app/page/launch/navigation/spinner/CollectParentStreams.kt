/*
 * Builds zero to two ParentAssociation entries from a possibly null user, school first and then
 * district.
 */
package com.edmodo.app.page.launch.navigation.spinner

import com.edmodo.app.model.datastructure.ParentAssociation
import com.edmodo.app.model.datastructure.ParentStreamSource
import com.edmodo.app.model.datastructure.School
import com.edmodo.app.model.datastructure.recipients.User

/**
 * The streams of the school and district of this user (the signed-in parent), for the stream
 * picker; none without a user.
 */
internal fun User?.collectParentStreams(): List<ParentStreamSource> = listOfNotNull(
    this?.school?.takeIf { it.id != School.ID_NO_SCHOOL }?.let {
        ParentAssociation(entityType = "school", entityId = it.id, entity = ParentAssociation.Entity(name = it.name))
    },
    this?.district?.takeIf { it.id > 0 }?.let {
        // A district needs a positive id, and listOfNotNull drops every missing entry. A user with
        // a real school and district id 0 therefore gives only the school.
        ParentAssociation(entityType = "district", entityId = it.id, entity = ParentAssociation.Entity(name = it.name))
    },
)
