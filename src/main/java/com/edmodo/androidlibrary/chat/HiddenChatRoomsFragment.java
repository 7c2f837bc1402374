/*
 * Lists the user's hidden chat rooms, reusing the BaseChatRoomsFragment list flow. Both the first
 * page and each later page are requested with the "hidden" filter and with the
 * with_invisible_roles flag from the arguments. The screen turns off its options menu, hides the
 * empty-state button, and supplies its own empty-list text and title. Both values are stored in
 * the arguments by newInstance.
 */
package com.edmodo.androidlibrary.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.ads.AdParams;
import com.edmodo.androidlibrary.datastructure.chat.ChatRoom;
import com.edmodo.androidlibrary.network.EdmodoRequest;
import com.edmodo.androidlibrary.network.NetworkCallbackWithHeaders;
import com.edmodo.androidlibrary.network.get.GetChatRoomsRequest;

import java.util.List;

public class HiddenChatRoomsFragment extends BaseChatRoomsFragment {

    public static HiddenChatRoomsFragment newInstance(boolean withInvisibleRoles,
                                                      AdParams adParams) {
        HiddenChatRoomsFragment hiddenConversationsFragment = new HiddenChatRoomsFragment();
        Bundle args = new Bundle();
        args.putParcelable("ad_params", adParams);
        args.putBoolean("with_invisible_roles", withInvisibleRoles);
        hiddenConversationsFragment.setArguments(args);
        return hiddenConversationsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The options menu is turned off for this screen.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // the empty state button is not shown in the hidden view
        root.findViewById(R.id.button_empty_state).setVisibility(View.GONE);

        return root;
    }

    @Override
    protected ChatRoomsAdapter getAdapter() {
        // A new adapter is created on each call, bound to this fragment.
        return new ChatRoomsAdapter(this);
    }

    @Override
    protected EdmodoRequest<List<ChatRoom>> getInitialNetworkRequest(
            NetworkCallbackWithHeaders<List<ChatRoom>> callback, int page) {
        // The page number comes from the base class. The flag is read from the arguments each
        // time, so the first page and later pages are requested the same way.
        return new GetChatRoomsRequest(page, "hidden", callback)
                .setWithInvisibleRoles(
                        getArguments().getBoolean("with_invisible_roles"));
    }

    @Override
    protected EdmodoRequest<List<ChatRoom>> getMoreNetworkRequest(
            NetworkCallbackWithHeaders<List<ChatRoom>> callback, int page) {
        // Uses the same request shape as the first page, with only the page number changed.
        return new GetChatRoomsRequest(page, "hidden", callback)
                .setWithInvisibleRoles(
                        getArguments().getBoolean("with_invisible_roles"));
    }

    @Override
    protected int getNoDataStringResId() {
        return R.string.no_hidden_conversations;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.hidden_conversations);
    }
}
