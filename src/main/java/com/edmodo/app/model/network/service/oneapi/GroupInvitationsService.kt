/*
 * Sends, lists, accepts and declines group invitations. Creating takes the group id and a list of
 * e-mail addresses and returns nothing. Accepting is a PUT that sends accepted, and declining
 * deletes the invitation by id.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.GroupInvite
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * Invitations of users into groups.
 */
interface GroupInvitationsService {

    /**
     * Invites the users of [emails] into the group [groupId].
     */
    @POST(url = "/group_invitations")
    @NoContent
    fun createGroupInvitations(@BodyField groupId: Long, @BodyField emails: List<String>)

    /**
     * Returns the invitations for the user [userId] to the group [groupId] as one page. Both ids
     * are non-null Longs here, while deleteGroupInvitationById takes a nullable id.
     */
    @GET(url = "/group_invitations")
    fun getGroupInvites(@Query userId: Long, @Query groupId: Long): PageResult<GroupInvite>?

    /**
     * Accepts ([accepted]) the invitation.
     */
    @PUT(url = "/group_invitations/{id}")
    fun updateGroupInvitation(@Path id: Long, @BodyField accepted: Boolean): GroupInvite?

    /**
     * Declines the invitation.
     */
    @DELETE(url = "/group_invitations/{id}")
    @NoContent
    fun deleteGroupInvitationById(@Path id: Long?)
}
