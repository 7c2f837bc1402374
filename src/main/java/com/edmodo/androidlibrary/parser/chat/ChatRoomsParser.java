/*
 * Parses a JSON array of chat rooms into a list in array order, reusing one ChatRoomParser for
 * every element. An empty array yields an empty list.
 */
package com.edmodo.androidlibrary.parser.chat;

import com.edmodo.androidlibrary.datastructure.chat.ChatRoom;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatRoomsParser implements Parser<List<ChatRoom>> {

    @Override
    public List<ChatRoom> parse(String jsonString) throws JSONException {
        JSONArray jar = new JSONArray(jsonString);
        List<ChatRoom> chatRooms = new ArrayList<ChatRoom>();

        ChatRoomParser parser = new ChatRoomParser();

        for (int i=0; i<jar.length(); i++) {
            // Each element is parsed fully, so one malformed room stops the whole list with a
            // JSONException.
            chatRooms.add(parser.parse(jar.getString(i)));
        }

        return chatRooms;
    }
}
