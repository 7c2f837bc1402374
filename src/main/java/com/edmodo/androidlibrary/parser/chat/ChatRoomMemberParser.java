/*
 * Builds a ChatRoomMember from one JSON object by reading its id, room id and last-seen time, and
 * passes the nested user object to UserParser.
 */
package com.edmodo.androidlibrary.parser.chat;

import com.edmodo.androidlibrary.datastructure.chat.ChatRoomMember;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.profile.UserParser;
import com.edmodo.app.util.DateUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomMemberParser implements Parser<ChatRoomMember> {

    @Override
    public ChatRoomMember parse(String jsonString) throws JSONException {
        JSONObject jot = new JSONObject(jsonString);

        long id = jot.getLong("id");
        long chatRoomId = jot.getLong("chat_room_id");
        // last_seen_at is required: getString throws JSONException when the key is missing, and
        // the text is read by DateUtil as a UTC timestamp.
        Date lastSeenAt =
                DateUtil.getDateFromUTCString(jot.getString("last_seen_at"));
        // The user value must be a JSON object, and it is turned back into text because
        // UserParser.parse takes a string.
        User user = new UserParser().parse(jot.getJSONObject("user").toString());

        return new ChatRoomMember(id, chatRoomId, lastSeenAt, user);
    }
}
