/*
 * A group or class that serves at once as recipient, planner class and notification target, read
 * from JSON and parcelled. Its derived getters are kept out of JSON and turn server strings into
 * codes: the members' user type, the default membership and the settings version. groupOrClassRes
 * swaps a string resource for its class wording in a student group by rewriting the resource's
 * name and looking it up at run time.
 */
package com.edmodo.app.model.datastructure.recipients

import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.groups.GroupImages
import com.edmodo.app.model.datastructure.groups.GroupListing
import com.edmodo.app.model.datastructure.notifications.NotificationTarget
import com.edmodo.app.model.datastructure.planner.GenericClass
import com.edmodo.app.page.group.role.Role
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A class or group. A group whose members are students ("group_user_type" "student") is shown to
 * the user as a class; a small group is a subgroup of another group (parentGroupId is not 0).
 * Groups of [version] 2 use the newer group settings.
 */
@Parcelize
@JsonDeserialize
data class Group(
        override val id: Long = 0,
        var title: String? = null,
        val type: String? = null,
        val groupUserType: String? = null,
        val version: Int = 1,
        val creatorId: Long = 0,
        val owner: User? = null,
        val owners: List<User?>? = null,
        var code: String? = null,
        var description: String? = null,
        var subject: String? = null,
        var startLevel: String? = null,
        var endLevel: String? = null,
        override var hexColor: String? = null,
        val headerImage: String? = null,
        var numMembers: Int = 0,
        val numSmallGroups: Int = 0,
        val parentGroupId: Long = 0,
        var defaultMembershipType: String? = null,
        @JsonProperty("parent_read_only")
        val isParentReadOnly: Boolean = false,
        @JsonProperty("parent_cannot_view_posts")
        var isParentCannotViewPosts: Boolean = false,
        @JsonProperty("moderate_posts_and_replies")
        var isModeratePostsAndReplies: Boolean = false,
        @JsonProperty("enable_gif_attachment")
        var isEnableGifAttachment: Boolean = false,
        @JsonProperty("locked")
        var isLocked: Boolean = false,
        @JsonProperty("archived")
        val isArchived: Boolean = false,
        var groupListing: List<GroupListing?>? = null,
        var images: GroupImages? = null,
        /** The current user's role in the group, copied from their membership on the device. */
        @JsonIgnore
        var groupUserRole: Role? = null
) : BaseRecipient, GenericClass, LongIdentifiable, NotificationTarget {

    /**
     * A new group to be created: the kind of members it is for and its settings version.
     */
    constructor(groupUserType: Int, version: Int) : this(groupUserType = getGroupUserTypeString(groupUserType), version = version)

    // The interface members map onto group fields: name is title, classId is id, and classType is
    // the fixed "Group".
    override val recipientType: Int
        @JsonIgnore get() = BaseRecipient.GROUP

    override val name: String?
        @JsonIgnore get() = title

    override val classId: Long
        @JsonIgnore get() = id

    override val classType: String
        @JsonIgnore get() = "Group"

    // A null or unlisted groupUserType reads as GROUP_USER_TYPE_ALL, which getGroupUserTypeString
    // turns back into null. So the secondary constructor called with GROUP_USER_TYPE_ALL leaves
    // the type unset.
    val groupUserTypeInt: Int
        @JsonIgnore get() = when (groupUserType) {
            "student" -> GROUP_USER_TYPE_STUDENT
            "teacher" -> GROUP_USER_TYPE_TEACHER
            else -> GROUP_USER_TYPE_ALL
        }

    // Only the exact string "read_only_member" gives read-only; null or any other value counts as
    // read-write.
    val defaultMembershipTypeInt: Int
        @JsonIgnore get() = if (defaultMembershipType == "read_only_member") MEMBERSHIP_READ_ONLY else MEMBERSHIP_READ_WRITE

    val isSmallGroup: Boolean
        @JsonIgnore get() = parentGroupId != 0L

    /** Whether the group shows an image of its own in its header. */
    val isHasImage: Boolean
        // An empty URL counts as no image.
        @JsonIgnore get() = !headerImage.isNullOrEmpty()

    // Any version other than exactly 2, including the default 1, gives false.
    val isNewGroupVersion: Boolean
        @JsonIgnore get() = version == 2

    // A user is an owner when they match the single owner or any entry of owners; a null list or
    // null entries simply fail to match.
    fun isOwner(userId: Long): Boolean = owner?.id == userId || owners.orEmpty().any { it?.id == userId }

    /**
     * The class wording of a string when this group is a class, see [groupOrClassRes].
     */
    fun orClassRes(resId: Int, fallback: Int = resId): Int = groupOrClassRes(groupUserTypeInt, resId, fallback)

    companion object {
        const val GROUP_USER_TYPE_STUDENT = 0
        const val GROUP_USER_TYPE_TEACHER = 1
        const val GROUP_USER_TYPE_ALL = 2

        const val MEMBERSHIP_READ_WRITE = 0
        const val MEMBERSHIP_READ_ONLY = 1

        @JvmStatic
        fun getGroupUserTypeString(groupUserType: Int): String? = when (groupUserType) {
            GROUP_USER_TYPE_STUDENT -> "student"
            GROUP_USER_TYPE_TEACHER -> "teacher"
            else -> null
        }

        /**
         * For a class (a group of students) the string named like [resId] with "group" replaced by
         * "class", or [fallback] when there is no such string; for any other group [resId] itself.
         */
        @JvmStatic
        fun groupOrClassRes(groupUserType: Int, resId: Int, fallback: Int = resId): Int {
            // Groups for teachers or for all users keep the original string, so only student
            // groups go through the run-time lookup below.
            if (groupUserType != GROUP_USER_TYPE_STUDENT) {
                return resId
            }
            // resId must name an existing resource, because getResourceEntryName throws for an
            // unknown id. Every "group" in its entry name becomes "class", and that name is looked
            // up as a string in the same package; an entry "x_group_y" would become "x_class_y".
            val resources = Edmodo.instance.resources
            val classResId = resources.getIdentifier(
                    resources.getResourceEntryName(resId).replace("group", "class"),
                    "string",
                    resources.getResourcePackageName(resId))
            // getIdentifier returns 0 when no such name exists, and then the fallback is used,
            // which is resId itself by default.
            return if (classResId != 0) classResId else fallback
        }

        // A separate JVM name is needed because this extension compiles to the same (int, int,
        // int) signature as the function above; Java callers see it as groupOrClassResOf.
        @JvmName("groupOrClassResOf")
        fun Int.groupOrClassRes(resId: Int, fallback: Int = resId): Int = groupOrClassRes(this, resId, fallback)
    }
}
