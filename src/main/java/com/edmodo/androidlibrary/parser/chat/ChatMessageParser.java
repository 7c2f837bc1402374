package com.edmodo.androidlibrary.parser.chat;

import com.edmodo.androidlibrary.datastructure.AttachmentsSet;
import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.parser.AttachmentsSetParser;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.profile.UserParser;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageParser implements Parser<ChatMessage> {

    @Override
    public ChatMessage parse(String jsonString) throws JSONException {
        JSONObject jot = new JSONObject(jsonString);

        long id = jot.getLong("id");
        long chatRoomId = jot.getLong("chat_room_id");
        // The type number picks the constructor below; an unlisted message_type string still
        // parses and ends up in the fallback.
        int type = ChatMessage.getTypeInteger(jot.getString("message_type"));
        Date createdAt = DateUtil.getDateFromUTCString(jot.getString("created_at"));
        // "creator" is read as a string and parsed again, so a nested object here is serialized
        // back to JSON text first.
        User creator = new UserParser().parse(jot.getString("creator"));

        JSONObject jotContent = jot.getJSONObject("content");
        // Images, files and links fall through to the shared attachment branch; any other type, or
        // an attachment type with no "attachments" key, reaches the fallback below as unknown.
        switch(type) {
            case ChatMessage.TYPE_TEXT:
                // Content includes only text.
                String text = jotContent.getString("text");
                return new ChatMessage(id, chatRoomId, text, createdAt, creator);
            case ChatMessage.TYPE_IMAGE:
            case ChatMessage.TYPE_FILE:
            case ChatMessage.TYPE_LINK:
                // Content includes attachments.
                String jsonAttachments =
                        JsonUtil.getString(jotContent, "attachments");
                // A missing attachments key does not throw; the message is built with the fallback
                // type TYPE_UNKNOWN instead.
                if (jsonAttachments != null) {
                    AttachmentsSet attachments = new AttachmentsSetParser().parse(jsonAttachments);
                    return new ChatMessage(id, chatRoomId, type, attachments, createdAt, creator);
                }
        }

        // Default for message types without specific handling.
        return new ChatMessage(id, chatRoomId, ChatMessage.TYPE_UNKNOWN, createdAt, creator);

    }
}
