package com.edmodo.androidlibrary.chat;

import android.annotation.SuppressLint;
import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.androidlibrary.chat.viewholders.ChatMessageBaseViewHolder;
import com.edmodo.androidlibrary.chat.viewholders.ChatMessageFileViewHolder;
import com.edmodo.androidlibrary.chat.viewholders.ChatMessageImageViewHolder;
import com.edmodo.androidlibrary.chat.viewholders.ChatMessageTextViewHolder;
import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;
import com.edmodo.androidlibrary.datastructure.chat.UnsentChatMessage;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.ViewUtil;
import com.edmodo.androidlibrary.widget.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The ChatAdapter is responsible for data manipulation and view binding for a chat conversation.
 * <p>
 * Messages from the current user and from any of the observed users share the same view types,
 * which is why mObservedUserIds is a List of ids and not just a single id.
 * <p>
 * Stores the states of the view layouts of the individual ChatMessages so that views can be
 * updated from messages coming from the server.
 */
public class ChatAdapter extends BaseRecyclerAdapter<ChatMessage> {

    /**
     * View type ids for the adapter; the six values must stay distinct, and onCreateItemViewHolder
     * and onBindItemViewHolder must both list every one or they throw.
     */
    private static final int VIEW_TYPE_ME_TEXT = 2002;
    private static final int VIEW_TYPE_THEM_TEXT = 2003;
    private static final int VIEW_TYPE_ME_IMAGE = 2004;
    private static final int VIEW_TYPE_THEM_IMAGE = 2005;
    private static final int VIEW_TYPE_ME_FILE = 2006;
    private static final int VIEW_TYPE_THEM_FILE = 2007;

    // The maximum number of server messages that are compared to determine if the current server
    // list has enough changes in it to warrant completely replacing the server messages section
    // of the adapter list.
    private static final int MAXIMUM_SERVER_MESSAGES_TO_COMPARE = 20;

    // Stores the layouts of the bubble relative to other ChatMessages in the conversation.
    // The keys are ChatMessage ids.
    @SuppressLint("UseSparseArrays")
    private final Map<Long, Integer> mLayoutMap = new HashMap<>();

    // Ids of the messages that should show their date. The ChatAdapter determines whether or not
    // a particular message should have its date shown, so it is passed as a parameter to view holders.
    private final LongSparseArray<Boolean> mShowDateList = new LongSparseArray<>();

    // Stores the individual states of messages, keyed by ChatMessage id. Uses a LongSparseArray
    // in order to efficiently associate a particular ChatMessage id to some state.
    private final LongSparseArray<Integer> mMessageStates = new LongSparseArray<>();

    // Stores the currently selected ChatMessages so that they can be properly rebound (colors changed)
    private final ArrayList<ChatMessage> mSelectedMessages = new ArrayList<>();

    // This is the current user
    private final long mCurrentUserId;

    // List of user ids that should be observed during the conversation. Messages from these users
    // use the same bubble types as the messages of the current user.
    private final List<Long> mObservedUserIds = new ArrayList<>();

    /**
     * Shared by every message view holder this adapter creates.
     */
    private final ChatMessageBaseViewHolder.ChatMessageBaseViewHolderListener mListener;

    /**
     * The current user id is fixed for the adapter's lifetime; observed users can be changed later
     * through setObservedUserIds.
     */
    public ChatAdapter(long currentUserId, ChatMessageBaseViewHolder.ChatMessageBaseViewHolderListener listener) {
        mListener = listener;
        mCurrentUserId = currentUserId;
    }

    /**
     * Picks the "me" or "them" bubble layout from the view type; any other view type throws
     * IllegalArgumentException.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View messageView;
        switch (viewType) {
            // Current User - Speech Bubble Types
            case VIEW_TYPE_ME_TEXT:
                messageView = ViewUtil.inflateView(ChatMessageTextViewHolder.LAYOUT_ID_ME, parent);
                return new ChatMessageTextViewHolder(messageView, mListener);
            case VIEW_TYPE_ME_IMAGE:
                messageView = ViewUtil.inflateView(ChatMessageImageViewHolder.LAYOUT_ID_ME, parent);
                return new ChatMessageImageViewHolder(messageView, mListener);
            case VIEW_TYPE_ME_FILE:
                messageView = ViewUtil.inflateView(ChatMessageFileViewHolder.LAYOUT_ID_ME, parent);
                return new ChatMessageFileViewHolder(messageView, mListener);

            // Them - Speech Bubble Types
            case VIEW_TYPE_THEM_TEXT:
                messageView = ViewUtil.inflateView(ChatMessageTextViewHolder.LAYOUT_ID_THEM, parent);
                return new ChatMessageTextViewHolder(messageView, mListener);
            case VIEW_TYPE_THEM_IMAGE:
                messageView = ViewUtil.inflateView(ChatMessageImageViewHolder.LAYOUT_ID_THEM, parent);
                return new ChatMessageImageViewHolder(messageView, mListener);
            case VIEW_TYPE_THEM_FILE:
                messageView = ViewUtil.inflateView(ChatMessageFileViewHolder.LAYOUT_ID_THEM, parent);
                return new ChatMessageFileViewHolder(messageView, mListener);
            default:
                throw new IllegalArgumentException("Unexpected View Type: " + viewType);
        }
    }

    /**
     * Gathers per-message layout, state, creator appearance, selection and date flags and hands
     * them to the holder in one call.
     */
    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        ChatMessage chatMessage = getItem(position);
        long messageId = chatMessage.getId();
        // Unboxing throws a NullPointerException if no layout was computed for this id, so every
        // message in the list must have passed through processViewTypesForRange before it is
        // bound.
        int layoutType = mLayoutMap.get(messageId);
        int state = getMessageState(messageId);

        // The current user, an observed user, or anyone else
        final int creatorAppearanceType;
        final long chatMessageCreatorId = chatMessage.getCreatorId();
        // The current user wins over the observed list, so a user id in both lists still gets
        // CREATOR_TYPE_ME.
        if (chatMessageCreatorId == mCurrentUserId) {
            creatorAppearanceType = ChatMessageBaseViewHolder.CREATOR_TYPE_ME;
        } else {
            if (isObservedUserId(chatMessageCreatorId)) {
                creatorAppearanceType = ChatMessageBaseViewHolder.CREATOR_TYPE_OBSERVEE;
            } else {
                creatorAppearanceType = ChatMessageBaseViewHolder.CREATOR_TYPE_THEM;
            }
        }

        final boolean isChatMessageSelected = mSelectedMessages.contains(chatMessage);
        // Only the presence of a key matters; a stored false would still count as showing the
        // date.
        boolean showDate = mShowDateList.get(messageId) != null;
        switch (viewType) {
            case VIEW_TYPE_ME_TEXT:
            case VIEW_TYPE_ME_IMAGE:
            case VIEW_TYPE_ME_FILE:
            case VIEW_TYPE_THEM_TEXT:
            case VIEW_TYPE_THEM_IMAGE:
            case VIEW_TYPE_THEM_FILE:
                ChatMessageBaseViewHolder baseViewHolder = (ChatMessageBaseViewHolder) viewHolder;
                baseViewHolder.setChatMessage(chatMessage,
                                              layoutType,
                                              creatorAppearanceType,
                                              state,
                                              isChatMessageSelected,
                                              showDate);
                break;
            default:
                throw new IllegalArgumentException("Unexpected view type: " + viewType);
        }
    }

    /**
     * Text, embed and unknown messages share the text bubble, images the image bubble, and files
     * and links the file bubble; any other type throws. Current and observed users get the "me"
     * variant.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage chatMessage = getList().get(position);
        long chatMessageCreatorId = chatMessage.getCreatorId();

        int chatMessageType = chatMessage.getType();
        switch(chatMessageType) {
            case ChatMessage.TYPE_TEXT:
            case ChatMessage.TYPE_EMBED:
            case ChatMessage.TYPE_UNKNOWN:
                return isCurrentOrObservedUser(chatMessageCreatorId) ? VIEW_TYPE_ME_TEXT : VIEW_TYPE_THEM_TEXT;
            case ChatMessage.TYPE_IMAGE:
                return isCurrentOrObservedUser(chatMessageCreatorId) ? VIEW_TYPE_ME_IMAGE : VIEW_TYPE_THEM_IMAGE;
            case ChatMessage.TYPE_FILE:
            case ChatMessage.TYPE_LINK:
                return isCurrentOrObservedUser(chatMessageCreatorId) ? VIEW_TYPE_ME_FILE : VIEW_TYPE_THEM_FILE;
            default:
                throw new IllegalArgumentException("Unexpected ChatMessage type: " + chatMessageType);
        }
    }

    /**
     * Disabled because a single message needs a state and a timestamp-ordered position; see
     * add(ChatMessage, int).
     */
    @Override
    public void add(ChatMessage item) {
        throw new UnsupportedOperationException("You must specify a state when adding a ChatMessage. Use add(ChatMessage item, int state) instead");
    }

    @Override
    public void add(int position, ChatMessage item) {
        throw new UnsupportedOperationException("You cannot specify an index to add an item at. Use add(ChatMessage item), and it will determine the appropriate index according to message creation timestamp.");
    }

    /**
     * Appends a batch to the end. The layout pass starts one item before the old end, because the
     * previous last message may now belong to a batch with the first new one. For example, with 5
     * existing items and 3 new ones, processing starts at index 4.
     */
    @Override
    public void add(List<ChatMessage> list) {
        if (list != null) {
            final List<ChatMessage> chatMessages = getList();
            // Clamped to 0 so that appending to an empty list starts the pass at index 0.
            final int positionStart = Math.max(chatMessages.size() - 1, 0);
            chatMessages.addAll(list);

            processViewTypesDueToNewItems(positionStart, list.size());
        }
    }

    /**
     * Clears layouts and states before appending, so no entry for an old id is left behind.
     */
    @Override
    public void setList(List<ChatMessage> list) {
        clear();
        add(list);
    }

    @Override
    public void add(int position, List<ChatMessage> list) {
        throw new UnsupportedOperationException("Cannot insert a list of chatMessages into a specific position of the list. This adapter was built assuming that lists of messages would only be added to the end of the list via add(List<> list).");
    }

    @Override
    public void update(int position, ChatMessage item) {
        throw new UnsupportedOperationException("You cannot specify an index to update in the list. Use replace(ChatMessage oldItem, ChatMessage newItem, int newItemState) instead.");
    }

    /**
     * Removing a message can change the bubble shape of both neighbours, so the indices one before
     * and one after are reprocessed. After the removal the item at the old index is the former
     * next message.
     */
    @Override
    public void remove(ChatMessage chatMessage) {
        final List<ChatMessage> chatMessages = getList();

        if (chatMessage != null && chatMessages.contains(chatMessage)) {
            int index = chatMessages.indexOf(chatMessage);
            // Removes by equality, matching the contains/indexOf lookups above; mShowDateList and
            // mSelectedMessages are left untouched.
            chatMessages.remove(chatMessage);

            long chatMessageId = chatMessage.getId();
            mLayoutMap.remove(chatMessageId);
            mMessageStates.remove(chatMessageId);

            // The other messages might have changed because the message was removed, so need to
            // specify range.
            notifyItemRemoved(index);

            // Out-of-range ends such as -1 are clamped inside processViewTypesForRange.
            int beforeRangeIndexStart = index - 1;
            int afterRangeIndexEnd = index + 1;
            processViewTypesForRange(beforeRangeIndexStart, afterRangeIndexEnd);
        }
    }

    @Override
    public void clear() {
        getList().clear();
        mLayoutMap.clear();
        mMessageStates.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces all adapter state at once, for example when restoring saved state. Each null
     * argument leaves its collection empty. The layout map is copied as given and is not
     * recomputed, so it must match chatMessages.
     */
    public void setData(List<ChatMessage> chatMessages,
                        Map<Long, Integer> layoutMap,
                        LongSparseArray<Integer> messageStates,
                        List<ChatMessage> selectedChatMessages,
                        LongSparseArray<Boolean> showDateList) {
        final List<ChatMessage> chatMessagesList = getList();
        chatMessagesList.clear();
        mLayoutMap.clear();
        mMessageStates.clear();
        mSelectedMessages.clear();
        mShowDateList.clear();

        if (chatMessages != null) {
            chatMessagesList.addAll(chatMessages);
        }

        if (layoutMap != null) {
            mLayoutMap.putAll(layoutMap);
        }

        if (messageStates != null) {
            for (int i = 0; i < messageStates.size(); i++) {
                mMessageStates.put(messageStates.keyAt(i), messageStates.valueAt(i));
            }
        }

        if (selectedChatMessages != null) {
            mSelectedMessages.addAll(selectedChatMessages);
        }

        if (showDateList != null) {
            for (int i = 0; i < showDateList.size(); i++) {
                mShowDateList.put(showDateList.keyAt(i), showDateList.valueAt(i));
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Ignores null and equal duplicates. The insert index keeps the list ordered from newest to
     * oldest by creation time.
     */
    public void add(ChatMessage chatMessage, int messageState) {
        final List<ChatMessage> chatMessages = getList();
        if (chatMessage != null && !chatMessages.contains(chatMessage)) {
            int insertIndex = findIndexToInsertItem(chatMessage);
            chatMessages.add(insertIndex, chatMessage);

            // setMessageState throws for any state other than sent, pending or failed, after the
            // message is already in the list.
            setMessageState(chatMessage, messageState);

            processViewTypesDueToNewItems(insertIndex, 1);
        }
    }

    /**
     * A null newItem acts as a removal. A null oldItem, or one not in the list, does nothing. The
     * new item is placed by timestamp, so it may move.
     */
    public void replaceItem(ChatMessage oldItem, ChatMessage newItem, int newItemState) {
        if (newItem == null) {
            remove(oldItem);
            return;
        }

        final List<ChatMessage> chatMessages = getList();
        if (oldItem != null) {
            int oldItemIndex = chatMessages.indexOf(oldItem);
            if (oldItemIndex >= 0) {
                long oldItemId = oldItem.getId();

                chatMessages.remove(oldItem);
                mLayoutMap.remove(oldItemId);
                mMessageStates.remove(oldItemId);

                // Computed after the old item is removed, so the index refers to the list without
                // it.
                int newItemIndex = findIndexToInsertItem(newItem);

                chatMessages.add(newItemIndex, newItem);
                setMessageState(newItem, newItemState);

                if (oldItemIndex == newItemIndex) {
                    // The item stays at the same position.
                    notifyItemChanged(oldItemIndex);
                    // Neighbours may change shape because the id and creator of the item at this
                    // index may differ from before.
                    processViewTypesForRange(oldItemIndex - 1, oldItemIndex + 1);
                } else {
                    notifyItemRemoved(oldItemIndex);
                    notifyItemInserted(newItemIndex);

                    // Both the vacated spot and the new spot have neighbours whose batch shapes
                    // may have changed.
                    processViewTypesForRange(oldItemIndex - 1, oldItemIndex + 1);
                    processViewTypesForRange(newItemIndex - 1, newItemIndex + 1);
                }
            }
        }
    }

    /**
     * Replaces the server messages with serverMessages while keeping unsent messages (negative
     * ids) at the top. Nothing changes when minimumDifferenceExists finds the newest messages
     * equal.
     */
    public void updateFromServerMessages(@NonNull List<ChatMessage> serverMessages) {
        final List<ChatMessage> chatMessages = getList();
        // Messages with ids less than zero in the current list are unsent messages; they will be
        // kept. All other messages will be replaced with the messages retrieved from the server.
        final List<UnsentChatMessage> unsentChatMessages = new ArrayList<>();
        final Map<Long, Integer> unsentLayoutMap = new HashMap<>();
        final LongSparseArray<Integer> unsentMessageStates = new LongSparseArray<>();

        // Only the most recent server messages are collected for the comparison; if they differ,
        // the whole section of server messages in the adapter list is replaced.
        final List<ChatMessage> recentServerMessages = new ArrayList<>(MAXIMUM_SERVER_MESSAGES_TO_COMPARE);

        // Only server messages count towards the limit of 20. Unsent messages found further down
        // the list stop being collected once the limit is reached, and are dropped by clear().
        long largestServerMessageId = 0;
        for (Iterator<ChatMessage> iterator = chatMessages.iterator();
             iterator.hasNext() && recentServerMessages.size() < MAXIMUM_SERVER_MESSAGES_TO_COMPARE;) {
            ChatMessage chatMessage = iterator.next();
            long chatMessageId = chatMessage.getId();

            if (chatMessageId < 0) {
                // Every negative id is assumed to be an UnsentChatMessage; any other subclass
                // would throw a ClassCastException here.
                unsentChatMessages.add((UnsentChatMessage) chatMessage);
                // Null values are stored when a message has no layout or state entry; putAll and
                // put keep those nulls.
                unsentLayoutMap.put(chatMessageId, mLayoutMap.get(chatMessageId));
                unsentMessageStates.put(chatMessageId, mMessageStates.get(chatMessageId));
            } else {
                recentServerMessages.add(chatMessage);
                largestServerMessageId = Math.max(chatMessageId, largestServerMessageId);
            }
        }

        if (!minimumDifferenceExists(serverMessages, recentServerMessages)) {
            return;
        }

        // Also empties the list held in chatMessages, since it is the same list returned by
        // getList().
        clear();

        if (!unsentChatMessages.isEmpty()) {
            chatMessages.addAll(unsentChatMessages);
            mLayoutMap.putAll(unsentLayoutMap);
            for (int i = 0; i < unsentMessageStates.size(); i++) {
                mMessageStates.put(unsentMessageStates.keyAt(i), unsentMessageStates.valueAt(i));
            }

            // Unsent chat messages are placed at the beginning of the list.
            notifyItemRangeInserted(0, unsentChatMessages.size());
        }

        if (!serverMessages.isEmpty()) {
            chatMessages.addAll(serverMessages);

            int startPosition = unsentChatMessages.size();
            int itemCount = serverMessages.size();
            notifyItemRangeInserted(startPosition, itemCount);
            // Layouts for the unsent block are kept as they were, but the pass from startPosition
            // - 1 also recomputes the last unsent message next to the first server message.
            processViewTypesDueToNewItems(startPosition, itemCount);
        }
    }

    /**
     * STATE_SENT means no stored entry, which getMessageState treats as the default; STATE_PENDING
     * and STATE_FAILED are stored explicitly. Any other value throws.
     */
    public void setMessageState(ChatMessage chatMessage, int state) {
        switch (state) {
            case ChatMessageBaseViewHolder.STATE_SENT:
                mMessageStates.remove(chatMessage.getId());
                break;
            case ChatMessageBaseViewHolder.STATE_PENDING:
            case ChatMessageBaseViewHolder.STATE_FAILED:
                mMessageStates.put(chatMessage.getId(), state);
                break;
            default:
                throw new IllegalStateException("Unexpected ChatMessage state: " + state);
        }

        // Runs for every valid state, so STATE_SENT is written back as an explicit entry after the
        // removal above.
        mMessageStates.put(chatMessage.getId(), state);

        // Specific object changes, so specific view changes
        notifyItemChanged(getList().indexOf(chatMessage));
    }

    /**
     * Does not check for duplicates; selecting twice adds the message twice, and deselectItem then
     * removes only one copy.
     */
    public void setItemSelected(@NotNull ChatMessage chatMessage) {
        mSelectedMessages.add(chatMessage);
        notifyItemChanged(getList().indexOf(chatMessage));
    }

    public void deselectItem(@NotNull ChatMessage chatMessage) {
        if (mSelectedMessages.remove(chatMessage)) {
            // If the item was removed successfully, we notify the adapter that a view at position
            // has changed.
            notifyItemChanged(getList().indexOf(chatMessage));
        }
    }

    public void deselectAll() {
        final List<ChatMessage> chatMessages = getList();
        // Each message is removed before it is notified, so the rebind sees it as unselected.
        while (!mSelectedMessages.isEmpty()) {
            final ChatMessage currentMessage = mSelectedMessages.remove(0);
            // Remove the current message from the selection, and update it visually.
            int position = chatMessages.indexOf(currentMessage);
            notifyItemChanged(position);
        }
    }

    /**
     * Returns the live list; changes made by the caller also change the adapter's selection.
     */
    public ArrayList<ChatMessage> getSelectedMessages() {
        return mSelectedMessages;
    }

    /**
     * Selected messages missing from the list are notified at index -1.
     */
    public void setSelectedMessages(List<ChatMessage> chatMessages) {
        deselectAll();
        mSelectedMessages.addAll(chatMessages);

        final List<ChatMessage> currentMessages = getList();
        for (ChatMessage chatMessage : chatMessages) {
            notifyItemChanged(currentMessages.indexOf(chatMessage));
        }
    }

    /**
     * Returns the next temporary (negative) id for an unsent message, one below the smallest id
     * among the stored message states.
     */
    public int getNextUnsentMessageId() {
        long smallestId = mMessageStates.size() > 0 ? mMessageStates.keyAt(0) : 0;
        return (int) (Math.min(smallestId, 0) - 1);
    }

    /**
     * Returns the live array; the getters below also return live collections, so they are suitable
     * to pass back into setData.
     */
    public LongSparseArray<Integer> getMessageStates() {
        return mMessageStates;
    }

    /**
     * states must not be null; it is copied rather than kept.
     */
    public void setMessageStates(LongSparseArray<Integer> states) {
        mMessageStates.clear();
        for (int i = 0; i < states.size(); i++) {
            mMessageStates.put(states.keyAt(i), states.valueAt(i));
        }

        notifyDataSetChanged();
    }

    public LongSparseArray<Boolean> getShowDateList() {
        return mShowDateList;
    }

    public Map<Long, Integer> getLayoutMap() {
        return mLayoutMap;
    }

    /**
     * A missing entry means STATE_SENT, the default.
     */
    private int getMessageState(long messageId) {
        int indexOfMessage = mMessageStates.indexOfKey(messageId);
        if (indexOfMessage < 0) {
            return ChatMessageBaseViewHolder.STATE_SENT;
        }

        return mMessageStates.get(messageId);
    }

    /**
     * The list is ordered newest first. The new message goes before the first message whose
     * timestamp is not newer than its own, so among equal timestamps it goes first. If every
     * message is newer, it goes at the end.
     */
    private int findIndexToInsertItem(@NotNull ChatMessage toInsertChatMessage) {
        final List<ChatMessage> chatMessages = getList();
        int chatMessageIndex;
        for (chatMessageIndex = 0; chatMessageIndex < chatMessages.size(); ++chatMessageIndex) {
            ChatMessage currentChatMessage = chatMessages.get(chatMessageIndex);

            if (toInsertChatMessage.getCreatedAt().compareTo(currentChatMessage.getCreatedAt()) >= 0) {
                // The current message is actually "newer" than the other message, so it should
                // be inserted at the current index.
                break;
            }
        }
        return chatMessageIndex;
    }

    /**
     * Compares items of the server messages list with the most recent list stored in
     * the adapter until a difference in messages is found.
     *
     * @return Returns true if the minimum difference threshold exists between the two lists' first
     *         {@link ChatAdapter#MAXIMUM_SERVER_MESSAGES_TO_COMPARE} items. The minimal difference
     *         is defined as:
     *         <ul>
     *             <li>The number of server messages pulled in is larger than the recent messages list</li>
     *             <li>There is at least one message with a different id</li>
     *             <li>One of the lists has messages left after the compared ones</li>
     *         </ul>
     *
     * @param serverMessages The list of messages retrieved from the server.
     * @param recentMessages The current list in the adapter.
     */
    private boolean minimumDifferenceExists(@NonNull List<ChatMessage> serverMessages,
                                           @NonNull List<ChatMessage> recentMessages) {
        // Returns true when the adapter should rebuild its server section.
        boolean minimumDifferenceMustExist = false;

        // The easiest way to determine a difference is if the server has more messages than the
        // current list.
        if (serverMessages.size() > recentMessages.size()) {
            minimumDifferenceMustExist = true;
        } else {
            Iterator<ChatMessage> serverMessagesIterator = serverMessages.iterator();
            Iterator<ChatMessage> recentMessagesIterator = recentMessages.iterator();

            int comparisonCount = 0;
            while (comparisonCount < MAXIMUM_SERVER_MESSAGES_TO_COMPARE
                    && serverMessagesIterator.hasNext()
                    && recentMessagesIterator.hasNext()) {
                long recentChatMessageId = recentMessagesIterator.next().getId();
                // Unsent ids are skipped without advancing the server iterator. The extra next()
                // also consumes the following recent message uncompared, and throws
                // NoSuchElementException if the negative id was last.
                if (recentChatMessageId < 0) {
                    // Skip the unsent message together with the message that follows it.
                    recentMessagesIterator.next();
                } else {
                    long serverChatMessageId = serverMessagesIterator.next().getId();
                    if (recentChatMessageId != serverChatMessageId) {
                        minimumDifferenceMustExist = true;
                        break;
                    }
                    comparisonCount++;
                }
            }

            // After exactly 20 equal ids, any extra messages are ignored.
            if (comparisonCount < MAXIMUM_SERVER_MESSAGES_TO_COMPARE
                    && (serverMessagesIterator.hasNext() || recentMessagesIterator.hasNext())) {
                // One of the lists has more messages left than the other.
                minimumDifferenceMustExist = true;
            }
        }

        return minimumDifferenceMustExist;
    }

    /**
     * Covers the item before the new block through the item after it, capped at the last index.
     * Example: inserting 1 item at index 3 in a list of 10 processes indices 2 through 4.
     */
    private void processViewTypesDueToNewItems(int startingIndex, int numberOfNewItems) {
        final List<ChatMessage> chatMessages = getList();
        processViewTypesForRange(Math.max(startingIndex - 1, 0),
                                 Math.min(startingIndex + numberOfNewItems,
                                          Math.max(chatMessages.size() - 1, 0)));
    }

    /**
     * Recomputes the batch layout and the date flag for each index from indexStart to
     * indexEnd inclusive, using neighbours outside the range as context, then notifies the range.
     */
    private void processViewTypesForRange(int indexStart, int indexEnd) {
        final List<ChatMessage> chatMessages = getList();
        // With no messages left, every layout and date flag is dropped.
        if (chatMessages.isEmpty()) {
            mLayoutMap.clear();
            mShowDateList.clear();
            notifyDataSetChanged();
        } else {
            indexStart = getIndexWithinBounds(indexStart);
            indexEnd = getIndexWithinBounds(indexEnd);

            ChatMessage previousChatMessage = null;
            // The item before the range is read only to decide whether the first message in the
            // range continues its batch.
            if (indexStart != 0) {
                previousChatMessage = chatMessages.get(indexStart - 1);
            }

            // Bubble types: solo alone, top for the oldest, bottom for the newest and sandwiched
            // for the middle of a batch
            int currentView;

            for(int i = indexStart; i <= indexEnd; i++) {
                // -1 is a sentinel for a missing next message; the checks below also require
                // nextChatMessage to be non-null.
                long nextCreatorId = -1;
                ChatMessage nextChatMessage = null;
                int nextIndex = i + 1;
                if (nextIndex < chatMessages.size()) {
                    nextChatMessage = chatMessages.get(nextIndex);
                    nextCreatorId = nextChatMessage.getCreatorId();
                }

                ChatMessage currentChatMessage = chatMessages.get(i);
                long chatMessageCreatorId = currentChatMessage.getCreatorId();
                long currentChatMessageId = currentChatMessage.getId();

                if (previousChatMessage != null) {
                    long previousChatMessageCreatorId = previousChatMessage.getCreatorId();

                    // the previous chatMessage's creator id indicates that the current one
                    // can be laid out at some position != position 0
                    if (previousChatMessageCreatorId == chatMessageCreatorId) {
                        // if this is the LAST chatMessage in this batch
                        if (nextChatMessage == null || nextCreatorId != chatMessageCreatorId) {
                            currentView = ChatMessageBaseViewHolder.BUBBLE_TYPE_TOP;
                        } else {
                            currentView = ChatMessageBaseViewHolder.BUBBLE_TYPE_SANDWICHED;
                        }
                    } else {
                        // the next chatMessage's creator id indicates that the current one is at the top of
                        // a batch
                        if (nextChatMessage != null && nextCreatorId == chatMessageCreatorId) {
                            currentView = ChatMessageBaseViewHolder.BUBBLE_TYPE_BOTTOM;
                        } else {
                            // The current chatMessage is immediately followed by another chatMessage
                            // that isn't in the same batch.
                            currentView = ChatMessageBaseViewHolder.BUBBLE_TYPE_SOLO;
                        }
                    }
                } else {
                    // previous chatMessage does not exist,
                    // so this is the first (most recent) message of the list.
                    // check if nextChatMessage exists before accessing it
                    if (nextChatMessage != null && nextCreatorId == chatMessageCreatorId) {
                        currentView = ChatMessageBaseViewHolder.BUBBLE_TYPE_BOTTOM;
                    } else {
                        // The next chatMessage does not exist OR is not part of the same batch, meaning that this
                        // chatMessage is by itself.
                        currentView = ChatMessageBaseViewHolder.BUBBLE_TYPE_SOLO;
                    }
                }

                mLayoutMap.put(currentChatMessageId, currentView);

                // The date goes on a message when the next, older message falls on an earlier day.
                // The last (oldest) message in the list never gets one.
                if (nextChatMessage != null) {
                    // There is a difference in days between the two ChatMessages.
                    final boolean showDate = DateUtil.daysBetween(nextChatMessage.getCreatedAt(),
                                                                  currentChatMessage.getCreatedAt()) > 0;
                    if (showDate) {
                        // Show the date on this message
                        mShowDateList.put(currentChatMessage.getId(), true);
                    } else {
                        // Should not show the date on this message
                        mShowDateList.remove(currentChatMessage.getId());
                    }
                } else {
                    mShowDateList.remove(currentChatMessage.getId());
                }

                previousChatMessage = currentChatMessage;
            }

            // These indices are already clamped, so clamping again has no effect; the count is at
            // least 1.
            int clampedIndexStart = getIndexWithinBounds(indexStart);
            int clampedIndexEnd = getIndexWithinBounds(indexEnd);
            notifyItemRangeChanged(clampedIndexStart, clampedIndexEnd - clampedIndexStart + 1);
        }
    }

    /**
     * Boundary-checks and returns a valid index for the list.
     */
    private int getIndexWithinBounds(int proposedIndex) {
        final List<ChatMessage> chatMessages = getList();
        final int maximumIndexAllowed = chatMessages.size();

        int clampedValue = proposedIndex;
        if (proposedIndex < 0) {
            clampedValue = 0;
        }

        if ( proposedIndex >= maximumIndexAllowed) {
            clampedValue = Math.max(maximumIndexAllowed - 1, 0);
        }

        return clampedValue;
    }

    private boolean isCurrentOrObservedUser(long userId) {
        return (userId == mCurrentUserId || isObservedUserId(userId));
    }

    private boolean isObservedUserId(long userId) {
        return (mObservedUserIds.contains(userId));
    }

    /**
     * Changes view types without notifying; callers must rebind themselves. userIds must not be
     * null.
     */
    public void setObservedUserIds(List<Long> userIds) {
        mObservedUserIds.clear();
        mObservedUserIds.addAll(userIds);
    }
}
