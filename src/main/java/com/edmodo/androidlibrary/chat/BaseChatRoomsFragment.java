/*
 * Shows the user's chat rooms as a paged, swipeable list, with an optional banner ad.
 * PagedRequestFragment drives the paging: it asks this class for GetChatRoomsRequest objects for
 * the first and later pages. It hands the results back through onInitialDataDownloaded,
 * onMoreDataDownloaded and onSavedDataRestored, which fill the ChatRoomsAdapter. Tapping a room
 * opens ChatActivity. Swiping a row sends a visibility update and drops the room from the adapter
 * once the server accepts it. loadAd relies on onCreate having already read the ad parameters from
 * the fragment arguments.
 */
package com.edmodo.androidlibrary.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.androidlibrary.PagedRequestFragment;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.ads.AdParams;
import com.edmodo.androidlibrary.datastructure.chat.ChatRoom;
import com.edmodo.androidlibrary.network.EdmodoRequest;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkCallbackWithHeaders;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.androidlibrary.network.get.GetChatRoomsRequest;
import com.edmodo.androidlibrary.network.put.UpdateChatRoomVisibilityRequest;
import com.edmodo.androidlibrary.util.ActionsTrackingUtil;
import com.edmodo.app.util.ActivityUtil;
import com.edmodo.androidlibrary.util.AdsUtil;
import com.edmodo.androidlibrary.util.ToastUtil;
import com.edmodo.androidlibrary.views.ChatRoomViewHolder;
import com.edmodo.androidlibrary.widget.itemdecoration.EdmodoDividerItemDecoration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.List;

public abstract class BaseChatRoomsFragment
        extends PagedRequestFragment<ChatRoom, ChatRoomsAdapter>
        implements ChatRoomViewHolder.ChatRoomViewHolderListener,
        ChatRoomItemTouchHelperCallback.ChatRoomSwipeListener {

    /**
     * Ad unit id and targeting values read from the "ad_params" argument; loadAd and both ad
     * listener callbacks read from it.
     */
    protected AdParams mAdParams;
    /**
     * Becomes true whenever the fragment has any arguments bundle, whether or not that bundle
     * holds "ad_params".
     */
    protected boolean mAdsEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mAdsEnabled = true;
            // Bundle.getParcelable returns null when the key is absent, so mAdParams stays null in
            // that case.
            mAdParams = bundle.getParcelable("ad_params");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Swipe handling is attached after super.onCreateView has built the view, and the callback
        // reports each swipe back to this fragment's onSwiped.
        ItemTouchHelper.Callback callback = new ChatRoomItemTouchHelperCallback(getContext(), this);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRecyclerView);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reload all rooms every time the fragment resumes.
        refreshData();
    }

    @Override
    public void onSelectChatRoom(ChatRoom chatRoom) {
        Intent intent = ChatActivity.createIntent(getContext(), chatRoom);
        ActivityUtil.startActivity(this, intent);
    }

    @Override
    public void onSwiped(int position) {
        // The swiped position is used directly as the adapter index of the room whose visibility
        // is flipped.
        toggleConversationVisibility(position);
    }

    /**
     * Builds a banner ad view and requests an ad with the targeting fields from mAdParams. The
     * view reaches the adapter only after an ad arrives, so a failed request shows nothing.
     * Returns early when there is no context, or when the ad unit id is null or empty.
     */
    public void loadAd() {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(mAdParams.getAdUnitId())) {
            return;
        }
        final PublisherAdView publisherAdView = new PublisherAdView(context);
        publisherAdView.setAdSizes(AdSize.BANNER);
        publisherAdView.setAdUnitId(mAdParams.getAdUnitId());

        PublisherAdRequest.Builder adRequestBuilder = AdsUtil.getBuilder(
                mAdParams.getAudienceType(),
                mAdParams.getCountry(),
                mAdParams.getGrades(),
                mAdParams.getSubjects(),
                mAdParams.getDistrict(),
                mAdParams.getTimeOfDay());

        publisherAdView.setAdListener(new AdListener() {
            // On success the loaded view goes to the adapter, and position 0 is refreshed so it
            // rebinds with the banner; a "got_ad" event is then tracked.
            @Override
            public void onAdLoaded() {
                ((ChatRoomsAdapter) mAdapter).setBannerAdView(publisherAdView);
                ((ChatRoomsAdapter) mAdapter).notifyItemChanged(0);
                ActionsTrackingUtil.trackAdsAction(
                        "got_ad",
                        mAdParams.getAdUnitId(),
                        mAdParams.getCountry(),
                        mAdParams.getAudienceType());
            }

            // Failure only tracks a "no_ad" event and leaves the adapter unchanged.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                ActionsTrackingUtil.trackAdsAction(
                        "no_ad",
                        mAdParams.getAdUnitId(),
                        mAdParams.getCountry(),
                        mAdParams.getAudienceType());
            }
        });

        publisherAdView.loadAd(adRequestBuilder.build());
    }

    /**
     * A fresh first page replaces the whole list, shows the normal view and turns off the
     * refreshing state.
     */
    @Override
    protected void onInitialDataDownloaded(List<ChatRoom> data) {
        ((ChatRoomsAdapter) mAdapter).setList(data);
        showNormalView();
        setRefreshing(false);
    }

    /**
     * Later pages are appended after the rooms already in the adapter.
     */
    @Override
    protected void onMoreDataDownloaded(List<ChatRoom> data) {
        ((ChatRoomsAdapter) mAdapter).add(data);
    }

    /**
     * Restored rooms replace the list without touching the view state or the refreshing flag.
     */
    @Override
    protected void onSavedDataRestored(List<ChatRoom> data) {
        ((ChatRoomsAdapter) mAdapter).setList(data);
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new EdmodoDividerItemDecoration(getContext(), RecyclerView.VERTICAL);
    }

    /**
     * Both request builders pass the page number supplied by the base class and the
     * "with_invisible_roles" argument, which defaults to false. The first and later pages
     * therefore ask for the same kind of rooms.
     */
    @Override
    protected EdmodoRequest<List<ChatRoom>> getInitialNetworkRequest(
            NetworkCallbackWithHeaders<List<ChatRoom>> callback, int page) {
        return new GetChatRoomsRequest(page, callback)
                .setWithInvisibleRoles(
                        getArguments().getBoolean(
                                "with_invisible_roles", false));
    }

    @Override
    protected EdmodoRequest<List<ChatRoom>> getMoreNetworkRequest(
            NetworkCallbackWithHeaders<List<ChatRoom>> callback, int page) {
        return new GetChatRoomsRequest(page, callback)
                .setWithInvisibleRoles(getArguments().getBoolean(
                        "with_invisible_roles", false));
    }

    @Override
    protected int getNoDataStringResId() {
        return R.string.compose_chat_room_empty_message;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_rooms_fragment;
    }

    /**
     * Flips one room's visibility on the server: a visible room is sent "hidden" and a hidden one
     * "visible". For example, swiping a visible room at position 3 sends "hidden". On success that
     * room object is removed from the adapter. On error position 3 is redrawn, which brings the
     * swiped row back, and a short error toast appears. If there is no item at the position,
     * nothing is sent.
     */
    public void toggleConversationVisibility(final int adapterPosition) {
        final ChatRoom chatRoom = mAdapter.getItem(adapterPosition);

        if (chatRoom != null) {
            final String visibility = chatRoom.isVisible() ? "hidden" : "visible";

            new UpdateChatRoomVisibilityRequest(
                    chatRoom.getId(),
                    visibility,
                    new NetworkCallback<Void>() {
                        @Override
                        public void onSuccess(Void value) {
                            mAdapter.remove(chatRoom);
                        }

                        @Override
                        public void onError(NetworkError error) {
                            mAdapter.notifyItemChanged(adapterPosition);
                            ToastUtil.showShort(R.string.error_general);
                        }
                    }
            ).addToQueue();
        }
    }

    /**
     * Returns false here; subclasses can override it to report a different answer.
     */
    protected boolean shouldRoomBeReadOnly() {
        return false;
    }
}
