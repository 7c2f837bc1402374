package com.edmodo.androidlibrary.network.get;

import android.text.TextUtils;

import com.edmodo.androidlibrary.datastructure.chat.ChatRoom;
import com.edmodo.androidlibrary.network.NetworkCallbackWithHeaders;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.chat.ChatRoomsParser;

import java.util.List;

/**
 * This class used to request chatRoom list of the current user.
 *
 */
public class GetChatRoomsRequest extends OneAPIRequest<List<ChatRoom>> {

    private static final String API_NAME = "chat_rooms"; //$NON-NLS-1$

    /**
     * create a GetChatRoomsRequest
     *
     * @param networkCallback network callback
     */
    public GetChatRoomsRequest(int page, NetworkCallbackWithHeaders<List<ChatRoom>> networkCallback) {
        // Uses "visible" as the default visibility.
        this(page, "visible", networkCallback);
    }

    /**
     * create a GetChatRoomsRequest
     *
     * @param visibility visibility
     * @param networkCallback network callback
     */
    public GetChatRoomsRequest(int page, String visibility, NetworkCallbackWithHeaders<List<ChatRoom>> networkCallback) {
        super(Method.GET, API_NAME, new ChatRoomsParser(), networkCallback);
        addUrlParam("page", page);
        addUrlParam("visibility", visibility);
        addUrlParam("include_observed_user_ids", true);
    }

    /**
     * create a GetChatRoomsRequest by recipient ids or check if chat room exist with the recipient
     *
     * @param recipientIds recipient ids
     * @param networkCallback network callback
     */
    public GetChatRoomsRequest(int page, List<Long> recipientIds,
                               NetworkCallbackWithHeaders<List<ChatRoom>> networkCallback) {
        this(page, networkCallback);
        // Joins the ids with commas, so [3, 7] becomes "3,7". The visibility is still "visible",
        // set by the chained constructor.
        addUrlParam("recipient_ids", TextUtils.join(",", recipientIds));
    }

    /**
     * Set whether invisible roles are included
     *
     * @return itself
     */
    public GetChatRoomsRequest setWithInvisibleRoles(boolean includeInvisibleRoles) {
        addUrlParam("with_invisible_roles", includeInvisibleRoles);
        return this;
    }

}
