package com.edmodo.app.model.datastructure.profile

/**
 * A role the current user holds in an enterprise account ("teacher", "school_admin", ...).
 */
data class EnterpriseAccountPermission(val role: String?)
