package com.edmodo.androidlibrary.network.get;

import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.chat.ChatMessagesParser;

import java.util.List;

public class GetChatMessagesRequest extends OneAPIRequest<List<ChatMessage>> {

    private static final String API_NAME = "chat_messages"; //$NON-NLS-1$

    /**
     * Retrieve the latest chat messages for the given chat room.
     *
     * @param chatRoomId  Id of the chat room.
     * @param networkCallback Network callback for the response.
     */
    public GetChatMessagesRequest(long chatRoomId, NetworkCallback<List<ChatMessage>> networkCallback) {
        super(Method.GET, API_NAME, new ChatMessagesParser(), networkCallback);
        addUrlParam("chat_room_id", chatRoomId);
    }

    /**
     * Retrieve chat messages for the given chat room with a max id.
     *
     * @param chatRoomId  Id of the chat room.
     * @param maxId The latest chat message id that we already have.
     * @param networkCallback Network callback for the response.
     */
    public GetChatMessagesRequest(long maxId, long chatRoomId, NetworkCallback<List<ChatMessage>> networkCallback) {
        this(chatRoomId, networkCallback);
        // max_id is added after chat_room_id, which the delegated constructor has already set.
        addUrlParam("max_id", maxId);
    }
}
