package com.edmodo.app.model.datastructure.recipients

import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * Where the user stands with schools: the school they belong to, the one they asked to join, and
 * what they can do next ("can_do_nothing", ...).
 */
@JsonDeserialize
data class UserSchoolState(
        val belongsTo: UserSchool? = null,
        val pending: UserSchool? = null,
        val nextAction: String? = null
)
