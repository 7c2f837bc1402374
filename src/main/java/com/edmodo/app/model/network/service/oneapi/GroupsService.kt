/*
 * Reads, creates, edits, joins and deletes groups and classes. Reads cover one group by id, the
 * user's groups, and enterprise groups, both those the user may join and those the user is already
 * in; the two enterprise lists are cached in the groups group. updateGroup sends a whole Group as
 * the body and takes its path id from that group unless one is passed. updateGroupStatus sends
 * both locked and isLocked under the body name locked. Joining works by code for ordinary or
 * enterprise groups, or by id.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.groups.JoinGroupResult
import com.edmodo.app.model.datastructure.recipients.EnterpriseGroup
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.Body
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.Cache
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * Groups and classes. A group edited in the app is created with createGroup
 * (GroupsServiceExtension.kt).
 */
interface GroupsService {

    /**
     * Returns one group by id. The result type is non-null, unlike getEnterpriseGroup, which may
     * return null.
     */
    @GET(url = "/groups/{id}")
    fun getGroupById(@Path id: Long): Group

    /**
     * The groups the current user is in.
     */
    @GET(url = "/groups")
    fun getGroups(
        @Query page: Int = 1,
        @Query perPage: Int = PageResult.PER_PAGE_DEFAULT
    ): PageResult<Group>?

    /**
     * The open groups of the user's institution ([institutionType]) matching [query] that the user
     * may join.
     */
    @GET(url = "/groups/enterprise")
    @Cache(groupName = "groups", forceRequest = true)
    fun getEnterpriseGroupPage(
        @Query page: Int,
        @Query query: String?,
        @Query institutionType: String?
    ): PageResult<EnterpriseGroup>

    /**
     * The institution group [id] with the current user's membership of it and the group itself.
     */
    @GET(url = "/groups/enterprise/{id}")
    fun getEnterpriseGroup(@Path id: Long): EnterpriseGroup?

    /**
     * The non-class groups the user is in: institution groups and private ones.
     */
    @GET(url = "/groups/mine")
    @Cache(groupName = "groups", forceRequest = true)
    fun getMyGroups(
        @Query page: Int,
        @Query query: String?,
        @Query institutionType: String?
    ): PageResult<EnterpriseGroup>

    /**
     * A group of users of [groupUserType] ("teacher" or "student"), a small group when
     * [parentGroupId] is given; [defaultMembershipType] is the role new members get.
     */
    @POST(url = "/groups")
    fun createGroup(
        @BodyField groupUserType: String?,
        @BodyField parentGroupId: Long?,
        @BodyField name: String?,
        @BodyField description: String? = null,
        @BodyField startLevel: String? = null,
        @BodyField endLevel: String? = null,
        @BodyField subject: String? = null,
        @BodyField subSubject: String? = null,
        @BodyField defaultMembershipType: String? = null,
        @BodyField moderatePostsAndReplies: Boolean? = null,
        @BodyField enableGifAttachment: Boolean? = null,
        @BodyField parentCannotViewPosts: Boolean? = null
    ): Group

    /**
     * Saves the edited [group].
     */
    @PUT(url = "/groups/{id}")
    fun updateGroup(@Body group: Group?, @Path id: Long? = group?.id): Group?

    /**
     * Archives or unarchives ([archived]) or locks or unlocks ([locked], also named [isLocked]) the
     * group; a null one stays as it is.
     */
    @PUT(url = "/groups/{id}")
    fun updateGroupStatus(
        @Path id: Long,
        @BodyField archived: Boolean? = null,
        @BodyField locked: Boolean? = null,
        @BodyField(name = "locked") isLocked: Boolean? = null
    ): Group?

    /**
     * Gives the group a new join code.
     */
    @PUT(url = "/groups/{id}/code")
    fun resetGroupCode(@Path id: Long): Group?

    /**
     * Makes the group's image from the uploaded file [s3Filename].
     */
    @POST(url = "/groups/{id}/resized_images")
    @NoContent
    fun createResizeGroupImage(@Path id: Long, @BodyField s3Filename: String?)

    /**
     * Deletes the group by id and expects no content back. To leave a group, the user's membership
     * is deleted through GroupMembershipsService.deleteGroupMembershipsById instead.
     */
    @DELETE(url = "/groups/{id}")
    @NoContent
    fun deleteGroupById(@Path id: Long)

    /**
     * Joins the group of the join code [code]; a membership of type 4 awaits approval.
     */
    @POST(url = "/groups/join")
    fun joinGroupByCode(@BodyField code: String?): GroupMembership?

    /**
     * Joins the institution's group of the join code [code].
     */
    @POST(url = "/groups/enterprise/join")
    fun joinEnterpriseGroupByCode(@BodyField code: String?): JoinGroupResult

    /**
     * Joins a group by its id with a POST that has no body. Like joinGroupByCode, it returns the
     * possibly null membership, while joinEnterpriseGroupByCode returns a JoinGroupResult.
     */
    @POST(url = "/groups/{id}/join")
    fun joinGroupById(@Path id: Long): GroupMembership?
}
