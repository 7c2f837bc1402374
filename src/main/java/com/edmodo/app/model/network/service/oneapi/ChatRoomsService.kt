package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.chat.ChatResource
import com.edmodo.app.model.datastructure.chat.ChatRoom
import com.edmodo.app.model.network.base.PageResult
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
 * The current user's chat rooms; cached pages are kept in the group "chat_rooms".
 */
interface ChatRoomsService {

    /**
     * [visibility] is "visible" or "hidden"; with [recipientIds] (separated by commas) only the
     * room of exactly those members.
     */
    @GET(url = "/chat_rooms")
    @Cache(groupName = "chat_rooms", forceRequest = true)
    fun getChatRooms(
        @Query page: Int,
        @Query visibility: String,
        @Query withInvisibleRoles: Boolean? = null,
        @Query includeObservedUserIds: Boolean = true,
        @Query recipientIds: String? = null
    ): PageResult<ChatRoom>?

    @GET(url = "/chat_rooms/{id}")
    fun getChatRoomById(@Path id: Long, @Query includeObservedUserIds: Boolean = true): ChatRoom?

    /**
     * The files, links and other items shared in the room.
     */
    @GET(url = "/chat_rooms/{id}/resources")
    fun getChatResources(
        @Path id: Long,
        @Query page: Int,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<ChatResource>?

    /**
     * A direct-message room of the current user and [memberIds].
     */
    @POST(url = "/chat_rooms")
    fun createChatRoom(
        @BodyField memberIds: List<Long>?,
        @BodyField chatRoomType: String = "direct_message"
    ): ChatRoom

    /**
     * Changes only what is given: [archived], or [visibility] ("visible" or "hidden").
     */
    @PUT(url = "/chat_rooms/{id}")
    fun updateChatRoom(
        @Path id: Long,
        @BodyField archived: Boolean?,
        @BodyField visibility: String? = null
    ): ChatRoom?

    @DELETE(url = "/chat_rooms/{id}")
    @NoContent
    fun deleteChatRoomById(@Path id: Long)
}
