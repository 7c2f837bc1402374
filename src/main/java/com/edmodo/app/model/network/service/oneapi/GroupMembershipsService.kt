/*
 * Reads and changes group memberships. Every read is a GET on /group_memberships with a different
 * set of query parameters. The first overload is cached in the group_memberships group and takes
 * nearly every filter with null defaults. In it, type, groupMembership and roles are all sent as
 * the query parameter type, and sort and userNameSorted are both sent as sort. Colour, role,
 * ranking and approval are all PUTs on /group_memberships/{id}, each with its own body fields, and
 * deleting takes the id alone.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.Cache
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * Who is in which group or class, in which role. Screens ask for memberships in three
 * vocabularies; the last two getGroupMemberships send the query names of the first. The usual
 * lists are in GroupMembershipsServiceExtension.kt.
 */
interface GroupMembershipsService {

    /**
     * Memberships filtered by user, groups ([groupIds] separated by commas, or [groupId]), parent
     * group, membership [type] (e.g. "pending_member", "owner,co_teacher"), the group's user
     * type, [groupType] ("main", "small", "all") and [status] ("active", "archived"), sorted by
     * [sort]. [role], [count], [classId], [userNameSorted], [groupMembership] and [roles] are the
     * names some screens use for role, per_page, group_id, sort and type.
     */
    @GET(url = "/group_memberships")
    @Cache(groupName = "group_memberships", forceRequest = true)
    fun getGroupMemberships(
        @Query page: Int = 1,
        @Query userId: Long? = null,
        @Query groupIds: String? = null,
        @Query groupId: Any? = null,
        @Query parentGroupId: Long? = null,
        @Query type: String? = null,
        @Query groupUserType: String? = null,
        @Query groupType: String? = null,
        @Query status: String? = null,
        @Query sort: String? = null,
        @Query sortDirection: String? = null,
        @Query groupName: String? = null,
        @Query perPage: Int? = null,
        @Query role: String? = null,
        @Query(name = "per_page") count: Int? = null,
        @Query(name = "group_id") classId: Long? = null,
        @Query(name = "sort") userNameSorted: String? = null,
        @Query(name = "type") groupMembership: String? = null,
        @Query isPending: Int? = null,
        @Query(name = "type") roles: String? = null
    ): PageResult<GroupMembership>

    /**
     * Filters by group name and needs an apiVersion. userType, type, sortField and pageSize go out
     * as group_user_type, group_type, sort and per_page, so type here is a group type, not the
     * membership type that the first overload sends as type. This overload has no Cache
     * annotation, and its result is non-null.
     */
    @GET(url = "/group_memberships")
    fun getGroupMemberships(
        @Query groupName: String?,
        @Query apiVersion: Int,
        @Query(name = "group_user_type") userType: String? = null,
        @Query(name = "group_type") type: String? = null,
        @Query status: String? = null,
        @Query(name = "sort") sortField: String? = null,
        @Query(name = "per_page") pageSize: Int? = null
    ): PageResult<GroupMembership>

    /**
     * [limit] memberships from [offset].
     */
    @GET(url = "/group_memberships")
    fun getGroupMemberships(
        @Query(name = "group_ids") classIds: String?,
        @Query offset: Int,
        @Query limit: Int,
        @Query(name = "sort") sortField: String? = null
    ): PageResult<GroupMembership>

    /**
     * The memberships of the user [userId] in the group [groupId], of [type] if given.
     */
    @GET(url = "/group_memberships")
    fun getUserGroupMemberships(
        @Query userId: Long,
        @Query groupId: Long,
        @Query type: String? = null
    ): PageResult<GroupMembership>?

    @PUT(url = "/group_memberships/{id}")
    fun updateGroupMembershipColor(@Path id: Long, @BodyField color: String?): GroupMembership

    /**
     * [type] is the new role, e.g. "read_write_member".
     */
    @PUT(url = "/group_memberships/{id}")
    fun updateGroupMembershipType(@Path id: Long, @BodyField type: String?): GroupMembership?

    /**
     * Puts the group at [ranking] in the user's list; with [reorder] the others move down.
     */
    @PUT(url = "/group_memberships/{id}")
    fun updateGroupMembershipRanking(
        @Path id: Long,
        @BodyField ranking: Int,
        @BodyField reorder: Boolean = false
    ): GroupMembership?

    /**
     * Lets a pending member into the group.
     */
    @PUT(url = "/group_memberships/{id}")
    fun approveGroupPendingMember(
        @Path id: Long,
        @BodyField type: String = "read_write_member"
    ): GroupMembership?

    /**
     * Leaves the group, removes a member or declines a request to join.
     */
    @DELETE(url = "/group_memberships/{id}")
    @NoContent
    fun deleteGroupMembershipsById(@Path id: Long)
}
