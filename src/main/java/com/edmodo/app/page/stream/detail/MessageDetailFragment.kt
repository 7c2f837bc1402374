/*
 * Shows one stream post with its replies. getInitData starts the post, first reply page, reply and
 * post permissions and, for parents, compact recipients all at once, then packs them into a
 * parcelable Data snapshot that the base replies fragment caches and returns through
 * onInitDataAvailable. Fields such as mMessage, mCanEdit, mCanDelete and mCompactRecipients come
 * from arguments or saved state in onCreate, are refreshed when init data arrives, and drive the
 * menu, edit, delete and reply-composer logic. Adapter callbacks either launch screens for a
 * result, handled in onActivityResult, or run coroutines that change the post. Event bus
 * subscribers keep reply likes, assignment submissions and event edits in sync.
 */
package com.edmodo.app.page.stream.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.OnKeyDownListener
import com.edmodo.app.base.fragment
import com.edmodo.app.base.registerNetworkStateObserver
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.base.setResult
import com.edmodo.app.base.unregisterNetworkStateObserver
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Poll
import com.edmodo.app.model.datastructure.stream.PollAnswer
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.model.datastructure.stream.TemplateMessage
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.APIBuilder
import com.edmodo.app.model.network.IgnoredNetworkError
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.ServerNetworkError
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.chat.ChatUtil
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.common.GeneralErrorFragment
import com.edmodo.app.page.common.video.EdmPlayerDelegate
import com.edmodo.app.page.common.video.JWPlayerDelegate
import com.edmodo.app.page.common.video.YouTubePlayerDelegate
import com.edmodo.app.page.common.video.mapper.EdmodoVideoErrorMsgMapper
import com.edmodo.app.page.discover.nexxgen.NexxGenNewsVideoDetailActivity
import com.edmodo.app.page.discover.resource.ResourceDetailActivity
import com.edmodo.app.page.stream.composer.ComposerActivity
import com.edmodo.app.page.stream.composer.ComposerData
import com.edmodo.app.page.stream.composer.gif.GifStreamActivity
import com.edmodo.app.page.stream.composer.gif.GifStreamHelper
import com.edmodo.app.page.stream.hashtag.HashtagStreamActivity
import com.edmodo.app.page.stream.list.view.StreamContentTextView
import com.edmodo.app.page.stream.poll.PollResultActivity
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.page.todo.assignment.AssignmentComposerActivity
import com.edmodo.app.page.todo.event.EventCreationActivity
import com.edmodo.app.page.todo.event.GroupRadioDialog
import com.edmodo.app.page.todo.event.OptionItem
import com.edmodo.app.track.TrackGiphy
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AdsUtil
import com.edmodo.app.util.DeepLinkUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.MessageUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.UserPermissionUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.CommentComposeView
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.NetworkUtil
import com.edmodo.library.core.datastructure.getLongIdOrZero
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.network.NetworkStateObserver
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment
import com.edmodo.library.ui.videoplayer.EdmPlayerManager
import com.edmodo.library.ui.videoplayer.autoplay.AutoPlayCalculatorHelper
import com.edmodo.library.ui.videoplayer.core.IEdmPlayerDelegate
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView
import java.net.HttpURLConnection
import kotlinx.coroutines.Deferred
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements several listener interfaces, so the adapter, bottom sheet, recurring-event radio
 * dialog, key forwarding and network monitor all call back into this single fragment and share its
 * fields.
 */
class MessageDetailFragment :
    BaseRepliesFragment<MessageDetailFragment.Companion.Data, MessageDetailAdapter>(),
    ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener,
    MessageCallback, OnKeyDownListener, NetworkStateObserver,
    StreamContentTextView.StreamItemBodyTextClickListener, GroupRadioDialog.OnActionBtnClickListener {

    companion object {

        /**
         * Builds the fragment from a post that is already loaded. In onCreate the post's own id
         * takes precedence over any "id" argument. A non-null compactRecipients array stops
         * getInitData from fetching recipients for parents.
         */
        @JvmStatic
        fun newInstance(message: Message, replyButtonClicked: Boolean,
                        fromPage: String?, compactRecipients: LongArray?): MessageDetailFragment {
            return MessageDetailFragment().applyArguments {
                putParcelable("message", message)
                putBoolean("reply_button_clicked", replyButtonClicked)
                putString("gif_from_page", fromPage)
                putLongArray("compact_recipients", compactRecipients)
            }
        }

        /**
         * Builds the fragment from an id alone. With no "message" argument, mMessage stays null
         * until getInitData loads the post, and fromPage defaults to an empty string.
         */
        @JvmStatic
        fun newInstance(messageId: Long, fromPage: String? = ""): MessageDetailFragment {
            return MessageDetailFragment().applyArguments {
                putLong("id", messageId)
                putString("gif_from_page", fromPage)
            }
        }

        /**
         * Ids of the bottom sheet options built in onMenuClick and dispatched in
         * onBottomSheetOptionSelected. They must stay distinct so each option reaches the right
         * action.
         */
        private const val SHEET_ID_EDIT_OR_DELETE_MESSAGE = 1

        private const val SHEET_ID_DELETE_MESSAGE = 2

        private const val SHEET_ID_LINK_TO_POST = 3

        private const val SHEET_ID_ADD_TO_BACKPACK = 4

        /**
         * Returns the Event only when the post content is a TimelineItem wrapping an Event, and
         * null for any other shape. When both exist, it also copies the post's recipients onto
         * that Event object in place, so the edit and delete flows that call this see the
         * recipients on the event.
         */
        private fun getContentEvent(message: Message): Event? {
            val timelineItem = message.content as? TimelineItem
            val event = timelineItem?.content as? Event
            if (message.recipients != null && event != null) {
                event.recipients = message.recipients
            }
            return event
        }

        //region MessageDetailFragment Data class
        data class Data(
            val message: Message?,
            override val replies: PageResult<Reply>?,
            override val replyDeletable: Boolean,
            override val replyEditable: Boolean,
            override val canReply: Boolean,
            val messageDeletable: Boolean,
            val messageEditable: Boolean,
            val compactRecipients: List<Long>
        ) : BaseRepliesFragment.ReplyPageResult {
            override fun describeContents(): Int {
                return 0
            }

            /**
             * Writes fields in a fixed order that createFromParcel reads back exactly. Each
             * nullable object is preceded by a 1/0 presence flag, booleans become ints, and the
             * recipient list is written as its size followed by each id. Example: null message,
             * null replies, all flags false and recipients [5, 9] write the ints 0,0,0,0,0,0,0 and
             * 2, then the longs 5 and 9.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.apply {
                    message?.let {
                        writeInt(1)
                        it.writeToParcel(this, 0)
                    } ?: writeInt(0)
                    replies?.let {
                        writeInt(1)
                        it.writeToParcel(this, 0)
                    } ?: writeInt(0)
                    writeInt(if (replyDeletable) 1 else 0)
                    writeInt(if (replyEditable) 1 else 0)
                    writeInt(if (canReply) 1 else 0)
                    writeInt(if (messageDeletable) 1 else 0)
                    writeInt(if (messageEditable) 1 else 0)
                    writeInt(compactRecipients.size)
                    compactRecipients.forEach { writeLong(it) }
                }
            }

            class Creator : Parcelable.Creator<Data> {

                /**
                 * Mirrors writeToParcel step for step. Changing the order on either side would
                 * misread every later field.
                 */
                override fun createFromParcel(source: Parcel): Data {
                    val message = if (source.readInt() != 0) {
                        Message.CREATOR.createFromParcel(source)
                    } else {
                        null
                    }
                    val replies = if (source.readInt() != 0) {
                        // Because of erasure, this cast cannot check the element type at runtime.
                        // It relies on the writer having stored a PageResult of Reply.
                        PageResult.CREATOR.createFromParcel(source) as PageResult<Reply>
                    } else {
                        null
                    }
                    val replyDeletable = source.readInt() != 0
                    val replyEditable = source.readInt() != 0
                    val canReply = source.readInt() != 0
                    val messageDeletable = source.readInt() != 0
                    val messageEditable = source.readInt() != 0
                    // The size is read first and then that many longs follow. A size of zero gives
                    // an empty list.
                    val size = source.readInt()
                    val compactRecipients = mutableListOf<Long>()
                    repeat(size) { compactRecipients.add(source.readLong()) }
                    return Data(
                        message,
                        replies,
                        replyDeletable,
                        replyEditable,
                        canReply,
                        messageDeletable,
                        messageEditable,
                        compactRecipients
                    )
                }

                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(size)
                }
            }

            companion object {
                /**
                 * Exposed as a static field through JvmField, because the Parcelable contract
                 * looks up a field named CREATOR on the class.
                 */
                @JvmField
                val CREATOR: Parcelable.Creator<Data> = Creator()
            }
        }
        //endregion MessageDetailFragment Data class
    }

    /**
     * The post being shown. It is null until arguments, saved state or init data supply it. It is
     * replaced after edits and event changes, and every change is pushed to the adapter with
     * setMessage.
     */
    internal var mMessage: Message? = null

    /**
     * Used for the API calls, the cache key and getPath. It stays 0 when neither a message nor an
     * "id" argument is present.
     */
    internal var mMessageId: Long = 0

    /**
     * Source page tag passed to the GIF picker, composer and replies screens. GifStreamHelper also
     * checks it to decide whether GIFs are allowed.
     */
    private var mFromPage: String = ""

    /**
     * One-shot flag. toggleReplying opens the keyboard once and then clears it.
     * onSaveInstanceState does not write it, so after recreation it reads false.
     */
    private var mReplyButtonClicked = false

    /**
     * Post delete permission, set from saved state and then from the post permissions in init
     * data.
     */
    private var mCanDelete = false

    /**
     * Base post edit permission. Event posts add further checks in canEditEvent.
     */
    private var mCanEdit = false

    /**
     * A null value means the recipients are unknown, which makes getInitData fetch them for
     * parents. Once set, onInitDataAvailable does not overwrite it.
     */
    private var mCompactRecipients: LongArray? = null

    /**
     * Created in onViewCreated. It is used for inline video playback, refresh in initViews, and
     * Back key handling.
     */
    private var mPlayerManager: EdmPlayerManager? = null

    /**
     * The recurring-event delete dialog currently shown. It is dismissed and cleared by any of its
     * buttons, and dismissed before a new one is created.
     */
    private var mGroupRadioDialog: GroupRadioDialog? = null

    /**
     * Scroll listener that picks which attachment plays. Its autoPlayable flag follows the network
     * type.
     */
    private var mAutoPlayCalculatorHelper: AutoPlayCalculatorHelper? = null

    /**
     * Set when the page allows GIF attachments. It is forwarded to the replies screen so that
     * screen shows the same GIF button.
     */
    private var mEnableGiphyAttachment: Boolean = false

    /**
     * Mirrors the post's canAttachGif flag once GIFs are allowed. It is also forwarded to the
     * replies screen.
     */
    private var mEnableGiphyEntrance: Boolean = false

    /**
     * For example, id 42 gives "post/42".
     */
    override fun getPath(): String = "post/$mMessageId"

    override fun createAdapter(): MessageDetailAdapter {
        return MessageDetailAdapter(this, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over arguments, so values updated after creation survive recreation,
        // such as the loaded post and the permissions. "deletable" and "editable" are only ever
        // written by onSaveInstanceState, so on first creation they read false.
        val args = savedInstanceState ?: arguments
        if (args != null) {
            mMessage = args.getParcelable("message")
            // Prefers the parcelled post's id, then the "id" argument, then 0.
            mMessageId = mMessage?.id ?: args.getLong("id")
            mFromPage = args.getString("gif_from_page", "")
            mReplyButtonClicked = args.getBoolean("reply_button_clicked")
            mCompactRecipients = args.getLongArray("compact_recipients")
            mCanDelete = args.getBoolean("deletable")
            mCanEdit = args.getBoolean("editable")
        }
        // Registered here and unregistered in onDestroy, so the subscribers below receive events
        // for the fragment's whole lifetime, including while it is not visible.
        EventBusUtil.register(this)
    }

    /**
     * Writes the same keys that onCreate reads back. Renaming one side silently drops that value
     * after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("id", mMessageId)
        outState.putParcelable("message", mMessage)
        outState.putString("gif_from_page", mFromPage)
        outState.putLongArray("compact_recipients", mCompactRecipients)
        outState.putBoolean("deletable", mCanDelete)
        outState.putBoolean("editable", mCanEdit)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no attached activity, player setup is skipped and mPlayerManager and
        // mAutoPlayCalculatorHelper stay null. Every later use goes through a null-safe call.
        val activity = activity ?: return

        // init player
        val mPlayerDelegates = mutableSetOf<IEdmPlayerDelegate>(
            YouTubePlayerDelegate(activity),
            JWPlayerDelegate(activity),
            EdmPlayerDelegate(activity)
        )
        // The manager is bound to this fragment's lifecycle and receives the three player
        // delegates built above.
        val manager = EdmPlayerManager(
            activity,
            lifecycle,
            mPlayerDelegates,
            true,
            EdmodoVideoErrorMsgMapper(),
            false,
            false
        )
        // Listens to list scrolling to pick the attachment container to play, using the container
        // and shared player tag ids. The flat display mode is passed as is.
        mAutoPlayCalculatorHelper = AutoPlayCalculatorHelper(
            manager,
            R.id.attachmentsContainer,
            R.id.sharedPlayerTag,
            AutoPlayCalculatorHelper.VideoDisplayMode.FLAT
        ).apply {
            // The view exists here because onViewCreated runs after it is inflated. The layout
            // must contain a RecyclerView with this id.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(this)
        }
        mPlayerManager = manager
    }

    override fun onResume() {
        super.onResume()
        // The observer is active only while resumed. The immediate call applies the current
        // network type, because changes while paused were not delivered.
        registerNetworkStateObserver()
        runOnActivity { activity -> onNetworkStateChanged(NetworkUtil.getNetworkType(activity)) }
    }

    override fun onPause() {
        // Unregisters before super, the reverse of onResume, which registers after super.
        unregisterNetworkStateObserver()
        super.onPause()
    }

    override fun onDestroy() {
        EventBusUtil.unregister(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // When a launched screen reports an updated post, this replaces and redisplays it. It
            // then passes the same result code and post on to this screen's caller.
            Code.MESSAGE_VIEW -> if (resultCode == Code.MESSAGE_UPDATED) {
                mMessage = data?.getParcelableExtra("message")
                mAdapter.setMessage(mMessage)

                val intent = Intent()
                intent.putExtra("message", mMessage)
                setResult(Code.MESSAGE_UPDATED, intent)
            }
            // The replies screen returns a single reply in the "reply" extra. It either replaces
            // the matching reply or removes it from the list.
            Code.MESSAGE_VIEW_COMMENT_REPLIES -> when (resultCode) {
                Code.MESSAGE_COMMENT_UPDATED -> {
                    // Update reply
                    mAdapter.updateReply(data?.getParcelableExtra<Reply>("reply"))
                }
                Code.MESSAGE_COMMENT_DELETED -> mAdapter.remove(data?.getParcelableExtra<Reply>("reply"))
            }
            Code.MESSAGE_EDIT -> if (resultCode == Activity.RESULT_OK) {
                // The color is read before mMessage is replaced, because afterwards the old
                // recipients can no longer be reached.
                val oldGroupColor = mMessage?.recipients?.groups?.getOrNull(0)?.hexColor
                mMessage = data?.getParcelableExtra("message")
                // keep the previous group color on the new message
                if (oldGroupColor != null) {
                    mMessage?.recipients?.groups?.getOrNull(0)?.hexColor = oldGroupColor
                }
                mAdapter.setMessage(mMessage)
                setUpdatedMessageResult()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The cache key depends only on the message id, so every post has its own cache entry whatever
     * initData holds.
     */
    override suspend fun getCacheKey(initData: Data?): String {
        return mMessageId.toString()
    }

    /**
     * Every request starts on IO before anything is awaited, so the total time is roughly that of
     * the slowest request. Parents skip the replies and permission requests, which leaves replies
     * null and every permission flag false.
     */
    override suspend fun getInitData(): Data {
        val isParent = Session.isParent()

        val messageDef = asyncIO { OneAPI.service.getMessageById(mMessageId) }
        val repliesDef = if (isParent) null else asyncIO { RepliesDeferred(this@MessageDetailFragment)() }
        val replyPermissionDef = if (isParent) null else asyncIO { ReplyPermissionRequest(this@MessageDetailFragment).fetch() }
        val messagePermissionDef = if (isParent) null else asyncIO { MessagePermissionDeferred(this@MessageDetailFragment)() }

        // Started now with the post passed in (mMessage), but awaited below only for quiz and
        // assignment posts.
        val messageCompletionDef = makeMessageComplete(messageDef, mMessage)
        // Runs only for parents whose caller passed no recipient array. Everyone else gets null
        // here.
        val getCompactRecipientsDef =
            if (!isParent || mCompactRecipients != null) null else asyncIO { CompactRecipientsDeferred()() }

        val message = try {
            messageDef.await()
        } catch (e: ServerNetworkError) {
            // 403 and 404 are rewrapped as IgnoredNetworkError, which canClearCache accepts.
            // createErrorStateView later turns these codes into specific messages. Other errors
            // propagate unchanged.
            if (e.statusCode == HttpURLConnection.HTTP_FORBIDDEN || e.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                throw IgnoredNetworkError(e.statusCode, e)
            }
            throw e
        }
        // The inner item of a TimelineItem post. It is null for every other content shape.
        val itemType = if (message?.content is TimelineItem) (message?.content as TimelineItem).content else null
        // Only quiz and assignment posts wait for completion. A NetworkError there is swallowed,
        // so the page still shows the post as loaded.
        if (itemType is Quiz || itemType is Assignment) {
            try {
                // wait until quiz/assignment complete
                messageCompletionDef.await()
            } catch (e: NetworkError) {
                // ignore the error
            }
        }
        // A null deferred gives null. The permission lists then default to empty, so every
        // matching flag below is false.
        val repliesResult = repliesDef?.await()
        val replyPermissions = replyPermissionDef?.await()?.filterNotNull() ?: emptyList()
        val messagePermissions = messagePermissionDef?.await()?.filterNotNull() ?: emptyList()
        // Each recipient entry is a list whose element at index 1 is parsed as a Long. Entries
        // that are too short, null or not numeric are dropped, so ["a", "17"] gives 17 and ["a"]
        // gives nothing.
        val compactRecipients = getCompactRecipientsDef?.await()?.mapNotNull { it?.getOrNull(1)?.toLongOrNull() }
        // Order of preference: the freshly fetched list, then the array passed by the caller, then
        // an empty list.
        val recipients = compactRecipients ?: mCompactRecipients?.toList() ?: emptyList()

        // Each flag is true when any granted permission has the matching action. For example,
        // [update granted, destroy denied] makes the post editable but not deletable.
        return Data(
            message,
            repliesResult,
            replyPermissions.any { it.action == "destroy" && it.isGranted },
            replyPermissions.any { it.action == "update" && it.isGranted },
            replyPermissions.any { it.action == "create" && it.isGranted },
            messagePermissions.any { it.action == "destroy" && it.isGranted },
            messagePermissions.any { it.action == "update" && it.isGranted },
            recipients
        )
    }

    /**
     * Runs the two-argument overload inside its own IO deferred, with the arguments in the other
     * order. The caller can then decide whether to await it.
     */
    internal suspend fun makeMessageComplete(messageDef: Deferred<Message?>, cacheMessage: Message?): Deferred<Unit> {
        return asyncIO { makeMessageComplete(cacheMessage, messageDef) }
    }

    /**
     * Fetches one page of replies for the current id. The base fragment calls this when paging.
     */
    override suspend fun getReplyPageResult(page: Int): PageResult<Reply>? {
        return OneAPI.service.getRepliesByMessageId(page, mMessageId)
    }

    /**
     * Called for both cached and fresh data, so it can run twice per load. The title is set only
     * while attached. A recipient array passed by the caller is kept over the loaded one. The
     * views are then rebuilt and the whole list is redrawn.
     */
    override suspend fun onInitDataAvailable(initData: Data, isCache: Boolean) {
        super.onInitDataAvailable(initData, isCache)
        mMessage = initData.message
        if (isAdded) {
            setTitle()
        }
        mCanDelete = initData.messageDeletable
        mCanEdit = initData.messageEditable
        if (mCompactRecipients == null)
            mCompactRecipients = initData.compactRecipients.toLongArray()

        initViews()
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Adds IgnoredNetworkError, the 403/404 case from getInitData, to the errors that let the base
     * clear the cache.
     */
    override fun canClearCache(e: Exception): Boolean {
        return super.canClearCache(e) || e is IgnoredNetworkError
    }

    override fun onReplyIconClick(reply: Reply?) {
        // Parents cannot open the replies screen. The true flag marks the reply-icon entry, and
        // the result returns to the MESSAGE_VIEW_COMMENT_REPLIES branch of onActivityResult.
        if (Session.isParent()) return
        ActivityUtil.startActivityForResult(this, MessageRepliesActivity.createIntent(reply, true, mFromPage, mEnableGiphyAttachment, mEnableGiphyEntrance),
                Code.MESSAGE_VIEW_COMMENT_REPLIES)
    }

    override fun onViewSubRepliesTextClick(reply: Reply?) {
        // Same launch as onReplyIconClick, but with false to mark the view-sub-replies entry.
        if (Session.isParent()) return
        ActivityUtil.startActivityForResult(this, MessageRepliesActivity.createIntent(reply, false, mFromPage, mEnableGiphyAttachment, mEnableGiphyEntrance),
                Code.MESSAGE_VIEW_COMMENT_REPLIES)
    }

    override fun onMenuClick(message: Message?) {
        // Options are added in a fixed order: link, backpack, edit, delete. Link and backpack
        // depend on the message argument, while edit and delete depend on fragment state. An empty
        // list shows a toast instead of the sheet.
        val typeString = getMessageTypeString()
        val options: MutableList<BottomSheetOption> = mutableListOf()
        if (message != null) {
            if (message.canLinkToPost) {
                options.add(BottomSheetOption(SHEET_ID_LINK_TO_POST, getString(R.string.link_to_post)))
            }
        }
        if (hasSaveToBackPack(message)) {
            options.add(BottomSheetOption(SHEET_ID_ADD_TO_BACKPACK, getString(R.string.add_post_to_backpack)))
        }
        if (canEditMessage()) {
            options.add(BottomSheetOption(SHEET_ID_EDIT_OR_DELETE_MESSAGE, getString(R.string.edit_post_type, typeString)))
        }
        if (canDeleteMessage()) {
            options.add(BottomSheetOption(SHEET_ID_DELETE_MESSAGE, getString(R.string.delete_post_type, typeString)))
        }
        if (options.isNotEmpty()) {
            val bottomSheetFragment = ListSelectionBottomSheetFragment.newInstance("", options)
            bottomSheetFragment.showOnResume(activity)
        } else {
            ToastUtil.showShort(R.string.you_cannot_edit_this_message)
        }
    }

    /**
     * Indicate if this message can use save to Backpack function.
     */
    private fun hasSaveToBackPack(message: Message?): Boolean {
        // Students only. A post whose content type equals ApiTypes.EVENT or either literal code is
        // excluded. A null content type passes every check.
        val contentType = message?.content?.contentType
        return (Session.isStudent()
                && (contentType == null || contentType != 26)
                && (contentType == null || contentType != ApiTypes.EVENT)
                && (contentType == null || contentType != 28))
    }

    override fun onMediaPreviewItemClick(message: Message?, position: Int) {
        // A null message is ignored, as in the other media and like handlers.
        message ?: return
        MessageUtil.onMediaPreviewItemClick(this, message, position)
    }

    override fun onLikeCountTextClick(message: Message?) {
        message ?: return
        runOnActivity { MessageUtil.onLikeCountTextClick(it, message) }
    }

    override fun onCommentButtonClick(message: Message?) {
        // Focuses the comment composer and opens the keyboard instead of starting another screen.
        requireView().findViewById<CommentComposeView>(R.id.addCommentView)?.showKeyboard()
    }

    override fun onShareButtonClick(message: Message?) {
        MessageUtil.onShareButtonClick(this, message)
    }

    override fun onAttachmentGifButtonClick() {
        // Records the picker launch, then starts the GIF picker for a result. That request code is
        // not handled here, so its result goes to super.onActivityResult.
        TrackGiphy.GiphyPickerLauncher().send(mFromPage, "comment")
        runOnActivity { activity ->
            val intent = GifStreamActivity.createIntent(mFromPage, "comment")
            ActivityUtil.startActivityForResult(this, intent, Code.ATTACHMENT_NEW_SELECT_GIF)
            activity.overridePendingTransition(R.anim.push_up_in, 0)
        }
    }

    override fun onPollVoteButtonClick(message: Message?, answer: PollAnswer) {
        // Voting is a suspend call, so it runs in a UI-scoped coroutine.
        launchUI {
            submitPollVote(answer, message)
        }
    }

    override fun onPollStatResultClick(message: Message?, poll: Poll?, index: Int) {
        // Opens the poll results at the tapped answer index, with a fade-in transition.
        runOnActivity { activity ->
            ActivityUtil.startActivity(this, PollResultActivity.createIntent(poll, index))
            activity.overridePendingTransition(R.anim.fade_in, 0)
        }
    }

    override fun onPollWebLinkClick(v: View, url: String) {
        DeepLinkUtil.handleLink(activity, url)
    }

    override fun onEventActionButtonClick(message: Message?) {
        runOnActivity { MessageUtil.onEventActionButtonClick(it, message) }
    }

    override fun onAssignmentActionButtonClick(message: Message?) {
        if (Session.isParent()) return
        runOnActivity { MessageUtil.onAssignmentActionButtonClick(it, message) }
    }

    override fun onQuizActionButtonClick(message: Message?) {
        if (Session.isParent()) return
        runOnActivity { MessageUtil.onQuizActionButtonClick(it, message) }
    }

    override fun onLikeUpdated(message: Message?) {
        // A like changes the post, so the caller receives it as an updated result.
        setUpdatedMessageResult()
    }

    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        // Unknown ids fall through to the base fragment, which may own other sheet options.
        when (option.id) {
            SHEET_ID_EDIT_OR_DELETE_MESSAGE -> editMessage()
            SHEET_ID_DELETE_MESSAGE -> showDeleteMessageDialog()
            SHEET_ID_LINK_TO_POST -> linkToPost()
            SHEET_ID_ADD_TO_BACKPACK -> saveToBackpack()
            else -> super.onBottomSheetOptionSelected(option)
        }
    }

    /**
     * Receive like changes of replies
     *
     * @param likeChangedEvent [SubscribeEvent.LikeChanged] returned from [event bus][org.greenrobot.eventbus.EventBus]
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribe(likeChangedEvent: SubscribeEvent.LikeChanged?) {
        // A null event or reply is ignored. Otherwise the matching reply's reaction count and the
        // user's own reaction are updated by id.
        val reply = likeChangedEvent?.reply
        if (reply != null) {
            mAdapter.updateReply(reply.id, reply.numReactions, reply.isUserReacted)
        }
    }

    /**
     * Receive when submit assignment
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribe(subscribeEvent: SubscribeEvent.AssignmentSubmissionChange) {
        // Acts only on assignment posts whose inner Assignment has the same id. The submission is
        // replaced on that object in place, with no setMessage call.
        if (mMessage?.content != null && mMessage?.content?.contentType == ApiTypes.ASSIGNMENT) {
            val assignment = (mMessage?.content as? TimelineItem)?.content as? Assignment
            if (assignment != null && assignment.id == subscribeEvent.assignmentId) {
                assignment.submission = subscribeEvent.assignmentSubmission
            }
        }
    }

    /**
     * Subscribe the event change, update current view for single event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventChanged(eventOpr: SubscribeEvent.EventOpr) {
        // Only update and delete operations matter here. Others are ignored.
        if (!eventOpr.isUpdate() && !eventOpr.isDelete()) {
            return
        }
        val newEvent = eventOpr.event
        val timelineItem = mMessage?.content as? TimelineItem
        // Returns early unless the post wraps an Event in a TimelineItem. A different event id
        // also returns early.
        val currentEvent = timelineItem?.content as? Event ?: return
        if (currentEvent.id != newEvent?.id) {
            return
        }

        // The item id becomes "event:" plus the event id, so event 7 gives "event:7". A delete
        // replaces the content with an empty Event instead of removing the post.
        timelineItem.id = "event:${newEvent?.id}"
        timelineItem?.content = if (eventOpr.isDelete()) Event() else newEvent

        mMessage?.content = timelineItem
        mAdapter.setMessage(mMessage)
    }

    override fun createErrorStateView(e: NetworkError?): Fragment {
        // 403 shows an access message and 404 shows an unavailable-post message. Other codes get
        // no custom text. A null error is shown with code 500.
        val errorMessage = when (e?.statusCode) {
            HttpURLConnection.HTTP_FORBIDDEN -> getString(R.string.access_permission)
            HttpURLConnection.HTTP_NOT_FOUND -> getString(R.string.post_unavailable)
            else -> null
        }
        return GeneralErrorFragment.newInstance(e?.statusCode ?: HttpURLConnection.HTTP_INTERNAL_ERROR, null, null, errorMessage)
    }

    override fun initViews() {
        // Order matters. The player refreshes before the adapter gets the new post, permissions
        // and replies. The composer, ad and GIF button are then set up from the current state.
        super.initViews()
        mPlayerManager?.onParentRefresh()
        mAdapter.setMessage(mMessage)
        mAdapter.setReplyOprPermissions(mReplyEditable, mReplyDeletable)
        mAdapter.setList(mReplies)

        toggleReplying()
        loadAd()
        initGifAttachmentButton()
    }

    private fun initGifAttachmentButton() {
        // When the page disallows GIFs, nothing is changed and both GIF flags keep their previous
        // values, false on first load.
        if (GifStreamHelper.isGifAttachable(mFromPage)) {
            showGiphyAttachmentButton()
            if (mMessage?.canAttachGif == true) {
                enableGiphyEntranceButton()
            } else {
                disableGiphyEntranceButton()
            }
        }
    }

    private fun showGiphyAttachmentButton() {
        requireView().findViewById<CommentComposeView>(R.id.addCommentView)?.setGifEnabled(true)
        mEnableGiphyAttachment = true
    }

    private fun disableGiphyEntranceButton() {
        requireView().findViewById<CommentComposeView>(R.id.addCommentView)?.setGifEntranceEnabled(false)
        mEnableGiphyEntrance = false
    }

    private fun enableGiphyEntranceButton() {
        requireView().findViewById<CommentComposeView>(R.id.addCommentView)?.setGifEntranceEnabled(true)
        mEnableGiphyEntrance = true
    }

    override fun sendReply(reply: String) {
        // The base handles its part first. The network request then runs in a UI-scoped coroutine.
        super.sendReply(reply)
        launchUI { sendReplyRequest(reply) }
    }

    override fun getAddCommentViewHint(): Int {
        return R.string.add_a_comment
    }

    private fun getMessageTypeString(): String {
        // Used in the edit and delete option labels. Anything not listed, including null, reads as
        // "post".
        val type = mMessage?.nestedItemType
        return when (type) {
            ApiTypes.POLL -> getString(R.string.poll)
            ApiTypes.EVENT -> getString(R.string.event)
            ApiTypes.QUIZ -> getString(R.string.quiz)
            ApiTypes.ASSIGNMENT -> getString(R.string.assignment)
            else -> getString(R.string.post)
        }
    }

    override fun getTitle(): CharSequence? {
        // Unlike getMessageTypeString, this also maps alerts. Any other or null type gives the
        // plain post title.
        val type = mMessage?.nestedItemType
        val titleResId = when (type) {
            ApiTypes.ALERT -> R.string.post_type_alert
            ApiTypes.EVENT -> R.string.post_type_event
            ApiTypes.QUIZ -> R.string.post_type_quiz
            ApiTypes.POLL -> R.string.post_type_poll
            ApiTypes.ASSIGNMENT -> R.string.post_type_assignment
            else -> R.string.post
        }

        return getString(titleResId)
    }

    /**
     * Copy the web url of the post to the clipboard
     */
    private fun linkToPost() {
        // Builds the web path plus "post" and the id. A null post gives id 0.
        val uri = APIBuilder(AppSettings.current.newWebPath)
            .addSegment("post")
            .addSegment((mMessage?.getLongIdOrZero() ?: 0L).toString())
            .build()

        DeviceUtil.copyToClipboard( uri)
        ToastUtil.showLong(R.string.link_copy_success)
    }

    /**
     * Save the post to the backpack
     */
    private fun saveToBackpack() {
        // The title is chosen by inner type: quiz title, assignment title or event title, and
        // otherwise the inner text. Non-timeline posts use their own text. Any null along the way
        // gives an empty string.
        val postApi = mMessage?.getLongIdOrZero() ?: 0L
        val content = when (mMessage?.content) {
            is TimelineItem ->
                when ((mMessage?.content as? TimelineItem)?.content) {
                    is Quiz -> ((mMessage?.content as? TimelineItem)?.content as? Quiz)?.quizContent?.title
                    is Assignment -> ((mMessage?.content as? TimelineItem)?.content as? Assignment)?.title
                    is Event -> ((mMessage?.content as? TimelineItem)?.content as? Event)?.title
                    else -> (mMessage?.content as? TimelineItem)?.content?.contentText
                }
            else -> mMessage?.content?.contentText
        } ?: ""

        // For example, a null creator and the content "Week 1" give ": Week 1".
        val name = (mMessage?.creator?.formalName ?: "") + ": " + content
        val link = APIBuilder(AppSettings.current.newWebPath)
            .addSegment("post")
            .addSegment(postApi.toString())
            .build()

        // Runs the suspend save on an IO coroutine, with no result shown here.
        launchIO { saveToBackpack(content, name, link) }
    }

    private fun canEditEvent(event: Event?): Boolean {
        // Every branch needs mCanEdit and a teacher session. isZoom and isTeams events also need
        // the matching user permission, and agenda events must have been created by the current
        // user. A null event falls to the last branch.
        return if (event?.isZoom == true) {
            mCanEdit && Session.isTeacher() && UserPermissionUtil.hasZoom()
        } else if (event?.isTeams == true) {
            mCanEdit && Session.isTeacher() && UserPermissionUtil.hasTeams()
        } else if (event?.isAgenda == true) {
            return if (mCanEdit && Session.isTeacher()) {
                event.creator?.id == Session.getCurrentUserId()
            } else {
                false
            }
        } else {
            mCanEdit && Session.isTeacher()
        }
    }

    private fun canEditMessage(): Boolean {
        // Polls and quizzes are never editable here. Events go through canEditEvent. Everything
        // else uses mCanEdit.
        val type = mMessage?.nestedItemType
        return when (type) {
            ApiTypes.POLL,
            ApiTypes.QUIZ -> false
            ApiTypes.EVENT -> {
                canEditEvent(mMessage?.let { getContentEvent(it) })
            }
            else -> mCanEdit
        }
    }

    private fun canDeleteMessage(): Boolean {
        return mCanDelete
    }

    private fun editMessage() {
        // Every branch launches with MESSAGE_EDIT, so the result lands in that branch of
        // onActivityResult. An event post with no inner Event launches nothing.
        val type = mMessage?.nestedItemType
        when (type) {
            ApiTypes.ASSIGNMENT ->
                ActivityUtil.startActivityForResult(this, AssignmentComposerActivity.createIntent(mMessage), Code.MESSAGE_EDIT)
            ApiTypes.EVENT -> {
                val event = getContentEvent(mMessage!!)
                event?.let {
                    when {
                        event.isZoom ->
                            ActivityUtil.startActivityForResult(
                                this,
                                EventCreationActivity.editMessageZoomEventIntent(mMessage, "post"),
                                Code.MESSAGE_EDIT
                            )

                        event.isTeams ->
                            ActivityUtil.startActivityForResult(
                                this,
                                EventCreationActivity.editMessageTeamsEventIntent(mMessage, "post"),
                                Code.MESSAGE_EDIT
                            )
                        else ->
                            ActivityUtil.startActivityForResult(
                                this,
                                EventCreationActivity.editMessageEventIntent(mMessage, "post"),
                                Code.MESSAGE_EDIT
                            )
                    }
                }
            }
            else -> {
                val composerData = ComposerData(mMessage, ShareType.PUBLIC)
                ActivityUtil.startActivityForResult(this, ComposerActivity.createIntent(composerData, mFromPage), Code.MESSAGE_EDIT)
            }
        }
    }

    private fun showDeleteMessageDialog() {
        // Event posts use their own dialog so recurring events can offer a scope choice.
        if (mMessage?.nestedItemType == ApiTypes.EVENT) {
            showDeleteEventDialog()
        } else {
            AlertDialogFactory.showDeleteMessageDialog(activity) { _, _ ->
                deleteMessage()
            }
        }
    }

    private fun showDeleteEventDialog() {
        val event: Event? = mMessage?.let { getContentEvent(it) }
        // For recurring events, option index 0 means this event only and index 1 means following
        // events; onOkClick maps the index to the flag. Non-recurring events confirm and delete
        // only this event.
        if (event?.recurringEvent != null) {
            mGroupRadioDialog?.dismiss()
            val optionItems = ArrayList<OptionItem>()
            optionItems.add(OptionItem(0, null, getString(R.string.this_event), true))
            optionItems.add(OptionItem(1, null, getString(R.string.following_events), false))
            mGroupRadioDialog = GroupRadioDialog(getString(R.string.delete_recurring_event), optionItems, this).apply {
                showOnResume(this@MessageDetailFragment)
            }
        } else {
            AlertDialogFactory.showDeleteEventDialog(activity) { _, _ ->
                deleteEvent(false)
            }
        }
    }

    private fun deleteEvent(followingEvents: Boolean) {
        // This does nothing when the post or its inner Event is missing.
        mMessage?.let {
            val event = getContentEvent(it)
            event?.let { launchUI { DeleteEventCoroutine(this@MessageDetailFragment, it, followingEvents)() } }
        }
    }

    private fun deleteMessage() {
        // Deletion runs as a coroutine object that holds this fragment.
        launchUI { DeleteMessageCoroutine(this@MessageDetailFragment)() }
    }

    /**
     * Shows the comment composer and sets whether the user may reply to this message.
     *
     * When [mReplyButtonClicked] is `true` the keyboard is opened once.
     */
    private fun toggleReplying() {
        // Hide the composer when the message teacher button is shown
        if (isShowMsgTeacherBtn(mMessage?.creator)) {
            requireView().findViewById<CommentComposeView>(R.id.addCommentView)?.isVisible = false
            return
        }
        // In both branches the composer stays visible. When replying is not allowed, editing is
        // disabled and the composer shows an explanation instead.
        if (mCanReply && mMessage?.recipients != null) {
            requireView().findViewById<CommentComposeView>(R.id.addCommentView)?.isVisible = true
            // The "!= false" check treats a null flag like true, so unverified users are blocked
            // unless the flag is explicitly false.
            if (mMessage?.recipients?.isSubjectCommunityPublisherCommunityOrTopicRecipient != false &&
                    !Session.isCurrentUserEmailVerified()) {
                requireView().findViewById<CommentComposeView>(R.id.addCommentView)?.setEditingEnabled(false,
                        R.string.verify_email_before_posting)
                return
            } else {
                requireView().findViewById<CommentComposeView>(R.id.addCommentView)?.setEditingEnabled(true,
                        R.string.add_a_comment)
            }

            LogUtil.d { "mReplyButtonClicked=$mReplyButtonClicked" }

            if (mReplyButtonClicked) {
                requireView().findViewById<CommentComposeView>(R.id.addCommentView)?.showKeyboard()
                // Cleared so later initViews calls, such as fresh data after cached data, do not
                // reopen the keyboard.
                mReplyButtonClicked = false
            } else {
                DeviceUtil.hideVirtualKeyboard(activity)
            }
        } else {
            requireView().findViewById<CommentComposeView>(R.id.addCommentView)?.isVisible = true
            requireView().findViewById<CommentComposeView>(R.id.addCommentView)?.setEditingEnabled(false,
                    R.string.you_cannot_reply_to_this_message)
        }
    }

    /**
     * Same payload and code as the MESSAGE_VIEW branch, so callers handle every post change the
     * same way.
     */
    internal fun setUpdatedMessageResult() {
        val intent = Intent()
        intent.putExtra("message", mMessage)
        setResult(Code.MESSAGE_UPDATED, intent)
    }

    private fun loadAd() {
        // The banner reaches the adapter only after it loads. A failed load leaves the list
        // without an ad.
        context ?: return
        val publisherAdView = PublisherAdView(context)
        AdsUtil.loadPostHeaderBannerAd(
                fragment,
                publisherAdView,
                object : AdListener() {
                    override fun onAdLoaded() {
                        mAdapter.setBannerAdView(publisherAdView)
                    }
                }
        )
    }

    override fun onCommunityClick(community: Community?) {
        // Parents are blocked from community and publisher screens, as in the link handlers below.
        if (Session.isParent()) return
        community ?: return
        runOnActivity { MessageUtil.showCommunityDetail(it, community) }
    }

    override fun onCommunityClick(user: User?) {
        if (Session.isParent()) return
        runOnActivity { MessageUtil.showPublisherCommunityDetail(it, user) }
    }

    override fun onBodyLinkClicked(url: String): Boolean {
        // Always reports the click as handled, so the text view takes no default action.
        DeepLinkUtil.handleLink(activity, url)
        return true
    }

    override fun onHashtagClicked(message: Message, hashtag: String) {
        startActivity(HashtagStreamActivity.createIntent(hashtag))
    }

    override fun onBodyTextClicked(message: Message) {
    }

    override fun onMessageTeacherClick(message: Message?) {
        // Only parents can message a teacher. A creator without an id is passed as -1.
        if (Session.isParent() && message?.creator != null) {
            ChatUtil.messageTeacher(activity, message.creator?.id ?: -1L, R.string.post_reply_message, message.contentText)
        }
    }

    override fun onLinkContentClick(link: Link?) {
        if (Session.isParent()) return
        runOnActivity { MessageUtil.showPublisherContent(it, link) }
    }

    override fun onLinkBrandClick(link: Link?) {
        if (Session.isParent()) return
        runOnActivity { MessageUtil.showPublisherDetail(it, link) }
    }

    override fun onLinkMoreClick(link: Link?) {
        if (Session.isParent()) return
        runOnActivity { MessageUtil.showLinkMore(it, link) }
    }

    override fun isShowMsgTeacherBtn(creator: User?): Boolean {
        // Uses the current recipient array. It is null until the caller or init data provides it.
        return ChatUtil.isShowMsgTeacherBtn(creator, mCompactRecipients?.toList())
    }

    override fun onInlineVideoPlayClick(parent: ViewGroup, videoAttachments: List<VideoAttachment>) {
        // Inline videos go through the shared manager. Nothing plays if setup was skipped in
        // onViewCreated.
        mPlayerManager?.prepare(parent, videoAttachments)
    }

    override fun onDiscoverItemClick(discoverCard: IDiscoverCard?) {
        if (Session.isParent()) return
        // Only single-resource cards open anything. News video cards go to their own screen, and
        // the rest go to resource details.
        if (discoverCard is DiscoverSingleResource) {
            if (discoverCard.isNexxGenNewsVideo) {
                NexxGenNewsVideoDetailActivity.launch(requireActivity(), discoverCard.sourceId)
            } else {
                ResourceDetailActivity.openResourceDetailPage(context, discoverCard)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Let the video player handle the Back key first
        when (keyCode) {
            // Back is consumed only when the player reports it handled. With no manager this
            // returns false, so normal Back handling proceeds.
            KeyEvent.KEYCODE_BACK ->
                return mPlayerManager?.onBackPressed() ?: false
            else -> return false
        }
    }

    //region [Observe][NetworkStateObserver]
    override fun onNetworkStateChanged(networkState: Int) {
        when (networkState) {
            // Autoplay is enabled only on Wi-Fi. Every other network type, including none, turns
            // it off.
            NetworkUtil.NETWORK_WIFI -> mAutoPlayCalculatorHelper?.autoPlayable = true
            else -> mAutoPlayCalculatorHelper?.autoPlayable = false
        }
    }
    //endregion

    override fun onCommentDeleted(comment: Reply) {
        // DO NOTHING
    }

    override fun onReplyDeleted(reply: Reply) {
        // DO NOTHING
    }

    //region [Delete event Dialog action explicitly] GroupRadioDialog.OnActionBtnClickListener
    override fun onCloseClick() {
        // Dismisses and clears the dialog, so a later showDeleteEventDialog starts fresh.
        if (mGroupRadioDialog != null) {
            mGroupRadioDialog?.dismiss()
            mGroupRadioDialog = null
        }
    }

    override fun onOkClick(optionItem: OptionItem) {
        if (mGroupRadioDialog != null) {
            mGroupRadioDialog?.dismiss()
            mGroupRadioDialog = null
        }
        // Index 0 deletes only this event. Any other index deletes this and the following events.
        if (optionItem.index == 0) {
            deleteEvent(false)
        } else {
            deleteEvent(true)
        }
    }

    override fun onCancelClick() {
        // Same cleanup as onCloseClick. Nothing is deleted.
        if (mGroupRadioDialog != null) {
            mGroupRadioDialog?.dismiss()
            mGroupRadioDialog = null
        }
    }
    //endregion

    override fun onTemplateMessageActionButtonClick(templateMessage: TemplateMessage?) {
        // DO NOTHING
    }
}
