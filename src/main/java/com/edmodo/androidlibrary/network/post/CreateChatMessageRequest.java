/*
 * Sends a chat message to a room with a POST to "chat_messages" and parses the reply into a
 * ChatMessage through ChatMessageParser. The constructor turns an UnsentChatMessage into the
 * request body. The message type decides what goes into the nested "content" JSON object: text for
 * text messages, encoded attachments for the other known types.
 */
package com.edmodo.androidlibrary.network.post;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;
import com.edmodo.androidlibrary.datastructure.chat.UnsentChatMessage;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.AttachmentsSetParser;
import com.edmodo.androidlibrary.parser.chat.ChatMessageParser;
import com.edmodo.library.core.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateChatMessageRequest extends OneAPIRequest<ChatMessage> {
    public static final String API_NAME = "chat_messages";
    private static final Class CLASS = CreateChatMessageRequest.class;

    public CreateChatMessageRequest(UnsentChatMessage msg, NetworkCallback<ChatMessage> callback) {
        // 1 = POST
        super(Method.POST, API_NAME, constructBodyParams(msg), new ChatMessageParser(), callback);
    }

    /**
     * The body always holds chat_room_id, message_type and content. An unknown type throws
     * IllegalArgumentException out of the constructor. A JSONException is only logged, so content
     * may then be sent partly filled.
     */
    private static Map<String, Object> constructBodyParams(UnsentChatMessage msg) {
        Map<String, Object> map = new HashMap<>();

        int type = msg.getType();
        map.put("chat_room_id", msg.getRoomId());
        // The type string is computed before the switch, so it is added to the map even for a type
        // that the switch later rejects.
        map.put("message_type", ChatMessage.getTypeString(type));

        JSONObject content = new JSONObject();
        try {
            switch (type) {
                // text message
                case ChatMessage.TYPE_TEXT:
                    content.put("text", msg.getText());
                    break;
                // messages carrying attachments
                case ChatMessage.TYPE_IMAGE:
                case ChatMessage.TYPE_FILE:
                case ChatMessage.TYPE_LINK:
                // Images, files, links and embeds all send their content as encoded unsent
                // attachments rather than text.
                case ChatMessage.TYPE_EMBED: {
                    content.put("attachments",
                            AttachmentsSetParser.encode(msg.getUnsentAttachables()));
                    break;
                }
                // IllegalArgumentException is not a JSONException, so the catch below does not
                // stop it and no request is created.
                default:
                    throw new IllegalArgumentException(
                            "Unexpected ChatMessage type: " + type);
            }
        } catch (JSONException e) {
            BaseEdmodoContext.logException(e);
            LogUtil.e(CLASS, "Could not create body for CreateChatMessageRequest", e);
        }
        // Content is added after the try block, so it is still sent, possibly empty, when building
        // it failed.
        map.put("content", content);

        return map;
    }
}
