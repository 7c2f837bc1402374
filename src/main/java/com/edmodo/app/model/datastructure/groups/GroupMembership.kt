/*
 * Models a membership as the server sends it and derives the rest on access: getTypeInt turns the
 * role string into a TYPE_* code, and the role checks and the group and user accessors read from
 * that code or from the nested objects. Derived getters carry JsonIgnore so they are neither
 * written to nor expected in JSON. Parcelling goes through JsonParcelCreator both ways.
 */
package com.edmodo.app.model.datastructure.groups

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.app.model.datastructure.JsonParcelCreator
import com.edmodo.app.model.datastructure.planner.GenericClass
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * A user's membership in a group: the role the server names in "type" (see [type]) and the colour
 * the user gave the group. newPostsCount is filled in on the device ("99+" above 99).
 */
@JsonDeserialize
data class GroupMembership(
        override val id: Long = 0,
        @JsonProperty("type")
        var typeString: String? = null,
        override var hexColor: String? = null,
        @JsonProperty("is_small_group")
        val isSmallGroup: Boolean = false,
        val group: Group? = null,
        val user: User? = null,
        var approved: Boolean = false,
        var declined: Boolean = false,
        var newPostsCount: String? = null
) : GenericClass, LongIdentifiable, Parcelable {

    /**
     * The role as a TYPE_* code; an unknown role gives TYPE_UNKNOWN.
     */
    val type: Int
        /**
         * Recomputed on every read, so assigning typeString changes this and every role check at
         * once.
         */
        @JsonIgnore get() = getTypeInt(typeString)

    val isOwner: Boolean
        @JsonIgnore get() = type == TYPE_OWNER

    val isAdmin: Boolean
        @JsonIgnore get() = type == TYPE_OWNER || type == TYPE_CO_TEACHER

    val isGroupMember: Boolean
        /**
         * Relies on codes 0 to 3 being consecutive: owner, co-teacher, read-write and read-only
         * pass, while pending (4) and unknown (-1) do not.
         */
        @JsonIgnore get() = type in TYPE_OWNER..TYPE_READ_ONLY_MEMBER

    val isPendingMember: Boolean
        @JsonIgnore get() = type == TYPE_PENDING_MEMBER

    val isNewPostMoreThanZero: Boolean
        /**
         * "99+" is true; "5" gives 5 > 0, true; "0", null or a non-number such as "abc" fall to 0,
         * false.
         */
        @JsonIgnore get() = newPostsCount == MORE_THAN_99 || (newPostsCount?.toIntOrNull() ?: 0) > 0

    val groupName: String?
        @JsonIgnore get() = group?.name

    /**
     * The group's id; -1 without a group.
     */
    override val classId: Long
        @JsonIgnore get() = group?.id ?: -1

    override val classType: String
        @JsonIgnore get() = "Group"

    override val name: String?
        @JsonIgnore get() = groupName

    val userId: Long
        /**
         * Zero when there is no user, unlike classId, which falls back to -1.
         */
        @JsonIgnore get() = user?.id ?: 0

    val userName: String?
        @JsonIgnore get() = user?.formalName

    val userTypeString: String?
        @JsonIgnore get() = user?.userTypeString

    override fun describeContents() = 0

    /**
     * Paired with CREATOR below, which is a JsonParcelCreator for this class; change the two
     * together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = JsonParcelCreator.writeJson(this, dest)

    companion object {
        const val OWNER = "owner"
        const val CO_TEACHER = "co_teacher"
        const val READ_WRITE_MEMBER = "read_write_member"
        const val READ_ONLY_MEMBER = "read_only_member"
        const val PENDING_MEMBER = "pending_member"
        const val MORE_THAN_99 = "99+"

        // The member codes 0 to 3 must stay consecutive and in this order, since isGroupMember
        // tests them as a range.
        const val TYPE_UNKNOWN = -1
        const val TYPE_OWNER = 0
        const val TYPE_CO_TEACHER = 1
        const val TYPE_READ_WRITE_MEMBER = 2
        const val TYPE_READ_ONLY_MEMBER = 3
        const val TYPE_PENDING_MEMBER = 4

        @JvmField
        val CREATOR = JsonParcelCreator(GroupMembership::class.java)

        @JvmStatic
        fun getTypeInt(typeString: String?): Int = when (typeString) {
            OWNER -> TYPE_OWNER
            CO_TEACHER -> TYPE_CO_TEACHER
            READ_WRITE_MEMBER -> TYPE_READ_WRITE_MEMBER
            READ_ONLY_MEMBER -> TYPE_READ_ONLY_MEMBER
            PENDING_MEMBER -> TYPE_PENDING_MEMBER
            else -> TYPE_UNKNOWN
        }

        @JvmStatic
        fun getTypeString(type: Int): String? = when (type) {
            TYPE_OWNER -> OWNER
            TYPE_CO_TEACHER -> CO_TEACHER
            TYPE_READ_WRITE_MEMBER -> READ_WRITE_MEMBER
            TYPE_READ_ONLY_MEMBER -> READ_ONLY_MEMBER
            TYPE_PENDING_MEMBER -> PENDING_MEMBER
            else -> null
        }
    }
}
