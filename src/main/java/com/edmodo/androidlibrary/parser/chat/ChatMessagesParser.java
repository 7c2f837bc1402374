/*
 * Parses a JSON array of chat messages into a list in array order, handing each element's string
 * form to one ChatMessageParser that is reused for every element.
 */
package com.edmodo.androidlibrary.parser.chat;

import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatMessagesParser implements Parser<List<ChatMessage>> {

    @Override
    public List<ChatMessage> parse(String jsonString) throws JSONException {
        JSONArray jar = new JSONArray(jsonString);
        List<ChatMessage> messages = new ArrayList<ChatMessage>();

        ChatMessageParser parser = new ChatMessageParser();

        for (int i=0; i<jar.length(); i++) {
            // A JSONException from any element propagates, so the caller gets no list at all.
            messages.add(parser.parse(jar.getString(i)));
        }

        return messages;
    }
}
