/*
 * Shows a list above a chat input for one of three modes: robot slash commands, @ mentions of
 * group members, or # references to other group rooms. The constructor loads every item for its
 * mode into allItems, copies them into visibleItems and binds an adapter that draws straight from
 * visibleItems. As the user types, setFilter finds the text between the trigger character and the
 * cursor, narrows visibleItems, re-measures through updateLayout and posts showPopup on the
 * anchor's queue. A click hands the chosen element and triggerIndex to the listener, then posts a
 * dismiss.
 */
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belrozo.videobox.ptapp.ABContactsCache;
import com.belrozo.videobox.ptapp.ABContactsHelper;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.mm.ZMBuddySyncInstance;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomBuddyGroup;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomGroup;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.view.AvatarView;
import com.belrozo.videobox.view.IMAddrBookItem;
import com.belrozo.videobox.view.IMAddrBookItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmAccessibilityUtils;
import us.zoom.androidlib.utils.ZmCollectionsUtils;
import us.zoom.androidlib.utils.ZmKeyboardUtils;
import us.zoom.androidlib.utils.ZmLocaleUtils;
import us.zoom.androidlib.utils.ZmStatusBarUtils;
import us.zoom.androidlib.utils.ZmStringUtils;
import us.zoom.androidlib.utils.ZmUIUtils;
import us.zoom.videomeetings.R;

/**
 * popup window for display slash command commands or group name
 */
public final class SlashCommandPopup extends PopupWindow {
    /**
     * JID given to the extra "select everyone" row that searchBuddies puts at index 0 of every
     * non-empty mention list. A listener receives that item like any other buddy when the row is
     * tapped.
     */
    public static final String EVERYONE_JID = "jid_select_everyone";
    /**
     * Used twice: as the result limit for the group member search, and in loadGroups as a ceiling
     * on candidate rooms above which no rooms are listed at all.
     */
    private static final int MAX_FILTER_RESULTS = 500;
    /**
     * When the adapter reports more rows than this, measureContentHeight skips measuring and takes
     * maxHeight as the content height.
     */
    private static final int MAX_VISIBLE_ITEMS = 5;
    /**
     * Marker produced by filter extraction when the trigger character before the filter text is
     * gone or lies after the cursor. setFilter dismisses the popup when it sees it.
     */
    private static final String COMMAND_DELETED = "command_deleted";
    private static final String LOG_TAG = "MMSlashCommandPopupView";
    public static final int MODE_SLASH = 1;
    public static final int MODE_MENTION = 2;
    public static final int MODE_GROUP = 3;
    public static final int TYPE_COMMAND = 4;
    public static final int TYPE_LAST_USED = 5;
    private OnCommandClickListener commandClickListener;
    /**
     * Index just after the most recent trigger character seen at the cursor. The text from here up
     * to the cursor is the filter. It starts at 0 and changes only when the character before the
     * cursor is the trigger.
     */
    private int triggerIndex;
    private int minHeight;
    /**
     * Summed measured height of the rows. updateLayout caps it at maxHeight and uses it to place
     * dismissThreshold.
     */
    private int contentHeight;
    /**
     * Set to 250dp by the constructor. updateMaxHeight recomputes it from the anchor's position
     * instead.
     */
    private int maxHeight;
    private int bottomOffset;
    private Context context;
    private ListView listView;
    private CommandListAdapter adapter;
    private View anchorView;
    private View contentView;
    /**
     * Anchor's top edge in window coordinates minus the status bar height. updateLayout makes this
     * the popup's height, so the window spans the area above the anchor.
     */
    private int anchorTop;
    /**
     * Raw screen y below which touches on the content view are treated as outside the list and
     * dismiss the popup; it equals anchorTop minus contentHeight.
     */
    private int dismissThreshold;
    /**
     * Unfiltered items for the current mode. Filtering rebuilds visibleItems from it or from a
     * fresh search; replaceBuddy and removeGroup edit it in place.
     */
    private List<Object> allItems = new ArrayList<>();
    /**
     * The same list object the adapter holds. Filters clear and refill it rather than replacing
     * it, so notifyDataSetChanged is enough to redraw.
     */
    private List<Object> visibleItems = new ArrayList<>();
    private int mode = MODE_SLASH;
    private String sessionId;
    private boolean isGroupSession;

    /**
     * Last normalized filter that was applied; null before the first one. In mention mode a
     * non-empty value makes the adapter hide the everyone row.
     */
    @Nullable
    private String filterText;

    /**
     * The list view and all listeners are set up here. The adapter exists only when the initial
     * load returned items, and every later refresh checks for that.
     */
    public SlashCommandPopup(Context context, View anchorView, int mode, String sessionId, boolean isGroupSession) {
        this.context = context;
        this.anchorView = anchorView;
        this.mode = mode;
        this.sessionId = sessionId;
        this.isGroupSession = isGroupSession;
        contentView = View.inflate(context, R.layout.zm_mm_slash_command_popup, null);
        listView = contentView.findViewById(R.id.slash_command_listView);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        // A BitmapDrawable with no bitmap draws nothing, so the window background is transparent.
        BitmapDrawable dw = new BitmapDrawable();
        setBackgroundDrawable(dw);
        // The popup does not take focus, so the input under it keeps focus and keeps receiving
        // keystrokes.
        setFocusable(false);
        setAnimationStyle(R.style.zm_popwindow_anim_style);

        // Chooses the item source by mode. MODE_SLASH, and any value other than the mention and
        // group modes, loads robot commands.
        if (mode == MODE_MENTION) {
            // create @ mention list
            // try to load buddy contact
            List<IMAddrBookItem> list = loadBuddies();
            allItems.addAll(list);
        } else if (mode == MODE_GROUP) {
            List<MMZoomGroup> groups = loadGroups();
            allItems.addAll(groups);
        } else {
            // create commands list
            List<CommandItem> list = loadRobotCommands();
            allItems.addAll(list);
        }

        // With no items, no adapter or click listener is set. setFilter then skips the redraw, and
        // the popup is never shown.
        if (!allItems.isEmpty()) {
            visibleItems.addAll(allItems);
            adapter = new CommandListAdapter(context, visibleItems, mode);
            this.listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (commandClickListener != null) {
                        // In mention mode with a filter, the adapter hides visibleItems[0] (the
                        // everyone row), so list position p maps to visibleItems[p + 1]. For
                        // example, with visibleItems [everyone, Ann, Bob] and filter "a", tapping
                        // the first row (p = 0) passes Ann.
                        if (mode == MODE_MENTION) {
                            if (TextUtils.isEmpty(filterText)) {
                                commandClickListener.onCommandClick(visibleItems.get(position), triggerIndex);
                            } else {
                                commandClickListener.onCommandClick(visibleItems.get(position + 1), triggerIndex);
                            }
                        } else {
                            commandClickListener.onCommandClick(visibleItems.get(position), triggerIndex);
                        }
                        // The dismiss is posted to the anchor's queue instead of being called
                        // directly, so it runs after the listener call and this click handler have
                        // returned.
                        anchorView.post(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        });
                    }
                }
            });
        }
        this.maxHeight = ZmUIUtils.dip2px(this.context, 250.0f);
        // The first layout runs now, so the height and dismissThreshold are set before any call to
        // showPopup.
        updateLayout();

        // Touches whose raw y lies above dismissThreshold count as outside the list. They close
        // the popup and the soft keyboard. Returning false lets the event go on to the views
        // below.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // when touch outside if the window, dismiss the popWindown.
                if (event.getRawY() < dismissThreshold) {
                    dismiss();
                    if (SlashCommandPopup.this.context != null && anchorView != null) {
                        ZmKeyboardUtils.closeSoftKeyboard(SlashCommandPopup.this.context, anchorView);
                    }
                }
                return false;
            }
        });
    }

    public void setOnCommandClickListener(OnCommandClickListener clickListener) {
        this.commandClickListener = clickListener;
    }

    /**
     * Holds one robot command together with its owner's screen name, JID and command prefix, all
     * copied from the contact when the item is built. With a null contact, the name and JID stay
     * empty strings and the prefix stays null. The type tells normal entries apart from the single
     * last-used entry.
     */
    public static final class CommandItem {
        private String screenName = "";
        private String jid = "";
        private int type = TYPE_COMMAND;

        @Nullable
        private IMProtos.RobotCommand command;

        private String prefix;

        public CommandItem(IMAddrBookItem contact,
                           IMProtos.RobotCommand command) {
            // Defaults to TYPE_COMMAND. Only loadRobotCommands passes TYPE_LAST_USED, for the
            // entry it puts first.
            this(contact, command, TYPE_COMMAND);
        }

        public CommandItem(IMAddrBookItem contact,
                           IMProtos.RobotCommand command, int type) {
            this.command = command;
            this.type = type;
            if (contact != null) {
                this.screenName = contact.getScreenName();
                this.jid = contact.getJid();
                this.prefix = contact.getRobotCmdPrefix();
            }
        }

        public String getJid2() {
            return jid;
        }

        private void setJid(String jid) {
            this.jid = jid;
        }

        public String getScreenName() {
            return screenName;
        }

        private void setScreenName(String screenName) {
            this.screenName = screenName;
        }

        public int getType() {
            return type;
        }

        private void setType(int type) {
            this.type = type;
        }

        @Nullable
        public IMProtos.RobotCommand getCommand2() {
            return command;
        }

        private void setCommand(@Nullable IMProtos.RobotCommand command) {
            this.command = command;
        }

        public String getPrefix() {
            return prefix;
        }

        private void setPrefix(String prefix) {
            this.prefix = prefix;
        }

    }

    /**
     * set content according to input text
     *
     * @param filter          inputed text by user in that moment
     * @param selectionEndPos the end position form the cursor
     */
    public void setFilter(String filter, int selectionEndPos) {
        // The log shows only whether the cursor is past the first character, not the cursor index.
        ZMLog.d(LOG_TAG, "setFilter: " + filter + ";selectionIndex:" + (selectionEndPos - 1 >= 0));
        // An empty input means everything was deleted, so the popup closes without changing its
        // state.
        if (filter.length() == 0) {
            // if the user deleted the whole text, then dismiss the popup directly
            dismiss();
            return;
        }
        // With the cursor at 0 there is no character before it to inspect, so the popup and its
        // filter stay as they are.
        if (selectionEndPos == 0) {
            return;
        }
        String realFilter = "";
        // Extraction runs only when both the cursor and triggerIndex fall within the text.
        // Otherwise realFilter stays "", which later counts as an empty filter, not as a deletion.
        if (filter.length() >= selectionEndPos && filter.length() >= this.triggerIndex) {
            // The same steps apply in each mode, with '@', '#' or '/' as the trigger. Example: '@'
            // typed with the cursor at 4 sets triggerIndex to 4. Later, in "hi @jo" with the
            // cursor at 6, charAt(3) is still '@', so the filter is "jo". If the '@' is deleted,
            // or the cursor moves left of index 4, the result is COMMAND_DELETED.
            if (mode == MODE_MENTION) {
                if (selectionEndPos - 1 >= 0 && filter.charAt(selectionEndPos - 1) == '@') {
                    triggerIndex = selectionEndPos;
                }
                if (triggerIndex - 1 >= 0 && triggerIndex <= selectionEndPos) {
                    if (filter.charAt(triggerIndex - 1) == '@') {
                        realFilter = filter.substring(this.triggerIndex, selectionEndPos);
                    } else {
                        realFilter = COMMAND_DELETED;
                    }
                } else {
                    realFilter = COMMAND_DELETED;
                }
            } else if (mode == MODE_GROUP) {
                // Group mode: the same extraction with '#' as the trigger character.
                if (selectionEndPos - 1 >= 0 && filter.charAt(selectionEndPos - 1) == '#') {
                    triggerIndex = selectionEndPos;
                }
                if (triggerIndex - 1 >= 0 && triggerIndex <= selectionEndPos) {
                    if (filter.charAt(triggerIndex - 1) == '#') {
                        realFilter = filter.substring(this.triggerIndex, selectionEndPos);
                    } else {
                        realFilter = COMMAND_DELETED;
                    }
                } else {
                    realFilter = COMMAND_DELETED;
                }
            } else {
                // Slash mode, the fallback for any other mode value: the same extraction with '/'
                // as the trigger character.
                if (selectionEndPos - 1 >= 0 && filter.charAt(selectionEndPos - 1) == '/') {
                    triggerIndex = selectionEndPos;
                }
                if (triggerIndex - 1 >= 0 && triggerIndex <= selectionEndPos) {
                    if (filter.charAt(triggerIndex - 1) == '/') {
                        realFilter = filter.substring(this.triggerIndex, selectionEndPos);
                    } else {
                        realFilter = COMMAND_DELETED;
                    }
                } else {
                    realFilter = COMMAND_DELETED;
                }
            }
        }

        // The trigger was removed or the cursor left the filter range, so the popup closes.
        if (TextUtils.equals(realFilter, COMMAND_DELETED)) {
            dismiss();
            return;
        } else {
            ZMLog.d(LOG_TAG, "getRealFilter: " + realFilter);
        }

        // Normalizing here makes matching case-insensitive. filterGroups relies on the filter
        // already being lower-cased when it compares it with lower-cased group names.
        realFilter = realFilter.trim().toLowerCase(ZmLocaleUtils.getLocalDefault());

        // Stops when the normalized filter has not changed. Because null counts as "", a first
        // call with only the trigger typed returns here without showing or redrawing anything.
        if (TextUtils.equals(this.filterText != null ? this.filterText : "", realFilter)) {
            return;
        }

        this.filterText = realFilter;

        // Mention mode runs a fresh member search with the filter rather than narrowing allItems.
        // The search puts a new everyone row at index 0 of any non-empty result.
        if (mode == MODE_MENTION) {
            if (!this.allItems.isEmpty()) {
                if (ZmStringUtils.isEmptyOrNull(this.filterText)) {
                    this.visibleItems.clear();
                    this.visibleItems.addAll(this.allItems);
                } else {
                    this.visibleItems.clear();
                    List<IMAddrBookItem> list = this.searchBuddies(this.filterText);
                    this.visibleItems.addAll(list);
                }
            }
        } else if (mode == MODE_GROUP) {
            filterGroups(realFilter);
        } else {
            filterCommands(realFilter);
        }

        // Nothing matches, so the popup closes rather than showing an empty list.
        if (this.visibleItems.isEmpty()) {
            dismiss();
            return;
        }

        // The adapter is null when the initial load was empty, so such a popup is never redrawn or
        // shown.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
            updateLayout();
            scheduleShow();
            // Slash mode scrolls to the last row.
            if (mode == MODE_SLASH) {
                this.listView.setSelection(this.adapter.getCount() - 1);
            }
        }
    }

    /**
     * Applies the same trigger-and-cursor extraction as setFilter and returns the raw substring,
     * "" when out of range, or COMMAND_DELETED. Like setFilter, it moves triggerIndex when the
     * character before the cursor is the trigger.
     */
    private String extractFilter(String filterText, int selectionEndPos) {
        String realFilter = "";
        if (filterText.length() >= selectionEndPos && filterText.length() >= triggerIndex) {
            if (mode == MODE_MENTION) {
                if (selectionEndPos - 1 >= 0 && filterText.charAt(selectionEndPos - 1) == '@') {
                    this.triggerIndex = selectionEndPos;
                }
                if (triggerIndex - 1 >= 0 && triggerIndex <= selectionEndPos) {
                    if (filterText.charAt(triggerIndex - 1) == '@') {
                        realFilter = filterText.substring(this.triggerIndex, selectionEndPos);
                    } else {
                        realFilter = COMMAND_DELETED;
                    }
                } else {
                    realFilter = COMMAND_DELETED;
                }
            } else if (mode == MODE_GROUP) {
                if (selectionEndPos - 1 >= 0 && filterText.charAt(selectionEndPos - 1) == '#') {
                    this.triggerIndex = selectionEndPos;
                }
                if (triggerIndex - 1 >= 0 && triggerIndex <= selectionEndPos) {
                    if (filterText.charAt(triggerIndex - 1) == '#') {
                        realFilter = filterText.substring(this.triggerIndex, selectionEndPos);
                    } else {
                        realFilter = COMMAND_DELETED;
                    }
                } else {
                    realFilter = COMMAND_DELETED;
                }

            } else {
                if (selectionEndPos - 1 >= 0 && filterText.charAt(selectionEndPos - 1) == '/') {
                    this.triggerIndex = selectionEndPos;
                }
                if (triggerIndex - 1 >= 0 && triggerIndex <= selectionEndPos) {
                    if (filterText.charAt(triggerIndex - 1) == '/') {
                        realFilter = filterText.substring(this.triggerIndex, selectionEndPos);
                    } else {
                        realFilter = COMMAND_DELETED;
                    }
                } else {
                    realFilter = COMMAND_DELETED;
                }

            }
        }
        return realFilter;
    }

    /**
     * Draws visibleItems according to the popup's mode. In mention mode with a filter set, it
     * hides the list's first element, the everyone row, by reporting one fewer row and shifting
     * every position up by one in getItem.
     */
    private class CommandListAdapter extends BaseAdapter {
        private List<Object> items = new ArrayList<>();
        private Context context;
        private int mode = MODE_SLASH;
        /**
         * Five view types are declared so that ListView recycles convertView only among rows of
         * the same type. getItemViewType returns values 0 to 4, inside VIEW_TYPE_COUNT.
         */
        private static final int VIEW_TYPE_BUDDY = 0;//buddy or group
        private static final int VIEW_TYPE_EVERYONE = 1;
        private static final int VIEW_TYPE_GROUP = 2;
        private static final int VIEW_TYPE_COMMAND = 3;
        private static final int VIEW_TYPE_LAST_USED = 4;
        private static final int VIEW_TYPE_COUNT = 5;
        private static final String TAG_EVERYONE_ITEM = "everyone_item";
        private static final String TAG_GROUP_ITEM = "group_item";

        /**
         * Set when position 0 draws the owner header, so that position 1 compares its owner with
         * row 0 instead of always drawing a header. Any row from the comparison branch clears it.
         */
        private boolean headerShown;

        public CommandListAdapter(Context context, List<Object> items, int mode) {
            this.items = items;
            this.context = context;
            this.mode = mode;
        }

        private void setItems(List<Object> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // the everyone item at the head of the list is hidden while a filter is set
            int size = this.items.size();
            // Example: filtered visibleItems [everyone, Ann, Bob] gives a count of 2, one less
            // than the list size.
            if (mode == MODE_MENTION && !TextUtils.isEmpty(filterText)) {
                size--;
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            // Undoes the hidden everyone row: position 0 reads items[1]. Positions outside the
            // list give null.
            if (mode == MODE_MENTION && !TextUtils.isEmpty(filterText)) {
                position++;
            }
            if (position >= 0 && position < this.items.size()) {
                return this.items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // In slash mode a null item counts as the last-used type. Mention mode marks only the
            // first row of an unfiltered list as everyone. Group mode and every other mode use the
            // group type.
            if (mode == SlashCommandPopup.MODE_SLASH) {
                CommandItem item = (CommandItem) getItem(position);
                if (item != null && item.type == TYPE_COMMAND) {
                    return VIEW_TYPE_COMMAND;
                } else {
                    return VIEW_TYPE_LAST_USED;
                }
            } else if (mode == SlashCommandPopup.MODE_MENTION) {
                if (position == 0 && TextUtils.isEmpty(filterText)) {
                    return VIEW_TYPE_EVERYONE;
                } else {
                    return VIEW_TYPE_BUDDY;
                }
            }
            return VIEW_TYPE_GROUP;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < 0 || position > getCount()) {
                return null;
            }
            // Chooses the row builder by mode. Slash mode and any other mode value use the command
            // builder.
            if (mode == SlashCommandPopup.MODE_MENTION) {
                return getBuddyView(position, convertView);
            } else if (mode == SlashCommandPopup.MODE_GROUP) {
                return getGroupView(position, convertView);
            } else {
                return getCommandView(position, convertView, parent);
            }

        }

        private View getBuddyView(int position, View convertView) {
            if (getItemViewType(position) == VIEW_TYPE_EVERYONE) {
                // A recycled view is reused only when its tag marks it as an everyone row.
                // Otherwise a fresh group-item layout is inflated and tagged.
                if (convertView == null || !TAG_EVERYONE_ITEM.equals(convertView.getTag())) {
                    convertView = View.inflate(context, R.layout.zm_contacts_group_item, null);
                    convertView.setTag(TAG_EVERYONE_ITEM);
                }
                AvatarView avatarView = (AvatarView) convertView.findViewById(R.id.avatarView);
                View mTxtGroupMemberNo = convertView.findViewById(R.id.txtMemberNo);// member count
                TextView txtGroupName = (TextView) convertView.findViewById(R.id.txtGroupName);// group name
                TextView txtGroupDes = convertView.findViewById(R.id.txtGroupdes);// group des
                // The everyone row reuses the group-item layout with the member count and check
                // mark hidden, a fixed avatar and two fixed strings.
                mTxtGroupMemberNo.setVisibility(View.GONE);
                View check = convertView.findViewById(R.id.check);
                check.setVisibility(View.GONE);
                avatarView.show(new AvatarView.ParamsBuilder().setResource(R.drawable.zm_ic_avatar_at_all, null));
                txtGroupName.setText(context.getString(R.string.zm_lbl_select_everyone_127953));
                StringBuilder sb = null;
                txtGroupDes.setVisibility(View.VISIBLE);
                txtGroupDes.setText(context.getString(R.string.zm_mm_msg_at_all_desc_127952));
                sb = new StringBuilder();
                // The accessibility text is the name followed by the description, wrapped in the
                // selected-tab string.
                sb.append(txtGroupName.getText().toString()).append(txtGroupDes.getText().toString());
                convertView.setContentDescription(context.getString(R.string.zm_description_tab_selected, sb.toString()));
                return convertView;
            }

            // Buddy rows come from the item's own getView, which is given the recycled view. A
            // signature is set only when it is non-empty.
            IMAddrBookItem item = (IMAddrBookItem) getItem(position);
            if (item == null) {
                return null;
            }

            IMAddrBookItemView v = item.getView(context, convertView, false, false);
            if (v != null) {
                if (!TextUtils.isEmpty(item.getSignature())) {
                    v.setSignature(item.getSignature());
                }
                String description = context.getString(R.string.zm_description_tab_selected, v.getDescription());
                v.setContentDescription(description);
            }

            return v;
        }

        /**
         * Builds the same everyone row as the first branch of getBuddyView, as a standalone
         * method.
         */
        private View getEveryoneView(View convertView) {
            if (convertView == null || !TAG_EVERYONE_ITEM.equals(convertView.getTag())) {
                convertView = View.inflate(context, R.layout.zm_contacts_group_item, null);
                convertView.setTag(TAG_EVERYONE_ITEM);
            }
            AvatarView avatarView = (AvatarView) convertView.findViewById(R.id.avatarView);
            View mTxtGroupMemberNo = convertView.findViewById(R.id.txtMemberNo);// member count
            TextView txtGroupName = (TextView) convertView.findViewById(R.id.txtGroupName);// group name
            TextView txtGroupDes = (TextView) convertView.findViewById(R.id.txtGroupdes);// group des
            mTxtGroupMemberNo.setVisibility(View.GONE);
            View check = convertView.findViewById(R.id.check);
            check.setVisibility(View.GONE);
            avatarView.show(new AvatarView.ParamsBuilder().setResource(R.drawable.zm_ic_avatar_at_all, null));
            txtGroupName.setText(context.getString(R.string.zm_lbl_select_everyone_127953));
            txtGroupDes.setVisibility(View.VISIBLE);
            txtGroupDes.setText(context.getString(R.string.zm_mm_msg_at_all_desc_127952));
            final StringBuilder sb = new StringBuilder();
            sb.append(txtGroupName.getText().toString()).append(txtGroupDes.getText().toString());
            convertView.setContentDescription(context.getString(R.string.zm_description_tab_selected, sb.toString()));
            return convertView;
        }

        /**
         * Group rows show a fixed group avatar and the group name, with the description and check
         * mark hidden. The tag keeps them from reusing everyone rows.
         */
        private View getGroupView(int position, View convertView) {
            MMZoomGroup item = (MMZoomGroup) getItem(position);
            if (item == null) {
                return null;
            }
            if (convertView == null || !TAG_GROUP_ITEM.equals(convertView.getTag())) {
                convertView = View.inflate(context, R.layout.zm_contacts_group_item, null);
                convertView.setTag(TAG_GROUP_ITEM);
            }
            AvatarView avatarView = (AvatarView) convertView.findViewById(R.id.avatarView);
            TextView txtGroupName = (TextView) convertView.findViewById(R.id.txtGroupName);// group name
            View mTxtGroupMemberNo = convertView.findViewById(R.id.txtMemberNo);// member count
            TextView txtGroupDes = (TextView) convertView.findViewById(R.id.txtGroupdes);// group des
            CheckedTextView check = (CheckedTextView) convertView.findViewById(R.id.check);
            check.setVisibility(View.GONE);

            avatarView.show(new AvatarView.ParamsBuilder().setResource(R.drawable.zm_ic_avatar_group, null));
            txtGroupName.setText(item.getGroupName());
            txtGroupDes.setVisibility(View.GONE);
            StringBuilder sb = new StringBuilder();
            sb.append(context.getResources().getString(R.string.zm_accessibility_group_pre_77383,
                    txtGroupName.getText().toString()));
            convertView.setContentDescription(context.getString(R.string.zm_description_tab_selected, sb.toString()));
            return convertView;
        }

        /**
         * convertView is inflated only when null. A recycled view already matches the row type,
         * because ListView recycles by getItemViewType.
         */
        private View getCommandView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (null == convertView) {
                if (type == VIEW_TYPE_COMMAND) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.zm_mm_slash_command_item, parent, false);
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.zm_mm_slash_command_last_item, parent, false);
                }
            }
            CommandItem item = (CommandItem) getItem(position);
            if (item == null) {
                return null;
            }

            // command items show the owner header only where the owner changes;
            // the last used item shows the prefix and the rest of the command
            StringBuilder sb = new StringBuilder();
            if (type == VIEW_TYPE_COMMAND) {
                View topBlank = convertView.findViewById(R.id.slash_command_item_top_blank);
                AvatarView avatar = convertView.findViewById(R.id.slash_command_item_owner_avatar);
                LinearLayout linearLayout = convertView.findViewById(R.id.slash_command_item_owner_linear);
                TextView owner = convertView.findViewById(R.id.slash_command_item_owner);
                TextView profix = convertView.findViewById(R.id.slash_command_item_command_profix);
                TextView command = convertView.findViewById(R.id.slash_command_item_command);
                TextView dec = convertView.findViewById(R.id.slash_command_item_dec);

                avatar.setBorderColor(ContextCompat.getColor(SlashCommandPopup.this.context, R.color.zm_mm_slash_popup_avatar_border_color));
                avatar.setBorderSize(ZmUIUtils.dip2px(SlashCommandPopup.this.context, 0.5f));
                // Owner headers appear only where the owner changes. For [last-used, A:/x, A:/y,
                // B:/z], row 1 shows A's header (headerShown is false), row 2 hides it (same
                // owner), and row 3 shows B's header with the blank spacer above it.
                if (position == 0) {
                    topBlank.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    owner.setText(item.getScreenName());
                    loadAvatar(avatar, item.getJid2());
                    sb.append(avatar.getContentDescription());
                    sb.append(owner.getText());
                    headerShown = true;
                } else if (position > 0) {
                    // Position 1 draws its own header only when position 0 did not set
                    // headerShown. Otherwise it falls through to the comparison with row 0.
                    if (position == 1 && !headerShown) {
                        topBlank.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);
                        owner.setText(item.getScreenName());
                        loadAvatar(avatar, item.getJid2());
                        sb.append(avatar.getContentDescription());
                        sb.append(owner.getText());
                    } else {
                        if (headerShown) {
                            headerShown = false;
                        }
                        // The comparison uses the adapter position, so in filtered mention mode it
                        // would be shifted. Here, in slash mode, it reads the previous visible
                        // command.
                        CommandItem previousItem = (CommandItem) getItem(position - 1);
                        if (item.getScreenName().equals(previousItem.getScreenName())) {
                            linearLayout.setVisibility(View.GONE);
                            topBlank.setVisibility(View.GONE);
                        } else {
                            linearLayout.setVisibility(View.VISIBLE);
                            owner.setText(item.getScreenName());
                            topBlank.setVisibility(View.VISIBLE);
                            loadAvatar(avatar, item.getJid2());
                            sb.append(avatar.getContentDescription());
                            sb.append(owner.getText());
                        }
                    }
                } else {
                    topBlank.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.GONE);
                }
                // The accessibility text is built in display order: owner details when the header
                // shows, then the prefix, command and short description. The short description is
                // hidden when empty.
                profix.setText(item.getPrefix());
                sb.append(profix.getText());
                if (item.getCommand2() != null) {
                    command.setText(item.getCommand2().getCommand());
                    sb.append(command.getText());

                    if (TextUtils.isEmpty(item.getCommand2().getShortDescription())) {
                        dec.setVisibility(View.GONE);
                    } else {
                        dec.setVisibility(View.VISIBLE);
                        dec.setText(item.getCommand2().getShortDescription());
                        sb.append(dec.getText());
                    }
                }
            } else {
                // The last-used row shows the prefix and the rest of the command separately. For
                // prefix "/bot" and command "/bot weather", it shows "/bot" and " weather". When
                // the command equals the prefix after trimming, the second part is empty.
                TextView profix = convertView.findViewById(R.id.slash_command_item_last_used_profix);
                TextView command = convertView.findViewById(R.id.slash_command_item_last_used);

                String prefix = item.getPrefix();
                profix.setText(prefix);
                sb.append(prefix);

                String commandText = item.getCommand2().getCommand();
                if (TextUtils.equals(prefix.trim(), commandText.trim())) {
                    commandText = "";
                } else if (commandText.startsWith(prefix)) {
                    commandText = commandText.replace(prefix, "");
                }
                command.setText(commandText);
                sb.append(commandText);

            }

            convertView.setContentDescription(context.getString(R.string.zm_description_tab_selected, sb.toString()));
            return convertView;
        }

        /**
         * Resolves the JID to a buddy through the messenger and shows that buddy's avatar. It
         * returns without touching the view when the JID is empty or any lookup gives null.
         */
        private void loadAvatar(AvatarView avatar, String jid) {
            if (avatar == null) {
                return;
            }

            if (TextUtils.isEmpty(jid)) {
                return;
            }

            PTApp ptApp = PTApp.getInstance();
            ZoomMessenger zoomMessenger = ptApp.getZoomMessenger();
            if (zoomMessenger == null) {
                return;
            }

            ZoomBuddy buddy = zoomMessenger.getBuddyWithJID(jid);

            IMAddrBookItem addrBookItem = IMAddrBookItem.fromZoomBuddy(buddy);
            if (addrBookItem == null) {
                return;
            }

            avatar.show(addrBookItem.getAvatarParamsBuilder());
        }
    }

    /**
     * Receives the clicked element, which is a CommandItem, an IMAddrBookItem or an MMZoomGroup
     * depending on the mode, along with the triggerIndex current at the time of the click.
     */
    public interface OnCommandClickListener {
        void onCommandClick(Object command, int triggerIndex);
    }

    /**
     * Sizes the list and the window. The window is as tall as the space between the status bar and
     * the anchor, and the list wraps its rows up to maxHeight. Example: anchor top 1500px, status
     * bar 60px and three 150px rows give anchorTop 1440 and content 450. Below a 750px cap, the
     * list wraps and dismissThreshold is 990.
     */
    public void updateLayout() {
        if (listView == null) {
            return;
        }
        if (anchorView == null || context == null) {
            return;
        }
        Rect r = new Rect();
        anchorView.getGlobalVisibleRect(r);
        this.anchorTop = r.top - ZmStatusBarUtils.getStatusBarHeight(context);
        measureContentHeight();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Content at or above the cap pins the list to maxHeight and stores the capped value, so
        // dismissThreshold matches the list's real height.
        if (this.contentHeight >= this.maxHeight) {
            params.height = this.maxHeight;
            this.contentHeight = this.maxHeight;
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        listView.setLayoutParams(params);
        this.dismissThreshold = this.anchorTop - this.contentHeight;

        this.setHeight(this.anchorTop);
    }

    /**
     * Adds up the heights of fresh, unrecycled row views built through the adapter. measure(0, 0)
     * passes an unspecified spec in both directions, so each row reports its natural size. Rows
     * the adapter returns as null add nothing.
     */
    private void measureContentHeight() {
        if (this.adapter == null || listView == null) {
            return;
        }
        contentHeight = 0;

        int itemCount = this.adapter.getCount();
        // Above five rows the list will hit the cap anyway, so no rows are built and contentHeight
        // becomes maxHeight.
        if (itemCount > MAX_VISIBLE_ITEMS) {
            contentHeight = maxHeight;
        } else {

            for (int i = 0; i < itemCount; i++) {
                View childView = this.adapter.getView(i, null, null);

                if (childView != null) {
                    childView.measure(0, 0);
                    contentHeight += childView.getMeasuredHeight();
                }
            }
        }
    }

    //if filter text is empty, display all buddies; otherwise, filter by given text
    private void refreshFilter(String filter) {
        // Follows the same per-mode branching as the second half of setFilter, without normalizing
        // the filter or redrawing the adapter.
        if (mode == MODE_MENTION) {
            if (!this.allItems.isEmpty()) {
                if (ZmStringUtils.isEmptyOrNull(filter)) {
                    this.visibleItems.clear();
                    this.visibleItems.addAll(this.allItems);
                } else {
                    this.visibleItems.clear();
                    List<IMAddrBookItem> list = this.searchBuddies(filter);
                    this.visibleItems.addAll(list);
                }
            }
        } else if (mode == MODE_GROUP) {
            filterGroups(filter);
        } else {
            filterCommands(filter);
        }
    }

    /**
     * Rebuilds visibleItems from allItems for an empty filter, or from a fresh member search
     * otherwise. It does nothing when allItems is empty.
     */
    private void filterMentions(String filter) {
        if (allItems.isEmpty()) {
            return;
        }
        if (ZmStringUtils.isEmptyOrNull(filter)) {
            this.visibleItems.clear();
            this.visibleItems.addAll(allItems);
        } else {
            this.visibleItems.clear();
            List<IMAddrBookItem> list = this.searchBuddies(filter);
            this.visibleItems.addAll(list);
        }
    }

    /**
     * Keeps groups whose lower-cased name contains the filter, so "dev" matches "Mobile Devs".
     * Groups with an empty name are dropped only when a filter is given. The filter must already
     * be lower-case to match.
     */
    private void filterGroups(String filter) {
        if (allItems.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(filter)) {
            this.visibleItems.clear();
            this.visibleItems.addAll(allItems);
        } else {
            this.visibleItems.clear();
            for (Object obj : allItems) {
                if (obj instanceof MMZoomGroup) {
                    MMZoomGroup group = (MMZoomGroup) obj;
                    if (ZmStringUtils.isEmptyOrNull(group.getGroupName())) {
                        continue;
                    }
                    if (ZmStringUtils.isEmptyOrNull(filter)
                            || group.getGroupName().toLowerCase(ZmLocaleUtils.getLocalDefault()).contains(filter)) {
                        visibleItems.add(group);
                    }
                }
            }
        }
    }

    /**
     * Matches the typed text, rebuilt as "/" + filter, against each command owner's prefix. Items
     * with an empty prefix never match a non-empty filter.
     */
    private void filterCommands(String filter) {
        if (allItems.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(filter)) {
            //show all list
            this.visibleItems.clear();
            this.visibleItems.addAll(allItems);
        } else {
            //filter result
            this.visibleItems.clear();
            String real = "/" + filter;
            if (!allItems.isEmpty()) {
                for (Object object : allItems) {
                    CommandItem item = (CommandItem) object;
                    String prefix = item.getPrefix();
                    if (!TextUtils.isEmpty(prefix)) {
                        // Typed text longer than the prefix must start with it. An empty remainder
                        // keeps every command of that owner. Otherwise the command, with the
                        // prefix stripped, must start with the remainder. Example: prefix
                        // "/weather" and filter "weather to" give the remainder "to", which
                        // matches "/weather today".
                        if (real.length() > prefix.length()) {
                            if (real.toLowerCase().startsWith(prefix.toLowerCase())) {
                                String last = real.substring(prefix.length()).trim();
                                if (TextUtils.isEmpty(last)) {
                                    visibleItems.add(object);
                                } else {
                                    IMProtos.RobotCommand command = item.getCommand2();
                                    if (command != null) {
                                        String match = command.getCommand();
                                        if (TextUtils.equals(prefix.trim(), match.trim())) {
                                            match = "";
                                        } else if (match.startsWith(prefix)) {
                                            match = match.replace(prefix, "").trim();
                                        }
                                        if (!TextUtils.isEmpty(match) && match.toLowerCase().startsWith(last.toLowerCase())) {
                                            visibleItems.add(object);
                                        }
                                    }
                                }
                            }
                        } else {
                            // Typed text no longer than the prefix only has to be its beginning.
                            // Filter "wea" gives "/wea", which matches prefix "/weather", and an
                            // exact match also passes.
                            if (prefix.toLowerCase().startsWith(real.toLowerCase())) {
                                visibleItems.add(object);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects robot JIDs: those of the session in a group, or those of one buddy group otherwise.
     * It skips self and buddies where isZoomRoom is true, and adds one CommandItem per command of
     * each robot that has any. If a last-used command exists and its JID resolves, it is inserted
     * at index 0 after sorting, so it always comes first.
     */
    private List<CommandItem> loadRobotCommands() {
        List<CommandItem> result = new ArrayList<>();
        PTApp ptappInstance = PTApp.getInstance();
        ZoomMessenger zoomMessenger = ptappInstance.getZoomMessenger();
        if (zoomMessenger == null) {
            return result;
        }
        ZoomChatSession sessionById = zoomMessenger.getSessionById(this.sessionId);
        if (sessionById == null) {
            return result;//no session find;
        }
        List<String> list = new ArrayList<>();
        if (sessionById.isGroup()) {
            list = zoomMessenger.getAllRobotBuddies(this.sessionId);
        } else {
            ZoomBuddyGroup buddyGroup = zoomMessenger.getBuddyGroupByType(61);
            if (buddyGroup != null) {
                int count = buddyGroup.getBuddyCount();
                for (int i = 0; i < count; i++) {
                    ZoomBuddy buddy = buddyGroup.getBuddyAt(i);
                    if (buddy == null) {
                        continue;
                    }
                    String jid = buddy.getJid();
                    if (jid == null) {
                        continue;
                    }
                    list.add(jid);
                }
            }
        }
        // getAllRobotBuddies may hand back null, so the list is checked before use.
        if (list != null) {
            final ZoomBuddy mySelf = zoomMessenger.getMyself();
            // Without the current user, the method returns here, before the last-used entry is
            // added.
            if (mySelf == null) {
                return result;
            }
            final String myJid = mySelf.getJid();
            final int size = list.size();
            for (int i = 0; i < size; ++i) {
                final ZoomBuddy buddy = zoomMessenger.getBuddyWithJID(list.get(i));
                if (buddy == null) {
                    ZMLog.e(LOG_TAG, "load robot Buddies, robotBuddies.getBudyAt() returns null. index=%d",
                            i);
                    continue;
                }
                if (ZmStringUtils.isSameString(buddy.getJid(), myJid) || buddy.isZoomRoom()) {
                    continue;
                }
                if (buddy.isRobot()) { // is robot
                    IMAddrBookItem contact = IMAddrBookItem.fromZoomBuddy(buddy);
                    if (contact == null) {
                        continue;
                    }
                    List<IMProtos.RobotCommand> commands = contact.getRobotCommands();
                    if (ZmCollectionsUtils.isListEmpty(commands)) {
                        continue;
                    }
                    for (IMProtos.RobotCommand command : commands) {
                        result.add(new CommandItem(contact, command));
                    }
                }
            }
        }

        if (result.size() > 1) {
            Collections.sort(result, new CommandItemComparator(ZmLocaleUtils.getLocalDefault()));
        }

        // The last-used entry needs a non-empty command text and a JID that resolves to a buddy
        // and then to an address-book item.
        final IMProtos.RobotCommand command = zoomMessenger.getLastUsedRobotCommand();
        if (command != null && !TextUtils.isEmpty(command.getCommand())) {
            String jid = command.getJid();
            if (!TextUtils.isEmpty(jid)) {
                ZoomBuddy buddy = zoomMessenger.getBuddyWithJID(jid);
                if (buddy != null) {
                    IMAddrBookItem last = IMAddrBookItem.fromZoomBuddy(buddy);
                    if (last != null) {
                        result.add(0, new CommandItem(last, command, TYPE_LAST_USED));
                    }
                }
            }
        }
        return result;
    }


    /**
     * load the group members that can be mentioned, sorted, with the everyone item first.
     */
    private List<IMAddrBookItem> loadBuddies() {
        return searchBuddies("");
    }

    /**
     * Returns matching group members for the session, sorted, with a new everyone row in front.
     * Outside a group session, or when no member passes the checks, the list is empty and has no
     * everyone row. For that reason, mention mode in a one-to-one chat has no items and no
     * adapter.
     */
    private List<IMAddrBookItem> searchBuddies(String filter) {
        List<IMAddrBookItem> result = new ArrayList<>();
        String phoneNumber = null;
        // With a registered phone number, this loads the address-book cache if needed and reads
        // the verified number. Members whose phone number equals it are skipped further down.
        if (PTApp.getInstance().isPhoneNumberRegistered()) {
            ABContactsCache instance = ABContactsCache.getInstance();
            if (!instance.isCached()) {
                instance.reloadAllContacts();
            }

            ABContactsHelper abContactsHelper = PTApp.getInstance().getABContactsHelper();
            if (abContactsHelper != null) {
                phoneNumber = abContactsHelper.getVerifiedPhoneNumber();
            }
        }

        if (context == null) {
            return result;
        }

        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return result;
        }

        ZoomBuddy buddy = zoomMessenger.getMyself();
        if (buddy == null) {
            return result;
        }

        if (this.isGroupSession) {
            if (ZmStringUtils.isEmptyOrNull(this.sessionId)) {
                return result;
            } else {
                // group chat
                ZoomGroup group = zoomMessenger.getGroupById(sessionId);
                if (group == null) {
                    return result;
                }
                String myJid = buddy.getJid();
                // The filter is passed to the group's own member search, which returns at most
                // MAX_FILTER_RESULTS JIDs.
                List<String> list = group.getGroupMembersByFilter(filter, MAX_FILTER_RESULTS);
                if (list == null || list.size() == 0) {
                    return result;
                }

                for (int i = 0; i < list.size(); i++) {
                    ZoomBuddy memberBuddy = zoomMessenger.getBuddyWithJID(list.get(i));
                    if (memberBuddy == null || memberBuddy.getJid() == null) {
                        ZMLog.e(LOG_TAG, "load group Buddies, returns null. index=%d", i);
                        continue;
                    }

                    // Excludes the current user, buddies where isZoomRoom or getIsRoomDevice is
                    // true, robots, and buddies with account status 1.
                    if (ZmStringUtils.isSameString(memberBuddy.getJid(), myJid)
                            || memberBuddy.isZoomRoom()
                            || memberBuddy.getIsRoomDevice()
                            || memberBuddy.isRobot()
                            || memberBuddy.getAccountStatus() == 1) {
                        continue;
                    }

                    // The row uses the item held by the buddy sync instance for that JID, not one
                    // built from memberBuddy. Members without such an item are left out.
                    IMAddrBookItem simpleItem = ZMBuddySyncInstance.getInsatance()
                            .getBuddyByJid(memberBuddy.getJid());

                    if (simpleItem == null || simpleItem.getJid() == null) {
                        continue;
                    }

                    if (!ZmStringUtils.isEmptyOrNull(phoneNumber) && phoneNumber.equals(simpleItem.getBuddyPhoneNumber())) {
                        continue;
                    }
                    result.add(simpleItem);
                }

                if (result.size() == 0) {
                    return result;
                }
            }
        }

        if (result.size() == 0) {
            return result;
        } else if (result.size() > 1) {
            Collections.sort(result, new IMAddrBookItemComparator(ZmLocaleUtils.getLocalDefault()));
        }
        // The everyone row is added after sorting, so it stays at index 0, where the adapter and
        // click handler expect it.
        IMAddrBookItem item = new IMAddrBookItem();
        item.setJid(EVERYONE_JID);
        item.setScreenName(context.getString(R.string.zm_lbl_select_everyone));
        result.add(0, item);
        return result;
    }

    /**
     * Lists the group rooms other than the current session, keeping only those with more than two
     * members, sorted. When there are MAX_FILTER_RESULTS or more candidate rooms, the list is
     * empty.
     */
    private List<MMZoomGroup> loadGroups() {
        List<MMZoomGroup> result = new ArrayList<>();
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return result;
        }
        List<MMZoomGroup> buddyGroups = new ArrayList<>();

        int count = zoomMessenger.getGroupCount();
        // rooms other than the current session
        for (int i = 0; i < count; i++) {
            ZoomGroup zoomGroup = zoomMessenger.getGroupAt(i);
            if (zoomGroup != null && zoomGroup.isRoom() && !TextUtils.equals(zoomGroup.getGroupID(), this.sessionId)) {
                MMZoomGroup mmzoomGroup = MMZoomGroup.initWithZoomGroup(zoomGroup);
                buddyGroups.add(mmzoomGroup);
            }
        }

        if (buddyGroups.size() < MAX_FILTER_RESULTS) {
            for (MMZoomGroup mmZoomGroup : buddyGroups) {
                if (mmZoomGroup.getMemberCount() > 2) {
                    result.add(mmZoomGroup);
                }
            }
        }

        if (result.size() > 1) {
            Collections.sort(result, new MMZoomGroupComparator(ZmLocaleUtils.getLocalDefault()));
        }
        return result;
    }

    /**
     * Recomputes maxHeight from the anchor's top minus the status bar, plus bottomOffset. It then
     * sets the window height to contentHeight, clamped between minHeight and maxHeight.
     */
    private void updateMaxHeight() {
        if (anchorView == null || context == null) {
            return;
        }

        Rect anchorRect = new Rect();
        anchorView.getGlobalVisibleRect(anchorRect);

        this.maxHeight = anchorRect.top - ZmStatusBarUtils.getStatusBarHeight(context) + bottomOffset;
        measureContentHeight();
        if (this.contentHeight >= this.maxHeight) {
            this.setHeight(this.maxHeight);
        } else {
            int heightToSet = Math.max(this.contentHeight, this.minHeight);
            this.setHeight(heightToSet);
        }
    }


    /**
     * call this method when @ command was replaced by user inputed item. if the item is group or
     * buddy will update the item to display full name
     */
    public void replaceBuddy(String buddyJid) {
        if (this.mode != MODE_MENTION) {
            return;
        }
        if (allItems.isEmpty()) {
            return;
        }
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }

        ZoomBuddy buddy = zoomMessenger.getBuddyWithJID(buddyJid);
        if (buddy == null) {
            return;
        }
        IMAddrBookItem simpleItem = IMAddrBookItem.fromZoomBuddy(buddy);
        if (simpleItem == null) {
            return;
        }
        boolean find = false;
        for (int i = 0, size = this.allItems.size(); i < size; i++) {
            Object object = this.allItems.get(i);
            if (object instanceof IMAddrBookItem) {
                IMAddrBookItem item = (IMAddrBookItem) object;
                if (TextUtils.equals(item.getJid(), simpleItem.getJid())) {
                    // Only the first entry with this JID is replaced. The everyone row's JID is
                    // EVERYONE_JID, so it never matches a real buddy.
                    this.allItems.set(i, simpleItem);
                    find = true;
                    break;
                }
            }
        }
        //refresh now
        if (TextUtils.isEmpty(this.filterText)) {
            return;
        }

        if (!find) {
            return;
        }

        if (this.adapter == null) {
            return;
        }
        //replace old item
        for (int k = 0, size = this.visibleItems.size(); k < size; k++) {
            Object obj = this.visibleItems.get(k);
            if (obj instanceof IMAddrBookItem) {
                IMAddrBookItem item = (IMAddrBookItem) obj;
                if (TextUtils.equals(item.getJid(), simpleItem.getJid())) {
                    this.visibleItems.set(k, simpleItem);
                    break;
                }
            }
        }

        this.adapter.notifyDataSetChanged();
    }

    /**
     * remove the group with the given id from the list.
     */
    public void removeGroup(String groupId) {
        if (this.mode != MODE_GROUP) {
            return;
        }
        if (ZmStringUtils.isEmptyOrNull(groupId)) {
            return;
        }
        if (allItems.isEmpty()) {
            return;
        }
        boolean find = false;
        for (int i = 0, size = this.allItems.size(); i < size; i++) {
            Object object = this.allItems.get(i);
            if (object instanceof MMZoomGroup) {
                MMZoomGroup item = (MMZoomGroup) object;
                if (ZmStringUtils.isSameString(groupId, item.getGroupId())) {
                    this.allItems.remove(i);
                    find = true;
                    break;
                }
            }
        }
        //refresh now
        if (TextUtils.isEmpty(this.filterText)) {
            return;
        }

        if (!find) {
            return;
        }

        if (this.adapter == null) {
            return;
        }
        //remove old item
        for (int k = 0, size = this.visibleItems.size(); k < size; k++) {
            Object obj = this.visibleItems.get(k);
            if (obj instanceof MMZoomGroup) {
                MMZoomGroup item = (MMZoomGroup) obj;
                if (ZmStringUtils.isSameString(groupId, item.getGroupId())) {
                    this.visibleItems.remove(k);
                    break;
                }
            }
        }

        this.adapter.notifyDataSetChanged();
    }

    /**
     * Defers showPopup to the anchor's message queue, so it runs after the current call, such as
     * setFilter's layout update, has returned.
     */
    public void scheduleShow() {
        if (this.anchorView == null || this.context == null) {
            return;
        }
        this.anchorView.post(new Runnable() {

            @Override
            public void run() {
                showPopup();
            }
        });
    }

    /**
     * Places the window so its bottom edge meets the anchor's top. Example: anchor at screen y
     * 1500 and window height 1440 give y = 60. An open window is moved and resized. A closed one
     * is shown at that spot.
     */
    public void showPopup() {
        if (this.visibleItems.isEmpty()) {
            return;
        }
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int y = location[1] - this.getHeight();
        if (isShowing()) {
            update(0, y, getWidth(), getHeight());
        } else {
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, y);
        }
        // With spoken feedback on, accessibility focus is sent to the first visible row 1000ms
        // after the content view's queued work runs.
        if (ZmAccessibilityUtils.isSpokenFeedbackEnabled(context) && listView != null) {
            getContentView().post(new Runnable() {
                @Override
                public void run() {
                    ZmAccessibilityUtils.sendAccessibilityFocusEventDelayed(listView.getChildAt(0), 1000L);
                }
            });
        }
    }
}
