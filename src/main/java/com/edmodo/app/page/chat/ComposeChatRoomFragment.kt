/*
 * Extends the people recipient list for starting a chat. Every change to the chosen recipients
 * cancels the lookup in progress and starts a new one for the current ids. Each data delivery from
 * the list then decides whether the chat preview child fragment shows. The preview shows only
 * while there are recipients and no search text. The activity title follows the matched room, or
 * falls back to "new message". The search text is saved across recreation, while the matched room
 * is looked up again.
 */
package com.edmodo.app.page.chat

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.chat.ChatRoom
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.chat.fragment.ChatPreviewFragment
import com.edmodo.app.page.stream.recipients.PeopleRecipientsListFragment
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import kotlinx.coroutines.Job

/**
 * Recipient list that also looks for an existing chat room with exactly the chosen recipients and
 * previews it below the list; the title follows that room.
 */
open class ComposeChatRoomFragment : PeopleRecipientsListFragment() {

    /** The room, if any, that matches the current recipients. */
    internal var mExistingChatRoom: ChatRoom? = null

    /** The running lookup of an existing room; a new lookup cancels it. */
    internal var mGetChatRoomsJob: Job? = null

    /** The chat preview shows only while this is empty. */
    private var mSearchQuery: String? = null

    /**
     * Every recipient is a user here.
     */
    val recipientIds: List<Long>
        get() = selectedRecipients.map { (it as User).id }

    override fun getLayoutId() = R.layout.compose_chat_room_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The query is restored before the view exists, so the first data delivery already sees
        // it.
        mSearchQuery = savedInstanceState?.getString("query")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recipients passed in or restored trigger a lookup right away, as if they had just been
        // added.
        if (selectedRecipients.isNotEmpty()) onUpdateRecipients()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("query", mSearchQuery)
    }

    override fun onRecipientAdded(recipient: BaseRecipient?) {
        super.onRecipientAdded(recipient)
        // The lookup starts before the query is cleared; the preview decision waits for the next
        // data delivery.
        onUpdateRecipients()
        // Picking a recipient ends the typed search.
        mSearchQuery = null
    }

    override fun onRecipientRemoved(recipient: BaseRecipient?) {
        super.onRecipientRemoved(recipient)
        onUpdateRecipients()
    }

    override fun onSearchRecipientsQueryChange(query: String?) {
        // Stored first: the list may reload and reach possiblyDisplayExistingRoom.
        mSearchQuery = query
        // Stored first: the list may reload and reach possiblyDisplayExistingRoom.
        super.onSearchRecipientsQueryChange(query)
    }

    override suspend fun onDataAvailable(data: List<BaseRecipient>, preData: List<BaseRecipient>, isCache: Boolean, page: Int) {
        super.onDataAvailable(data, preData, isCache, page)
        // Runs after every page, cached or not, so the preview and title always match the latest
        // state.
        possiblyDisplayExistingRoom()
    }

    override fun refreshData() {
        super.refreshData()
        // The preview hides while the list reloads, and reappears on the next data delivery.
        hideChatPreviewFragment()
    }

    /**
     * The matched room's title while one is known, otherwise the "new message" string.
     */
    override fun getTitle(): String = mExistingChatRoom?.title ?: getString(R.string.new_message)

    override fun getRecipientType(): String = "chat_member"

    /**
     * Open so that subclasses can create the preview without its send view.
     */
    protected open fun shouldShowSendMessageView() = true

    /** Needs the preview to be shown already. */
    fun onAddItemClick(option: BottomSheetOption) {
        (childFragmentManager.findFragmentByTag(ChatPreviewFragment.TAG) as ChatPreviewFragment).onAddItemClick(option)
    }

    private fun onUpdateRecipients() {
        if (selectedRecipients.isNotEmpty()) {
            showLoadingView()
            mGetChatRoomsJob?.cancel()
            // Cleared at once so that no room of the former recipients stays shown.
            mExistingChatRoom = null
            // The ids are copied now, so later changes to the selection do not alter the running
            // lookup.
            val ids = recipientIds
            mGetChatRoomsJob = launchUI { checkForChatRoom(this@ComposeChatRoomFragment, ids) }
        } else {
            mExistingChatRoom = null
            hideChatPreviewFragment()
        }
    }

    /** The preview shows (with the room found, or none) when there are recipients and no query. */
    internal fun possiblyDisplayExistingRoom() {
        // With recipients [A] and query "" the preview shows the room found or none; typing "b"
        // hides it until the query is empty again.
        if (mSearchQuery.isNullOrEmpty() && selectedRecipients.isNotEmpty()) {
            showChatPreviewFragment(mExistingChatRoom)
        } else {
            hideChatPreviewFragment()
        }
        updateTitle()
    }

    internal fun hideChatPreviewFragment() {
        view?.findViewById<View>(R.id.chatPreviewFragmentContainer)?.visibility = View.GONE
        updateTitle()
    }

    private fun showChatPreviewFragment(chatRoom: ChatRoom?) {
        // Before the fragment is attached, or after it is detached, the preview is neither created
        // nor made visible.
        if (!isAdded) return
        val preview = childFragmentManager.findFragmentByTag(ChatPreviewFragment.TAG) as? ChatPreviewFragment
        if (preview == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.chatPreviewFragmentContainer,
                    ChatPreviewFragment.newInstance(chatRoom, shouldShowSendMessageView()), ChatPreviewFragment.TAG)
                // At once, so that a second call finds this preview instead of replacing it (a
                // replaced preview deletes the screen's temporary upload files).
                .commitNow()
        } else {
            // The room may have changed since the preview was made.
            preview.setChatRoom(chatRoom)
        }
        view?.findViewById<View>(R.id.chatPreviewFragmentContainer)?.visibility = View.VISIBLE
    }

    private fun updateTitle() {
        // The title goes on the host activity, and only while the fragment is added.
        if (isAdded) activity?.title = getTitle()
    }

    companion object {
        @JvmStatic
        fun newInstance(recipients: List<BaseRecipient>?): ComposeChatRoomFragment =
            ComposeChatRoomFragment().applyArguments(RecipientsBundleInitializer(ArrayList<Parcelable>(recipients.orEmpty())))
    }
}
