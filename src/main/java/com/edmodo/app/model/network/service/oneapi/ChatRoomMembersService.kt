/*
 * Reads and updates chat room memberships: one call pages through the members of a room, and the
 * other marks a room as seen for one membership.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.chat.ChatRoomMember
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.Cache
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

interface ChatRoomMembersService {

    /**
     * Pages through the members of [chatRoomId], with PER_PAGE_LONG_DEFAULT members per page
     * unless perPage is given. Pages are cached in the same chat_rooms group as the rooms
     * themselves.
     */
    @GET(url = "/chat_room_members")
    @Cache(groupName = "chat_rooms", forceRequest = true)
    fun getChatRoomMembers(
        @Query page: Int,
        @Query chatRoomId: Long,
        @Query withInvisibleParents: Boolean? = null,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<ChatRoomMember>?

    /**
     * Marks the room as seen by the member [id] (the current user's membership).
     */
    @PUT(url = "/chat_room_members/{id}")
    @NoContent
    fun updateChatRoomMemberSeen(@Path id: Long, @BodyField seen: Boolean = true)
}
