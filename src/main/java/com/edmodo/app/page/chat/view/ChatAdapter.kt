package com.edmodo.app.page.chat.view

import android.view.ViewGroup
import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.app.model.datastructure.chat.ChatMessage
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import kotlin.math.max
import kotlin.math.min

class ChatAdapter(private val mCurrentUserId: Long,
                  private val mListener: ChatMessageBaseViewHolder.ChatMessageBaseViewHolderListener) : BaseRecyclerAdapter<ChatMessage>() {

    val layoutMap: LongSparseArray<Int> = LongSparseArray()
    val showDateList: LongSparseArray<Boolean> = LongSparseArray()

    /**
     * ChatAdapter keeps track of the send states of ChatMessages, such as messages that are still
     * "sending" or had an error in "sending", mapped to the ChatMessage's ID.
     */
    val messageStates: LongSparseArray<Int> = LongSparseArray()

    val selectedMessages = ArrayList<ChatMessage>()
    private val mObservedUserIds: MutableList<Long> = ArrayList()

    override fun add(items: List<ChatMessage>?) {
        if (items != null) {
            // Keeps index 0 when the list was empty so the layout pass starts at a valid position.
            val oldLastIndex = max(list.lastIndex, 0)
            // Null entries are dropped, but items.size, which may include nulls, is still passed
            // as the count; the range is clamped later.
            list.addAll(items.filterNotNull())

            processViewTypesDueToNewItems(oldLastIndex, items.size)
        }
    }

    override fun clear() {
        list.clear()
        layoutMap.clear()
        messageStates.clear()

        notifyDataSetChanged()
    }

    fun setObservedUserIds(observedUserIds: List<Long>?) {
        mObservedUserIds.clear()
        if (observedUserIds != null) {
            mObservedUserIds.addAll(observedUserIds)
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: ChatMessageBaseViewHolder
        when (viewType) {
            VIEW_TYPE_ME_TEXT -> {
                val messageView = ViewUtil.inflateView(ChatMessageTextViewHolder.LAYOUT_ID_ME,
                    parent)
                holder = ChatMessageTextViewHolder(messageView, mListener)
            }
            VIEW_TYPE_THEM_TEXT -> {
                val messageView = ViewUtil.inflateView(
                    ChatMessageTextViewHolder.LAYOUT_ID_THEM, parent)
                holder = ChatMessageTextViewHolder(messageView, mListener)
            }
            VIEW_TYPE_ME_IMAGE -> {
                val imageView = ViewUtil.inflateView(ChatMessageImageViewHolder.LAYOUT_ID_ME,
                    parent)
                holder = ChatMessageImageViewHolder(imageView, mListener)
            }
            VIEW_TYPE_THEM_IMAGE -> {
                val imageView = ViewUtil.inflateView(
                    ChatMessageImageViewHolder.LAYOUT_ID_THEM, parent)
                holder = ChatMessageImageViewHolder(imageView, mListener)
            }
            VIEW_TYPE_ME_FILE -> {
                val fileView = ViewUtil.inflateView(ChatMessageFileViewHolder.LAYOUT_ID_ME,
                    parent)
                holder = ChatMessageFileViewHolder(fileView, mListener)
            }
            VIEW_TYPE_THEM_FILE -> {
                val fileView = ViewUtil.inflateView(
                    ChatMessageFileViewHolder.LAYOUT_ID_THEM, parent)
                holder = ChatMessageFileViewHolder(fileView, mListener)
            }
            VIEW_TYPE_ME_SHARED_POST -> {
                val sharedPostView = ViewUtil.inflateView(ChatMessageSharedPostViewHolder.LAYOUT_ID_ME,
                    parent)
                holder = ChatMessageSharedPostViewHolder(sharedPostView, mListener)
            }
            VIEW_TYPE_THEM_SHARED_POST -> {
                val sharedPostView = ViewUtil.inflateView(ChatMessageSharedPostViewHolder.LAYOUT_ID_THEM,
                    parent)
                holder = ChatMessageSharedPostViewHolder(sharedPostView, mListener)
            }
            else -> {
                ExceptionLogUtil.log(
                    IllegalArgumentException("Unexpected Chat Message View Type: $viewType"))
                // Unknown view types are logged and shown with an empty placeholder holder rather
                // than throwing.
                val emptyView = UnknownTypeViewHolder(parent)
                return emptyView
            }
        }
        return holder
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        val item = getItem(position)
        if (item == null){
            return
        }
        val messageId = item.id
        // 101 is the "no neighbour from the same creator" layout, used when a message has no entry
        // in layoutMap yet.
        val layout = layoutMap[messageId, ChatMessageBaseViewHolder.BUBBLE_TYPE_SOLO]
        val messageState = getMessageState(messageId)
        val creatorId = item.creatorId
        val isCurrentUser = creatorId == mCurrentUserId
        val isObservedUser = isObservedUserId(creatorId)

        // 201: current user, 203: observed user, 202: any other user
        val userPosition: Int
        // Creator checks go in order, so a current user who is also in the observed list is given
        // 201.
        userPosition = if (isCurrentUser) {
            ChatMessageBaseViewHolder.CREATOR_TYPE_ME
        } else if (isObservedUser) {
            ChatMessageBaseViewHolder.CREATOR_TYPE_OBSERVEE
        } else {
            ChatMessageBaseViewHolder.CREATOR_TYPE_THEM
        }

        when (viewType) {
            VIEW_TYPE_ME_TEXT, VIEW_TYPE_THEM_TEXT, VIEW_TYPE_ME_IMAGE, VIEW_TYPE_THEM_IMAGE, VIEW_TYPE_ME_FILE, VIEW_TYPE_THEM_FILE, VIEW_TYPE_ME_SHARED_POST, VIEW_TYPE_THEM_SHARED_POST -> {
                val messageHolder = holder as ChatMessageBaseViewHolder
                messageHolder.setChatMessage(item, layout, userPosition, messageState,
                    selectedMessages.contains(item), showDateList[messageId] != null)
            }
        }// all of these cases are bound to the ChatMessageBaseViewHolder type
    }

    // Message types: 1 is an image, 2 and 3 are files, 6 is a shared post, anything else is text
    override fun getItemViewType(position: Int, item: ChatMessage?): Int {
        val type = item?.type

        // 404 is not a known view type, so onCreateItemViewHolder falls back to
        // UnknownTypeViewHolder for it.
        if (item == null || type == null) {
            ExceptionLogUtil.log(
                NullPointerException("Can't get the ChatMessage from the list. Index: $position, size: ${listSize}"))
            return 404
        } else if (type == ChatMessage.TYPE_IMAGE) {
            // Messages from observed users get the same "me" layouts as the current user.
            return if (isCurrentOrObservedUser(item.creatorId)) {
                VIEW_TYPE_ME_IMAGE
            } else {
                VIEW_TYPE_THEM_IMAGE
            }
        } else if (type == ChatMessage.TYPE_FILE || type == ChatMessage.TYPE_LINK) {
            return if (isCurrentOrObservedUser(item.creatorId)) {
                VIEW_TYPE_ME_FILE
            } else {
                VIEW_TYPE_THEM_FILE
            }
        } else if (type == ChatMessage.TYPE_POST) {
            return if (isCurrentOrObservedUser(item.creatorId)) {
                VIEW_TYPE_ME_SHARED_POST
            } else {
                VIEW_TYPE_THEM_SHARED_POST
            }
        } else {
            return if (isCurrentOrObservedUser(item.creatorId)) {
                VIEW_TYPE_ME_TEXT
            } else {
                VIEW_TYPE_THEM_TEXT
            }
        }
    }

    /**
     * Single-item adds need a send state and are only accepted through add(item, state).
     */
    override fun add(item: ChatMessage?) {
        ExceptionLogUtil.log(
            UnsupportedOperationException("You must specify a state when adding a ChatMessage. Use add(ChatMessage item, int state) instead"))
    }

    /**
     * Insert positions are always worked out from timestamps, so callers cannot pick an index.
     */
    override fun add(index: Int, item: ChatMessage?) {
        ExceptionLogUtil.log(
            UnsupportedOperationException("You cannot specify an index to add an item at. Use add(ChatMessage item), and it will determine the appropriate index according to message creation timestamp."))
    }

    override fun add(index: Int, items: List<ChatMessage>?) {
        ExceptionLogUtil.log(
            UnsupportedOperationException("Cannot insert a list of chatMessages into a specific position of the list. This adapter was built assuming that lists of messages would only be added to the end of the list via add(List<> list)."))
    }

    override fun update(index: Int, item: ChatMessage?) {
        ExceptionLogUtil.log(
            UnsupportedOperationException("You cannot specify an index to update in the list. Use replace(ChatMessage oldItem, ChatMessage newItem, int newItemState) instead."))
    }

    /**
     * Removes the given item from the list and its state mappings.
     * Does nothing if the item is not in the list or null.
     *
     * @param item The [ChatMessage] to remove from the adapter
     */
    override fun remove(item: ChatMessage?) {
        // remove, indexOf and contains use ChatMessage equality, so a different instance that is
        // equal to the item will also match.
        if (item == null || !list.contains(item)) {
            return
        }

        // The index is read before removal so the rows on both sides of the gap can be regrouped
        // afterwards.
        val removeIndex = list.indexOf(item)
        list.remove(item)

        val chatMessageId = item.id
        layoutMap.remove(chatMessageId)
        messageStates.remove(chatMessageId)

        // After removal, removeIndex - 1 and removeIndex + 1 may fall outside the list;
        // processViewTypesForRange clamps them.
        notifyItemRemoved(removeIndex)

        // Messages above and below have to update since their layoutType is dependent on adjacent messages
        processViewTypesForRange(removeIndex - 1, removeIndex + 1)
    }

    // region Data Management
    /**
     * Sets all fields of the adapter by clearing and re-populating each field.
     *
     * @param messages The main list of [ChatMessage]s displayed in the ChatView. This list may
     * be empty.
     * @param layoutMap The [LongSparseArray] with key-value mappings of ChatMessage IDs and their
     * associated layout type.
     * @param messageStates The [LongSparseArray] with the send states of unsent or failed-to-send
     * ChatMessages.
     */
    fun setData(messages: List<ChatMessage>?,
                layoutMap: LongSparseArray<Int>?,
                messageStates: LongSparseArray<Int>?,
                selectedMessages: List<ChatMessage>?,
                showDateList : LongSparseArray<Boolean> ?) {
        list.clear()
        // The incoming collections are copied into the adapter's own fields, not kept by
        // reference.
        list.addAll(messages?.filterNotNull() ?: emptyList())

        this.layoutMap.clear()
        this.layoutMap.putAll(orEmpty(layoutMap))

        this.messageStates.clear()
        this.messageStates.putAll(orEmpty(messageStates))

        this.selectedMessages.clear()
        this.selectedMessages.addAll(selectedMessages?.filterNotNull() ?: emptyList())

        this.showDateList.clear()
        this.showDateList.putAll(orEmpty(showDateList))

        notifyDataSetChanged()
    }

    /**
     * Adds a [ChatMessage] to the messages list in the proper index according to its
     * timestamp, assigns the message send state (e.g.: sending, failed), and notifies the item
     * inserted.
     *
     * @param item The [ChatMessage] to add to the adapter
     * @param state The send state to associate with the given ChatMessage
     */
    fun add(item: ChatMessage?, state: Int) {
        // Duplicates, judged by equality, are ignored, so adding the same message twice leaves the
        // list unchanged.
        if (item == null || list.contains(item)) {
            return
        }

        val index = findIndexToInsertItem(item)
        list.add(index, item)

        setMessageState(item, state)

        // The layout pass also regroups the message just before the new one.
        processViewTypesDueToNewItems(index, 1)
    }

    /**
     * Replaces one [ChatMessage] with another in the adapter's list and updates the status of
     * the message. This has the following effects:
     * - views update to reflect the new ChatMessage data
     * - ChatMessageIds update as appropriate to function properly
     * - the adapter notifies position changes for affected views
     * - message status `(e.g.: sending, failed)` is updated
     *
     * @param oldItem The [ChatMessage] to be replaced
     * @param newItem The [ChatMessage] to be put in place of the given oldItem
     * @param newItemState The new send state of the newMessage (e.g.: sent, failed)
     */
    // Similar to remove(item), but not the same
    fun replaceItem(oldItem: ChatMessage?,
                    newItem: ChatMessage?,
                    newItemState: Int) {
        if (oldItem == null || newItem == null) {
            // If one parameter is null, then both must be to properly handle the null case
            remove(oldItem)

            return
        }

        val chatMessages = list
        val oldIndex = chatMessages.indexOf(oldItem)
        // If oldItem is absent, don't worry about it.
        if (oldIndex >= 0) {
            val oldMessageId = oldItem.id

            // Update the old list view items around oldItem in the ChatView list, then remove the item
            chatMessages.remove(oldItem)
            layoutMap.remove(oldMessageId)
            messageStates.remove(oldMessageId)
            // The neighbours of the gap are regrouped before newItem is inserted, since its
            // position may be different.
            processViewTypesForRange(oldIndex - 1, oldIndex + 1)

            // Insert the new message according to its creation timestamp
            if (!chatMessages.contains(newItem)) {
                val newIndex = findIndexToInsertItem(newItem)
                chatMessages.add(newIndex, newItem)
                setMessageState(newItem, newItemState)
                processViewTypesForRange(newIndex - 1, newIndex + 1)
            }
        }
    }

    /**
     * Replaces the current ChatView messages with messages retrieved from the server if they differ
     * from the local ones:
     * - Unsent messages are kept at the start of the list together with their layouts and send states
     * - The server messages are added after them
     */
    fun updateFromServerMessages(serverMessages: List<ChatMessage>) {
        val localMessages = list
        val unsentMessages = ArrayList<ChatMessage>()

        // For maintaining an association between unsent messages and their states, as we won't be
        // matching them up with new server messages.
        val newMessageStates = LongSparseArray<Int>()
        val newLayouts = LongSparseArray<Int>()

        val localMessagesSample: MutableList<ChatMessage> = ArrayList()
        var currentMostRecentMessageId: Long = 0
        val iterator = localMessages.iterator()
        // Only up to MAXIMUM_SERVER_MESSAGES_TO_COMPARE sent messages are read; unsent messages
        // found along the way do not count toward that limit.
        while (iterator.hasNext() && localMessagesSample.size < MAXIMUM_SERVER_MESSAGES_TO_COMPARE) {
            val localMessage = iterator.next()
            val localMessageId = localMessage.id
            if (localMessage.isUnsentMessage) {
                unsentMessages.add(localMessage)

                layoutMap[localMessageId]?.let {
                    newLayouts.put(localMessageId, it)
                }

                messageStates[localMessageId]?.let {
                    newMessageStates.put(localMessageId, it)
                }
            } else {
                // Only the first up-to-MAXIMUM_SERVER_MESSAGES_TO_COMPARE messages will be checked
                // with local messages, unsent messages will not be included in the sample
                localMessagesSample.add(localMessage)
                // The highest sent message ID in the sample is tracked here.
                currentMostRecentMessageId = Math.max(localMessageId, currentMostRecentMessageId)
            }
        }

        // Nothing is cleared or redrawn when the server list matches the local sample.
        if (!minimumDifferenceExists(serverMessages, localMessagesSample)) {
            // The local message sample matches the server messages, so there is nothing to update.
            return
        }

        // clear() also wipes layoutMap and messageStates, so the unsent messages' entries were
        // copied out first and are put back below.
        clear()
        if (unsentMessages.isNotEmpty()) {
            localMessages.addAll(unsentMessages)
            this.layoutMap.putAll(newLayouts)
            this.messageStates.putAll(newMessageStates)
            notifyItemRangeInserted(0, unsentMessages.size)
        }

        if (serverMessages.isNotEmpty()) {
            localMessages.addAll(serverMessages)

            // Server messages start right after the unsent messages, so their first index is the
            // unsent count. For example, 2 unsent and 20 server messages give server indexes 2 to
            // 21.
            val firstIndex = unsentMessages.size
            val count = serverMessages.size
            notifyItemRangeInserted(firstIndex, count)
            processViewTypesDueToNewItems(firstIndex, count)
        }
    }

    /**
     * Updates the state of the local ChatMessage with the parameter state.
     */
    fun setMessageState(chatMessage: ChatMessage?, state: Int) {
        if (chatMessage == null) {
            return
        }

        when (state) {
            ChatMessageBaseViewHolder.STATE_SENT -> messageStates.remove(chatMessage.id)
            ChatMessageBaseViewHolder.STATE_PENDING -> messageStates.put(chatMessage.id, state)
            ChatMessageBaseViewHolder.STATE_FAILED -> {
                messageStates.put(chatMessage.id, state)
            }
            else ->
                ExceptionLogUtil.log(IllegalStateException("Unexpected ChatMessage state: $state"))
        }

        messageStates.put(chatMessage.id, state)
        notifyItemChanged(list.indexOf(chatMessage))
    }

    /**
     * Adds the given [ChatMessage] to the set of ChatMessages that are selected. Updates the
     * ChatView to reflect the change in selection state.
     *
     * @param chatMessage The ChatMessage to set/mark as selected
     */
    fun setItemSelected(chatMessage: ChatMessage) {
        selectedMessages.add(chatMessage)
        notifyItemChanged(list.indexOf(chatMessage))
    }

    /**
     * Removes the given [ChatMessage] from the set of ChatMessages that are selected.
     * Updates the ChatView to reflect the change in selection state.
     *
     * @param chatMessage The ChatMessage to be deselected
     */
    fun deselectItem(chatMessage: ChatMessage) {
        if (selectedMessages.remove(chatMessage)) {
            notifyItemChanged(list.indexOf(chatMessage))
        }
    }

    /**
     * Removes all ChatMessages from the set of selected ChatMessages. Updates the ChatView to
     * reflect the change in selection state.
     */
    fun deselectAll() {
        // Items are taken out one at a time so each row that was selected gets its own change
        // notification.
        while (selectedMessages.isNotEmpty()) {
            val item = selectedMessages.removeAt(0)
            notifyItemChanged(list.indexOf(item))
        }
    }

    /**
     * Adds the given messages to the local selected messages list and refreshes the ChatView.
     *
     * @param selectedMessages The selected messages to be used by the adapter.
     */
    fun setSelectedMessages(selectedMessages: List<ChatMessage>?) {
        // The given messages are added to the current selection; it is not cleared first.
        this.selectedMessages.addAll(selectedMessages?.filterNotNull() ?: emptyList())

        notifyDataSetChanged()
    }

    /**
     * Generates a negative local unsent message ID one below the lowest ID in the list.
     */
    fun getNextUnsentMessageId(): Long {
        // Unsent IDs are negative so they can never equal a server ID. For example, when the lowest
        // ID in the list is -2 the next ID is -3.
        val lowestId = list.fold(0L) { acc, message -> min(acc, message.id) }

        return lowestId - 1
    }

    private fun getMessageState(chatMessageId: Long): Int {
        // A message with no entry counts as STATE_SENT, which is why the STATE_SENT case in
        // setMessageState removes the entry instead of storing it.
        val state = messageStates[chatMessageId, ChatMessageBaseViewHolder.STATE_SENT]

        return state
    }
    // endregion

    // region Helper Methods
    // Gets the index to add the ChatMessage so the list remains ordered by creation timestamp
    private fun findIndexToInsertItem(item: ChatMessage): Int {
        // The list is kept newest first, so the new item goes in front of the first message
        // created at the same time or earlier. For example, with times [30, 20, 10], an item made
        // at 25 goes in at index 1. Messages without createdAt never match.
        val insertIndex = list.indexOfFirst {
            // Search for the first ChatMessage that was created no later than the given message
            return@indexOfFirst item.createdAt != null && it.createdAt != null &&
                item.createdAt!! >= it.createdAt!!
        }

        // If there is no such ChatMessage, add the item at the start of the list
        return Math.max(insertIndex, 0)
    }

    // Returns true if localMessages breaks the contiguity that serverMessages preserve
    // or if the number of local messages is insufficient compared to serverMessages
    private fun minimumDifferenceExists(serverSample: List<ChatMessage>,
                                        localsSample: List<ChatMessage>): Boolean {
        // A server sample larger than the local sample always counts as a difference.
        if (serverSample.size > localsSample.size) {
            return true
        }

        var numberOfMatchedMessages = 0

        val serverIterator = serverSample.iterator()
        val localIterator = localsSample.iterator()
        while (numberOfMatchedMessages < MAXIMUM_SERVER_MESSAGES_TO_COMPARE &&
            serverIterator.hasNext() &&
            localIterator.hasNext()) {
            val localId = localIterator.next().id
            // Unsent messages have negative values representing them, so just keep iterating
            if (localId < 0) {
                localIterator.next()
                continue
            }

            val serverId = serverIterator.next().id
            if (localId != serverId) {
                return true
            }

            ++numberOfMatchedMessages
        }

        // A difference also exists when one side still has messages after the compared prefix,
        // unless the full comparison limit was reached.
        return numberOfMatchedMessages < MAXIMUM_SERVER_MESSAGES_TO_COMPARE && (serverIterator.hasNext() || localIterator.hasNext())
    }

    /*
     * A new user message being sent generally only needs to change the layout type of 2 views:
     *   1. The new message. We want the message to be grouped with the messages above and below
     *      if it is from the same user.
     *   2. The message above. Assuming we're not adding all the messages to the list at the same
     *      time, the viewtype of the message above depends on the item below.
     *
     * Exception:
     *    When there are no messages in the list beforehand, only the new item itself.
     *
     * @param firstChangedItemIndex The index of the first new item
     * @param newItemCount The number of new ChatMessages being added to the list
     */
    private fun processViewTypesDueToNewItems(firstChangedItemIndex: Int, newItemCount: Int) {
        // The range starts one message before the first new item, because that message's grouping
        // depends on what now follows it, and ends one message after the new items, clamped to the
        // list. For example, inserting 2 items at index 5 into a list whose last index is 9
        // reprocesses indexes 4 to 7.
        processViewTypesForRange(
            max(firstChangedItemIndex - 1, 0),
            min(firstChangedItemIndex + newItemCount, max(list.lastIndex, 0)))
    }

    /**
     * To retain data integrity in the list, the ChatView Messages between the specified indexes need
     * to be updated with the proper ChatMessage layout types. If the list is empty, then the layout
     * map is cleared since there are no messages to process.
     *
     * Bounds are specified by their index within the adapter, others' indexes are always expected
     * to be more than or equal to startIndex and less than or equal to endIndex. To update the full
     * list of ChatMessages, simply pass in the first index in the list (0) and the last index
     * (size - 1).
     *
     * @param startIndex The lower bound of the ChatMessages to look at for updating layout types.
     * @param endIndex The upper bound of the ChatMessages to look at for updating layout types.
     */
    private fun processViewTypesForRange(startIndex: Int, endIndex: Int) {
        // With no messages left there is nothing to group, so both layout and date maps are
        // emptied and the whole view is refreshed; the bounds math below would otherwise clamp to
        // index 0 of an empty list.
        if (list.isEmpty()) {
            layoutMap.clear()
            showDateList.clear()
            notifyDataSetChanged()
            return
        }

        var currentIndex = startIndex

        // Both ends are clamped into the list, so callers may pass neighbour indexes such as
        // removeIndex - 1 or removeIndex + 1 without checking them.
        currentIndex = getIndexWithinBounds(currentIndex)
        val boundedEndIndex = getIndexWithinBounds(endIndex)

        // The message just before the range is read so the first message in the range can tell
        // whether it continues a run from the same creator.
        var prevMessage: ChatMessage? = list.getOrNull(currentIndex - 1)

        while (currentIndex <= boundedEndIndex) {
            var nextMessage: ChatMessage? = null
            // -1 stands for "no next message"; the nextMessage != null checks below keep it from
            // ever matching a creator.
            var nextCreatorId = -1L
            val nextIndex = currentIndex + 1
            if (nextIndex < list.size) {
                nextMessage = list[nextIndex]
                nextCreatorId = nextMessage.creatorId
            }

            val message = list[currentIndex]
            val creatorId = message.creatorId
            val messageId = message.id

            // 104: same creator above and below, 102: only above, 103: only below, 101: neither
            if (prevMessage != null && prevMessage.creatorId == creatorId) {
                if (nextMessage != null && nextCreatorId == creatorId) {
                    layoutMap.put(
                        messageId,
                        ChatMessageBaseViewHolder.BUBBLE_TYPE_SANDWICHED)
                } else {
                    layoutMap.put(
                        messageId,
                        ChatMessageBaseViewHolder.BUBBLE_TYPE_TOP)
                }
            } else {
                if (nextMessage != null && nextCreatorId == creatorId) {
                    layoutMap.put(
                        messageId,
                        ChatMessageBaseViewHolder.BUBBLE_TYPE_BOTTOM)
                } else {
                    layoutMap.put(
                        messageId,
                        ChatMessageBaseViewHolder.BUBBLE_TYPE_SOLO)
                }
            }

            // A date marker is kept only when the next message falls on an earlier day, counted by
            // DateUtil.daysBetween; the last message in the list never gets one here.
            var numberOfDays = 0
            if (nextMessage != null) {
                numberOfDays = DateUtil.daysBetween(nextMessage.createdAt, message.createdAt)
            }

            // An entry is removed rather than set to false because binding only checks whether a
            // key exists in showDateList.
            if (numberOfDays > 0) {
                showDateList.put(message.id, true)
            } else {
                showDateList.remove(message.id)
            }

            prevMessage = message

            // This break ends the loop at boundedEndIndex, matching the while condition.
            if (currentIndex == boundedEndIndex) {
                break
            }
            ++currentIndex
        }

        notifyDataSetChanged()
    }

    private fun getIndexWithinBounds(index: Int): Int {
        // Prevent index errors by rounding currentIndex
        return max(0, min(index, list.lastIndex))
    }

    private fun isCurrentOrObservedUser(creatorId: Long): Boolean {
        return creatorId == mCurrentUserId || isObservedUserId(creatorId)
    }

    private fun isObservedUserId(userId: Long): Boolean {
        return mObservedUserIds.contains(userId)
    }

    companion object {
        /**
         * This is the most messages compared between the local list and the server list when
         * deciding whether to rebuild.
         */
        private const val MAXIMUM_SERVER_MESSAGES_TO_COMPARE = 20

        private fun <T> orEmpty(value: LongSparseArray<T>?): LongSparseArray<T> {
            return value ?: LongSparseArray()
        }

        // Chat Message type
        private const val VIEW_TYPE_ME_TEXT = 2002
        private const val VIEW_TYPE_THEM_TEXT = 2003
        private const val VIEW_TYPE_ME_IMAGE = 2004
        private const val VIEW_TYPE_THEM_IMAGE = 2005
        private const val VIEW_TYPE_ME_FILE = 2006
        private const val VIEW_TYPE_THEM_FILE = 2007
        private const val VIEW_TYPE_ME_SHARED_POST = 2008
        private const val VIEW_TYPE_THEM_SHARED_POST = 2009
    }
    // endregion
}
