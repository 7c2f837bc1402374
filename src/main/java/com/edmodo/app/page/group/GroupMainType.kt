/*
 * Derives a group's main type from its fields and maps main types to the detail and creation
 * screens. obtainMainType tests the student, small-group and enterprise cases in a fixed order,
 * and the first match wins. The two dispatch functions turn a type into an Intent, consulting
 * isEnterpriseUser where the outcome depends on the user.
 */
package com.edmodo.app.page.group

import android.content.Context
import android.content.Intent
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.page.group.enterprise.CreateEnterpriseGroupActivity
import com.edmodo.app.page.group.enterprise.EnterpriseGroupDetailActivity
import com.edmodo.app.util.PUBLIC_TYPE
import com.edmodo.app.util.isEnterpriseLevelGroup
import com.edmodo.app.util.isEnterpriseUser

/*
 * The main type of a group decides which pages show and create it: a class (a group of students),
 * a small group inside another group, a group listed in an institution (an enterprise group) or
 * any other group (a private group). "main_type_group_all" creates a group of either of the last
 * two kinds.
 */

/** Whether [group] is listed in an institution (its first listing's type). */
fun isEnterpriseGroup(group: Group?): Boolean = isEnterpriseLevelGroup(group?.groupListing?.firstOrNull()?.listingType)

/**
 * False for null, even though obtainMainType maps null to a class.
 */
fun isPrivateGroup(group: Group?): Boolean = group != null && group.obtainMainType() == "main_type_private_group"

/** Whether [group] is listed as public, for everyone to find. */
fun isPublicGroupLevel(group: Group?): Boolean = group?.groupListing?.firstOrNull()?.listingType == PUBLIC_TYPE

/**
 * Renamed for the JVM because the plain obtainMainType(group) below compiles to the same static
 * signature.
 */
@JvmName("obtainGroupMainType")
fun Group?.obtainMainType(): String = when {
    // Checked first, so a small group whose groupUserType is "student" still counts as a class.
    this == null || groupUserType == "student" -> "main_type_class"
    isSmallGroup -> "main_type_small_group"
    isEnterpriseGroup(this) -> "main_type_enterprise_group"
    else -> "main_type_private_group"
}

/**
 * The same result in a non-extension form.
 */
fun obtainMainType(group: Group?): String = group.obtainMainType()

/**
 * A membership with no group but marked as small is a small group; a null membership falls through
 * to a null group and so gives "main_type_class".
 */
@JvmName("obtainMembershipMainType")
fun GroupMembership?.obtainMainType(): String =
        if (this?.group == null && this?.isSmallGroup == true) "main_type_small_group" else this?.group.obtainMainType()

/**
 * The same result in a non-extension form.
 */
fun obtainMainType(groupMembership: GroupMembership?): String = groupMembership.obtainMainType()

/**
 * The page of the group [groupId] of [mainType]: institution groups, and private groups of an
 * institution's users, have their own page; [groupMembership], when known, saves loading it.
 */
fun dispatchGroupClassDetailIntent(
        context: Context?,
        mainType: String,
        groupId: Long,
        groupMembership: GroupMembership? = null
): Intent = when {
    // && binds tighter than ||, so institution groups always take the enterprise page, and private
    // groups take it only for an institution user.
    mainType == "main_type_enterprise_group" || mainType == "main_type_private_group" && isEnterpriseUser() ->
        EnterpriseGroupDetailActivity.createIntent(groupId, groupMembership = groupMembership)
    // With a known membership the generic page starts from it; otherwise only from the id.
    groupMembership != null -> GroupDetailActivity.createIntent(groupMembership)
    else -> GroupDetailActivity.createIntent(groupId)
}

/**
 * The page creating a group of [mainType]: a class, or a group of the user's teachers, which an
 * institution's user may list in the institution.
 */
fun dispatchGroupClassCreateIntent(
        context: Context?,
        mainType: String,
        creatingFirstGroup: Boolean,
        trackAnalytics: Boolean
): Intent {
    // Every type except "main_type_class" creates a teacher group, including
    // "main_type_group_all".
    val groupUserType = if (mainType == "main_type_class") Group.GROUP_USER_TYPE_STUDENT else Group.GROUP_USER_TYPE_TEACHER
    // Classes, and any group of a user outside an institution, use the ordinary creation screen.
    if (groupUserType == Group.GROUP_USER_TYPE_STUDENT || !isEnterpriseUser()) {
        return CreateGroupActivity.createIntent(groupUserType, creatingFirstGroup, trackAnalytics)
    }
    // A null context falls back to the application instance to build the Intent.
    return Intent(context ?: Edmodo.instance, CreateEnterpriseGroupActivity::class.java).apply {
        putExtra("group_user_type", groupUserType)
        putExtra("creating_first_group", creatingFirstGroup)
        putExtra("track_analytics", trackAnalytics)
    }
}
