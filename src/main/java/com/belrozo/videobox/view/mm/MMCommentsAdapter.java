/*
 * Shows one message thread in a RecyclerView: the thread's root message, a split marker, then its
 * replies, with time marks placed between them. Callers edit the reply list in `messages` through
 * the add, update and remove methods, then call notifyDataSetChanged. That call makes the
 * registered observer rebuild `displayItems`, which is the list RecyclerView actually reads
 * positions from. Comments that failed to send are fetched from the messenger and cached by id.
 * They are kept out of the normal flow and appended, sorted, at the end of the list. View types
 * carry an offset for split markers, so onCreateViewHolder can tell thread views apart from
 * message views.
 */
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.mm.MMFileContentMgr;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.view.IMAddrBookItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import us.zoom.androidlib.utils.ZmCollectionsUtils;
import us.zoom.androidlib.utils.ZmStringUtils;
import us.zoom.videomeetings.R;

public final class MMCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Added to a split marker's item type in getItemViewType and subtracted again in
     * onCreateViewHolder, so split marker type 47 travels as 10047. Real item types must stay
     * below this value, or they would be routed to createThreadView.
     */
    public static final int THREAD_VIEW_TYPE_OFFSET = 10000;

    /**
     * Reply items kept in ascending sortTime order: updateMessage inserts in that order and
     * addMessages reverses descending input. This is the source list; edits here show on screen
     * only after the next notifyDataSetChanged rebuild.
     */
    private List<MMMessageItem> messages = new ArrayList<>();
    /**
     * Derived list of root, markers, time marks, replies and failed comments. The observer clears
     * and refills it, so changes made to it directly are lost on the next rebuild.
     */
    private List<MMMessageItem> displayItems = new ArrayList<>();
    private MMMessageItem threadRootItem;
    private Context context;
    private String sessionId;
    private MMThreadsRecyclerView.ThreadActionListener listener;
    /**
     * Item id to highlight on bind; paired with highlightStartTime, which records when it was
     * first drawn.
     */
    public String highlightMessageId;
    public long highlightStartTime;
    private IMProtos.PinMessageInfo pinMessageInfo;
    private MMMessageItem newCommentMarkItem;
    /**
     * When set, rebuildDisplayList adds a time mark after the last reply; toggled by
     * markLoadMoreShown and hideLoadMoreMark.
     */
    private boolean hasMoreMessages = false;
    private MMMessageItem anchorItem;
    private IMAddrBookItem addrBookItem;
    private boolean isGroupSession;
    private String threadId;
    /**
     * Cache of failed comment items keyed by message id. rebuildDisplayList skips these ids in
     * `messages`, and appendFailedComments shows them at the end instead.
     */
    private Map<String, MMMessageItem> failedCommentItemsById = new HashMap<>();
    /**
     * When false, rebuildDisplayList places a load-more row or a time mark directly under the
     * split marker; clearMessages resets it to false.
     */
    private boolean historyComplete = false;
    private boolean hasMoreReplies = false;
    /**
     * Attached only to views of type 53, the load-more row built in rebuildDisplayList. The
     * listener is read at click time, so one set after the view was created still receives the
     * click.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (listener != null) {
                listener.onClickLoadMore();
            }
        }
    };

    MMCommentsAdapter(Context context) {
        this.context = context;
        // Stable ids come from getItemId, which hashes each display item's itemId.
        setHasStableIds(true);
        // RecyclerView notifies this observer only on notifyDataSetChanged, not on item-range
        // notifications. The full rebuild therefore runs only after a whole-list notify.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public final void onChanged() {
                // Failed comments must be loaded first, because rebuildDisplayList checks their
                // ids to keep them out of the main sequence. appendFailedComments must run last,
                // because the rebuild clears displayItems.
                loadSendFailedComments();
                rebuildDisplayList();
                appendFailedComments();
            }
        });
    }

    public final void setHighlightMessageId(String id) {
        // highlightStartTime is reset so that the next bind of the matching item stamps a new
        // start time.
        highlightMessageId = id;
        highlightStartTime = 0L;
        if (!ZmStringUtils.isEmptyOrSpace(id)) {
            // Searches the current displayItems; if the item is not on screen yet, nothing is
            // notified and the highlight applies at its next bind.
            int pos = indexOfDisplayItem(id);
            if (pos != -1) {
                notifyItemChanged(pos);
            }
        }
    }

    public final void setPinMessageInfo(IMProtos.PinMessageInfo info) {
        pinMessageInfo = info;
        // The pin state is worked out per item in onBindViewHolder, so a full notify (and rebuild)
        // is issued only when there are replies to redraw.
        if (!ZmCollectionsUtils.isListEmpty(messages)) {
            notifyDataSetChanged();
        }
    }

    public final void setSessionInfo(String sid, IMAddrBookItem addrItem,
            boolean isGroup, String tId) {
        // Only stores the values; nothing refreshes here. They are read by the next rebuild, by
        // the failed-comment load and by the star lookup, so set them before the first notify.
        sessionId = sid;
        addrBookItem = addrItem;
        isGroupSession = isGroup;
        threadId = tId;
    }

    public final void setThreadRootItem(MMMessageItem root) {
        threadRootItem = root;
        // Applies the outgoing type mapping and refreshes the star flag on the new root right
        // away, but the display list changes only on the next rebuild.
        updateRootItemState();
    }

    public final void markHistoryComplete() {
        historyComplete = true;
    }

    public final boolean isHistoryComplete() {
        return historyComplete;
    }

    public final void setHasMoreReplies(boolean has) {
        hasMoreReplies = has;
    }

    void markRootAsNewComment() {
        if (threadRootItem != null) {
            threadRootItem.isNewCommentRoot = true;
            // updateRootItemState maps none of its source types to or from 48, so this type
            // survives a later root state refresh.
            threadRootItem.itemType = 48;
        }
    }

    // Switches the root item's view type to its outgoing counterpart and shows it as sent by "you".
    private void updateRootItemState() {
        if (threadRootItem == null) {
            return;
        }
        // Resets thread display fields on every call, including when the type is not one of the
        // mapped incoming types below.
        threadRootItem.threadDisplayState = 2;
        threadRootItem.replyTime = 0L;
        threadRootItem.cachedSummary = null;
        // The pairs are checked one after another. No target type is also a source type, so each
        // root is remapped at most once: for example, 3 becomes 2 and is then left alone by the
        // later checks.
        if (threadRootItem.itemType == 1) {
            threadRootItem.itemType = 0;
            // Without a context the type is still switched, but the sender label is left
            // unchanged.
            if (context != null) {
                threadRootItem.senderName =
                        context.getString(R.string.zm_lbl_content_you);
                threadRootItem.showSenderName = true;
            }
        }
        if (threadRootItem.itemType == 3) {
            threadRootItem.itemType = 2;
            threadRootItem.isEdited = true;
            if (context != null) {
                threadRootItem.senderName =
                        context.getString(R.string.zm_lbl_content_you);
                threadRootItem.showSenderName = true;
            }
        }
        if (threadRootItem.itemType == 56) {
            threadRootItem.itemType = 57;
            threadRootItem.isEdited = true;
            if (context != null) {
                threadRootItem.senderName =
                        context.getString(R.string.zm_lbl_content_you);
                threadRootItem.showSenderName = true;
            }
        }
        if (threadRootItem.itemType == 5) {
            threadRootItem.itemType = 4;
            if (context != null) {
                threadRootItem.senderName =
                        context.getString(R.string.zm_lbl_content_you);
                threadRootItem.showSenderName = true;
            }
        }
        if (threadRootItem.itemType == 7) {
            threadRootItem.itemType = 6;
            if (context != null) {
                threadRootItem.senderName =
                        context.getString(R.string.zm_lbl_content_you);
                threadRootItem.showSenderName = true;
            }
        }
        if (threadRootItem.itemType == 11) {
            threadRootItem.itemType = 10;
            if (context != null) {
                threadRootItem.senderName =
                        context.getString(R.string.zm_lbl_content_you);
                threadRootItem.showSenderName = true;
            }
        }
        if (threadRootItem.itemType == 28) {
            threadRootItem.itemType = 27;
            if (context != null) {
                threadRootItem.senderName =
                        context.getString(R.string.zm_lbl_content_you);
                threadRootItem.showSenderName = true;
            }
        }
        if (threadRootItem.itemType == 32) {
            threadRootItem.itemType = 33;
            if (context != null) {
                threadRootItem.senderName =
                        context.getString(R.string.zm_lbl_content_you);
                threadRootItem.showSenderName = true;
            }
        }
        if (threadRootItem.itemType == 34) {
            threadRootItem.itemType = 35;
            if (context != null) {
                threadRootItem.senderName =
                        context.getString(R.string.zm_lbl_content_you);
                threadRootItem.showSenderName = true;
            }
        }
        if (threadRootItem.itemType == 38) {
            threadRootItem.itemType = 37;
            if (context != null) {
                threadRootItem.senderName =
                        context.getString(R.string.zm_lbl_content_you);
                threadRootItem.showSenderName = true;
            }
        }
        if (threadRootItem.itemType == 45) {
            threadRootItem.itemType = 46;
            if (context != null) {
                threadRootItem.senderName =
                        context.getString(R.string.zm_lbl_content_you);
                threadRootItem.showSenderName = true;
            }
        }
        // Flags the root so its view redraws fully, since its type and sender fields may have just
        // changed.
        threadRootItem.contentChanged = true;
        updateStarState();
    }

    private void updateStarState() {
        // The star flag is looked up by the root's timestamp within the session, so it stays as it
        // was until both root and sessionId are set.
        if (threadRootItem == null || sessionId == null) {
            return;
        }
        ZoomMessenger messenger = PTApp.getInstance().getZoomMessenger();
        if (messenger == null) {
            return;
        }
        threadRootItem.isStarred =
                messenger.isStarMessage(sessionId, threadRootItem.timestamp);
    }

    final List<MMMessageItem> getMessages() {
        // Returns a new list, so callers can modify it without changing `messages`; the items
        // themselves are shared.
        return new ArrayList(messages);
    }

    final void removeMessages(Set<String> itemIds) {
        if (ZmCollectionsUtils.isCollectionEmpty(itemIds)) {
            return;
        }
        // Removes every entry whose itemId is in the set, not only the first one. displayItems
        // keeps showing them until the next rebuild.
        for (Iterator it = messages.iterator(); it.hasNext(); ) {
            if (itemIds.contains(((MMMessageItem) it.next()).itemId)) {
                it.remove();
            }
        }
    }

    final int getMessageCount() {
        return messages.size();
    }

    /**
     * Passing 0 removes the marker. Any other value creates a type 49 marker at that time, which
     * rebuildDisplayList places before the first reply newer than it.
     */
    final void setNewCommentMarker(long time) {
        if (time == 0L) {
            newCommentMarkItem = null;
        } else {
            MMMessageItem marker = new MMMessageItem();
            marker.itemId = "MSGID_NEW_comment_MARK_ID";
            marker.sortTime = time;
            marker.timestamp = time;
            marker.localTime = time;
            marker.itemType = 49;
            newCommentMarkItem = marker;
        }
        // Always notifies, which triggers a full rebuild through the observer.
        notifyDataSetChanged();
    }

    final void setAnchorItem(MMMessageItem item) {
        anchorItem = item;
    }

    private MMMessageItem findAnchorItemAt(int startPos) {
        // When startPos is -1 or past the end of displayItems, the last reply is returned.
        // `messages` must not be empty, or get(-1) throws IndexOutOfBoundsException.
        if (startPos != -1 && startPos < displayItems.size()) {
            for (int idx = startPos; idx < displayItems.size(); idx++) {
                MMMessageItem item = displayItems.get(startPos);
                // Accepts the item at startPos only if it is a split marker that is not pending
                // and is not of type 19 or 36; otherwise it falls back to the last reply.
                if (item.isSplitMarker
                        && !item.isPending()
                        && item.itemType != 19
                        && item.itemType != 36) {
                    return item;
                }
            }
            return messages.get(messages.size() - 1);
        }
        return messages.get(messages.size() - 1);
    }

    final MMMessageItem getDisplayItem(int position) {
        return displayItems == null ? null
                : (position >= 0 && position < displayItems.size()
                        ? displayItems.get(position) : null);
    }

    final MMMessageItem findEarliestItem() {
        MMMessageItem earliest = null;
        Iterator<MMMessageItem> iterator = messages.iterator();
        while (true) {
            while (iterator.hasNext()) {
                MMMessageItem item = iterator.next();
                // Split markers are ignored. Ties on sortTime are broken by the smaller timestamp,
                // and full ties keep the earlier list entry. The method returns null when there
                // are no non-marker replies.
                if (!item.isSplitMarker) {
                    if (earliest == null) {
                        earliest = item;
                    } else {
                        if (item.sortTime < earliest.sortTime) {
                            earliest = item;
                        } else if (item.sortTime == earliest.sortTime
                                && item.timestamp < earliest.timestamp) {
                            earliest = item;
                        }
                    }
                }
            }
            return earliest;
        }
    }

    final MMMessageItem findLatestItem() {
        MMMessageItem latest = null;
        Iterator<MMMessageItem> iterator = messages.iterator();
        while (true) {
            while (iterator.hasNext()) {
                MMMessageItem item = iterator.next();
                // The mirror of findEarliestItem: the largest sortTime wins, then the larger
                // timestamp; returns null if there are no non-marker replies.
                if (!item.isSplitMarker) {
                    if (latest == null) {
                        latest = item;
                    } else {
                        if (item.sortTime > latest.sortTime) {
                            latest = item;
                        } else if (item.sortTime == latest.sortTime
                                && item.timestamp > latest.timestamp) {
                            latest = item;
                        }
                    }
                }
            }
            return latest;
        }
    }

    private void loadSendFailedComments() {
        ZoomMessenger messenger = PTApp.getInstance().getZoomMessenger();
        if (messenger == null) {
            return;
        }
        // An empty failed-id list clears the whole cache. Returning early because the messenger or
        // session is null leaves the cache as it was.
        List messageIds =
                messenger.getSendFailedMessages(sessionId);
        if (ZmCollectionsUtils.isCollectionEmpty(
                messageIds)) {
            failedCommentItemsById.clear();
            return;
        }
        Set failedIdSet =
                new HashSet(messageIds);
        if (ZmCollectionsUtils.isCollectionEmpty(
                failedIdSet)) {
            return;
        }
        ZoomChatSession session =
                messenger.findSessionById(sessionId);
        if (session == null) {
            return;
        }
        // The ids are copied first so the map can be pruned while iterating: cached items whose
        // ids are no longer reported as failed are dropped.
        List oldIds =
                new ArrayList(
                        failedCommentItemsById.keySet());
        Iterator<String> iter = oldIds.iterator();
        while (iter.hasNext()) {
            String oldId = iter.next();
            if (!failedIdSet.contains(oldId)) {
                failedCommentItemsById.remove(oldId);
            }
        }
        MMFileContentMgr fileMgr =
                PTApp.getInstance().getZoomFileContentMgr();
        Iterator<String> idIter = failedIdSet.iterator();
        while (true) {
            while (idIter.hasNext()) {
                String failId = idIter.next();
                // Already cached ids are not rebuilt, so a cached item keeps its first snapshot.
                // Only comments that belong to this adapter's threadId are added; other messages
                // are skipped.
                if (!failedCommentItemsById.containsKey(failId)) {
                    ZoomMessage msg =
                            session.getMessageById(failId);
                    if (msg != null) {
                        if (msg.isComment()) {
                            if (!TextUtils.equals(msg.getThreadID(),
                                    threadId)) {
                                continue;
                            }
                            MMMessageItem item = MMMessageItem.fromMessage(msg, sessionId, messenger, isGroupSession, true, context, addrBookItem, fileMgr);
                            if (item != null) {
                                failedCommentItemsById.put(failId, item);
                            }
                        }
                    }
                }
            }
            return;
        }
    }

    private void appendFailedComments() {
        List failedList =
                new ArrayList(
                        failedCommentItemsById.values());
        if (ZmCollectionsUtils.isCollectionEmpty(
                failedList)) {
            return;
        }
        // Sorted by sortTime only. Collections.sort is stable, so equal times keep the map's
        // iteration order.
        Collections.sort(failedList, new MessageTimeComparator(this));
        Iterator<MMMessageItem> iter = failedList.iterator();
        while (true) {
            while (true) {
                if (!iter.hasNext()) {
                    return;
                }
                MMMessageItem item =
                        iter.next();
                // Added after everything else, including the trailing load-more time mark, and
                // without any time mark of their own.
                displayItems.add(item);
            }
        }
    }

    private void rebuildDisplayList() {
        // The header comes first: root, then a type 47 split marker at the root's timestamp. If
        // history is incomplete, a time mark follows when hasMoreReplies is set, or a type 53
        // load-more row when it is not.
        displayItems.clear();
        if (threadRootItem != null) {
            displayItems.add(threadRootItem);
            long splitTime = threadRootItem.timestamp;
            MMMessageItem splitMarker = new MMMessageItem();
            splitMarker.itemId = "COMMENT_SPLIT_MSGID";
            splitMarker.sortTime = splitTime;
            splitMarker.timestamp = splitTime;
            splitMarker.localTime = splitTime;
            splitMarker.itemType = 47;
            splitMarker.isSplitMarker = true;
            displayItems.add(splitMarker);
            if (!historyComplete) {
                if (hasMoreReplies) {
                    displayItems.add(MMMessageItem.createTimeMark(threadRootItem.timestamp));
                } else {
                    MMMessageItem loadMoreItem = new MMMessageItem();
                    loadMoreItem.itemType = 53;
                    displayItems.add(loadMoreItem);
                }
            }
        }
        ZoomMessenger messenger = PTApp.getInstance().getZoomMessenger();
        if (messenger == null) {
            // With no messenger or session, the method stops after the header, so no replies are
            // shown.
            return;
        }
        ZoomChatSession session =
                messenger.getSessionById(sessionId);
        if (session == null) {
            return;
        }
        // Clears the flagged state on every reply each time the list is rebuilt.
        for (int i = messages.size() - 1; i >= 0; i--) {
            MMMessageItem item = messages.get(i);
            if (item != null && item.isFlagged()) {
                item.flagged = false;
            }
        }
        // Starting as true when there is no marker turns off the marker insertion below.
        boolean replyMarkInserted = newCommentMarkItem == null;
        for (int idx = 0; idx < messages.size(); idx++) {
            MMMessageItem item = messages.get(idx);
            // Failed comments are skipped here and appended later by appendFailedComments.
            if (!failedCommentItemsById.containsKey(item.itemId)) {
                if (idx != 0) {
                    item.groupedWithPrevious = false;
                    MMMessageItem prev = messages.get(idx - 1);
                    // A reply groups with the one before it only when both have the same sender,
                    // the previous reply is not pending, and neither is marked unread. System
                    // items never group, and a time mark inserted below undoes the grouping.
                    if (TextUtils.equals(prev.senderId, item.senderId) && !prev.isPending() && !session.isMessageMarkUnread(item.messageId) && !session.isMessageMarkUnread(prev.messageId)) {
                        item.groupedWithPrevious = true;
                    }
                    if (item.isSystemItem() || prev.isSystemItem()) {
                        item.groupedWithPrevious = false;
                    }
                } else {
                    item.groupedWithPrevious = false;
                }
                // The marker goes before the first reply strictly newer than it. If that reply is
                // the first one and history is complete, nothing is inserted, but the flag is
                // still set, so the marker is never placed later.
                if (!replyMarkInserted && item.timestamp > newCommentMarkItem.timestamp) {
                    if (idx != 0 || !historyComplete) {
                        displayItems.add(newCommentMarkItem);
                        MMMessageItem timeMark = new MMMessageItem();
                        timeMark.sessionId = sessionId;
                        timeMark.sortTime = item.timestamp;
                        timeMark.timestamp = item.timestamp;
                        timeMark.localTime = item.timestamp;
                        timeMark.itemType = 19;
                        timeMark.itemId = "time" + item.timestamp;
                        item.groupedWithPrevious = false;
                        // This time mark becomes the last one found just below. Its difference
                        // from the reply is 0, so no second mark is added.
                        displayItems.add(timeMark);
                    }
                    replyMarkInserted = true;
                }
                MMMessageItem lastMark = null;
                if (displayItems.size() > 0) {
                    int timeIdx = findLastTimeMarkIndex();
                    if (timeIdx >= 0) {
                        lastMark = displayItems.get(timeIdx);
                    }
                }
                // Replies with a zero timestamp are placed by their sortTime instead.
                long effectiveTime = item.timestamp == 0L ? item.sortTime : item.timestamp;
                // A new time mark starts when there is none yet, when the reply is more than
                // 300000 ms after the last mark, or when it is more than 999 ms before it. For
                // example, with a mark at 1000000, a reply at 1250000 shares it, while one at
                // 1400000 gets its own.
                if (lastMark == null || effectiveTime - lastMark.timestamp > 300000L
                        || effectiveTime + 999L < lastMark.timestamp) {
                    MMMessageItem timeMark = new MMMessageItem();
                    timeMark.sessionId = sessionId;
                    timeMark.sortTime = effectiveTime;
                    timeMark.itemType = 19;
                    timeMark.timestamp = effectiveTime;
                    timeMark.itemId = "time" + effectiveTime;
                    // An item with this id gets no visible mark, but its grouping is still reset.
                    if (!TextUtils.equals(item.itemId, "TIMED_CHAT_MSG_ID")) {
                        displayItems.add(timeMark);
                    }
                    item.groupedWithPrevious = false;
                }
                displayItems.add(item);
            }
        }
        if (hasMoreMessages && messages.size() > 0) {
            // Placed after the last reply, using that reply's localTime.
            displayItems.add(MMMessageItem.createTimeMark(messages.get(messages.size() - 1).localTime));
        }
        if (threadRootItem != null) {
            MMMessageItem timeMark = new MMMessageItem();
            timeMark.sessionId = sessionId;
            timeMark.sortTime = threadRootItem.timestamp;
            timeMark.timestamp = threadRootItem.timestamp;
            timeMark.localTime = threadRootItem.timestamp;
            timeMark.itemType = 19;
            timeMark.itemId = "time" + System.currentTimeMillis();
            // Inserted at index 0, above the root. Its itemId includes the current time, so its
            // hashed stable id differs on every rebuild.
            displayItems.add(0, timeMark);
        }
    }

    public final List<MMMessageItem> findItemsByGuid(String guid) {
        List<MMMessageItem> items = new ArrayList<>();
        // Returns an empty list for an empty guid, while findItemsByIdentifier returns null in the
        // same case; callers must handle each.
        if (TextUtils.isEmpty(guid)) {
            return items;
        }
        for (int i = 0; i < messages.size(); i++) {
            MMMessageItem item = messages.get(i);
            if (item != null && TextUtils.equals(guid, item.guid)) {
                items.add(item);
            }
        }
        return items;
    }

    public final List<MMMessageItem> findItemsByIdentifier(String identifier) {
        if (ZmStringUtils.isEmptyOrNull(identifier)) {
            return null;
        } else {
            List<MMMessageItem> item_list = new ArrayList<>();
            for (int i = 0; i < messages.size(); i++) {
                MMMessageItem msg = messages.get(i);
                // Matches replies on threadRootId and does not include the root item itself.
                if (identifier.equals(msg.threadRootId)) {
                    item_list.add(msg);
                }
            }

            return item_list;
        }
    }

    final MMMessageItem findItemByTime(long timestamp) {
        // The root is checked first; after it, the display list is searched, skipping pending
        // items and type 19 time marks that share a reply's timestamp.
        if (threadRootItem != null
                && timestamp == threadRootItem.timestamp) {
            return threadRootItem;
        }
        for (int idx = 0; idx < displayItems.size(); idx++) {
            MMMessageItem item = displayItems.get(idx);
            if (item.timestamp == timestamp && !item.isPending() && item.itemType != 19) {
                return item;
            }
        }
        return null;
    }

    final int indexOfDisplayItem(String itemId) {
        if (itemId == null) {
            return -1;
        }
        for (int i = 0; i < displayItems.size(); i++) {
            if (TextUtils.equals(itemId, displayItems.get(i).itemId)) {
                return i;
            }
        }
        return -1;
    }

    private int indexOfMessage(String itemId) {
        if (itemId == null) {
            return -1;
        }
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(itemId, messages.get(i).itemId)) {
                return i;
            }
        }
        return -1;
    }

    final int indexOfDisplayItemByTime(long time) {
        if (time <= 0L) {
            return -1;
        }
        for (int i = 0; i < displayItems.size(); i++) {
            // Returns the first display item with this timestamp. Because time marks carry their
            // reply's timestamp and come before it, the index found may be a time mark's.
            if (time == displayItems.get(i).timestamp) {
                return i;
            }
        }
        return -1;
    }

    final MMMessageItem findMessageById(String itemId) {
        if (threadRootItem != null
                && TextUtils.equals(itemId, threadRootItem.itemId)) {
            return threadRootItem;
        }
        Iterator<MMMessageItem> iter = messages.iterator();
        while (iter.hasNext()) {
            MMMessageItem item = iter.next();
            if (TextUtils.equals(itemId, item.itemId)) {
                return item;
            }
        }
        return null;
    }

    final MMMessageItem findMessageByTime(long timestamp) {
        // Unlike findItemByTime, replies are checked before the root.
        Iterator<MMMessageItem> iter = messages.iterator();
        while (iter.hasNext()) {
            MMMessageItem item = iter.next();
            if (timestamp == item.timestamp) {
                return item;
            }
        }
        if (threadRootItem != null
                && timestamp == threadRootItem.timestamp) {
            return threadRootItem;
        }
        return null;
    }

    final MMMessageItem removeMessageById(String itemId) {
        if (itemId == null) {
            return null;
        }
        for (int i = 0; i < messages.size(); i++) {
            // Removes only the first reply with this id; displayItems keeps it until the next
            // rebuild.
            if (itemId.equals(messages.get(i).itemId)) {
                return messages.remove(i);
            }
        }
        return null;
    }

    final void removeMessagesBefore(long timestamp) {
        Iterator<MMMessageItem> iter = messages.iterator();
        while (iter.hasNext()) {
            MMMessageItem item = iter.next();
            // A strict comparison, so replies whose sortTime equals the cut-off are kept.
            if (item.sortTime < timestamp) {
                iter.remove();
            }
        }
    }

    final void clearMessages() {
        // Resetting historyComplete brings back the load-more or time-mark header on the next
        // rebuild.
        messages.clear();
        historyComplete = false;
    }

    final boolean isMessageListEmpty() {
        return messages.isEmpty();
    }

    final void setListener(MMThreadsRecyclerView.ThreadActionListener listener) {
        this.listener = listener;
    }

    private void appendItemWithTime(MMMessageItem item) {
        MMMessageItem lastMark = null;
        if (displayItems.size() > 0) {
            int idx = findLastTimeMarkIndex();
            if (idx >= 0) {
                lastMark = displayItems.get(idx);
            }
        }
        // Applies the same time-mark rule as the loop in rebuildDisplayList: a new mark when a
        // reply is over 300000 ms after the last mark or over 999 ms before it.
        long effectiveTime = item.timestamp == 0L ? item.sortTime : item.timestamp;
        if (lastMark == null || effectiveTime - lastMark.timestamp > 300000L
                || effectiveTime + 999L < lastMark.timestamp) {
            MMMessageItem timeMark = new MMMessageItem();
            timeMark.sessionId = sessionId;
            timeMark.sortTime = effectiveTime;
            timeMark.itemType = 19;
            timeMark.timestamp = effectiveTime;
            timeMark.itemId = "time" + effectiveTime;
            if (!TextUtils.equals(item.itemId, "TIMED_CHAT_MSG_ID")) {
                displayItems.add(timeMark);
            }
            item.groupedWithPrevious = false;
        }
        displayItems.add(item);
    }

    final void markLoadMoreShown() {
        hasMoreMessages = true;
    }

    final void hideLoadMoreMark() {
        hasMoreMessages = false;
    }

    final void addMessages(List<MMMessageItem> items, int position) {
        if (!ZmCollectionsUtils.isCollectionEmpty(items)) {
            // The input is checked only at its ends: if the first sortTime is greater than the
            // last, the list is treated as descending and reversed in place, which also changes
            // the caller's list.
            if (items.size() > 1 && items.get(0).sortTime > items.get(items.size() - 1).sortTime) {
                Collections.reverse(items);
            }
            // Position 1 prepends older replies and 2 appends newer ones; any other value adds
            // nothing. No deduplication or merge sort is done.
            switch (position) {
                case 1:
                    messages.addAll(0, items);
                    break;
                case 2:
                    messages.addAll(items);
            }
        }
    }

    private int findLastTimeMarkIndex() {
        if (displayItems.size() == 0) {
            return -1;
        }
        // getItemCount equals displayItems.size, so the search runs backwards from the last
        // display item.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (displayItems.get(i).itemType == 19) {
                return i;
            }
        }
        return -1;
    }

    final void updateMessage(MMMessageItem item, boolean isPending) {
        if (item == null) {
            return;
        }
        // An update to the root replaces it and reapplies the outgoing type mapping and star
        // state.
        if (threadRootItem != null
                && TextUtils.equals(item.itemId, threadRootItem.itemId)) {
            threadRootItem = item;
            updateRootItemState();
            return;
        }
        int pos = indexOfMessage(item.itemId);
        // An existing reply is replaced at its index without re-sorting, even if its sortTime
        // changed.
        if (pos >= 0) {
            messages.set(pos, item);
            return;
        }
        // A pending reply that is not yet in the list is not added.
        if (isPending) {
            return;
        }
        int insertAt = -1;
        for (int i = 0; i < messages.size(); i++) {
            MMMessageItem existing = messages.get(i);
            // Inserted before the first reply that sorts later, by sortTime, then by timestamp.
            // For example, with sortTimes 10, 20 and 30, a new 25 goes in at index 2, and one with
            // 40 is appended.
            if (existing.sortTime > item.sortTime
                    || (existing.sortTime == item.sortTime && existing.timestamp > item.timestamp)) {
                insertAt = i;
                break;
            }
        }
        if (insertAt < 0) {
            messages.add(item);
            return;
        }
        messages.add(insertAt, item);
    }

    @Override
    public final int getItemViewType(int position) {
        MMMessageItem item = getItemAt(position);
        // A position out of range yields type 0.
        int viewType = item != null ? item.itemType : 0;
        if (item != null && item.isSplitMarker) {
            viewType += THREAD_VIEW_TYPE_OFFSET;
        }
        return viewType;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        AbsMessageView view;
        if (viewType >= THREAD_VIEW_TYPE_OFFSET) {
            // Thread views skip prepare(), which only message views receive.
            view = MMMessageItem.createThreadView(context, viewType - THREAD_VIEW_TYPE_OFFSET);
        } else {
            view = MMMessageItem.createMessageView(context, viewType);
            view.prepare();
        }
        if (viewType == 53) {
            view.setOnClickListener(itemClickListener);
        }
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(
                view == null ? new View(context) : view) {
        };
        if (view != null) {
            // Every callback goes to the listener present at creation time; a listener set later
            // does not reach views that were already created.
            view.setOnShowContextMenuListener(listener);
            view.setOnClickMessageListener(listener);
            view.setOnClickStatusImageListener(listener);
            view.setOnClickAvatarListener(listener);
            view.setOnClickCancelListenter(listener);
            view.setOnLongClickAvatarListener(listener);
            view.setOnClickAddonListener(listener);
            view.setOnClickMeetingNOListener(listener);
            view.setmOnClickActionListener(listener);
            view.setmOnClickActionMoreListener(listener);
            view.setOnClickLinkPreviewListener(listener);
            view.setmOnClickGiphyBtnListener(listener);
            view.setmOnClickTemplateActionMoreListener(listener);
            view.setmOnClickTemplateListener(listener);
            view.setOnClickReactionLabelListener(listener);
            view.setOnClickPhoneNumberListener(listener);
        }
        return holder;
    }

    public final MMMessageItem getItemAt(int position) {
        if (position >= 0 && position < getItemCount()) {
            return displayItems.get(position);
        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // Positions outside displayItems return -1.
        if (position < 0 || position > displayItems.size() - 1) {
            return -1L;
        }
        MMMessageItem item = displayItems.get(position);
        // Items without an itemId, such as the load-more row, fall back to the base adapter's id.
        return item != null && item.itemId != null ? item.itemId.hashCode() :
                super.getItemId(position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder,
            int position) {
        MMMessageItem item = getItemAt(position);
        if (item != null) {
            if (pinMessageInfo != null) {
                // Worked out on each bind by comparing the item id with the pinned message's guid.
                // The pinner is written only when the item is pinned, so an unpinned item keeps
                // any earlier pinner value.
                item.isPinned = ZmStringUtils.isSameStringForNotAllowNull(
                        item.itemId, pinMessageInfo.getMessage()
                                .getGuid());
                if (item.isPinned) {
                    item.pinner = pinMessageInfo.getPinner();
                }
            }
            if (!ZmStringUtils.isEmptyOrSpace(highlightMessageId)
                    && ZmStringUtils.isSameString(highlightMessageId,
                    item.itemId)) {
                item.isHighlighted = true;
                // Only the first bind of the highlighted item records the start time; rebinding
                // does not restart it.
                if (highlightStartTime == 0L) {
                    highlightStartTime = System.currentTimeMillis();
                }
            } else {
                item.isHighlighted = false;
            }
            item.bindTo(holder);
            if (listener != null) {
                listener.onItemBound(item);
            }
        }
    }

    @Override
    public final int getItemCount() {
        return displayItems.size();
    }

    private boolean hasNewCommentMarker() {
        return newCommentMarkItem != null;
    }

    public final boolean isAfterNewComment(long timestamp) {
        if (!hasNewCommentMarker()) {
            return false;
        }
        // Inclusive, so a timestamp equal to the marker counts as after it. rebuildDisplayList
        // instead uses a strict greater-than to place the marker.
        return timestamp >= newCommentMarkItem.timestamp;
    }
}
