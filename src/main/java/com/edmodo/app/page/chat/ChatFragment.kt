package com.edmodo.app.page.chat

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.ActionMode
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.LinearLayoutManager
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.constant.Code
import com.edmodo.app.constant.PreviewAbility
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.S3UploadParams
import com.edmodo.app.model.datastructure.chat.ChatMessage
import com.edmodo.app.model.datastructure.chat.ChatMessageAttachment
import com.edmodo.app.model.datastructure.chat.ChatRoom
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.LibraryUserType
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.APIBuilder
import com.edmodo.app.model.network.ChatWebSocketClient
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.attachment.BaseAttachmentsUploadFragment
import com.edmodo.app.page.chat.view.ChatAdapter
import com.edmodo.app.page.chat.view.ChatMessageBaseViewHolder
import com.edmodo.app.page.chat.view.ChatSnackbar
import com.edmodo.app.page.chat.view.SendMessageView
import com.edmodo.app.page.common.BaseAlertDialogFactory
import com.edmodo.app.page.common.EndlessScrollListener
import com.edmodo.app.page.discover.UnavailableResource
import com.edmodo.app.page.stream.composer.SketchTrackingUtil
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.util.cache.CacheHelper
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.chat_fragment.*
import kotlinx.android.synthetic.main.chat_fragment.view.*
import org.phoenixframework.channels.Envelope
import java.io.IOException
import java.util.Date
import kotlin.jvm.JvmStatic

/**
 * A fragment showing a conversation made of [ChatMessage]s.
 *
 * Create it with one of the [ChatFragment.newInstance] factory methods.
 */
open class ChatFragment : BaseAttachmentsUploadFragment(), ChatWebSocketClient.WebSocketClientListener,
        ChatMessageBaseViewHolder.ChatMessageBaseViewHolderListener, SendMessageView.SendMessageViewListener {

    /** Indicates which room we're currently interacting with. */
    var mRoomId: Long = -1L
    var mChatRoom: ChatRoom? = null
    internal var mChatRoomMemberId: Long = -1L
    private var mConnectingSnackBar: ChatSnackbar? = null

    /** DMs support endless scroll paging. Max Id = the id of the last item in the list. */
    internal var mMaxId: Long = 0
    private var mReconnectRetryCount = 0

    /**
     * When the Activity is first created, we need to know if there is data present in the
     * savedInstanceState.
     */
    private var mSavedStateAvailable: Boolean = false

    /*
     These structures hold the saved state until it is restored into the adapter.
     */
    private var mChatMessages: MutableList<ChatMessage> = mutableListOf()
    private var mLayoutMap = LongSparseArray<Int>()
    private var mMessageStates = LongSparseArray<Int>()
    private var mMessagesPendingUpload: MutableMap<String, ChatMessage> = mutableMapOf()
    private val mShowDateSparseArray = LongSparseArray<Boolean>()
    private var mSelectedMessages: MutableList<ChatMessage> = mutableListOf()
    private var mActionMode: ActionMode? = null

    val mChatAdapter by lazy {
        ChatAdapter(Session.getCurrentUserId(), this)
    }

    private val mClient: ChatWebSocketClient by lazy {
        ChatWebSocketClient(
                APIBuilder(AppSettings.current.pipemanServerPath)
                    .addParam("access_token", Session.getAccessToken())
                    .build(),
                Session.getCurrentUserId(), this)
    }

    private inner class PagedScrollListener : EndlessScrollListener(ENDLESS_SCROLL_VISIBLE_THRESHOLD) {

        override fun getItemCount(): Int = mChatAdapter.listSize

        override fun canLoadMoreData(): Boolean {
            // Paging never stops on its own; an empty page adds nothing and a later scroll asks
            // again from the same max id.
            return true
        }

        override fun onLoadingMoreData(page: Int) {
            requestMoreMessages()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /*
         Note the layout manager is reversed, so that the messages appear starting from the bottom
         of the window.
         */
        view.recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
        view.recyclerView?.addOnScrollListener(PagedScrollListener())
        // Disable change animations.
        view.recyclerView?.itemAnimator?.changeDuration = 0
        view.recyclerView?.adapter = mChatAdapter

        view.sendMessageView?.setListener(this)

        mConnectingSnackBar = ChatSnackbar.make(view.snackBarCoordinatorLayout,
                R.string.connecting, Snackbar.LENGTH_INDEFINITE,
                R.color.chat_snackbar_orange)
        // The connecting snackbar shows only when a socket will be joined; subclasses that disable
        // the socket never show it.
        if (shouldConnectToSocket()) {
            mConnectingSnackBar?.show()
        }

        // A ChatRoom from the arguments or saved state is used directly; otherwise only the id is
        // known and the room is fetched.
        if (mChatRoom == null) {
            requestRoomInfo()
        } else {
            onChatRoomAvailable(mChatRoom)
        }

        if (savedInstanceState == null) {
            // If we're not reloading this ChatFragment from a saved state, then check if we need
            // to pre-populate the SendMessageView.
            if (arguments != null && arguments?.containsKey("chat_message_to_be_sent") == true) {
                // The draft is applied only on first creation; after a restore the view keeps
                // whatever text was typed.
                view.sendMessageView?.setCommentText(arguments?.getString("chat_message_to_be_sent"))
                // Show the keyboard
                view.sendMessageView?.showKeyboard()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request 2000 is the chat info panel. 1601 returns an updated room; 1602 passes its
            // result to the host and closes this chat.
            Code.UPDATE_CHAT_ROOM -> when (resultCode) {
                Code.ITEM_UPDATED -> {
                    onChatRoomAvailable(data?.getParcelableExtra("chat_room"))
                }
                Code.ITEM_DELETED -> {
                    FragmentExtension.setResult(this, Code.ITEM_DELETED, data)
                    FragmentExtension.finish(this)
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.chat_fragment_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        if (item.itemId == R.id.mnuChatInfo) {
            ActivityUtil.startActivityForResult(this, ChatInfoPanelActivity.createIntent(mChatRoom),
                    Code.UPDATE_CHAT_ROOM)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getTitle(): String? = mChatRoom?.title

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so messages missed while paused are fetched, together with the
        // socket join.
        loadMessages()

        if (shouldConnectToSocket()) {
            mClient.joinUserChannel()
        }
    }

    override fun onPause() {
        // The socket is closed on every pause and joined again in onResume.
        mClient.closeSocket()
        super.onPause()
    }

    // region =======================================  ChatWebSocketClientListener  =====================================

    override fun onJoinedChannel() {
        mConnectingSnackBar?.dismiss()
        updateSeenStatus()
    }

    override fun onMessageReceived(message: ChatMessage) {
        // Only process the message if it's from this room.
        if (message == null || message.chatRoomId != mRoomId) {
            return
        }
        processIncomingMessageWithDelayIfNecessary(message)
    }

    override fun onMessageParsingError() {
        // Notify the user we were unable to read the message.
        ChatSnackbar.showErrorSnackbar(snackBarCoordinatorLayout, R.string.unable_to_read_message)
    }

    override fun onNetworkError(envelope: Envelope) {
        ChatSnackbar.showErrorSnackbar(snackBarCoordinatorLayout, R.string.error_network)
    }

    override fun onChannelClosed() {
        reconnect()
    }

    override fun onSocketConnectionError(exception: IOException) {
        reconnect()
    }

    // endregion

    // region ========================================  ChatMessageBaseViewHolderListener  =====================================

    override fun onMessageClicked(chatMessage: ChatMessage?) {
        when (chatMessage?.type) {
            // Types 0, 4 and 5 have nothing to open; 1, 2, 3 and 6 carry an attachment. Any other
            // type, or a null message, is logged.
            ChatMessage.TYPE_TEXT, ChatMessage.TYPE_EMBED, ChatMessage.TYPE_UNKNOWN -> {
                // Nothing to open for these message types.
            }
            ChatMessage.TYPE_FILE, ChatMessage.TYPE_IMAGE, ChatMessage.TYPE_POST, ChatMessage.TYPE_LINK -> {
                if (UnavailableResource.isUnavailable(chatMessage!!.attachment)) {
                    UnavailableResource.showError(context)
                } else {
                    AttachmentsUtil.showAttachment(context, chatMessage.attachment, PreviewAbility.SAVE)
                }
            }
            else -> {
                ExceptionLogUtil.log(IllegalArgumentException("Unexpected ChatMessage type: ${chatMessage?.type}"))
            }
        }
    }

    override fun onRetrySendClicked(chatMessage: ChatMessage?) {
        prepAndSendMessage(chatMessage, isRetry = true)
    }

    override fun onSelectMessage(selectedMessage: ChatMessage?) {
        startActionMode(listOfNotNull(selectedMessage))
    }

    override fun onDeselectMessage(message: ChatMessage?) {
        if (message != null) {
            mChatAdapter.deselectItem(message)

            if (mChatAdapter.selectedMessages.isEmpty()) {
                mActionMode?.finish()
            }
        }
    }


    override fun isAnyMessageSelected(): Boolean {
        return mChatAdapter.selectedMessages.isNotEmpty()
    }

    // endregion

    /**
     * Shows a confirmation dialog box asking to delete all selected messages: [mChatAdapter]'s
     * selected list.
     */
    fun showDeleteMessagesDialog() {
        // The list is read when the dialog is shown, so the confirm action deletes the messages
        // selected at that moment.
        val selectedMessages = mChatAdapter.selectedMessages
        BaseAlertDialogFactory.showDeleteChatMessagesDialog(activity,
                selectedMessages.size) { _, _ -> deleteChatMessages(selectedMessages) }
    }

    // region ========================================  SendMessageViewListener  =====================================

    override fun onAttachmentButtonClick() {
        DeviceUtil.hideVirtualKeyboard(activity)

        /* show the bottom sheet with the client callbacks */
        val optionList = mutableListOf<BottomSheetOption>()
        optionList.add(BottomSheetOption(SHEET_ID_TAKE_PHOTO, getString(R.string.option_take_photo)))
        optionList.add(BottomSheetOption(SHEET_ID_PICTURE_FROM_CAMERA_ROLL, getString(R.string.picture_from_camera_roll)))

        // The library option is not offered to parents.
        if (Session.getCurrentUserType() != User.TYPE_PARENT) {
            optionList.add(BottomSheetOption(SHEET_ID_FILE_FROM_LIBRARY,
                    getString(LibraryUserType.libraryOrBackpackRes(R.string.file_from_library))))
        }

        optionList.add(BottomSheetOption(SHEET_ID_FILE_FROM_DEVICE, getString(R.string.file_from_device)))
        // The Draw a Sketch option may be highlighted.
        optionList.add(BottomSheetOption(SHEET_ID_DRAW_SKETCH, getString(R.string.draw_a_sketch),
                SketchTrackingUtil.shouldHighlightBottomSheetOption()))

        ListSelectionBottomSheetFragment.newInstance(getString(R.string.add_an_attachment),
                optionList).showOnResume(activity)
    }

    override fun onPostCommentButtonClick(comment: String?) {
        // Clear the SendMessageView as we send out the message.
        view?.sendMessageView?.setCommentText("")
        // The box is cleared before the send starts, so the text is gone from the input even if
        // the send later fails.
        prepAndSendMessage(ChatMessage(mChatAdapter.getNextUnsentMessageId(), mRoomId, comment, Date(), Session.getCompactUser()), false)
    }

    fun onAddItemClick(option: BottomSheetOption?) {
        when (option?.id) {
            SHEET_ID_TAKE_PHOTO -> onTakePhotoClick()
            SHEET_ID_PICTURE_FROM_CAMERA_ROLL -> onOpenGalleryClick()
            SHEET_ID_FILE_FROM_DEVICE -> onAddFileFromDeviceClick()
            SHEET_ID_FILE_FROM_LIBRARY -> onAddFileFromLibraryClick()
            SHEET_ID_DRAW_SKETCH -> onDrawSketchClick()
            else -> {
                ExceptionLogUtil.log(IllegalArgumentException("Unexpected attachment BottomSheetOption id: ${option?.id}"))
            }
        }
    }

    /**
     * Sends a chat message with the given library attachment.
     */
    private fun sendLibraryItemMessage(attachable: Attachable?) {

        /*
           Only a ChatMessageAttachment can be sent in a chat message.
         */
        if (attachable !is ChatMessageAttachment) {
            ToastUtil.showLong(R.string.invalid_dm_attachment)
            return
        }

        if (attachable is EdmodoLibraryItem) {
            when (attachable.typeInt) {
                // These library item types can't be sent in a chat and are refused with a toast.
                4,
                5,
                6,
                8 -> {
                    ToastUtil.showLong(R.string.invalid_dm_attachment)
                    return
                }
                // Type 7 wraps another item; that inner item is checked and sent in its place,
                // going through the same type rules.
                7 -> {
                    /* Recursively send the wrapped item, instead of the library item representing it */
                    sendLibraryItemMessage(attachable.item)
                    return
                }
            }
        }

        prepAndSendMessage(ChatMessage(mChatAdapter.getNextUnsentMessageId(), mRoomId, attachable, Date(), Session.getCompactUser()), false)
    }

    override fun addLocalFile(uri: Uri) {
        val localFile = AttachmentsUtil.createLocalFile(context, uri, true)

        addLocalFile(localFile)
    }

    override fun addLocalFile(localFile: LocalFile) {
        if (localFile != null) {
            // Add ChatMessage model to ChatAdapter and to the ChatMessagePendingUpload structure.
            val message = ChatMessage(mChatAdapter.getNextUnsentMessageId(), mRoomId, (localFile as ChatMessageAttachment), Date(), Session.getCompactUser())
            mChatAdapter.add(message, ChatMessageBaseViewHolder.STATE_PENDING)
            // The message is keyed by the local file id so the S3 callbacks, which only carry the
            // file or its id, can find it. A file with no id is shown as sending but never sent by
            // the upload callbacks.
            localFile.id?.let { mMessagesPendingUpload[it] = message }

            // Get the S3 upload params out of the API.
            getS3UploadParams(localFile)
        }
    }

    override fun onLibraryItemAdded(libraryItem: Attachable?) {
        sendLibraryItemMessage(libraryItem)
    }

    override fun onGetS3UploadParamsSuccess(localFile: LocalFile, s3UploadParams: S3UploadParams) {
        val s3Filename = s3UploadParams?.filename
        // Records the server-side filename on the pending attachment; the message is sent later,
        // on handleS3UploadSuccess.
        val message = mMessagesPendingUpload[localFile?.id]

        val attachment: LocalFile? = (message?.attachment as? LocalFile)
        attachment?.s3Filename = s3Filename
    }

    override fun handleS3UploadSuccess(localFile: LocalFile) {
        // remove returns null for an unknown id, and prepAndSendMessage still receives that null.
        prepAndSendMessage(mMessagesPendingUpload.remove(localFile?.id), false)
    }

    override fun handleS3UploadFailure(s: String?) {
        val message = mMessagesPendingUpload.remove(s)
        if (message != null) {
            // 302 marks the message as failed, which lets the user retry it.
            mChatAdapter.setMessageState(message, ChatMessageBaseViewHolder.STATE_FAILED)
        }
    }

    // endregion

    protected fun toggleSendMessageViewVisibility(visibility: Int) {
        view?.sendMessageView?.visibility = visibility
    }

    /**
     * Restores the saved messages into the adapter, or requests them from the server when there
     * is no saved state, and then checks for new messages.
     */
    protected fun loadMessages() {
        // Three cases: an empty adapter with no saved state loads the first page; an empty adapter
        // with saved state restores it; a populated adapter, such as on resume or reconnect, only
        // checks for newer messages.
        if (mChatAdapter.list.isEmpty() && !mSavedStateAvailable) {
            requestInitialMessages()
        } else if (mChatAdapter.list.isEmpty()) {
            mChatAdapter.setData(mChatMessages,
                    mLayoutMap,
                    mMessageStates,
                    mSelectedMessages,
                    mShowDateSparseArray)

            // The action mode is not saved with the instance state, so it is started again when
            // selected messages were restored.
            if (mSelectedMessages.isNotEmpty() && mActionMode == null) {
                startActionMode(mSelectedMessages)
            }

            // Clear the restored data structures so we don't waste memory.
            mChatMessages.clear()
            mLayoutMap.clear()
            mMessageStates.clear()
            mSelectedMessages.clear()
            mShowDateSparseArray.clear()

            mSavedStateAvailable = false

            // we still need to check for more messages.
            checkForNewMessages()
        } else {
            checkForNewMessages()
        }
    }

    /**
     * Adds the message to the [ChatAdapter] list as sending, or marks it as sending again on a
     * retry.
     */
    protected open fun prepMessageForSending(unsentMessage: ChatMessage?, isRetry: Boolean) {
        // Mark the message as sending.
        if (isRetry) {
            // On a retry the message is already in the list, so only its state changes; adding it
            // again would duplicate it.
            mChatAdapter.setMessageState(unsentMessage, ChatMessageBaseViewHolder.STATE_PENDING)
        } else {
            mChatAdapter.add(unsentMessage, ChatMessageBaseViewHolder.STATE_PENDING)
        }
    }

    /**
     * Sends a [ChatMessage]. Subclasses may override this method to change how the message is
     * sent.
     */
    protected open fun sendMessage(unsentMessage: ChatMessage?) {
        unsentMessage ?: return
        // On failure the message stays in the list marked as failed (302), ready for
        // onRetrySendClicked.
        launchUI(this) { sendMessageInBackground(unsentMessage) }
    }

    /**
     * Requests the [ChatRoom] properties. Subclasses may override this method to change how the
     * information is requested.
     */
    protected open fun requestRoomInfo() {
        launchUI(this) { loadRoomInfo() }
    }

    /**
     * Requests the first page of messages. Subclasses may override this method to change how the
     * information is requested.
     */
    protected open fun requestInitialMessages() {
        // Resetting to 0 makes the request fetch the newest page instead of continuing from a
        // previous scroll position.
        mMaxId = 0L // hard reset the paging every time we reload the messages from the server.
        launchUI(this) { loadInitialMessages() }
    }


    /**
     * Called when the [ChatRoom] information is received or loaded. Updates the title, passes
     * the observed user ids to the adapter and shows either the SendMessageView or the read-only
     * indicator.
     */
    internal fun onChatRoomAvailable(chatRoom: ChatRoom?) {
        if (chatRoom != null) {
            mChatRoom = chatRoom
            setTitle()

            mChatAdapter.setObservedUserIds(chatRoom.observedUserIds)

            // A read-only room takes precedence over an archived one; only a room that is neither
            // gets an enabled send view.
            if (chatRoom.isReadOnly) {
                view?.sendMessageView?.visibility = View.GONE
                view?.readOnlyChatIndicator?.visibility = View.VISIBLE
            } else if (chatRoom.isArchived) {
                view?.sendMessageView?.visibility = View.GONE
                view?.readOnlyOrArchivedTextview?.setText(R.string.conversation_has_been_archived)
                view?.readOnlyChatIndicator?.visibility = View.VISIBLE
            } else {
                view?.sendMessageView?.visibility = View.VISIBLE
                view?.sendMessageView?.setEditingEnabled(true, R.string.type_a_message)
                view?.sendMessageView?.setPostButtonText(R.string.send)
            }
        }
    }

    /**
     * Take care of the list of messages once we know which items are selected.
     */
    private fun startActionMode(selectedMessages: List<ChatMessage>) {

        mChatAdapter.setSelectedMessages(selectedMessages)

        // With a mode already open, invalidate makes onPrepareActionMode run again against the new
        // selection.
        if (mActionMode != null) {
            mActionMode?.invalidate()
        } else {
            val hostActivity = activity
            // startActionMode on a finishing or detached activity is skipped; the selection is
            // still set in the adapter.
            if (isAdded && hostActivity != null && !hostActivity.isFinishing) {
                mActionMode = hostActivity.startActionMode(object : ActionMode.Callback {

                    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                        return true
                    }

                    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                        val currentUserId = Session.getCurrentUserId()
                        var containsDissimilarMessages = false
                        var containsAnyTextMessages = false

                        // The copy item is offered only when every selected message has type 0,
                        // and delete only when every selected message was created by the current
                        // user; a message with no creator blocks deleting.
                        for (message in mChatAdapter.selectedMessages) {
                            if (message.type != 0) {
                                containsAnyTextMessages = true
                            }

                            if (message.creator == null || message.creator?.id != currentUserId) {
                                containsDissimilarMessages = true
                            }
                        }

                        // Only messages created by the current user can be deleted.
                        val menuItemOptionCopy = menu.findItem(R.id.actionCopy)
                        val menuItemOptionDelete = menu.findItem(R.id.actionDelete)
                        var menuItemsWereModified = false

                        // Items are added or removed only when their presence must change, so
                        // repeated invalidate calls don't add duplicate menu entries.
                        if (menuItemOptionCopy != null && containsAnyTextMessages) {
                            // Remove the menu option if the list contains messages of other types than type 0.
                            menu.removeItem(R.id.actionCopy)
                            menuItemsWereModified = true
                        } else if (menuItemOptionCopy == null && !containsAnyTextMessages) {
                            // Add the menu option if the list contains only type 0 messages.
                            mode.menuInflater.inflate(R.menu.menu_copy, menu)
                            menuItemsWereModified = true
                        }

                        if (menuItemOptionDelete != null && containsDissimilarMessages) {
                            menu.removeItem(R.id.actionDelete)
                            menuItemsWereModified = true
                        } else if (menuItemOptionDelete == null && !containsDissimilarMessages) {
                            mode.menuInflater.inflate(R.menu.menu_delete, menu)
                            menuItemsWereModified = true
                        }
                        // If menu items are added or removed, return true.
                        return menuItemsWereModified
                    }

                    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                        return when {
                            item.itemId == R.id.actionDelete -> {
                                showDeleteMessagesDialog()
                                true
                            }
                            item.itemId == R.id.actionCopy -> {
                                copyMessageContentToClipboard()
                                true
                            }
                            else -> false
                        }
                    }

                    // Closing the action mode in any way, including the back key, clears the
                    // selection and lets the next selection start a new mode.
                    override fun onDestroyActionMode(mode: ActionMode) {
                        mChatAdapter.deselectAll()
                        mActionMode = null
                    }
                })
            }
        }
    }

    /**
     * Prepares the message for sending and sends it.
     */
    private fun prepAndSendMessage(unsentMessage: ChatMessage?, isRetry: Boolean) {
        prepMessageForSending(unsentMessage, isRetry)
        sendMessage(unsentMessage)
    }

    /**
     * Requests the next page of messages, starting from the last message in the list.
     */
    private fun requestMoreMessages() {
        // Guard against wrong execution.
        val list = mChatAdapter.list
        if (list.isEmpty()) {
            return
        }

        // The list is reversed, so the last item is the oldest loaded message; its id is the max
        // id for the next, older page. An empty list returns early because there is no id to page
        // from.
        mMaxId = list[list.size - 1].id
        launchUI(this) { loadMoreMessages() }
    }

    /**
     * Checks the server for new messages.
     */
    private fun checkForNewMessages() {
        launchUI(this) { loadNewMessages() }
    }

    /**
     * Called when the channel is closed or the socket connection fails. Retries joining the
     * channel a limited number of times, then offers the user a retry action.
     */
    private fun reconnect() {
        /*
           Guard against reconnecting when the Fragment is no longer attached.
         */
        if (isAdded) {
            // The count is compared with ">", so the retry snackbar appears only after four
            // reconnect attempts (counts 0 to 3 each still reconnect). Choosing Retry resets the
            // count and starts again.
            if (mReconnectRetryCount > MAX_RECONNECT_TRIES) {
                val retry = ChatSnackbar.showSnackbar(snackBarCoordinatorLayout, R.string.could_not_connect, Snackbar.LENGTH_INDEFINITE)
                retry.setAction(R.string.retry) {
                    mReconnectRetryCount = 0
                    reconnect()
                }
                retry.show()
            } else {
                mReconnectRetryCount++

                mConnectingSnackBar = ChatSnackbar.showErrorSnackbar(snackBarCoordinatorLayout,
                        R.string.lost_connection_reconnecting, Snackbar.LENGTH_INDEFINITE)
                mConnectingSnackBar?.show()

                // Reload the messages while reconnecting.
                loadMessages()

                if (shouldConnectToSocket()) {
                    mClient.joinUserChannel()
                }
            }
        }
    }

    /**
     * Marks the chat room as seen and cancels its notification. Called upon joining the channel
     * and when a new message arrives.
     */
    internal fun updateSeenStatus() {
        // -1 means the member id is not known yet. getChatRoomMembers fills it in and calls this
        // method again, so the seen update runs once the id is found. If the current user is not a
        // member, nothing more happens.
        if (mChatRoomMemberId == -1L) {
            // The chatRoomMemberId is not known yet, so request it.
            getChatRoomMembers()
        } else {
            // We have the chatRoomMemberId, so we can mark the chatRoom as seen.
            launchIO(this) { OneAPI.getService().updateChatRoomMemberSeen(mChatRoomMemberId) }
        }

        val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE)
        if (notificationManager is NotificationManager) {
            // The room id is used as the notification id, truncated to Int.
            notificationManager.cancel(mRoomId.toInt())
        }
    }

    /**
     * Requests the members of the chat room to find the current user's chatRoomMemberId.
     */
    private fun getChatRoomMembers() {
        launchUI(this) {
            try {
                loadChatRoomMembers()
            } catch (e: NetworkError) {
                LogUtil.e(e) { "Error requesting chat room members." }
            }
        }
    }


    /**
     * Replaces the unsent message with the sent one. Image messages are delayed by
     * [IMAGE_MESSAGE_DELAY_MILLIS].
     */
    internal fun processSentMessageWithDelayIfNecessary(unsentMessage: ChatMessage?, sentMessage: ChatMessage?) {
        // only delay image messages.
        val delayMillis = if (sentMessage?.type == ChatMessage.TYPE_IMAGE)
            IMAGE_MESSAGE_DELAY_MILLIS else 0L

        Handler().postDelayed({
            // Success! Change the the UI with the new message, but we need to make sure we are
            // replacing the same model at the current location of the ChatAdapter.
            mChatAdapter.replaceItem(unsentMessage, sentMessage, ChatMessageBaseViewHolder.STATE_SENT)

            // Because it's possible we might have missed a message, immediately check for updates.
            checkForNewMessages()
        }, delayMillis.toLong()
        )
    }

    /**
     * Adds the incoming message to the list. Image messages are delayed by
     * [IMAGE_MESSAGE_DELAY_MILLIS].
     */
    private fun processIncomingMessageWithDelayIfNecessary(message: ChatMessage) {
        // only delay image messages.
        val delayMillis = if (message.type == ChatMessage.TYPE_IMAGE)
            IMAGE_MESSAGE_DELAY_MILLIS else 0L

        Handler().postDelayed({
            // Add ChatMessage.
            mChatAdapter.add(message, ChatMessageBaseViewHolder.STATE_SENT)
            // Each incoming message marks the room seen and clears its notification, because the
            // user is looking at it.
            updateSeenStatus()
        }, delayMillis.toLong()
        )
    }

    /**
     * Deletes the supplied messages. Unsent messages are removed right away; the others are
     * removed once the server confirms the deletion, and restored if it fails.
     */
    private fun deleteChatMessages(messages: List<ChatMessage>) {
        launchUI(this) {
            val messageCount = messages.size

            // remove any unsent messages, and set state to sending if its a server message
            messages.forEach { message ->
                if (message.isUnsentMessage) {
                    mChatAdapter.remove(message)
                } else {
                    mChatAdapter.setMessageState(message, ChatMessageBaseViewHolder.STATE_PENDING)
                }
            }

            // Map objects to their network deferred request. Filter out the unsent ones.
            val results = messages.filterNot { it.isUnsentMessage }.map { message ->
                message to asyncIO { deleteChatMessage(message) }
            }

            // Selection ends before the results come in, so the list is usable while the deletes
            // finish.
            exitMessageSelection()

            // Check the results of each request, notifying any failures in the UI.
            var failureNotified = false
            for ((message, deferred) in results) {
                try {
                    deferred.await()
                    mChatAdapter.remove(message)
                } catch (e: NetworkError) {
                    // A failed delete puts the message back to the normal state (300) rather than
                    // removing it.
                    mChatAdapter.setMessageState(message, ChatMessageBaseViewHolder.STATE_SENT)
                    LogUtil.e(e) { deleteChatMessageErrorMessage }
                    failureNotified = true
                }
            }

            // Show a toast with the result.
            if (failureNotified) {
                // The count in either toast is the total number of selected messages, including
                // unsent ones, not just the failed or succeeded ones.
                ToastUtil.showShort(resources.getQuantityString(R.plurals.error_deleting_x_chat_messages,
                        messageCount, messageCount))
            } else {
                ToastUtil.showShort(resources.getQuantityString(R.plurals.x_messages_deleted,
                        messageCount, messageCount))
            }
        }
    }


    /**
     * Get all selected messages' text content (if text exists) and paste to clipboard.
     */
    private fun copyMessageContentToClipboard() {
        val selectedMessages = mChatAdapter.selectedMessages

        val chatMessageTextContent = selectedMessages
                .map { it.text }
                .filterNot { it.isNullOrEmpty() }
                .joinToString(separator = "\n\n")

        if (chatMessageTextContent.isNotEmpty()) {
            DeviceUtil.copyToClipboard(chatMessageTextContent)
            ToastUtil.showShort(R.string.message_contents_copied)
        }

        exitMessageSelection()
    }

    private fun exitMessageSelection() {
        mChatAdapter.deselectAll()
        mActionMode?.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Only a non-null savedInstanceState counts as saved state; a bundle taken from the
        // arguments leaves this false, so loadMessages requests from the server.
        mSavedStateAvailable = savedInstanceState != null

        // State saved on rotation takes precedence over the factory arguments, which only apply on
        // first creation.
        val bundle = savedInstanceState ?: arguments

        if (bundle != null) {
            mChatRoom = bundle.getParcelable("chat_room")
            // An explicit "chat_room_id" wins; when only a ChatRoom was passed its id is used, and
            // -1 marks an unknown room.
            mRoomId = bundle.getLong("chat_room_id", mChatRoom?.id ?: -1L)
            mChatRoomMemberId = bundle.getLong("chat_room_member_id", -1L)
            // Keeps the existing empty list when nothing was cached, so mChatMessages is never
            // null.
            mChatMessages = CacheHelper.getParcelListCache<ChatMessage>(bundle, "chat_messages")?.toMutableList() ?: mChatMessages
            mSelectedMessages = CacheHelper.getParcelListCache<ChatMessage>(bundle, "selected_messages")?.toMutableList() ?: mSelectedMessages

            val messageListIds = bundle.getLongArray(KEY_MESSAGE_STATES_KEY)
            val messageListValues = bundle.getIntArray(KEY_MESSAGE_STATES_VALUE)
            if (messageListIds != null && messageListValues != null) {
                mMessageStates = toLongSparseArray(messageListIds to messageListValues.toList())
            }

            val pendingUploadIds = bundle.getStringArrayList(KEY_PENDING_UPLOAD_KEY)
            val pendingUploadValues: List<ChatMessage>? = CacheHelper.getParcelListCache(bundle, KEY_PENDING_UPLOAD_VALUE)
            if (pendingUploadIds != null && pendingUploadValues != null) {
                mMessagesPendingUpload = toMap(pendingUploadIds to pendingUploadValues)
            }

            val showDatesLongArray = bundle.getLongArray(KEY_SHOW_DATE_ARRAY)
            if (showDatesLongArray != null) {
                mShowDateSparseArray.clear()
                for (key in showDatesLongArray) {
                    mShowDateSparseArray.put(key, true)
                }
            }

            val layoutMapKeys = bundle.getLongArray(KEY_LAYOUT_MAP_KEY)
            val layoutMapValues = bundle.getIntArray(KEY_LAYOUT_MAP_VALUE)
            if (layoutMapKeys != null && layoutMapValues != null) {
                mLayoutMap = toLongSparseArray(layoutMapKeys to layoutMapValues.toList())
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("chat_room", mChatRoom)
        outState.putLong("chat_room_id", mRoomId)
        outState.putLong("chat_room_member_id", mChatRoomMemberId)
        CacheHelper.putParcelListCache(outState, this, "chat_messages", mChatAdapter.list)
        CacheHelper.putParcelListCache(outState, this, "selected_messages", mChatAdapter.selectedMessages)

        // Sparse arrays and maps are saved as parallel key and value arrays.
        val messageListPair = toPair(mChatAdapter.messageStates)
        outState.putLongArray(KEY_MESSAGE_STATES_KEY, messageListPair.first)
        outState.putIntArray(KEY_MESSAGE_STATES_VALUE, messageListPair.second.toIntArray())

        val pendingUploadPair = toPair(mMessagesPendingUpload)
        outState.putStringArrayList(KEY_PENDING_UPLOAD_KEY, ArrayList(pendingUploadPair.first))
        CacheHelper.putParcelListCache(outState, this, KEY_PENDING_UPLOAD_VALUE, pendingUploadPair.second)

        // Only the keys are saved for the show-date list; onCreate rebuilds it by putting true for
        // every saved key, so any false entry comes back absent.
        val showDatesArray = toPair(mChatAdapter.showDateList)
        outState.putLongArray(KEY_SHOW_DATE_ARRAY, showDatesArray.first)

        val layoutMapPair = toPair(mChatAdapter.layoutMap)
        outState.putLongArray(KEY_LAYOUT_MAP_KEY, layoutMapPair.first)
        outState.putIntArray(KEY_LAYOUT_MAP_VALUE, layoutMapPair.second.toIntArray())

        super.onSaveInstanceState(outState)
    }

    override fun getPostType(): String = "chat_message"

    /**
     * Whether this fragment connects to the chat socket. Subclasses may override this.
     */
    protected open fun shouldConnectToSocket(): Boolean {
        // Defaults to true; subclasses that return false get no connecting snackbar and never join
        // the channel, on resume or on reconnect.
        return true
    }

    companion object {

        /**
         * Number of remaining items in the RecyclerView at which the next page is loaded.
         */
        private val ENDLESS_SCROLL_VISIBLE_THRESHOLD = 5

        /** the amount of time we will delay showing the message for UX purposes. */
        private val IMAGE_MESSAGE_DELAY_MILLIS = 2000L

        // Keys to be used with the savedInstanceState
        private val KEY_MESSAGE_STATES_KEY = "state_list_message_ids"
        private val KEY_MESSAGE_STATES_VALUE = "message_states"
        private val KEY_SHOW_DATE_ARRAY = "show_date_array"
        private val KEY_PENDING_UPLOAD_KEY = "pending_upload_ids"
        private val KEY_PENDING_UPLOAD_VALUE = "pending_chat_messages"
        private val KEY_LAYOUT_MAP_KEY = "layout_map_message_ids"
        private val KEY_LAYOUT_MAP_VALUE = "layout_map_values"
        // Reconnection attempts before the user is offered a retry action.
        private val MAX_RECONNECT_TRIES = 3

        // To reference the callback options
        private val SHEET_ID_TAKE_PHOTO: Int = 1
        private val SHEET_ID_PICTURE_FROM_CAMERA_ROLL: Int = 0
        private val SHEET_ID_FILE_FROM_LIBRARY: Int = 2
        private val SHEET_ID_FILE_FROM_DEVICE: Int = 3
        private val SHEET_ID_DRAW_SKETCH: Int = 4

        @JvmStatic
        @JvmOverloads
        fun newInstance(roomId: Long, messageToBeSent: String? = null) =
                ChatFragment().applyArguments {
                    putLong("chat_room_id", roomId)
                    putString("chat_message_to_be_sent", messageToBeSent)
                }

        @JvmStatic
        @JvmOverloads
        fun newInstance(chatRoom: ChatRoom?, messageToBeSent: String? = null) =
                ChatFragment().applyArguments {
                    putParcelable("chat_room", chatRoom)
                    putString("chat_message_to_be_sent", messageToBeSent)
                }

        private fun <T> toPair(sparseArray: LongSparseArray<T>): Pair<LongArray, List<T>> {
            val keys = mutableListOf<Long>()
            val values = mutableListOf<T>()
            // Iterates by index so keys and values come out in the sparse array's ascending key
            // order, position i of one list pairing with position i of the other. An empty array
            // gives 0..-1, which runs zero times.
            for (i in 0..(sparseArray.size() - 1)) {
                keys.add(sparseArray.keyAt(i))
                values.add(sparseArray.valueAt(i))
            }
            return Pair(keys.toLongArray(), values)
        }

        private fun <T> toLongSparseArray(pair: Pair<LongArray, List<T>>): LongSparseArray<T> {
            val keys = pair.first
            val values = pair.second
            val sparseArray = LongSparseArray<T>()

            // Mismatched lengths restore nothing rather than pairing keys with the wrong values;
            // an empty sparse array is returned instead.
            if (keys.size == values.size) {
                for (index in keys.indices) {
                    sparseArray.put(keys[index], values[index])
                }
            }
            return sparseArray
        }

        private fun <K, V> toPair(map: Map<K, V>): Pair<List<K>, List<V>> {
            val keys = mutableListOf<K>()
            val values = mutableListOf<V>()
            for ((key, value) in map) {
                keys.add(key)
                values.add(value)
            }
            return Pair(keys, values)
        }

        private fun <K, V> toMap(pair: Pair<List<K>, List<V>>): MutableMap<K, V> {
            val keys = pair.first
            val values = pair.second
            val outputMap = mutableMapOf<K, V>()

            // Same length check as for sparse arrays: if the saved id list and the saved message
            // list differ in size, no pending uploads are restored. A duplicate key keeps only its
            // last value.
            if (keys.size == values.size) {
                for (index in keys.indices) {
                    outputMap.put(keys[index], values[index])
                }
            }
            return outputMap
        }
    }
}
