package com.edmodo.app.model.datastructure

import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * A user's administrator right over a district, which lets them post as the district.
 */
@JsonDeserialize
data class DistrictAdministrator(
        val userId: Long = 0
)
