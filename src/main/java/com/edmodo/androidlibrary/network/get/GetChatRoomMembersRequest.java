package com.edmodo.androidlibrary.network.get;

import com.edmodo.androidlibrary.datastructure.chat.ChatRoomMember;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkCallbackWithHeaders;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.chat.ChatRoomMembersParser;

import java.util.List;

public class GetChatRoomMembersRequest extends OneAPIRequest<List<ChatRoomMember>> {

    private static final String API = "chat_room_members"; //$NON-NLS-1$

    /**
     * create a GetChatRoomMemberRequest
     *
     * @param chatRoomId chat room id
     * @param userId chat room member
     * @param networkCallback network callback
     */
    public GetChatRoomMembersRequest(long chatRoomId, long userId, NetworkCallback<List<ChatRoomMember>> networkCallback) {
        // Reuses the room-only constructor and then narrows the query to one user.
        this(chatRoomId, networkCallback);
        addUrlParam("user_id", userId);
    }

    /**
     * create a GetChatRoomMemberRequest
     * @param chatRoomId chat room id
     * @param networkCallback network callback
     */
    public GetChatRoomMembersRequest(long chatRoomId,
                                     NetworkCallback<List<ChatRoomMember>> networkCallback) {
        super(Method.GET, API, new ChatRoomMembersParser(), networkCallback);
        addUrlParam("chat_room_id", chatRoomId);
    }

    /**
     * create a GetChatRoomMemberRequest
     * @param page result page
     * @param perPage result number in a page
     * @param chatRoomId chatRoom id
     * @param networkCallback network call back
     */
    public GetChatRoomMembersRequest(int page, int perPage, long chatRoomId,
                                     NetworkCallbackWithHeaders<List<ChatRoomMember>> networkCallback) {
        // Takes a headers-aware callback, so the caller can read the pagination headers along with
        // the page.
        super(Method.GET, API, new ChatRoomMembersParser(), networkCallback);
        addUrlParam("chat_room_id", chatRoomId);
        addUrlParam("per_page", perPage);
        addUrlParam("page", page);
    }

    /**
     * whether include invisible parents
     * @param withInvisibleParents withInvisibleParents
     * @return itself
     */
    public GetChatRoomMembersRequest includeInvisibleParents(boolean withInvisibleParents) {
        // Returns this, so it can be chained right after construction and before the request is
        // performed.
        addUrlParam("with_invisible_parents", withInvisibleParents);
        return this;
    }
}
