package com.edmodo.androidlibrary.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import com.google.android.material.snackbar.Snackbar;
import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.edmodo.androidlibrary.BaseAlertDialogFactory;
import com.edmodo.androidlibrary.BaseAppGlobalInfoAccessor;
import com.edmodo.androidlibrary.BaseAttachmentsUploadFragment;
import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.SketchTrackingUtil;
import com.edmodo.androidlibrary.chat.viewholders.ChatMessageBaseViewHolder;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.Link;
import com.edmodo.androidlibrary.datastructure.LocalFile;
import com.edmodo.app.model.datastructure.S3UploadParams;
import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;
import com.edmodo.androidlibrary.datastructure.chat.ChatRoom;
import com.edmodo.androidlibrary.datastructure.chat.ChatRoomMember;
import com.edmodo.androidlibrary.datastructure.chat.UnsentChatMessage;
import com.edmodo.androidlibrary.datastructure.library.EdmodoLibraryItem;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.app.model.network.APIBuilder;
import com.edmodo.androidlibrary.network.BundleRequest;
import com.edmodo.androidlibrary.network.ChatWebSocketClient;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.androidlibrary.network.delete.DeleteChatMessageRequest;
import com.edmodo.androidlibrary.network.get.GetChatMessagesRequest;
import com.edmodo.androidlibrary.network.get.GetChatRoomMembersRequest;
import com.edmodo.androidlibrary.network.get.GetChatRoomRequest;
import com.edmodo.androidlibrary.network.post.CreateChatMessageRequest;
import com.edmodo.androidlibrary.network.put.UpdateChatRoomMemberSeenRequest;
import com.edmodo.app.util.ActivityUtil;
import com.edmodo.app.util.DeviceUtil;
import com.edmodo.library.core.LogUtil;
import com.edmodo.androidlibrary.util.ToastUtil;
import com.edmodo.app.widget.bottomsheet.BottomSheetOption;
import com.edmodo.androidlibrary.widget.EndlessScrollListener;
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment;
import com.edmodo.androidlibrary.widget.SendMessageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.phoenixframework.channels.Envelope;

public class ChatFragment extends BaseAttachmentsUploadFragment implements
        ChatWebSocketClient.WebSocketClientListener,
        ChatMessageBaseViewHolder.ChatMessageBaseViewHolderListener,
        SendMessageView.AddCommentViewListener {

    private static final Class CLASS = ChatFragment.class;

    private static final String KEY_MESSAGE_STATES = "message_states";
    private static final String KEY_STATE_LIST_MESSAGE_IDS = "state_list_message_ids";
    private static final String KEY_PENDING_CHAT_MESSAGES = "pending_chat_messages";
    private static final String KEY_PENDING_UPLOAD_IDS = "pending_upload_ids";
    private static final String KEY_SHOW_DATE_ARRAY = "show_date_array";
    private static final String KEY_LAYOUT_MAP_MESSAGE_IDS = "layout_map_message_ids";
    private static final String KEY_LAYOUT_MAP_VALUES = "layout_map_values";

    private static final int SHEET_ID_PICTURE_FROM_CAMERA_ROLL = 0;
    private static final int SHEET_ID_TAKE_PHOTO = 1;
    private static final int SHEET_ID_FILE_FROM_LIBRARY = 2;
    private static final int SHEET_ID_FILE_FROM_DEVICE = 3;
    private static final int SHEET_ID_DRAW_SKETCH = 4;

    // Number of times to retry connecting before prompting user to tap 'retry'
    private static final int MAX_RECONNECT_TRIES = 3;

    // Delay before showing a newly sent or received image message
    private static final int IMAGE_MESSAGE_DELAY_MILLIS = 2000;

    // Main views
    private SendMessageView mSendMessageView;
    private FrameLayout mReadOnlyRoomIndicator;
    protected ChatAdapter mChatAdapter;
    private ViewGroup mSnackbarContainer;

    protected ChatRoom mChatRoom;

    // Web socket client
    private ChatWebSocketClient mClient;

    // Snackbars to indicate we are trying to (re)connect
    private ChatSnackbar mConnectingSnackBar;

    // Number of times we have attempted to reconnecting (after being unable to connect the first
    // time)
    private int mReconnectRetryCount;

    // IDs of the chat-room and of the current user's membership in it
    protected long mRoomId = -1L;
    protected long mChatRoomMemberId = -1L;

    // The following fields will be non-empty if their data was not loaded from scratch, but rather
    // from a saved bundle by onCreate()
    //
    // List of ChatMessages to initialize the adapter with
    private final List<ChatMessage> mChatMessages = new ArrayList<>();
    // Map message ids to layout types so we don't have to load the message before creating its
    // view
    @SuppressLint("UseSparseArrays") private final Map<Long, Integer> mLayoutMap = new HashMap<>();
    // Map of message IDs to their ChatMessage.State. This allows us to show messages in specific
    // states (e.g. while trying to delete a message, we want to show it as 'loading')
    private final LongSparseArray<Integer> mMessageStates = new LongSparseArray<>();

    // Map ChatMessage(s) to their upload ID, allowing each page to keep track of the ChatMessages
    // that it needs to create as soon as the upload succeeds. This field will be non-empty in
    // restored-saved-instance flows
    private final Map<String, UnsentChatMessage> mMessagesPendingUpload = new HashMap<>();

    // Map ChatMessage to date bool. This array contains(key) ids to chat messages and if its value
    // is true, we show date in message
    private final LongSparseArray<Boolean> mShowDateSparseArray = new LongSparseArray<>();

    // List of messges that should be selected. This will be non-empty if it was selected prior to
    // being destroyed (e.g. when we rotated the screen in the process). It will have to wait for
    // data to load so that we have the right instances of ChatMessage to select
    private final ArrayList<ChatMessage> mSelectedMessages = new ArrayList<>();

    // Maximum id found in the last loaded set of messages. We keep track of this in order to
    // request the next set if the user has scrolled to the bottom of the list.
    private long mMaxId = 0;

    // Flag to indicate if we have state that was restored from onCreate
    private boolean mSavedStateAvailable = false;

    // Action Mode that goes into effect when a user selects a message or more
    private ActionMode mActionMode;

    /* Factory Methods */
    public static ChatFragment newInstance(ChatRoom room) {
        Bundle args = new Bundle();
        args.putParcelable("chat_room", room);

        return newInstance(args);
    }

    public static ChatFragment newInstance(long roomId) {
        Bundle args = new Bundle();
        args.putLong("chat_room_id", roomId);

        return newInstance(args);
    }

    public static ChatFragment newInstance(ChatRoom room, String comment) {
        Bundle args = new Bundle();
        args.putParcelable("chat_room", room);
        if (!TextUtils.isEmpty(comment)) {
            args.putString("chat_message_to_be_sent", comment);
        }

        return newInstance(args);
    }

    public static ChatFragment newInstance(long roomId, String comment) {
        Bundle args = new Bundle();
        args.putLong("chat_room_id", roomId);
        if (!TextUtils.isEmpty(comment)) {
            args.putString("chat_message_to_be_sent", comment);
        }

        return newInstance(args);
    }

    private static ChatFragment newInstance(Bundle args) {
        ChatFragment chatFragment = new ChatFragment();
        chatFragment.setArguments(args);

        return chatFragment;
    }

    /* Lifecycle */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle chatFragmentInfo;

        // A saved bundle takes precedence over the fragment arguments. Every later load reads from
        // that one bundle, and the saved bundle holds the same keys written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            chatFragmentInfo = getArguments();

        } else {
            mSavedStateAvailable = true;
            chatFragmentInfo = savedInstanceState;
        }

        // Use saved chat-room
        mChatRoom = chatFragmentInfo.getParcelable("chat_room");

        // Replace the roomId if chat-room isn't null
        mRoomId = mChatRoom == null
                ? chatFragmentInfo.getLong("chat_room_id", -1L)
                : mChatRoom.getId();
        mChatRoomMemberId =
                chatFragmentInfo.getLong("chat_room_member_id", -1L);

        loadChatMessagesFromBundle(chatFragmentInfo);
        loadPendingUploadsFromBundle(chatFragmentInfo);
        loadMessageStatesFromBundle(chatFragmentInfo);
        loadShowDateSparseArrayFromBundle(chatFragmentInfo);
        loadLayoutMapFromBundle(chatFragmentInfo);

        if (chatFragmentInfo.containsKey("selected_messages")) {
            mSelectedMessages.clear();
            mSelectedMessages.addAll(chatFragmentInfo.<ChatMessage>getParcelableArrayList(
                    "selected_messages"));
        }
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.chat_fragment, container, false);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        final BaseAppGlobalInfoAccessor globalInfoAccessor =
                BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance();

        mChatAdapter = new ChatAdapter(globalInfoAccessor.getCurrentUserId(), this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setReverseLayout(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new PagedScrollListener(layoutManager));
        recyclerView.setAdapter(mChatAdapter);

        setHasOptionsMenu(true);

        // Grab views
        mSnackbarContainer = (ViewGroup) view.findViewById(R.id.snack_bar_coordinator_layout);
        mReadOnlyRoomIndicator = (FrameLayout) view.findViewById(R.id.read_only_chat_indicator);
        mSendMessageView = (SendMessageView) view.findViewById(R.id.send_message_view);
        mSendMessageView.setListener(this);

        boolean tryToConnect = shouldConnectToSocket();
        mConnectingSnackBar = ChatSnackbar.make(mSnackbarContainer, R.string.connecting, Snackbar
                .LENGTH_INDEFINITE, R.color.chat_snackbar_orange);
        if (tryToConnect) {
            mConnectingSnackBar.show();
        }

        // Init client
        mClient = new ChatWebSocketClient(
                new APIBuilder(globalInfoAccessor.getPipemanServerPath())
                        .addParam("access_token", globalInfoAccessor.getAccessToken())
                        .build(),
                globalInfoAccessor.getCurrentUserId(),
                this
        );

        // Without a ChatRoom object, the title, read-only state and observed users are set only
        // after GetChatRoomRequest returns.
        if (mChatRoom == null) {
            requestRoomInfo();
        } else {
            onChatRoomAvailable(mChatRoom);
        }

        // Only the arguments are checked, not the saved state, so the draft comment is put back
        // into the input whenever the view is recreated.
        if (getArguments() != null && getArguments().containsKey("chat_message_to_be_sent")) {
            mSendMessageView.setCommentText(getArguments().getString("chat_message_to_be_sent"));
            mSendMessageView.showKeyboard();
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_fragment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.mnuChatInfo) {
            ActivityUtil.startActivity(getContext(), ChatMembersActivity.createIntent(getContext(),
                    mRoomId));

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("chat_room_id", mRoomId);
        outState.putLong("chat_room_member_id", mChatRoomMemberId);
        outState.putParcelable("chat_room", mChatRoom);

        // Save all data currently in the ChatAdapter
        outState.putParcelableArrayList("chat_messages", (ArrayList<? extends
                Parcelable>) mChatAdapter.getList());
        saveMessageStatesToOutState(outState);
        savePendingUploadsToOutState(outState);
        saveLayoutMapToBundle(outState);

        outState.putParcelableArrayList("selected_messages", mChatAdapter
                .getSelectedMessages());

        saveShowDateSparseArrayToBundle(outState);
    }

    /* Abstract Methods */
    @Override protected String getTitle() {
        String title = mChatRoom == null || TextUtils.isEmpty(mChatRoom.getTitle())
                ? super.getTitle()
                : mChatRoom.getTitle();
        return title;
    }

    @Override
    public void onResume() {
        super.onResume();

        loadMessages();

        // onPause closes the socket, so every resume must join the channel again. Subclasses that
        // return false from shouldConnectToSocket() never join.
        if (shouldConnectToSocket()) {
            // Rejoin the channel in case the app was backgrounded
            mClient.joinUserChannel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Close the socket, preventing tons of reconnects if the user is rapidly switching
        // tasks/apps
        mClient.closeSocket();
    }

    /* WebSocketClientListener Methods */
    @Override
    public void onJoinedChannel() {
        // Dismiss the 'Connecting' SnackBar if needed
        if (mConnectingSnackBar != null) {
            mConnectingSnackBar.dismiss();
        }

        updateSeenStatus();
    }

    @Override
    public void onMessageReceived(ChatMessage message) {
        // The socket listens on the user channel, so it can deliver messages from any room. Only
        // messages for mRoomId are shown.
        if (message.getRoomId() != mRoomId) {
            // Ignore messages for other rooms
            return;
        }

        processIncomingMessageWithDelayIfNecessary(message);
    }

    @Override
    public void onMessageParsingError() {
        ChatSnackbar.showErrorSnackbar(mSnackbarContainer, R.string.unable_to_read_message);
    }

    @Override
    public void onNetworkError(Envelope envelope) {
        ChatSnackbar.showErrorSnackbar(mSnackbarContainer, R.string.error_network);
    }

    @Override
    public void onChannelClosed() {
        reconnect();
    }

    @Override
    public void onSocketConnectionError(IOException e) {
        reconnect();
    }

    /*  ChatMessageBaseViewHolderListener Methods */
    @Override
    public void onMessageClicked(ChatMessage message) {
        // Text and unknown messages do nothing on click. Images, files and links open the
        // attachment. Any other type throws, so a new message type must be added to this switch.
        switch (message.getType()) {
            case ChatMessage.TYPE_TEXT:
            case ChatMessage.TYPE_UNKNOWN:
                break;
            case ChatMessage.TYPE_IMAGE:
            case ChatMessage.TYPE_FILE:
            case ChatMessage.TYPE_LINK:
                BaseEdmodoContext.getInstance().getAttachmentsHandler().show(getContext(), message.getAttachment(), 2);
                break;
            default:
                throw new IllegalArgumentException("Unexpected ChatMessage type: " + message.getType());
        }
    }

    @Override
    public void onRetrySendClicked(UnsentChatMessage message) {
        prepAndSendMessage(message, true);
    }

    @Override
    public void onSelectMessage(ChatMessage message) {
        startActionMode(Arrays.asList(message));
    }

    @Override
    public void onDeselectMessage(ChatMessage message) {

        mChatAdapter.deselectItem(message);

        if (mChatAdapter.getSelectedMessages().isEmpty() && mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public boolean isAnyMessageSelected() {
        return !mChatAdapter.getSelectedMessages().isEmpty();
    }

    public void showDeleteMessagesDialog() {
        final List<ChatMessage> selectedMessages = mChatAdapter.getSelectedMessages();
        BaseAlertDialogFactory.showDeleteChatMessagesDialog(
                getActivity(),
                selectedMessages.size(),
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        deleteChatMessages(selectedMessages);
                    }
                }
        );
    }

    /* SendMessageView.AddCommentViewListener Methods */
    @Override
    public void onAttachmentButtonClick() {
        DeviceUtil.INSTANCE.hideVirtualKeyboard(getActivity());
        ArrayList<BottomSheetOption> options = new ArrayList<>();
        options.add(new BottomSheetOption(SHEET_ID_TAKE_PHOTO, getString(R.string.option_take_photo)));
        options.add(new BottomSheetOption(SHEET_ID_PICTURE_FROM_CAMERA_ROLL, getString(R.string.picture_from_camera_roll)));

        int currentUserType = BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance().getCurrentUserType();
        // Parents get no library option here, and attachments are disabled entirely for them
        // in onChatRoomAvailable. Students see the backpack label instead of the library
        // label.
        if (currentUserType != User.TYPE_PARENT) {
            int stringRes = currentUserType == User.TYPE_STUDENT ? R.string.file_from_backpack : R.string.file_from_library;
            options.add(new BottomSheetOption(SHEET_ID_FILE_FROM_LIBRARY, getString(stringRes)));
        }
        options.add(new BottomSheetOption(SHEET_ID_FILE_FROM_DEVICE, getString(R.string.file_from_device)));
        options.add(new BottomSheetOption(SHEET_ID_DRAW_SKETCH, getString(R.string.draw_a_sketch), SketchTrackingUtil.shouldHighlightBottomSheetOption()));

        String title = getString(R.string.add_an_attachment);

        ListSelectionBottomSheetFragment.newInstance(title, options).show(getFragmentManager(), null);
    }

    @Override
    public void onPostCommentButtonClick(String commentText) {
        // The input is cleared right away. The message text is already captured in the
        // UnsentChatMessage.
        mSendMessageView.setCommentText("");

        UnsentChatMessage message = new UnsentChatMessage(
                mChatAdapter.getNextUnsentMessageId(),
                mRoomId,
                commentText,
                new Date(),
                BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance().getCompactUser()
        );

        prepAndSendMessage(message, false);
    }

    public void onAddItemClick(final BottomSheetOption option) {
        int id = option.getId();
        switch (id) {
            case SHEET_ID_PICTURE_FROM_CAMERA_ROLL:
                onOpenGalleryClick();
                break;
            case SHEET_ID_TAKE_PHOTO:
                onTakePhotoClick();
                break;
            case SHEET_ID_FILE_FROM_LIBRARY:
                onAddFileFromLibraryClick();
                break;
            case SHEET_ID_FILE_FROM_DEVICE:
                onAddFileFromDeviceClick();
                break;
            case SHEET_ID_DRAW_SKETCH:
                onDrawSketchClick();
                break;
            default:
                String errorMessage = "Unexpected attachment BottomSheetOption id: " + id;
                BaseEdmodoContext.logException(new IllegalArgumentException(errorMessage));
                LogUtil.e(CLASS, errorMessage);
        }
    }

    /* Library Methods */
    public void sendLibraryItemMessage(Attachable attachable) {
        // Only ChatMessageAttachment implementations can be sent. The cast when building the
        // UnsentChatMessage depends on this check.
        if (!(attachable instanceof ChatMessage.ChatMessageAttachment)) {
            ToastUtil.showLong(R.string.invalid_dm_attachment);
            return;
        }

        if (attachable instanceof EdmodoLibraryItem) {
            EdmodoLibraryItem libraryItem = (EdmodoLibraryItem) attachable;
            // Assignments, quiz contents, notes and sym links are refused. A shared item is
            // unwrapped, and its content goes through this same method again.
            switch (libraryItem.getType()) {
                case EdmodoLibraryItem.TYPE_ASSIGNMENT:
                case EdmodoLibraryItem.TYPE_QUIZ_CONTENT:
                case EdmodoLibraryItem.TYPE_NOTE:
                case EdmodoLibraryItem.TYPE_SYM_LINK:
                    ToastUtil.showLong(R.string.invalid_dm_attachment);
                    return;
                case EdmodoLibraryItem.TYPE_SHARED_ITEM:
                    sendLibraryItemMessage(libraryItem.getContent());
                    return;
                default:
                    break;
            }
        }

        UnsentChatMessage message = new UnsentChatMessage(
                mChatAdapter.getNextUnsentMessageId(),
                mRoomId,
                (ChatMessage.ChatMessageAttachment) attachable,
                new Date(),
                BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance().getCompactUser()
        );

        boolean isExisting = false;
        prepAndSendMessage(message, isExisting);
    }

    /* BaseAttachmentsUploadFragment abstract Methods */
    @Override
    protected void addLocalFile(Uri uri) {
        LocalFile localFile = BaseEdmodoContext.getInstance().getAttachmentsHandler().createLocalFile(getContext(), uri, true);
        addLocalFile(localFile);
    }

    @Override
    protected void addLocalFile(LocalFile localFile) {
        UnsentChatMessage message = new UnsentChatMessage(
                mChatAdapter.getNextUnsentMessageId(),
                mRoomId,
                localFile,
                new Date(),
                BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance().getCompactUser()
        );

        // Upload messages are added to the adapter as pending right away, but are sent only
        // after the S3 upload succeeds. That happens in handleS3UploadSuccess, which reads them
        // back from mMessagesPendingUpload by local file id.
        mChatAdapter.add(message, ChatMessageBaseViewHolder.STATE_PENDING);

        mMessagesPendingUpload.put(localFile.getId(), message);

        getS3UploadParams(localFile);
    }

    @Override
    protected void onLibraryItemAdded(Attachable attachable) {
        sendLibraryItemMessage(attachable);
    }

    @Override
    protected void onLinkAdded(Link link) {
    }

    @Override
    protected void onGetS3UploadParamsSuccess(LocalFile localFile, S3UploadParams response) {
        String s3Filename = response.getFilename();
        ((LocalFile) mMessagesPendingUpload.get(localFile.getId()).getAttachment()).setS3FileName(s3Filename);
    }

    @Override
    protected void handleS3UploadSuccess(LocalFile localFile) {
        // The entry is removed so that each upload sends at most once. The message is passed with
        // forRetry=true, so prepMessageForSending reuses the row already in the adapter.
        UnsentChatMessage message =  mMessagesPendingUpload.remove(localFile.getId());

        prepAndSendMessage(message, true);
    }

    @Override
    protected void handleS3UploadFailure(String localFileId) {
        // On failure the message stays in the list as failed, which offers retry through
        // onRetrySendClicked.
        ChatMessage chatMessage =  mMessagesPendingUpload.remove(localFileId);
        mChatAdapter.setMessageState(chatMessage, ChatMessageBaseViewHolder.STATE_FAILED);
    }

    /* Misc Methods */
    protected boolean shouldConnectToSocket() {
        return true;
    }

    protected void toggleSendMessageViewVisibility(int visibility) {
        mSendMessageView.setVisibility(visibility);
    }

    protected void loadMessages() {
        List<ChatMessage> list = mChatAdapter.getList();

        // There are three paths. An empty adapter with no saved state means a first load from the
        // server. An empty adapter with saved state means the restored data is handed to the
        // adapter once. A filled adapter only polls for newer messages.
        if (list.isEmpty() && !mSavedStateAvailable) {
            requestInitialMessages();
        } else if (list.isEmpty() && mSavedStateAvailable) {
            // Restore state that we weren't able to restore before because we were unable to load
            // all messages that they may have referenced
            mChatAdapter.setData(
                    mChatMessages,
                    mLayoutMap,
                    mMessageStates,
                    mSelectedMessages,
                    mShowDateSparseArray
            );
            // Saved selections can only be re-selected after the adapter holds the restored
            // ChatMessage instances, so the action mode is started here rather than in onCreate.
            if (!mSelectedMessages.isEmpty() && mActionMode == null) {
                startActionMode(mSelectedMessages);
            }

            // Clear out the restored state now that it has been handed to the adapter
            mChatMessages.clear();
            mLayoutMap.clear();
            mMessageStates.clear();
            mSelectedMessages.clear();
            mShowDateSparseArray.clear();

            mSavedStateAvailable = false;
            checkForNewMessages();
        } else {
            checkForNewMessages();
        }
    }

    protected void prepMessageForSending(UnsentChatMessage message, boolean forRetry) {
        // A retry reuses the row that is already in the adapter and only resets its state. A new
        // message is appended in the sending state, STATE_PENDING.
        if (forRetry) {
            mChatAdapter.setMessageState(message, ChatMessageBaseViewHolder.STATE_PENDING);
        } else {
            mChatAdapter.add(message, ChatMessageBaseViewHolder.STATE_PENDING);
        }
    }

    protected void sendMessage(final UnsentChatMessage unsentMessage) {
        new CreateChatMessageRequest(unsentMessage, new NetworkCallback<ChatMessage>() {
            @Override
            public void onSuccess(ChatMessage chatMessage) {
                processSentMessageWithDelayIfNecessary(unsentMessage, chatMessage);
                SketchTrackingUtil.onItemPosted("chat_message", chatMessage.getId(), unsentMessage
                        .getUnsentAttachables());
            }

            @Override
            public void onError(NetworkError error) {
                LogUtil.e(CLASS, "Unable to create message", error);
                mChatAdapter.setMessageState(unsentMessage, ChatMessageBaseViewHolder.STATE_FAILED);
            }
        }).addToQueue();
    }

    protected void requestRoomInfo() {
        new GetChatRoomRequest(mRoomId, new NetworkCallback<ChatRoom>() {
            @Override
            public void onSuccess(ChatRoom chatRoom) {
                onChatRoomAvailable(chatRoom);
            }

            @Override
            public void onError(NetworkError error) {
                ToastUtil.showLong(R.string.failed_to_load_chat_room_info);
                LogUtil.e(CLASS, "Couldn't get info for chat-room: %d :: %s", mRoomId, (error.networkResponse != null ? error.networkResponse.getData() : ""));
            }
        }).addToQueue();
    }

    /**
     * Resetting mMaxId means paging restarts from the newest page that setList replaces.
     */
    protected void requestInitialMessages() {
        mMaxId = 0;

        new GetChatMessagesRequest(mRoomId, new NetworkCallback<List<ChatMessage>>() {
            @Override
            public void onSuccess(List<ChatMessage> messages) {
                mChatAdapter.setList(messages);
                updateSeenStatus();
            }

            @Override
            public void onError(NetworkError error) {
                ToastUtil.showLong(R.string.error_retrieving_chat_history);
                LogUtil.e(CLASS, "Unable to download chat messages", error);
            }
        }).addToQueue();
    }

    private void onChatRoomAvailable(final ChatRoom chatRoom) {
        mChatRoom = chatRoom;
        if (isAdded()) {
            getActivity().setTitle(chatRoom.getTitle());
        }
        // Observed user ids are passed to the adapter before anything else reads mChatRoom, and
        // this runs on both the parcelled path and the fetched path.
        mChatAdapter.setObservedUserIds(mChatRoom.getObservedUserIds());

        // A read-only room hides the input and shows the indicator instead. The other branch sets
        // both views explicitly, because the room info can arrive after the view exists.
        if (mChatRoom.isReadOnly()) {
            mSendMessageView.setVisibility(View.GONE);
            mReadOnlyRoomIndicator.setVisibility(View.VISIBLE);

        } else { // Not read only
            mSendMessageView.setVisibility(View.VISIBLE);
            mSendMessageView.setEditingEnabled(true, R.string.type_a_message);
            mSendMessageView.setPostButtonText(R.string.send);

            if (BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance().getCurrentUserType() == User.TYPE_PARENT) {
                mSendMessageView.setAttachmentsAllowed(false);
            }
        }
    }

    private void startActionMode(List<ChatMessage> selectedMessages) {
        mChatAdapter.setSelectedMessages(selectedMessages);

        if (mActionMode != null) {
            mActionMode.invalidate();
            return;
        }

        // startActionMode can be reached from a restore or a click after the activity is
        // finishing. The adapter selection is still set above in that case.
        Activity activity = getActivity();
        if (!isAdded() || activity.isFinishing()) {
            return;
        }

        mActionMode = activity.startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                boolean hasChanges = false;

                BaseAppGlobalInfoAccessor globalInfoAccessor = BaseEdmodoContext.getInstance().getGlobalInfoAccessorInstance();
                long userId = globalInfoAccessor.getCurrentUserId();
                int currentUserType = globalInfoAccessor.getCurrentUserType();
                boolean studentIsCreator = false;
                boolean hasNonTextMessage = false;
                // Each selected message can clear or set the flag. For other users' messages,
                // students and parents always set it. Others set it only when the creator is not a
                // student. The user's own messages leave it unchanged, so the result depends on
                // order.
                for (ChatMessage selectedMessage : mChatAdapter.getSelectedMessages()) {
                    if (selectedMessage.getType() != ChatMessage.TYPE_TEXT) {
                        hasNonTextMessage = true;
                    }
                    User creator = selectedMessage.getCreator();
                    if (creator.getId() != userId) {
                        switch (currentUserType) {
                        case User.TYPE_STUDENT:
                        case User.TYPE_PARENT:
                            studentIsCreator = true;
                            break;
                        default:
                            studentIsCreator = !creator.isStudent();
                            break;
                        }
                    }
                }

                MenuItem copyMenuItem = menu.findItem(R.id.actionCopy);
                MenuItem deleteMenuItem = menu.findItem(R.id.actionDelete);

                // Menu items are added or removed to match the current selection. The method
                // returns true only when the menu actually changed, which makes the ActionMode
                // redraw.
                if (hasNonTextMessage && copyMenuItem != null) {
                    // The copy option is only offered when all selected messages are text messages
                    menu.removeItem(R.id.actionCopy);
                    hasChanges = true;
                } else if (!hasNonTextMessage && copyMenuItem == null) {
                    mode.getMenuInflater().inflate(R.menu.menu_copy, menu);
                    hasChanges = true;
                }

                if (studentIsCreator && deleteMenuItem != null) {
                    menu.removeItem(R.id.actionDelete);
                    hasChanges = true;
                } else if (!studentIsCreator && deleteMenuItem == null) {
                    mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
                    hasChanges = true;
                }

                return hasChanges;

            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                long menuItemId = item.getItemId();
                if (menuItemId == R.id.actionDelete) {
                    showDeleteMessagesDialog();
                    return true;
                } else if (menuItemId == R.id.actionCopy) {
                    copyMessageContentToClipboard();
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Closing the action mode by any route, including back, clears the adapter
                // selection and the reference. This lets startActionMode create a new mode later.
                mChatAdapter.deselectAll();
                mActionMode = null;
            }
        });
    }

    private void prepAndSendMessage(UnsentChatMessage message, boolean forRetry) {
        prepMessageForSending(message, forRetry);
        sendMessage(message);
    }

    private void requestMoreMessages() {
        // The layout is reversed, so the last adapter index holds the oldest loaded message. Its
        // id becomes mMaxId, the starting point for the next older page. With 20 items loaded,
        // index 19 is read. An empty adapter would make the index -1.
        int currMaxMessageId = mChatAdapter.getItemCount() - 1;
        mMaxId = mChatAdapter.getItem(currMaxMessageId).getId();

        NetworkCallback<List<ChatMessage>> callback =
                new NetworkCallback<List<ChatMessage>>() {
                    @Override
                    public void onSuccess(List<ChatMessage> messages) {
                        // Drop the first returned message, which is the one at mMaxId and
                        // already in the list
                        messages.remove(0);
                        mChatAdapter.add(messages);
                        updateSeenStatus();
                    }

                    @Override
                    public void onError(NetworkError error) {
                        ToastUtil.showLong(R.string.error_retrieving_chat_history);
                        LogUtil.e(CLASS, "Unable to download more chat messages", error);
                    }
                };

        // This request passes mMaxId, so the server includes that message again. onSuccess drops
        // it with remove(0). An empty response would make that remove throw.
        new GetChatMessagesRequest(mMaxId, mRoomId, callback).addToQueue();
    }

    private void checkForNewMessages() {
        new GetChatMessagesRequest(mRoomId, new NetworkCallback<List<ChatMessage>>() {
            @Override
            public void onSuccess(List<ChatMessage> messages) {
                mChatAdapter.updateFromServerMessages(messages);
                updateSeenStatus();
            }

            @Override
            public void onError(NetworkError error) {
                ToastUtil.showLong(R.string.unable_to_check_for_new_messages);
                LogUtil.e(CLASS, "Unable to check for new messages", error);
            }
        }).addToQueue();
    }

    private void reconnect() {
        // The socket callbacks can arrive after the fragment is detached. Without this guard the
        // snackbar and view calls would run with no host.
        if (!isAdded()) {
            return;
        }

        // The check is "greater than", so retries run while the count is 0 through 3. That gives
        // four automatic attempts, not MAX_RECONNECT_TRIES, before the manual 'retry' snackbar
        // appears.
        if (mReconnectRetryCount > MAX_RECONNECT_TRIES) {
            ChatSnackbar snackbar = ChatSnackbar.showSnackbar(mSnackbarContainer, R.string
                    .could_not_connect, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resetting the count before calling reconnect() makes the tap start a fresh
                    // round of automatic attempts instead of showing the retry snackbar again.
                    mReconnectRetryCount = 0;
                    reconnect();
                }
            });
            snackbar.show();
        } else {
            // The count is never reset when a join succeeds. Failures over the whole life of the
            // fragment add up toward the limit.
            mReconnectRetryCount++;
            mConnectingSnackBar = ChatSnackbar.showErrorSnackbar(
                    mSnackbarContainer,
                    R.string.lost_connection_reconnecting,
                    Snackbar.LENGTH_INDEFINITE
            );
            mConnectingSnackBar.show();
            loadMessages();

            if (shouldConnectToSocket()) {
                mClient.joinUserChannel();
            }
        }
    }

    /**
     * Save the message states that we currently have for messages so that they
     * can be displayed properly when the user returns
     *
     * @param outState Bundle to save the states to
     */
    private void saveMessageStatesToOutState(Bundle outState) {
        LongSparseArray<Integer> messageStates = mChatAdapter.getMessageStates();
        int size = messageStates.size();

        long[] ids = new long[size];
        int[] states = new int[size];

        for (int i = 0; i < size; i++) {
            ids[i] = messageStates.keyAt(i);
            states[i] = messageStates.valueAt(i);
        }

        outState.putLongArray(KEY_STATE_LIST_MESSAGE_IDS, ids);
        outState.putIntArray(KEY_MESSAGE_STATES, states);
    }

    /**
     * Load message states saved in onSaveInstanceState()
     *
     * @param savedInstanceState Bundle saved in onSaveInstanceState()
     */
    private void loadMessageStatesFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(KEY_STATE_LIST_MESSAGE_IDS)
                && savedInstanceState.containsKey(KEY_MESSAGE_STATES)) {
            long[] ids = savedInstanceState.getLongArray(KEY_STATE_LIST_MESSAGE_IDS);
            int[] states = savedInstanceState.getIntArray(KEY_MESSAGE_STATES);

            mMessageStates.clear();
            // The parallel id and state arrays are assumed to be the same length. Their order
            // comes from saveMessageStatesToOutState.
            for (int i = 0; i < ids.length; i++) {
                mMessageStates.put(ids[i], states[i]);
            }
        }
    }

    /**
     * Load ChatMessages saved in onSaveInstanceState(), which are handed to the
     * adapter in loadMessages()
     *
     * @param savedInstanceState Bundle saved in onSaveInstanceState()
     */
    private void loadChatMessagesFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("chat_messages")) {
            List<ChatMessage> messages =
                    savedInstanceState.getParcelableArrayList("chat_messages");

            mChatMessages.clear();
            mChatMessages.addAll(messages);
        }
    }

    /**
     * In order to support image uploads, we have to save information about messages that have
     * not yet been uploaded so that we can reinitialize them with the correct upload ID in the
     * saved instance state bundle.
     *
     * This function saves those message to the bundle
     *
     * @param outState Bundle to save the messages to
     */
    private void savePendingUploadsToOutState(Bundle outState) {
        int size = mMessagesPendingUpload.size();
        ArrayList<String> ids = new ArrayList<>(size);
        ArrayList<UnsentChatMessage> values =
                new ArrayList<>(size);

        for (Map.Entry<String, UnsentChatMessage> entry : mMessagesPendingUpload.entrySet()) {
            ids.add(entry.getKey());
            values.add(entry.getValue());
        }

        outState.putStringArrayList(KEY_PENDING_UPLOAD_IDS, ids);
        outState.putParcelableArrayList(KEY_PENDING_CHAT_MESSAGES, values);
    }

    /**
     * Load any messages pending upload saved in onSaveInstanceState()
     *
     * @param savedInstanceState Bundle saved in onSaveInstanceState()
     */
    private void loadPendingUploadsFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(KEY_PENDING_UPLOAD_IDS)
                && savedInstanceState.containsKey(KEY_PENDING_CHAT_MESSAGES)) {
            ArrayList<String> ids = savedInstanceState.getStringArrayList(KEY_PENDING_UPLOAD_IDS);
            ArrayList<UnsentChatMessage> messages = savedInstanceState
                    .getParcelableArrayList(KEY_PENDING_CHAT_MESSAGES);

            mMessagesPendingUpload.clear();
            // ids and messages come from the same pass over entrySet, so index i in one matches
            // index i in the other.
            for (int i = 0; i < ids.size(); i++) {
                mMessagesPendingUpload.put(ids.get(i), messages.get(i));
            }
        }
    }

    /**
     * Saves the ids of the messages that show their date, so that the dates are shown
     * the same way after the fragment is recreated.
     *
     * @param outState Bundle with which to save the data.
     */
    private void saveShowDateSparseArrayToBundle(Bundle outState) {
        final LongSparseArray<Boolean> array = mChatAdapter.getShowDateList();
        // Only the keys are saved. On load every key is restored with the value true, so any false
        // entries become missing ones.
        long[] keyList = new long[array.size()];

        for (int i = 0; i < array.size(); i++) {
            keyList[i] = array.keyAt(i);
        }

        outState.putLongArray(KEY_SHOW_DATE_ARRAY, keyList);
    }

    /**
     * Load the ids of the messages that show their date, saved in onSaveInstanceState()
     *
     * @param savedInstanceState Bundle saved in onSaveInstanceState()
     */
    private void loadShowDateSparseArrayFromBundle(Bundle savedInstanceState) {
        mShowDateSparseArray.clear();
        // The restore state is cleared even when the key is missing, so arguments without saved
        // state leave the set empty.
        long[] keyList = savedInstanceState.getLongArray(KEY_SHOW_DATE_ARRAY);
        if (keyList != null) {
            for (long key : keyList) {
                mShowDateSparseArray.put(key, true);
            }
        }
    }


    /**
     * Saves the layout type of each message, so that the message backgrounds are drawn
     * the same way after the fragment is recreated.
     */
    private void saveLayoutMapToBundle(Bundle outState) {
        final Map<Long, Integer> map = mChatAdapter.getLayoutMap();
        int size = map.size();
        long[] id = new long[size];
        int[] values = new int[size];

        // Ids and values are written to two arrays at the same index. The load side relies on
        // those arrays staying the same length and in the same order.
        int i = 0;
        for (Map.Entry<Long, Integer> entry : map.entrySet()) {
            id[i] = entry.getKey();
            values[i++] = entry.getValue();
        }

        outState.putLongArray(KEY_LAYOUT_MAP_MESSAGE_IDS, id);
        outState.putIntArray(KEY_LAYOUT_MAP_VALUES, values);
    }

    /**
     * Loads layout type values for a particular message from the bundle, to use during onResume()
     *
     * @param savedInstanceState Bundle saved in onSaveInstanceState()
     */
    private void loadLayoutMapFromBundle(Bundle savedInstanceState) {
        mLayoutMap.clear();
        long[] messageIds = savedInstanceState.getLongArray(KEY_LAYOUT_MAP_MESSAGE_IDS);
        int[] layoutTypes = savedInstanceState.getIntArray(KEY_LAYOUT_MAP_VALUES);

        if (messageIds != null && layoutTypes != null) {
            for (int i = 0; i < messageIds.length; ++i) {
                mLayoutMap.put(messageIds[i], layoutTypes[i]);
            }
        }
    }

    /**
     * Notifies the server that the current user has seen the messages in this room and
     * cancels the room's notification. The server call needs the current user's
     * `ChatRoomMember` ID; if it isn't known yet, it is fetched first.
     */
    private void updateSeenStatus() {
        // -1L is the "member id unknown" sentinel. getChatRoomMember() stores the id and calls
        // this method again, so the seen request goes out on that second pass.
        if (mChatRoomMemberId == -1L) {
            getChatRoomMember();
        } else {
            new UpdateChatRoomMemberSeenRequest(mChatRoomMemberId).addToQueue();
        }

        final Context context = getContext();
        // getContext() is null once the fragment is detached. The server update above still goes
        // out, but the notification cancel is skipped.
        if (context != null) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Room notifications are assumed to be posted with the room id, cast to int, as their
            // notification id. Ids above Integer.MAX_VALUE wrap when cast, so the cancel targets
            // the truncated value.
            notificationManager.cancel((int) mRoomId);
        }
    }

    private void getChatRoomMember() {
        new GetChatRoomMembersRequest(
                mRoomId,
                BaseEdmodoContext
                        .getInstance()
                        .getGlobalInfoAccessorInstance()
                        .getCurrentUserId(),
                new NetworkCallback<List<ChatRoomMember>>() {
                    @Override
                    public void onSuccess(List<ChatRoomMember> members) {
                        // The request filters by the current user id, so the first member is taken
                        // as this user's membership. An empty list would throw here.
                        mChatRoomMemberId = members.get(0).getId();
                        updateSeenStatus();
                    }

                    @Override
                    public void onError(NetworkError error) {
                        LogUtil.e(CLASS, "Unable to retrieve ChatRoomMember", error);
                    }
                })
                .includeInvisibleParents(true)
                .addToQueue();
    }

    private void processSentMessageWithDelayIfNecessary(
            final UnsentChatMessage unsentMessage,
            final ChatMessage sentMessage
    ) {

        // The swap from the unsent placeholder to the server copy is posted, with a delay of
        // IMAGE_MESSAGE_DELAY_MILLIS (2000 ms) for image messages and 0 for all others. A zero
        // delay still runs on a later pass of the current looper, never inline.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                mChatAdapter.replaceItem(unsentMessage, sentMessage, ChatMessageBaseViewHolder.STATE_SENT);
                // The check for new messages picks up anything posted by others while the send was
                // in flight.
                checkForNewMessages();
            }
        }, sentMessage.getType() == ChatMessage.TYPE_IMAGE ? IMAGE_MESSAGE_DELAY_MILLIS : 0);
    }

    private void processIncomingMessageWithDelayIfNecessary(final ChatMessage message) {

        // Incoming messages follow the same delay rule as sent ones: an image waits 2000 ms before
        // being added as sent, and every other type is posted with no delay.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                mChatAdapter.add(message, ChatMessageBaseViewHolder.STATE_SENT);
                updateSeenStatus();

            }
        }, message.getType() == ChatMessage.TYPE_IMAGE ? IMAGE_MESSAGE_DELAY_MILLIS : 0);
    }

    private void deleteChatMessages(final List<ChatMessage> selectedMessages) {
        // The count is captured before sending so the result toast reports the number selected.
        final int messageCount = selectedMessages.size();

        // Collects the delete requests and reports once all of them have finished
        BundleRequest bundleRequest = new BundleRequest(new BundleRequest.BundleRequestCallback() {
            @Override public void onAllRequestsFinished(Bundle bundle, boolean hasErrors) {
                if (!isAdded()) {
                    return;
                }
                final Resources resources = getResources();
                if (hasErrors) {
                    ToastUtil.showShort(resources.getQuantityString(R.plurals.error_deleting_x_chat_messages, messageCount));
                } else {
                    ToastUtil.showShort(resources.getQuantityString(R.plurals.x_messages_deleted, messageCount, messageCount));
                }
            }
        });

        for (final ChatMessage message : selectedMessages) {
            // Every selected message first shows as loading. Unsent ones exist only locally, so
            // they are removed right away with no request.
            mChatAdapter.setMessageState(message, ChatMessageBaseViewHolder.STATE_PENDING);
            if (message instanceof UnsentChatMessage) {
                mChatAdapter.remove(message);
                continue;
            }
            DeleteChatMessageRequest deleteChatMessageRequest =
                    new DeleteChatMessageRequest(
                            message.getId(),
                            new NetworkCallback<Void>() {
                                @Override public void onSuccess(Void aVoid) {
                                    mChatAdapter.remove(message);
                                }

                                // A failed delete puts the row back in the normal sent state. The
                                // bundle callback then reports through hasErrors.
                                @Override public void onError(NetworkError error) {
                                    // Set it back to normal since we didn't delete it
                                    mChatAdapter.setMessageState(
                                            message,
                                            ChatMessageBaseViewHolder.STATE_SENT
                                    );
                                    LogUtil.e(CLASS, "Error deleting chat message.", error);
                                }
                            });
            bundleRequest.addRequest(deleteChatMessageRequest);
        }

        bundleRequest.addToQueue();


        // The selection is cleared immediately. The loading states and the final removals happen
        // later, per request.
        exitMessageSelection();
    }

    /**
     * Combines selected chat messages into one, separated by two new lines, and then copies them to the clipboard.
     */
    private void copyMessageContentToClipboard() {
        // The copy item exists only when all selected messages are text. Calling next() with no
        // selection would throw, which is why this is reached only from the action mode.
        StringBuilder builder = new StringBuilder();
        Iterator<ChatMessage> iterator = mChatAdapter.getSelectedMessages().iterator();
        builder.append(iterator.next().getText());

        while (iterator.hasNext()) {
            builder.append("\n\n").append(iterator.next().getText());
        }

        DeviceUtil.copyToClipboard(builder.toString());

        ToastUtil.showShort(R.string.message_contents_copied);
        exitMessageSelection();
    }

    private void exitMessageSelection() {
        mChatAdapter.deselectAll();
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public String getPostType() {
        return "chat_message";
    }

    /* Inner Classes */
    private class PagedScrollListener extends EndlessScrollListener {

        /**
         * More messages are requested when the scroll comes within 5 items of the end of the
         * loaded list.
         */
        private static final int ENDLESS_SCROLL_VISIBLE_THRESHOLD = 5;

        private PagedScrollListener(LinearLayoutManager layoutManager) {
            super(layoutManager, ENDLESS_SCROLL_VISIBLE_THRESHOLD);
        }

        @Override
        protected void onLoadingMoreData(int page) {
            requestMoreMessages();
        }

        @Override
        protected int getItemCount() {
            // The paging threshold is based on getListSize(), not getItemCount(), so any rows that
            // are not list entries do not affect it.
            return mChatAdapter.getListSize();
        }
    }
}
