/*
 * Builds a delete request for one chat message that reports to a callback with no result value.
 */
package com.edmodo.androidlibrary.network.delete;

import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;

/**
 * Deletes one chat message.
 */
public class DeleteChatMessageRequest extends OneAPIRequest<Void> {

    private static final String API_NAME = "chat_messages"; //$NON-NLS-1$

    /**
     * @param chatMessageId Id of the message to delete.
     */
    public DeleteChatMessageRequest(long chatMessageId, NetworkCallback<Void> callback) {
        // 3 = DELETE
        super(Method.DELETE, API_NAME, callback);
        // The message id is added as a segment of the request, which names the message to delete.
        addSegment(chatMessageId);
    }
}
