/*
 * Opens a single chat room screen that hosts a ChatFragment built from either a full ChatRoom or
 * just its id. Callers build an intent with one of the createIntent overloads, or call start to
 * create a room on the server first and launch once it exists. The room id, room object and an
 * optional message to send travel as intent extras on first launch. After recreation they come
 * from the saved state bundle, under the same three keys. While the activity is resumed its room
 * id is passed to setStaticChatRoomId, and on pause that is reset to ROOM_ID_NONE.
 */
package com.edmodo.androidlibrary.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import androidx.fragment.app.Fragment;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.SingleFragmentActivity;
import com.edmodo.androidlibrary.datastructure.chat.ChatRoom;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.androidlibrary.network.post.CreateChatRoomRequest;
import com.edmodo.library.core.LogUtil;
import com.edmodo.androidlibrary.util.ToastUtil;
import com.edmodo.app.widget.bottomsheet.BottomSheetOption;
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment;

import java.util.List;

public class ChatActivity extends SingleFragmentActivity
        implements ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener {

    private long mRoomId;
    private ChatRoom mChatRoom;
    private String mMessageToBeSent;

    /**
     * Creates an {@link Intent} to start {@link ChatActivity}
     */
    public static Intent createIntent(
            Context context,
            ChatRoom chatRoom) {

        // Built on the id-only overload, so "chat_room_id" is always set as well; the added room
        // object makes createMainContentFragment take the ChatRoom branch.
        Intent i = createIntent(context, chatRoom.getId());
        i.putExtra("chat_room", chatRoom);
        return i;
    }

    /**
     * Creates an {@link Intent} to start {@link ChatActivity} with a message to be sent
     */
    public static Intent createIntent(
            Context context,
            ChatRoom chatRoom,
            String messageToBeSent) {

        // Same as the overload above, plus the message that is later passed to
        // ChatFragment.newInstance.
        Intent i = createIntent(context, chatRoom.getId());
        i.putExtra("chat_room", chatRoom);
        i.putExtra("chat_message_to_be_sent", messageToBeSent);
        return i;
    }

    /**
     * Uses the list of user ids to start a new {@link ChatActivity} class
     *
     * @param userIds        List of userIds to create a chat room with
     * @param messageToBeSent Message handed to the chat room once it has been created
     */
    public static void start(
            final Context context,
            List<Long> userIds,
            final String messageToBeSent) {
        // Runs asynchronously and returns at once; the activity is started only from onSuccess,
        // using the given context and the newly created room. On error it logs, shows a long toast
        // and opens no activity.
        new CreateChatRoomRequest(
                userIds,
                new NetworkCallback<ChatRoom>() {
                    @Override
                    public void onSuccess(ChatRoom chatRoom) {
                        Intent intent = createIntent(context, chatRoom, messageToBeSent);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onError(NetworkError error) {
                        LogUtil.e(
                                context.getClass(),
                                "Unable to create chat_room",
                                error);
                        ToastUtil.showLong(R.string.could_not_create_chat_room);
                    }
                }
        ).addToQueue();
    }

    /**
     * Creates an {@link Intent} to start {@link ChatActivity}
     */
    public static Intent createIntent(Context context, long roomId) {
        // Carries only the id; without a "chat_room" extra, onCreate leaves mChatRoom null and the
        // fragment is built from the id.
        Intent i = new Intent(context, ChatActivity.class);
        i.putExtra("chat_room_id", roomId);
        return i;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // First launch reads the intent; recreation reads the saved bundle. A missing id becomes
        // -1. The fields are set before super.onCreate, so they are ready if
        // createMainContentFragment is called from there.
        if (savedInstanceState == null) {
            Intent i = getIntent();
            mRoomId = i.getLongExtra("chat_room_id", -1);
            mChatRoom = i.getParcelableExtra("chat_room");
            mMessageToBeSent = i.getStringExtra("chat_message_to_be_sent");
        }
        else {
            mRoomId = savedInstanceState.getLong("chat_room_id", -1);
            mChatRoom = savedInstanceState.getParcelable("chat_room");
            mMessageToBeSent = savedInstanceState.getString("chat_message_to_be_sent");
        }

        super.onCreate(savedInstanceState);

        setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Mark this room as the one currently open.
        setStaticChatRoomId(mRoomId);
    }

    @Override
    protected void onPause() {
        // Reset before super.onPause, mirroring onResume, which sets the id after super.onResume.
        setStaticChatRoomId(ROOM_ID_NONE);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys match what onCreate reads from savedInstanceState, so all three values
        // survive recreation.
        outState.putLong("chat_room_id", mRoomId);
        outState.putParcelable("chat_room", mChatRoom);
        outState.putString("chat_message_to_be_sent", mMessageToBeSent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        // The persistable overload writes the same three keys into outState, not into
        // outPersistentState.
        outState.putLong("chat_room_id", mRoomId);
        outState.putParcelable("chat_room", mChatRoom);
        outState.putString("chat_message_to_be_sent", mMessageToBeSent);
    }

    @Override
    protected Fragment createMainContentFragment() {
        // Falls back to the id-only factory when no ChatRoom object arrived, as with the long-only
        // createIntent.
        if (mChatRoom == null) {
            return ChatFragment.newInstance(mRoomId, mMessageToBeSent);
        }
        else {
            return ChatFragment.newInstance(mChatRoom, mMessageToBeSent);
        }
    }

    @Override
    public void onBottomSheetOptionSelected(BottomSheetOption selectedOption) {
        // The cast relies on the main content being the ChatFragment that
        // createMainContentFragment returns; the selected option is forwarded to it unchanged.
        ChatFragment fragment = (ChatFragment) getMainContentFragment();
        fragment.onAddItemClick(selectedOption);
    }
}
