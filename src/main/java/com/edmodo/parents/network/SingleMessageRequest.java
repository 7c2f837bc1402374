/*
 * GETs one message with its id added as a segment; MessageParser turns the response into the
 * Message handed to the callback.
 */
package com.edmodo.parents.network;

import com.edmodo.androidlibrary.datastructure.stream.Message;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.stream.MessageParser;

/**
 * Gets one stream message by its id.
 */
public class SingleMessageRequest extends OneAPIRequest<Message> {

    private static final String API_NAME = "messages";

    public SingleMessageRequest(long messageId, NetworkCallback<Message> callback) {
        super(Method.GET, API_NAME, new MessageParser(), callback);
        addSegment(messageId);
    }
}
