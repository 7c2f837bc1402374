/*
 * Maps the User TYPE_* codes back to the role strings the server uses, the reverse of
 * User.getUserTypeInt. It returns null for TYPE_UNKNOWN and for any code not listed.
 */
package com.edmodo.app.model.datastructure.recipients

/**
 * The server names of the user roles, by their [User] TYPE_* code.
 */
object UserType {

    @JvmStatic
    fun getUserTypeString(userType: Int): String? = when (userType) {
        User.TYPE_TEACHER -> "teacher"
        User.TYPE_STUDENT -> "student"
        User.TYPE_PARENT -> "parent"
        User.TYPE_SCHOOL_ADMIN -> "school_admin"
        User.TYPE_DISTRICT_ADMIN -> "district_admin"
        User.TYPE_ADMINISTRATOR -> "administrator"
        else -> null
    }
}
