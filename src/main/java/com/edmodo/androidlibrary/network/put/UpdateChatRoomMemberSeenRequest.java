/*
 * Marks a chat room member as having seen the room with a PUT to "chat_room_members" plus the
 * member id, sending "seen": true. It passes no parser and no callback, so the caller gets no
 * result.
 */
package com.edmodo.androidlibrary.network.put;

import com.edmodo.androidlibrary.datastructure.chat.ChatRoomMember;
import com.edmodo.androidlibrary.network.OneAPIRequest;

import java.util.HashMap;
import java.util.Map;

public class UpdateChatRoomMemberSeenRequest extends OneAPIRequest<ChatRoomMember> {
    private static final String API_NAME = "chat_room_members";

    public UpdateChatRoomMemberSeenRequest(long memberId) {
        // 2 = PUT
        super(Method.PUT, API_NAME, constructBodyParams(), null, null);

        // The member id goes in as a path segment, not in the body; for example, id 7 targets
        // chat_room_members/7.
        addSegment(memberId);
    }

    private static Map<String, Object> constructBodyParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("seen", true);

        return map;
    }
}
