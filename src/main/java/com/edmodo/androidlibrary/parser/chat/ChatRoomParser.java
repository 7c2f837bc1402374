/*
 * Builds a ChatRoom from one JSON object. The scalar fields are read with required getters, so a
 * missing key throws JSONException. Recent messages are parsed by ChatMessagesParser, and observed
 * user ids are gathered into a list of longs.
 */
package com.edmodo.androidlibrary.parser.chat;

import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;
import com.edmodo.androidlibrary.datastructure.chat.ChatRoom;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomParser implements Parser<ChatRoom> {

    @Override
    public ChatRoom parse(String jsonString) throws JSONException {
        JSONObject jot = new JSONObject(jsonString);

        long id = jot.getLong("id");
        // The room type and visibility arrive as strings and are turned into int codes by
        // ChatRoom's helpers.
        int type = ChatRoom.getTypeInteger(jot.getString("chat_room_type"));
        String title = jot.getString("title");
        int visibility = ChatRoom.getVisibilityInt(jot.getString("visibility"));
        boolean readOnly = jot.getBoolean("read_only");
        int unreadCount = jot.getInt("unread_message_count");
        long creatorId = jot.getLong("creator_id");
        // recent_messages must be present, and its array text is parsed by ChatMessagesParser.
        List<ChatMessage> recentMessages = new ChatMessagesParser()
                .parse(jot.getString("recent_messages"));

        List<Long> observedUserIds = new ArrayList<Long>();
        // observed_user_ids is optional. When it is absent or not an array, the list stays empty
        // rather than null.
        JSONArray jar = jot.optJSONArray("observed_user_ids");
        if (jar != null) {
            for (int i=0; i<jar.length(); i++) {
                observedUserIds.add(jar.getLong(i));
            }
        }

        // creatorId is passed before unreadCount here, which is the reverse of the order they are
        // read in above.
        return new ChatRoom(
                id,
                type,
                title,
                visibility,
                readOnly,
                creatorId,
                unreadCount,
                recentMessages,
                observedUserIds);
    }
}
