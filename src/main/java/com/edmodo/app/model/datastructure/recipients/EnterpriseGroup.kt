/*
 * An institution directory entry read from JSON, whose role checks all derive from the
 * membershipStatus string through GroupMembership's type codes. That string is mutable and the
 * code is recomputed on each read, so changing it updates every check at once. Member count,
 * listing, lock state, images and newPostsCount can also be changed on the device.
 */
package com.edmodo.app.model.datastructure.recipients

import com.edmodo.app.model.datastructure.groups.GroupImages
import com.edmodo.app.model.datastructure.groups.GroupListing
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A group of an institution as the institution's group directory lists it, with the current
 * user's membership status in it (a [GroupMembership] type name). newPostsCount is filled in on
 * the device ("99+" above 99).
 */
@Parcelize
@JsonDeserialize
data class EnterpriseGroup(
        override val id: Long = 0,
        val title: String? = null,
        val code: String? = null,
        val description: String? = null,
        val headerImage: String? = null,
        var numMembers: Int = 0,
        val parentGroupId: Long = 0,
        @JsonProperty("locked")
        var isLocked: Boolean = false,
        var groupListing: List<GroupListing>? = null,
        var membershipStatus: String? = null,
        val membership: GroupMembership? = null,
        val group: Group? = null,
        var newPostsCount: String? = null,
        val hexColor: String? = null,
        var images: GroupImages? = null
) : LongIdentifiable, android.os.Parcelable {

    /**
     * Recomputed from membershipStatus on every access. It is not a constructor property, so it is
     * not parcelled.
     */
    private val memberStatus: Int
        get() = getMemberStatusInt(membershipStatus)

    val isAdmin: Boolean
        @JsonIgnore get() = memberStatus == GroupMembership.TYPE_OWNER || memberStatus == GroupMembership.TYPE_CO_TEACHER

    /**
     * Any code from TYPE_OWNER through TYPE_READ_ONLY_MEMBER counts, so the numeric order of
     * GroupMembership's codes decides which roles count as members.
     */
    val isGroupMember: Boolean
        @JsonIgnore get() = memberStatus in GroupMembership.TYPE_OWNER..GroupMembership.TYPE_READ_ONLY_MEMBER

    val isPendingMember: Boolean
        @JsonIgnore get() = memberStatus == GroupMembership.TYPE_PENDING_MEMBER

    val isReadOnly: Boolean
        @JsonIgnore get() = memberStatus == GroupMembership.TYPE_READ_ONLY_MEMBER

    /**
     * Any nonzero parent id marks a subgroup.
     */
    val isSmallGroup: Boolean
        @JsonIgnore get() = parentGroupId != 0L

    companion object {
        /**
         * The [GroupMembership] TYPE_* code of a membership status.
         */
        @JvmStatic
        fun getMemberStatusInt(membershipStatus: String?): Int = GroupMembership.getTypeInt(membershipStatus)
    }
}
