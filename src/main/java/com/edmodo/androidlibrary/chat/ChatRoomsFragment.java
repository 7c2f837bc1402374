/*
 * Lists the current user's chat rooms with a footer leading to hidden conversations, and lets the
 * user start a new conversation from the menu or the empty-state button. Initial loading fetches
 * rooms through the base class, then requests the first page of hidden rooms only to read the
 * total count from the response headers, and then loads an ad. While the fragment is resumed, a
 * local push-notification broadcast carrying a new-message flag refreshes the list. Toggling a
 * room's visibility also bumps the adapter's hidden count.
 */
package com.edmodo.androidlibrary.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.ads.AdParams;
import com.edmodo.androidlibrary.datastructure.chat.ChatRoom;
import com.edmodo.androidlibrary.network.NetworkCallbackWithHeaders;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.androidlibrary.network.get.GetChatRoomsRequest;
import com.edmodo.app.util.ActivityUtil;
import com.edmodo.library.core.LogUtil;
import com.edmodo.androidlibrary.util.NetworkUtil;
import com.edmodo.androidlibrary.views.HiddenConversationsViewHolder;

import java.util.List;
import java.util.Map;

/**
 * A fragment that displays all of the current user's chat room for selection.
 */
public class ChatRoomsFragment extends BaseChatRoomsFragment
        implements HiddenConversationsViewHolder.HiddenConversationsViewHolderListener {
    /**
     * Tag passed to log calls in this class.
     */
    private static final Class CLASS = ChatRoomsFragment.class;

    /**
     * Created once in onCreate and registered only between onResume and onPause.
     */
    private BroadcastReceiver mNewMessageReceiver;

    /**
     * Create a new instance for displaying the current user's chat room and then allowing selection
     * to launch it into a chat_room detail screen. Allow the current user to create a new chat_room for
     * viewing and messaging.
     * @param withInvisibleRoles Whether chat rooms with invisible roles are included.
     * @param adParams The ad parameters for this screen.
     * @return A new {@link ChatRoomsFragment} instance to display chat rooms.
     */
    public static ChatRoomsFragment newInstance(boolean withInvisibleRoles, AdParams adParams) {
        ChatRoomsFragment fragment = new ChatRoomsFragment();

        Bundle args = new Bundle();
        args.putParcelable("ad_params", adParams);
        // Both arguments are read back in goToHiddenConversations to configure the hidden rooms
        // screen.
        args.putBoolean("with_invisible_roles", withInvisibleRoles);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required so onCreateOptionsMenu runs and the create action appears.
        setHasOptionsMenu(true);

        mNewMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Other broadcasts on the same action are ignored, and a missing extra counts as
                // false.
                if (intent.getBooleanExtra("event_new_message_received", false)) {
                    refreshData();
                }
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.chat_rooms_fragment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The create action and the empty-state button both open ComposeChatRoomActivity.
        if (item.getItemId() == R.id.action_create_chat_room) {
            Intent intent = new Intent(getContext(), ComposeChatRoomActivity.class);
            ActivityUtil.startActivity(this, intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        view.findViewById(R.id.button_empty_state).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ComposeChatRoomActivity.class);
                ActivityUtil.startActivity(ChatRoomsFragment.this, intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Because the receiver is unregistered in onPause, broadcasts that arrive while paused
        // trigger no refresh.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mNewMessageReceiver,
                new IntentFilter("action_receive_push_notification"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mNewMessageReceiver);
        super.onPause();
    }

    @Override
    public void goToHiddenConversations() {
        Context context = getContext();
        Bundle arguments = getArguments();
        // A missing with_invisible_roles argument falls back to false.
        ActivityUtil.startActivity(context, HiddenChatRoomsActivity.createIntent(context,
                arguments.getBoolean("with_invisible_roles", false),
                (AdParams) arguments.getParcelable("ad_params")));
    }

    @Override
    protected void downloadInitialData() {
        super.downloadInitialData();

        // Make a request for hidden chat rooms in order to determine the hidden conversation count.
        new GetChatRoomsRequest(1, "hidden",
                new NetworkCallbackWithHeaders<List<ChatRoom>>() {
                    // The returned rooms are not used; only the total count header is read to set
                    // the footer.
                    @Override
                    public void onSuccess(List<ChatRoom> result, Map<String, String> responseHeaders) {
                        ((ChatRoomsAdapter) mAdapter).setHiddenConversationCount(
                                NetworkUtil.getTotalCountFromHeaders(responseHeaders));
                    }

                    @Override
                    public void onError(NetworkError error) {
                        // On failure the footer keeps whatever count it already had.
                        LogUtil.e(CLASS, "Unable to download hidden chat rooms.", error);
                    }
                }).addToQueue();

        loadAd();
    }

    @Override
    protected ChatRoomsAdapter getAdapter() {
        // Passing this fragment as the hidden-conversations listener makes the adapter add its
        // footer.
        return new ChatRoomsAdapter(this, this);
    }

    @Override
    public void toggleConversationVisibility(int position) {
        super.toggleConversationVisibility(position);

        // Increment the hidden count if necessary.
        ChatRoom chatRoom = ((ChatRoomsAdapter) mAdapter).getItem(position);
        // A null item here is the footer, which has no room to hide, so the count is left
        // unchanged.
        if (chatRoom != null) {
            mAdapter.incrementHiddenConversationCount();
        }
    }
}
