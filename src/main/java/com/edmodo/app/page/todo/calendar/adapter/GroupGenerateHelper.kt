/*
 * Sorts a recipient set of groups and users into one of five display codes, then turns that code
 * into the label and the decoration choices a planner row needs. Callers first get a code from
 * generateClassType and then pass it to generateClassName and to the needShow checks. The name
 * builder reads the same lists again, so the code should come from those lists. Null lists count
 * as empty throughout.
 */
package com.edmodo.app.page.todo.calendar.adapter

import android.content.Context
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.util.Check

/**
 * Helper class: parse for recipients class name and user count
 */
object GroupGenerateHelper {

    /**
     * These are the codes generateClassType returns; any other value gets an empty name and
     * neither decoration.
     */
    private const val NAME_MULTI_GROUPS_AND_USERS = 0
    private const val NAME_SINGLE_GROUP = 1
    private const val NAME_SINGLE_USER = 2
    private const val NAME_MULTI_USERS = 3
    private const val NAME_EMPTY = 4

    @JvmStatic
    fun needShowClassColor(type: Int): Boolean {
        return type == NAME_MULTI_GROUPS_AND_USERS || type == NAME_SINGLE_GROUP
    }

    @JvmStatic
    fun needShowUserAvatars(type: Int): Boolean {
        return type == NAME_SINGLE_USER || type == NAME_MULTI_USERS
    }

    /**
     * Branch order matters: a group with any user, or two or more groups, gives the mixed code, so
     * the single-group branch is reached only when there are no users. Examples: 1 group and 2
     * users give 0, 1 group alone gives 1, 0 groups and 3 users give 3, and both empty give 4.
     */
    @JvmStatic
    fun generateClassType(groups: List<Group>?, users: List<User>?): Int {
        val groupCount = getSize(groups)
        val userCount = getSize(users)
        return when {
            groupCount > 0 && userCount > 0 -> NAME_MULTI_GROUPS_AND_USERS
            groupCount > 1 -> NAME_MULTI_GROUPS_AND_USERS
            groupCount == 1 -> NAME_SINGLE_GROUP
            groupCount == 0 && userCount == 1 -> NAME_SINGLE_USER
            groupCount == 0 && userCount > 1 -> NAME_MULTI_USERS
            else -> NAME_EMPTY
        }
    }

    @JvmStatic
    fun generateGroupLevelName(listingType: String?): String {
        // A null or unrecognized listing type yields an empty string rather than a label.
        return when (listingType) {
            "public_type" -> Edmodo.getStringById(R.string.public_type)
            "district_type" -> Edmodo.getStringById(R.string.district)
            "enterprise_type" -> Edmodo.getStringById(R.string.org)
            "school_type" -> Edmodo.getStringById(R.string.school)
            else -> ""
        }
    }

    @JvmStatic
    fun generateClassName(
        context: Context,
        recipientGroups: List<Group>?,
        recipientUsers: List<User>?,
        joinedGroups: List<Long>?,
        classType: Int
    ): String {
        val groupCount = getSize(recipientGroups)
        val userCount = getSize(recipientUsers)
        return when (classType) {
            NAME_MULTI_GROUPS_AND_USERS -> {
                // The count beside the chosen class name covers every other recipient, so 2 groups
                // and 3 users give the name plus 4.
                val className = getClassName(recipientGroups, joinedGroups)
                context.resources.getString(
                    R.string.whats_due_classname_multi_groups_and_students,
                    className,
                    groupCount + userCount - 1
                )
            }
            NAME_SINGLE_GROUP -> getClassName(recipientGroups, joinedGroups)
            NAME_SINGLE_USER -> getUserName(recipientUsers)
            NAME_MULTI_USERS -> context.resources.getQuantityString(
                R.plurals.x_students,
                userCount,
                userCount
            )
            else -> ""
        }
    }

    /**
     * Prefers the first named group whose id is in joinedGroups, else the first group with a
     * non-empty name, else an empty string; a null joinedGroups list falls back to the first named
     * group.
     */
    private fun getClassName(groups: List<Group>?, joinedGroups: List<Long>?): String {
        var className = ""
        var firstGroupName = ""
        if (getSize(groups) > 0 && !groups.isNullOrEmpty()) {
            val joinedGroupSet = joinedGroups?.filterNotNull()?.toHashSet()
            for (group in groups) {
                if (firstGroupName.isEmpty() && !group?.name.isNullOrEmpty()) {
                    firstGroupName = group?.name ?: ""
                }
                if (joinedGroupSet?.contains(group?.id) == true) {
                    if (!group?.name.isNullOrEmpty()) {
                        className = group?.name ?: ""
                        break
                    }
                }
            }
        }
        if (className.isEmpty() && firstGroupName.isNotEmpty()) {
            className = firstGroupName
        }
        return className
    }

    /**
     * Returns the first non-empty user name in list order, or an empty string if no user has one.
     */
    private fun getUserName(users: List<User>?): String {
        var userName = ""
        if (getSize(users) > 0 && users != null) {
            for (user in users) {
                if (Check.isNullOrEmpty(user?.name)) {
                    continue
                } else {
                    userName = user?.name ?: ""
                    break
                }
            }
        }
        return userName
    }

    private fun getSize(list: List<*>?): Int {
        return list?.size ?: 0
    }

}
