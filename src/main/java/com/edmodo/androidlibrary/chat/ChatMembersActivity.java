/*
 * Builds an intent that carries a chat room id under "chat_room_id" and, when the activity creates
 * its main content, reads that id back to create a ChatMembersFragment for that room.
 */
package com.edmodo.androidlibrary.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.edmodo.androidlibrary.SingleFragmentActivity;

public class ChatMembersActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context, long roomId) {
        Intent result = new Intent(context, ChatMembersActivity.class);
        result.putExtra("chat_room_id", roomId);
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected Fragment createMainContentFragment() {
        Intent arg = getIntent();
        // A missing extra yields -1, which is then passed on to the fragment as the room id.
        long chatRoomId = arg.getLongExtra("chat_room_id", -1);
        return ChatMembersFragment.createInstance(chatRoomId);
    }
}
