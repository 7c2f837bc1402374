package com.edmodo.app.model.datastructure.profile

/**
 * A role the current user holds in an enterprise account ("teacher", "school_admin", ...), and
 * whether that role lets the user change their primary email.
 */
data class EnterpriseAccountPermission(val role: String?, val canChangePrimaryEmail: Boolean = false)
