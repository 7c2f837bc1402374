package com.edmodo.app.model.datastructure.recipients

import com.edmodo.app.model.datastructure.District
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * A school the user belongs to or asked to join, with its district and institution account.
 */
@JsonDeserialize
data class UserSchool(
        val id: Long = 0,
        val name: String? = null,
        val city: String? = null,
        val state: String? = null,
        val district: District? = null,
        val enterpriseAccount: User.EnterpriseAccount? = null
)
