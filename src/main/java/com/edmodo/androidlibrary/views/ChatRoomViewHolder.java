package com.edmodo.androidlibrary.views;

import android.content.Context;
import android.graphics.Typeface;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;
import com.edmodo.androidlibrary.datastructure.chat.ChatRoom;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.widget.EdmojiTextView;

import java.util.List;

public class ChatRoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public static final int LAYOUT_ID = R.layout.chat_room_list_item;

    private ChatRoom mChatRoom;

    // UI Views
    private final TextView mTitleTextView;
    private final EdmojiTextView mMessageTextView;
    private final TextView mTimestampTextView;
    private final ImageView mImageViewLockIcon;

    // Listener
    private ChatRoomViewHolderListener mListener;

    public ChatRoomViewHolder(final View itemView, ChatRoomViewHolderListener listener) {
        super(itemView);

        mListener = listener;

        mTitleTextView = (TextView) itemView.findViewById(R.id.textview_title);
        mTimestampTextView = (TextView) itemView.findViewById(R.id.textview_timestamp);
        mMessageTextView = (EdmojiTextView) itemView.findViewById(R.id.textview_message);
        mImageViewLockIcon = (ImageView) itemView.findViewById(R.id.imageview_read_only_icon);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Sends the currently bound room. If a click lands before the first setChatRoom call, that
        // room is null.
        mListener.onSelectChatRoom(mChatRoom);
    }

    public ChatRoom getChatRoom() {
         return mChatRoom;
    }

    /**
     * Binds a room. The room's last messages list must not be null. Only its first entry sets the
     * timestamp and preview.
     */
    public void setChatRoom(ChatRoom chatRoom) {
        mChatRoom = chatRoom;

        mTitleTextView.setText(mChatRoom.getTitle());

        List<ChatMessage> messages = chatRoom.getLastMessages();

        // If there are messages, then show the first one.
        if (!messages.isEmpty()) {
            ChatMessage chatMessage = messages.get(0);

            mTimestampTextView.setText(DateUtil.getSimpleDateTimeStamp(chatMessage.getCreatedAt()));

            int type = chatMessage.getType();
            Context context = mMessageTextView.getContext();
            // Text is shown as is. Images, files, links and unknown types show fixed labels. Any
            // other type, including embed, throws, so adding a new server type requires a new
            // case here.
            switch (type) {
                case ChatMessage.TYPE_TEXT:
                    mMessageTextView.setText(chatMessage.getText());
                    break;
                case ChatMessage.TYPE_IMAGE:
                    mMessageTextView.setText(context.getString(R.string.attachment_image));
                    break;
                case ChatMessage.TYPE_FILE:
                    mMessageTextView.setText(context.getString(R.string.attachment_file));
                    break;
                case ChatMessage.TYPE_LINK:
                    mMessageTextView.setText(context.getString(R.string.attachment_link));
                    break;
                case ChatMessage.TYPE_UNKNOWN:
                    mMessageTextView.setText(context.getString(R.string.unhandled_message_type));
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported chat message type: " + type);
            }
        }

        mImageViewLockIcon.setVisibility(mChatRoom.isReadOnly() ? View.VISIBLE : View.GONE);

        // Runs last because it restyles all three text views, including the preview just set.
        setReadUnreadState();
    }

    private void setReadUnreadState() {
        Context context = mTitleTextView.getContext();

        // Any unread count above zero renders the whole row as unread.
        boolean unread = mChatRoom.getUnreadMessageCount() > 0;

        if (unread) {
            mTitleTextView.setTypeface(null, Typeface.BOLD);
            mTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.unread_chatroom));
            mMessageTextView.setTypeface(null, Typeface.BOLD);
            mMessageTextView.setTextColor(ContextCompat.getColor(context, R.color.unread_chatroom));
            mTimestampTextView.setTypeface(null, Typeface.BOLD);
            mTimestampTextView.setTextColor(ContextCompat.getColor(context, R.color.unread_chatroom));
        } else {
            mTitleTextView.setTypeface(null, Typeface.NORMAL);
            mTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
            mMessageTextView.setTypeface(null, Typeface.NORMAL);
            mMessageTextView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
            mTimestampTextView.setTypeface(null, Typeface.NORMAL);
            mTimestampTextView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
        }
    }

    public interface ChatRoomViewHolderListener {
        void onSelectChatRoom(ChatRoom chatRoom);
    }
}
