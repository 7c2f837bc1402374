/*
 * Lists the members of one chat room page by page. The room id comes from the arguments set by
 * createInstance, or from the saved state after recreation, and is written back in
 * onSaveInstanceState. The paged base class asks for the first and later page requests, and both
 * are built by createRequest with the same room id and page size. The first page and restored data
 * replace the adapter's list, while later pages are appended. Tapping a member opens that user's
 * profile.
 */
package com.edmodo.androidlibrary.chat;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.PagedRequestFragment;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.chat.ChatRoomMember;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.network.EdmodoRequest;
import com.edmodo.androidlibrary.network.NetworkCallbackWithHeaders;
import com.edmodo.androidlibrary.network.get.GetChatRoomMembersRequest;
import com.edmodo.androidlibrary.views.UserViewHolder;

import java.util.List;

public class ChatMembersFragment extends PagedRequestFragment<ChatRoomMember, ChatMembersAdapter>
        implements UserViewHolder.UserViewHolderListener {

    private static final String KEY_CHAT_ROOM_ID = "chat_room_id";

    private long mRoomId;
    private ChatMembersAdapter mAdapter;

    public static ChatMembersFragment createInstance(long chatRoomId) {
        Bundle bundle = new Bundle();
        ChatMembersFragment fragment = new ChatMembersFragment();
        bundle.putLong(KEY_CHAT_ROOM_ID, chatRoomId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public ChatMembersFragment() {
        super();
        // The adapter is built once per fragment object with the fragment as its listener, so
        // getAdapter always hands back this same instance and member clicks come back to
        // onUserClick.
        mAdapter = new ChatMembersAdapter(this);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Saved state takes priority over the arguments, so a recreated fragment keeps the id it
        // saved itself. -1 is used when the key is absent.
        Bundle bundle = (savedState != null)? savedState: getArguments();
        mRoomId = bundle.getLong(KEY_CHAT_ROOM_ID, -1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_CHAT_ROOM_ID, mRoomId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_fragment_with_viewstates;
    }

    @Override
    protected EdmodoRequest<List<ChatRoomMember>> getInitialNetworkRequest(
            NetworkCallbackWithHeaders<List<ChatRoomMember>> paginationCallback, int page) {
        return createRequest(page, paginationCallback);
    }

    @Override
    protected EdmodoRequest<List<ChatRoomMember>> getMoreNetworkRequest(
            NetworkCallbackWithHeaders<List<ChatRoomMember>> paginationCallback, int page) {
        return createRequest(page, paginationCallback);
    }

    @Override
    protected ChatMembersAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected void onInitialDataDownloaded(List<ChatRoomMember> data) {
        // The first page replaces whatever the list held, so a fresh load never stacks on top of
        // old rows.
        mAdapter.setList(data);
    }

    @Override
    protected void onMoreDataDownloaded(List<ChatRoomMember> data) {
        // Later pages are appended after the rows already shown.
        mAdapter.add(data);
    }

    @Override
    protected void onSavedDataRestored(List<ChatRoomMember> data) {
        mAdapter.setList(data);
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    @Override
    protected int getNoDataStringResId() {
        return R.string.no_members;
    }

    @NonNull
    private GetChatRoomMembersRequest createRequest(
            int page,
            NetworkCallbackWithHeaders<List<ChatRoomMember>> paginationCallback) {
        // Initial and follow-up requests differ only in the page number. Each page asks for 20
        // members of the room.
        return new GetChatRoomMembersRequest(page,
                20,
                mRoomId,
                paginationCallback);
    }

    @Override
    public void onUserClick(User user) {
        Context context = getContext();
        BaseEdmodoContext.getInstance().startUserProfile(context, user.getId());
    }
}
