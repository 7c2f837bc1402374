/*
 * Opens a direct-message chat room with a POST to "chat_rooms", sending the member ids as a JSON
 * array and parsing the reply into a ChatRoom.
 */
package com.edmodo.androidlibrary.network.post;

import com.edmodo.androidlibrary.datastructure.chat.ChatRoom;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.chat.ChatRoomParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CreateChatRoomRequest extends OneAPIRequest<ChatRoom> {
    private static final String API_NAME = "chat_rooms";

    public CreateChatRoomRequest(List<Long> userIds, NetworkCallback<ChatRoom> callback) {
        // 1 = POST
        super(Method.POST, API_NAME, constructBodyParams(userIds),
                new ChatRoomParser(), callback);
    }

    private static Map<String, Object> constructBodyParams(List<Long> userIds) {
        Map<String, Object> map = new HashMap<>();
        // The room type is fixed, so every room made here is a direct message; for example, ids
        // [5, 9] are sent as "member_ids": [5,9].
        map.put("chat_room_type", "direct_message");
        map.put("member_ids", new JSONArray(userIds));

        return map;
    }
}
