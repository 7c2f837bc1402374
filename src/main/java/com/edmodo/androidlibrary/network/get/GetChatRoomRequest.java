/*
 * Builds a GET request for a single chat room, asking for observed user ids and parsing the reply
 * into a ChatRoom with ChatRoomParser.
 */
package com.edmodo.androidlibrary.network.get;

import com.edmodo.androidlibrary.datastructure.chat.ChatRoom;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.chat.ChatRoomParser;

public class GetChatRoomRequest extends OneAPIRequest<ChatRoom> {

    public static final String API_NAME = "chat_rooms"; //$NON-NLS-1$

    /**
     * Request chatRoom with given id
     * @param id chatRoom id
     * @param networkCallback network callback
     */
    public GetChatRoomRequest(long id, NetworkCallback<ChatRoom> networkCallback) {
        super(Method.GET, API_NAME, new ChatRoomParser(), networkCallback);
        addUrlParam("include_observed_user_ids", true);
        // The id goes into the path as a segment after chat_rooms, not into the query string.
        addSegment(id);
    }
}
