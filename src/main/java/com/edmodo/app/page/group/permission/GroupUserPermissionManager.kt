/*
 * Grants each group role a long bit set of permissions and answers the questions the group screens
 * ask about members. The low bits cover viewing profiles and managing members and the group; bits
 * 32 to 38 cover read-only and creating content. parseRole turns the membership strings into a
 * Role, and generate maps a Role to its bits. checkPermission requires all bits of a mask, while
 * shouldShowMenuInPosts needs any content bit. Changing or removing a member also requires a
 * strictly higher role level.
 */
package com.edmodo.app.page.group.permission

import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.page.group.role.CoTeacher
import com.edmodo.app.page.group.role.Owner
import com.edmodo.app.page.group.role.Role
import com.edmodo.app.page.group.role.Student
import com.edmodo.app.page.group.role.Teacher
import com.edmodo.app.page.group.role.Unknown

/**
 * What a member of a group may do there, as bits of a permission long derived from the member's
 * role ([Role.permissionValues]): managing members and the group in the low bits, posting and
 * creating content in the high ones.
 */
object GroupUserPermissionManager {

    /**
     * Each constant is one bit: 1 is bit 0, 128 to 4096 are bits 7 to 12, and 4294967296 to
     * 274877906944 are bits 32 to 38, so combining them with or never mixes flags.
     */
    const val VIEW_MEMBER_PROFILE = 1L
    const val SET_MEMBER_READ_WRITE = 128L
    const val SET_MEMBER_READ_ONLY = 256L
    const val SET_MEMBER_CO_TEACHER = 512L
    const val ARCHIVE_GROUP = 1024L
    const val DELETE_GROUP = 2048L
    const val MANAGE_MEMBERS = 4096L
    const val READ_ONLY = 4294967296L
    const val POST_MESSAGE = 8589934592L
    const val CREATE_ASSIGNMENT = 17179869184L
    const val CREATE_POLL = 34359738368L
    const val ASSIGN_QUIZ = 68719476736L
    const val CREATE_ACTIVITY = 137438953472L
    const val CREATE_AGENDA = 274877906944L

    /**
     * The six creation flags; shouldShowMenuInPosts tests them together.
     */
    private const val CREATE_CONTENT = POST_MESSAGE or CREATE_ASSIGNMENT or CREATE_POLL or
            ASSIGN_QUIZ or CREATE_ACTIVITY or CREATE_AGENDA
    private const val CO_TEACHER_PERMISSIONS = VIEW_MEMBER_PROFILE or SET_MEMBER_READ_WRITE or
            SET_MEMBER_READ_ONLY or MANAGE_MEMBERS or CREATE_CONTENT
    /**
     * Owner bits are co-teacher bits plus naming co-teachers, archiving and deleting.
     */
    private const val OWNER_PERMISSIONS = CO_TEACHER_PERMISSIONS or SET_MEMBER_CO_TEACHER or
            ARCHIVE_GROUP or DELETE_GROUP

    /**
     * The permissions a role has by itself: the owner everything, a co-teacher all but naming
     * co-teachers, archiving and deleting; a teacher may post and add polls, a student post; a
     * read-only member only reads, and teachers of any kind see members' profiles.
     */
    @JvmStatic
    fun generate(role: Role): Long = when (role) {
        is Owner -> OWNER_PERMISSIONS
        is CoTeacher -> CO_TEACHER_PERMISSIONS
        is Teacher -> VIEW_MEMBER_PROFILE or (if (role.isReadOnly) READ_ONLY else POST_MESSAGE or CREATE_POLL)
        is Student -> if (role.isReadOnly) READ_ONLY else POST_MESSAGE
        else -> 0L
    }

    /**
     * The role of a member from the user's type ("teacher", "student") and the membership type
     * (a [GroupMembership] type name); pending members and other users are [Unknown].
     */
    @JvmStatic
    fun parseRole(userTypeString: String?, typeString: String?): Role {
        // Read-only is decided by the membership type alone; the user type only picks teacher or
        // student below.
        val readOnly = typeString == GroupMembership.READ_ONLY_MEMBER
        // The order of the branches matters: owner and co-teacher win whatever the user type. For
        // example, (null, OWNER) gives Owner, ("student", READ_ONLY_MEMBER) gives Student(true),
        // and ("teacher", any other membership type) gives Unknown.
        return when {
            typeString == GroupMembership.OWNER -> Owner()
            typeString == GroupMembership.CO_TEACHER -> CoTeacher()
            // Any membership type other than read-only or read-write member stops here as Unknown,
            // before the user type is checked.
            !readOnly && typeString != GroupMembership.READ_WRITE_MEMBER -> Unknown()
            userTypeString == "teacher" -> Teacher(readOnly)
            userTypeString == "student" -> Student(readOnly)
            else -> Unknown()
        }
    }

    @JvmStatic
    fun parseRole(groupMembership: GroupMembership?): Role =
            parseRole(groupMembership?.userTypeString, groupMembership?.typeString)

    /** Whether [role] has every bit of [permission]. */
    @JvmStatic
    fun checkPermission(role: Role?, permission: Long): Boolean =
            role != null && (role.permissionValues and permission) == permission

    @JvmStatic
    fun isOwner(role: Role?) = role is Owner

    @JvmStatic
    fun isCoTeacher(role: Role?) = role is CoTeacher

    @JvmStatic
    fun isTeacher(role: Role?) = role is Teacher

    @JvmStatic
    fun isStudent(role: Role?) = role is Student

    /** Owners and co-teachers manage the group. */
    @JvmStatic
    fun isManager(role: Role?) = isOwner(role) || isCoTeacher(role)

    /** The create menu of the posts is shown to a role that may create anything. */
    @JvmStatic
    fun shouldShowMenuInPosts(role: Role?) = role != null && (role.permissionValues and CREATE_CONTENT) != 0L

    /** A member's permission may be changed by a role above it that may set permissions. */
    @JvmStatic
    fun shouldChangePermission(currentUserRole: Role?, memberRole: Role?): Boolean =
            isAbove(currentUserRole, memberRole) && (checkPermission(currentUserRole, SET_MEMBER_READ_WRITE)
                    || checkPermission(currentUserRole, SET_MEMBER_READ_ONLY)
                    || checkPermission(currentUserRole, SET_MEMBER_CO_TEACHER))

    /** A member may be removed by a role above it that manages the members. */
    @JvmStatic
    fun shouldRemovePermission(currentUserRole: Role?, memberRole: Role?): Boolean =
            isAbove(currentUserRole, memberRole) && checkPermission(currentUserRole, MANAGE_MEMBERS)

    /** The member's detail page opens when the current user can do something to the member. */
    @JvmStatic
    fun shouldShowGroupMemberDetail(currentUserRole: Role?, memberRole: Role?): Boolean =
            shouldChangePermission(currentUserRole, memberRole) || shouldRemovePermission(currentUserRole, memberRole)

    /** Students are listed with their username, as they may have no email. */
    @JvmStatic
    fun shouldShowMemberUsernameInList(memberRole: Role?) = isStudent(memberRole)

    /** Anyone may write to a member, but students not to other students. */
    @JvmStatic
    fun shouldShowMessage(currentUserRole: Role?, memberRole: Role?) =
            memberRole !is Unknown && !(isStudent(currentUserRole) && isStudent(memberRole))

    /**
     * The role shown beside a member in the member list; a student's own kind of membership is
     * shown only to the group's managers.
     */
    @JvmStatic
    fun getMemberNameInList(currentUserRole: Role?, memberRole: Role?): String =
            if (isStudent(memberRole) && !isManager(currentUserRole)) "" else memberRole?.accessRoleName ?: ""

    /** As [getMemberNameInList], with the names of an institution's groups. */
    @JvmStatic
    fun getEnterpriseMemberNameInList(currentUserRole: Role?, memberRole: Role?): String =
            if (isStudent(memberRole) && !isManager(currentUserRole)) "" else memberRole?.accessEnterpriseRoleName ?: ""

    /**
     * Levels are compared strictly: equal levels give false, so a member never qualifies over one
     * of the same level. A null on either side also gives false.
     */
    private fun isAbove(role: Role?, other: Role?) = role != null && other != null && role.level > other.level
}
