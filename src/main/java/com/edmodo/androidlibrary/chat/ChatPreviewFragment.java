package com.edmodo.androidlibrary.chat;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.chat.viewholders.ChatMessageBaseViewHolder;
import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;
import com.edmodo.androidlibrary.datastructure.chat.ChatRoom;
import com.edmodo.androidlibrary.datastructure.chat.UnsentChatMessage;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.androidlibrary.network.post.CreateChatMessageRequest;
import com.edmodo.androidlibrary.network.post.CreateChatRoomRequest;
import com.edmodo.app.util.ActivityUtil;
import com.edmodo.app.util.DeviceUtil;
import com.edmodo.library.core.LogUtil;
import com.edmodo.androidlibrary.util.ToastUtil;

import java.util.List;

/**
 * A {@link ChatFragment} that allows the user to send a first message, then creates a chat_room and
 * their conversation.
 */
public class ChatPreviewFragment extends ChatFragment {
    public static final String TAG = "ChatPreviewFragment";
    private static final Class CLASS = ChatPreviewFragment.class;

    private static final String KEY_CAN_SEND_MESSAGE = "can_send_message";

    private ChatPreviewFragmentListener mListener;

    /**
     * Create a new {@link ChatPreviewFragment} instance to preview/start conversations.
     * @param chatRoom The chat_room to preview. A {@code null} room allows the user to create or
     * preview
     * @param canSendMessage Whether the current user is allowed to send messages in this chat.
     * @return A new {@link ChatPreviewFragment} instance.
     */
    public static ChatPreviewFragment newInstance(ChatRoom chatRoom, boolean canSendMessage) {
        Bundle args = new Bundle();
        // A null room is allowed here; setChatRoom and the mRoomId checks below treat it as "no
        // room yet".
        args.putParcelable("chat_room", chatRoom);
        args.putBoolean(KEY_CAN_SEND_MESSAGE, canSendMessage);
        ChatPreviewFragment fragment = new ChatPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must supply recipient IDs, because a room can only be created from
        // them when the first message is sent.
        if (context instanceof ChatPreviewFragmentListener) {
            mListener = (ChatPreviewFragmentListener) context;
        } else {
            throw new IllegalStateException(context.getClass().getSimpleName()
                    + " must implement ChatPreviewFragmentListener.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(false);

        // Hide the send message ViewGroup if this user is not allowed to send messages.
        if (!getArguments().getBoolean(KEY_CAN_SEND_MESSAGE, true)) {
            toggleSendMessageViewVisibility(View.GONE);
        } else {
            toggleSendMessageViewVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Update the chat_room and the message list. This fragment only allows sending one message
     * before sending the user to the full {@link ChatActivity}
     * @param chatRoom The chat_room to preview. A {@code null} room allows the user to create or
     * preview
     */
    public void setChatRoom(@Nullable ChatRoom chatRoom) {
        mChatRoom = chatRoom;
        // -1 marks "no room"; every guard below tests mRoomId > 0, so any non-positive ID blocks
        // network loads and sends into a room.
        mRoomId = mChatRoom == null ? -1 : mChatRoom.getId();
        // The member ID belongs to the previous room, so it is reset to -1 whenever the room
        // changes.
        mChatRoomMemberId = -1;

        // Clear first so messages from the previous room do not stay in the list while the new one
        // loads.
        mChatAdapter.clear();
        loadMessages();
    }

    @Override
    protected boolean shouldConnectToSocket() {
        // For a preview no chat_room is created until after the first message is sent.
        return false;
    }

    @Override
    protected void requestRoomInfo() {
        // We can't load rooms until chat_room is created.
        if (mRoomId > 0) {
            super.requestRoomInfo();
        }
    }

    @Override
    protected void requestInitialMessages() {
        // We can't load messages until chat_room is created.
        if (mRoomId > 0) {
            super.requestInitialMessages();
        }
    }

    @Override
    protected void prepMessageForSending(final UnsentChatMessage unsentMessage,
                                         boolean addMessageToAdapter) {
        // With no room, the message is not handed to the base class; the room is created first and
        // the message is sent from that callback.
        if (mRoomId > 0) {
            super.prepMessageForSending(unsentMessage, addMessageToAdapter);
        } else {
            createRoomAndSendMessage(unsentMessage);
        }
    }

    @Override
    protected void sendMessage(final UnsentChatMessage unsentMessage) {
        new CreateChatMessageRequest(unsentMessage, new NetworkCallback<ChatMessage>() {
            @Override
            public void onSuccess(ChatMessage result) {
                // The callback can arrive after the fragment is detached, and getContext() would
                // then be null, so navigation only runs while it is added.
                if (isAdded()) {
                    Context context = getContext();
                    ActivityUtil.startActivity(context, ChatActivity.createIntent(context, mChatRoom));
                    finish();
                }
            }

            @Override
            public void onError(NetworkError error) {
                LogUtil.e(CLASS, "Unable to create message", error);
                // The message stays in the list and is marked as failed so the user can see
                // the send failed.
                mChatAdapter.setMessageState(unsentMessage, ChatMessageBaseViewHolder.STATE_FAILED);
            }
        }).addToQueue();

        // The keyboard is hidden as soon as the request is queued, without waiting for the result.
        DeviceUtil.INSTANCE.hideVirtualKeyboard(getActivity());
    }

    /**
     * The user has just sent their first message to this recipient. Create a new chat room with that
     * user and send the first message.
     * @param unsentMessage The prepped message to send into the chat room that is created.
     */
    private void createRoomAndSendMessage(final UnsentChatMessage unsentMessage) {
        new CreateChatRoomRequest(mListener.getRecipientIds(), new NetworkCallback<ChatRoom>() {
            @Override
            public void onSuccess(ChatRoom result) {
                // The room ID must be set on the message before sendMessage, because the message
                // is posted to that room.
                mChatRoom = result;
                mRoomId = mChatRoom.getId();
                unsentMessage.setRoomId(mRoomId);
                sendMessage(unsentMessage);
            }

            @Override
            public void onError(NetworkError error) {
                LogUtil.e(CLASS, "Unable to create chat_room", error);
                // On failure no message is sent or marked; the user only sees a toast.
                ToastUtil.showLong(R.string.could_not_create_chat_room);
            }
        }).addToQueue();
    }

    @Override
    public void onMessageClicked(ChatMessage chatMessage) {
        // Currently do nothing.
    }

    /**
     * Defines the surfaces and custom functionality for how a chat_room preview fragment can be used.
     */
    public interface ChatPreviewFragmentListener {

        /**
         * @return The list of recipient user IDs that should receive messages in this chat_room.
         */
        List<Long> getRecipientIds();
    }
}
