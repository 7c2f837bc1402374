package com.edmodo.app.model.datastructure

import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * A user's administrator right over a school, which lets them post as the school.
 */
@JsonDeserialize
data class SchoolAdministrator(
        val userId: Long = 0
)
