/*
 * Changes a chat room's visibility with a PUT to "chat_rooms" plus the room id, sending the given
 * value under "visibility". It has no parser, so the callback is only told whether the request
 * worked.
 */
package com.edmodo.androidlibrary.network.put;

import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;

import java.util.HashMap;
import java.util.Map;

public class UpdateChatRoomVisibilityRequest extends OneAPIRequest<Void> {
    private static final String API = "chat_rooms";

    /**
     * @param id of the ChatRoom
     * @param visibility the new visibility value
     */
    public UpdateChatRoomVisibilityRequest(long id, String visibility, NetworkCallback<Void> callback) {
        // 2 = PUT
        super(Method.PUT, API, constructBodyParams(visibility), null, callback);
        // The room id is added as a path segment, so id 12 targets chat_rooms/12.
        addSegment(id);
    }

    private static Map<String, Object> constructBodyParams(String visibility) {
        Map<String, Object> ret = new HashMap<>();
        ret.put("visibility", visibility);

        return ret;
    }
}
