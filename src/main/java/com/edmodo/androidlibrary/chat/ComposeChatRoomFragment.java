/*
 * Lets the user build a set of chat recipients from a people list and shows whether a chat room
 * already exists for them. Each time a recipient is added or removed, a new room lookup is started
 * and any running one is cancelled. The first room returned becomes mExistingChatRoom, which sets
 * the activity title and feeds a child ChatPreviewFragment. The preview is shown only while there
 * is at least one recipient and the search query is empty. The recipient set and the query are
 * saved to and restored from the instance state bundle.
 */
package com.edmodo.androidlibrary.chat;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.chat.ChatRoom;
import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.network.NetworkCallbackWithHeaders;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.androidlibrary.network.get.GetChatRoomsRequest;
import com.edmodo.androidlibrary.recipients.PeopleRecipientsListFragment;
import com.edmodo.androidlibrary.recipients.views.RecipientsAutoCompleteViewHolder;
import com.edmodo.library.core.LogUtil;
import com.edmodo.androidlibrary.util.ToastUtil;
import com.edmodo.app.widget.bottomsheet.BottomSheetOption;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ComposeChatRoomFragment extends PeopleRecipientsListFragment implements RecipientsAutoCompleteViewHolder.RecipientsAutoCompleteViewHolderListener {
    /**
     * Used as the log tag when the room lookup fails.
     */
    private static final Class<ComposeChatRoomFragment> CLASS = ComposeChatRoomFragment.class;

    /**
     * Shown or hidden to toggle the child preview, which is placed into it by tag.
     */
    private View mChatPreviewFragmentContainer;

    // The room, if any, that matches the current recipients
    protected ChatRoom mExistingChatRoom;

    // The in-flight search for an existing chat,
    // cancelled when a new search is started
    private GetChatRoomsRequest mGetChatRoomsRequest;

    // The current recipients used to filter by
    private Set<BaseRecipient> mRecipients;

    // The current search query (the chat room preview is only shown when the search is empty)
    private String mSearchQuery;

    /**
     * The arguments bundle is left empty, because the fragment takes no options.
     */
    public static ComposeChatRoomFragment newInstance() {
        ComposeChatRoomFragment composeChatRoomFragment = new ComposeChatRoomFragment();

        Bundle arguments = new Bundle();
        composeChatRoomFragment.setArguments(arguments);

        return composeChatRoomFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            // A fresh start begins with no recipients and no query. On recreation both are read
            // back under the same keys that onSaveInstanceState writes.
            if (savedInstanceState == null) {
                mRecipients = new HashSet<>();
                mSearchQuery = null;
            } else {
                mRecipients = new HashSet<>(
                        savedInstanceState.<BaseRecipient>getParcelableArrayList(
                                "recipients"));
                mSearchQuery = savedInstanceState.getString("query");
            }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(layoutInflater, parent, savedInstanceState);
        mChatPreviewFragmentContainer = root.findViewById(R.id.chat_preview_fragment_container);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A Bundle holds lists, not sets, so the set is copied into a list. Order is not kept,
        // which is harmless because the set is rebuilt on restore.
        outState.putParcelableArrayList("recipients",
                new ArrayList<>(mRecipients));
        outState.putString("query", mSearchQuery);
    }

    @NonNull
    public List<Long> getRecipientIds() {
        // Every recipient is cast to User, so the set must hold only User instances or a
        // ClassCastException is thrown. The id order follows HashSet iteration and is unspecified.
        List<Long> recipientIds = new ArrayList<>(mRecipients.size());
        for (BaseRecipient recipient : mRecipients) {
            recipientIds.add(((User) recipient).getId());
        }

        return recipientIds;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_compose_chat_room;
    }

    @Override
    public void onRecipientAdded(BaseRecipient recipient) {
        super.onRecipientAdded(recipient);
        // Duplicates collapse in the set, but a lookup is still started.
        mRecipients.add(recipient);
        onUpdateRecipients();

        // This runs after the lookup has been queued. The query is therefore already empty when
        // possiblyDisplayExistingRoom runs in the callback, and the preview can appear.
        mSearchQuery = null;
    }

    @Override
    public void onRecipientRemoved(BaseRecipient recipient) {
        super.onRecipientRemoved(recipient);
        // Removal depends on BaseRecipient equality, since the set is a HashSet.
        mRecipients.remove(recipient);
        onUpdateRecipients();
    }

    private void onUpdateRecipients() {
        // With no recipients left, no request is sent. The room is cleared and the preview is
        // hidden, which also resets the title to the new-message text.
        if (mRecipients.size() > 0) {
            checkForChatRoom(getRecipientIds());
        } else {
            mExistingChatRoom = null;
            hideChatPreviewFragment();
        }
    }

    @Override
    protected void onInitialDataDownloaded(List<BaseRecipient> data) {
        super.onInitialDataDownloaded(data);
        // Each downloaded page of the list re-runs the show or hide check so the preview matches
        // the current recipients and query.
        possiblyDisplayExistingRoom();
    }

    @Override
    protected void onMoreDataDownloaded(List<BaseRecipient> data) {
        super.onMoreDataDownloaded(data);
        possiblyDisplayExistingRoom();
    }

    @Override
    public void onSearchRecipientsQueryChange(String query) {
        // Recorded so the preview is hidden while a search is being typed.
        mSearchQuery = query;
        super.onSearchRecipientsQueryChange(query);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // The preview stays hidden until a download callback calls possiblyDisplayExistingRoom
        // again.
        hideChatPreviewFragment();
    }

    public void onAddItemClick(BottomSheetOption option) {
        // Requires the preview child fragment to have been added by showChatPreviewFragment,
        // because the result of the tag lookup is used directly.
        ChatPreviewFragment chatPreviewFragment =
                (ChatPreviewFragment) getChildFragmentManager().
                findFragmentByTag(ChatPreviewFragment.TAG);

        chatPreviewFragment.onAddItemClick(option);
    }

    @Override
    protected String getTitle() {
        // The room title is used only after a lookup has matched a room. Until then, or on error,
        // the generic new-message title is shown.
        if (mExistingChatRoom != null) {
            //current title of the existing chat room
            return mExistingChatRoom.getTitle();
        } else {
            return getString(R.string.new_message);
        }
    }

    @Override
    protected void onInitialDownloadSuccess() {
        super.onInitialDownloadSuccess();

        // setTitle will be called with new data(new chat room) on possiblyDisplayExistingRoom
        if (mData.isEmpty()) {
            // If the list came back empty, the title is set here instead.
            setTitle();
        }
    }

    @Override
    protected void onInitialDownloadFail() {
        super.onInitialDownloadFail();
        setTitle();
    }

    //Show the preview fragment when there are recipients and no search query, otherwise hide it
    private void possiblyDisplayExistingRoom() {
        // The preview can be shown with mExistingChatRoom still null, for example when the lookup
        // found no room. In that case null is passed to the preview.
        if (TextUtils.isEmpty(mSearchQuery) && !mRecipients.isEmpty()) {
            showChatPreviewFragment(mExistingChatRoom);
        } else {
            hideChatPreviewFragment();
        }
        // This is called after the preview state changes, so the title reflects the room found, if
        // any.
        setTitle();
    }

    /**
     * Check if a chat room exists for the given recipient IDs
     */
    private void checkForChatRoom(List<Long> recipients) {
        // The loading view is shown right away. The success path leaves it to
        // possiblyDisplayExistingRoom, and the error path swaps it for the error view.
        showLoadingView();

        // Cancelling stops a slower, older lookup from overwriting the result for newer
        // recipients.
        if (mGetChatRoomsRequest != null) {
            // Another request was running so we cancel it
            mGetChatRoomsRequest.cancel();
        }

        // Cleared before the new request so the title and preview do not show the room for the
        // previous recipient set while waiting.
        mExistingChatRoom = null;

        // Only page 1 is requested, and only its first room is used.
        mGetChatRoomsRequest = new GetChatRoomsRequest(1, recipients,
                new NetworkCallbackWithHeaders<List<ChatRoom>>() {
                    @Override
                    public void onSuccess(List<ChatRoom> data, Map<String, String> headers) {
                        // An empty result leaves mExistingChatRoom null, meaning there is no
                        // existing room for these recipients.
                        if (data.size() > 0) {
                            mExistingChatRoom = data.get(0);
                        }
                        possiblyDisplayExistingRoom();
                        // Cleared only after the result is used, so a later checkForChatRoom does
                        // not cancel a request that has already finished.
                        mGetChatRoomsRequest = null;
                    }

                    @Override
                    public void onError(NetworkError error) {
                        LogUtil.e(CLASS, "Error finding chat room.", error);
                        ToastUtil.showShort(R.string.error_retrieving_chat_room);

                        // On failure the room is forgotten and the preview is hidden. The hide
                        // call also resets the title.
                        mGetChatRoomsRequest = null;
                        mExistingChatRoom = null;
                        hideChatPreviewFragment();
                        showErrorView();
                    }
                });
        mGetChatRoomsRequest.addToQueue();
    }

    private void hideChatPreviewFragment() {
        // setTitle is called here because getTitle depends on mExistingChatRoom, which callers
        // often change just before hiding.
        mChatPreviewFragmentContainer.setVisibility(View.GONE);
        setTitle();
    }

    private void setTitle() {
        // Network callbacks can arrive after the fragment is detached. At that point getActivity()
        // is null, so the title update is skipped.
        if(isAdded()) {
            getActivity().setTitle(getTitle());
        }
    }

    private void showChatPreviewFragment(ChatRoom chatRoom) {
        if(isAdded()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment chatPreviewFragment = fragmentManager.findFragmentByTag(ChatPreviewFragment.TAG);

            // The preview is created only once, under its tag. Later calls reuse the existing
            // child instead of stacking new ones.
            if (chatPreviewFragment == null) {
                chatPreviewFragment = ChatPreviewFragment.newInstance(chatRoom, shouldShowSendMessageView());
                fragmentManager.beginTransaction()
                        .replace(R.id.chat_preview_fragment_container,
                                chatPreviewFragment,
                                ChatPreviewFragment.TAG)
                        .commit();
            } else {
                // Need to set the chat as the chat may have been updated
                ((ChatPreviewFragment) chatPreviewFragment).setChatRoom(chatRoom);
            }
            mChatPreviewFragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getRecipientType() {
        return "chat_member";
    }

    /**
     * Subclasses can return false to pass a different option to ChatPreviewFragment.newInstance.
     */
    protected boolean shouldShowSendMessageView() {
        return true;
    }
}
