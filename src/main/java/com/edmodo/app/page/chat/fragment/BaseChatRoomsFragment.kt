/*
 * Lists chat rooms in a paged list and opens a room when one is tapped. Swiping a row asks the
 * server to flip that room's visibility, then removes the row. The list refreshes on every resume
 * except the first one after a fresh creation. Each refresh posts a message-count event, and
 * loadAd can add a banner to the adapter once an ad has loaded.
 */
package com.edmodo.app.page.chat.fragment

import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.base.fragment
import com.edmodo.app.model.datastructure.chat.ChatRoom
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.chat.ChatActivity
import com.edmodo.app.page.chat.view.ChatRoomItemTouchHelperCallback
import com.edmodo.app.page.chat.view.ChatRoomViewHolder
import com.edmodo.app.page.launch.navigation.view.ChatRoomsAdapter
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AdsUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.util.cache.CacheHelper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView

abstract class BaseChatRoomsFragment : BasePagedFragment<Parcelable, ChatRoom, ChatRoomsAdapter>(), ChatRoomViewHolder.ChatRoomViewHolderListener, ChatRoomItemTouchHelperCallback.ChatRoomSwipeListener {
    protected var includeInvisibleRoles = false
    /**
     * Set only when the view is created without saved state. It lets the first onResume skip a
     * refresh and is cleared there, so it skips at most one refresh.
     */
    private var isFirstLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        includeInvisibleRoles = arguments?.getBoolean("with_invisible_roles") ?: false
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_rooms_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Swipe handling goes through ChatRoomItemTouchHelperCallback, which calls onSwiped on
        // this fragment with the row's adapter position.
        ItemTouchHelper(ChatRoomItemTouchHelperCallback(this)).attachToRecyclerView(requireView().findViewById(R.id.recyclerView))

        if (savedInstanceState == null) {
            isFirstLoading = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Example: on a fresh start, onViewCreated sets the flag, the first onResume clears it
        // without refreshing, and every later resume calls refreshData. After recreation from
        // saved state the flag stays false, so even the first resume refreshes.
        if (isFirstLoading) {
            isFirstLoading = false
        } else {
            refreshData()
        }
    }

    override fun onSelectChatRoom(chatRoom: ChatRoom?) {
        ActivityUtil.startActivity(this, ChatActivity.createIntent(chatRoom))
    }

    override fun onSwiped(position: Int) {
        toggleConversationVisibility(position)
    }

    override val itemDecoration: RecyclerView.ItemDecoration?
        get() = EdmodoDividerItemDecoration(context, RecyclerView.VERTICAL)

    /**
     * The row is removed after a successful request in either direction. The "chat_rooms" network
     * cache group is then cleared, and the no-data view is shown once the last row is gone. If the
     * position has no item, nothing is sent.
     */
    open fun toggleConversationVisibility(adapterPosition: Int) {
        val chatRoom = adapter.getItem(adapterPosition)

        if (chatRoom != null) {
            launchUI {
                try {
                    withIO {
                        // Sends the opposite of the current state: a visible room is sent
                        // "hidden", and a hidden room is sent "visible".
                        OneAPI.service.updateChatRoom(chatRoom.id, null,
                                    if (chatRoom.isVisible) "hidden" else "visible")
                    }

                    adapter.remove(chatRoom)

                    CacheHelper.clearNetworkCacheByGroup("chat_rooms")
                    if (adapter.listSize == 0) {
                        showNoDataView()
                    }
                } catch (e: NetworkError) {
                    // On a NetworkError the room is kept, and rebinding its position redraws the
                    // row the swipe moved away before the error toast is shown.
                    adapter.notifyItemChanged(adapterPosition)
                    NetworkErrorHandler.showToast(e)
                }
            }
        }
    }

    override fun refreshData() {
        super.refreshData()

        // Notify listeners that the message count may have changed
        EventBusUtil.post(SubscribeEvent.MessageCountChanged())
    }

    /**
     * Does nothing without a context. The ad view is handed to the adapter only from onAdLoaded,
     * so an ad that never loads leaves the list unchanged.
     */
    fun loadAd() {
        context?.let {
            val publisherAdView = PublisherAdView(it)

            AdsUtil.loadMessagesBannerAd(fragment, publisherAdView, object : AdListener() {
                override fun onAdLoaded() {
                    adapter.setBannerAdView(publisherAdView)
                }
            })
        }
    }
}
