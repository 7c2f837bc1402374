/*
 * Turns a JSON array string into a list of chat room members by handing each element's text to
 * ChatRoomMemberParser. An empty array yields an empty list, and text that is not a JSON array
 * throws JSONException.
 */
package com.edmodo.androidlibrary.parser.chat;

import com.edmodo.androidlibrary.datastructure.chat.ChatRoomMember;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses an array of chat room members.
 */
public class ChatRoomMembersParser implements Parser<List<ChatRoomMember>> {

    @Override
    public List<ChatRoomMember> parse(String jsonString) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonString);
        List<ChatRoomMember> result = new ArrayList<>();

        ChatRoomMemberParser parser = new ChatRoomMemberParser();

        // Array order is kept; any failing element throws and aborts the whole list.
        for (int i = 0; i < jsonArray.length(); i++) {
            // getString gives each element as text, so an object element reaches the element
            // parser as its JSON string.
            result.add(parser.parse(jsonArray.getString(i)));
        }

        return result;
    }
}
