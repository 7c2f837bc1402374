/*
 * Keeps the reply list and the reply box shared by the post and comment detail screens. The base
 * class delivers the screen's data to onInitDataAvailable, which resets the replies to the first
 * page and the rights that come with them. onViewPreviousButtonClick then puts older pages in
 * front of the list. Sending is split: the reply box and onPostInputButtonClick check the input, a
 * subclass's sendReply posts it, and the subclass reports back through onCreateReplySuccess or
 * onCreateReplyFailure. Deletion goes through a one-row bottom sheet and remembers the chosen
 * reply in replyInMenu, which survives a restored state.
 */
package com.edmodo.app.page.stream.detail

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.attachment.AddAttachmentBottomSheetFragment
import com.edmodo.app.page.attachment.AttachmentManager
import com.edmodo.app.page.attachment.BaseAttachmentsFragment
import com.edmodo.app.page.attachment.ClassroomAttachmentManager
import com.edmodo.app.page.attachment.EdmodoAttachmentManager
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.page.stream.composer.MediaGalleryBottomSheetFragment
import com.edmodo.app.page.stream.hashtag.HashtagStreamActivity
import com.edmodo.app.track.TrackSketch
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.MessageUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.CommentComposeView
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * Base of the screens that show a post or a comment with its replies and a box to reply in: the
 * replies are loaded with the screen's data, older ones page by page ("view previous"), and a reply
 * is written with text and attachments (picture, file, sketch, GIF). The replies' menu deletes
 * them.
 */
abstract class BaseRepliesFragment<Data : BaseRepliesFragment.ReplyPageResult, Adapter : BaseRepliesAdapter> :
    BaseAttachmentsFragment<Data>(), BaseRepliesAdapter.RepliesAdapterListener,
    CommentComposeView.CommentComposeViewListener,
    ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener,
    MediaGalleryBottomSheetFragment.MediaGalleryBottomSheetFragmentListener {

    /**
     * The first page of replies and what the user may do with replies.
     */
    interface ReplyPageResult : Parcelable {
        /**
         * Null is read as no replies with every page loaded.
         */
        val replies: PageResult<Reply>?
        val replyDeletable: Boolean
        val replyEditable: Boolean
        val canReply: Boolean
    }

    /**
     * Built once, on first use, by the subclass's createAdapter.
     */
    internal val mAdapter: Adapter by lazy { createAdapter() }

    /** The last page of replies loaded. */
    var mCurrentRepliesPage = 1
        protected set

    /**
     * Older pages are put in front, so the list runs from oldest to newest.
     */
    protected var mReplies: List<Reply> = emptyList()
    protected var mReplyEditable = false
    protected var mReplyDeletable = false
    /**
     * Starts from the "can_reply" argument, then initData.canReply replaces it.
     */
    protected var mCanReply = false

    /**
     * Keeps a second tap from loading the same page twice while a load is running.
     */
    private var isViewPreviousLoading = false

    /** The reply whose menu is open. */
    private var replyInMenu: Reply? = null

    /** What a reply is sent with. */
    val attachments: List<Attachable>
        get() = mMediaAttachments + mNonMediaAttachments

    private val commentComposeView: CommentComposeView?
        get() = view?.findViewById(R.id.addCommentView)

    protected abstract fun createAdapter(): Adapter

    protected abstract suspend fun getReplyPageResult(page: Int): PageResult<Reply>?

    /** The hint of the reply box while replying is allowed. */
    protected abstract fun getAddCommentViewHint(): Int

    override fun getLayoutId(): Int = R.layout.message_detail_fragment

    override fun getNormalViewSwipeLayoutId(): Int = R.id.swipeRefreshLayout

    override fun getPostType(): String? = "reply"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCanReply = arguments?.getBoolean("can_reply") ?: false
        // Restored so that a delete chosen after the state is recreated still knows which reply it
        // was for.
        replyInMenu = savedInstanceState?.getParcelable(KEY_REPLY_IN_MENU)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(KEY_REPLY_IN_MENU, replyInMenu)
        super.onSaveInstanceState(outState)
    }

    /**
     * The list and the reply box are wired before the base class's view setup runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.layoutManager = LinearLayoutManager(view.context)
            it.adapter = mAdapter
        }
        commentComposeView?.let {
            it.setListener(this)
            it.setAttachments(attachments)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Null when the host is not a BaseActivity; the calls through mAttachmentManager then do
     * nothing.
     */
    override fun createAttachmentManager(): EdmodoAttachmentManager? = (activity as? BaseActivity<*>)?.let {
        ClassroomAttachmentManager(it, this, AttachmentManager.OnActivityResultTarget.FRAGMENT, this, true, this)
    }

    override suspend fun onInitDataAvailable(initData: Data, isCache: Boolean) {
        super.onInitDataAvailable(initData, isCache)
        // Each new load of the screen's data starts paging again from page 1 and drops the older
        // pages added before.
        mCurrentRepliesPage = 1
        mReplies = initData.replies?.data?.filterNotNull().orEmpty()
        mReplyEditable = initData.replyEditable
        mReplyDeletable = initData.replyDeletable
        mCanReply = initData.canReply
        // Without reply data every page counts as loaded.
        mAdapter.setIsAllDataLoaded(initData.replies?.isAllPageLoaded(1) ?: true)
    }

    override suspend fun onLoadDataSuccess() {
        setRefreshing(false)
    }

    /** Sets up the views once the data is there; the reply box is set up by the subclasses. */
    open fun initViews() {
        setRefreshing(false)
    }

    fun scrollToBottom() {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView) ?: return
        recyclerView.scrollToPosition(mAdapter.itemCount - 1)
    }

    /**
     * Sends a reply with [reply] as its text and the attachments added; subclasses send it, this
     * shows it is on its way.
     */
    open fun sendReply(reply: String) {
        // The loading state ends in onCreateReplySuccess through reset, or in
        // onCreateReplyFailure.
        commentComposeView?.setLoading(true)
        DeviceUtil.hideVirtualKeyboard(activity)
    }

    /** The reply was posted: its sketches are tracked and the reply box is emptied. */
    fun onCreateReplySuccess(reply: Reply) {
        reply.attachments?.allAttachments.orEmpty().forEach {
            // Every attachment of the posted reply is given to the sketch tracker with the reply's
            // id.
            TrackSketch.SketchOnItemPosted().send("reply", reply.id, it)
        }
        // Both lists are cleared so the next reply starts without attachments.
        mMediaAttachments.clear()
        mNonMediaAttachments.clear()
        commentComposeView?.reset()
        scrollToBottom()
    }

    fun onCreateReplyFailure(e: NetworkError) {
        commentComposeView?.setLoading(false)
        NetworkErrorHandler.showToast(e)
    }

    /** A top-level comment was deleted. */
    open fun onCommentDeleted(comment: Reply) {}

    /** A reply to a comment was deleted. */
    open fun onReplyDeleted(reply: Reply) {}

    open fun deleteReplyById(id: Long) {
        OneAPI.service.deleteReplyById(id)
    }

    fun deleteReplySuccess(reply: Reply) {
        mAdapter.remove(reply)
        // A parentReplyId of 0 marks a top-level comment; any other value marks a reply to a
        // comment.
        if (reply.parentReplyId == 0L) {
            onCommentDeleted(reply)
        } else {
            onReplyDeleted(reply)
        }
    }

    fun deleteReplyFailed(err: NetworkError) {
        NetworkErrorHandler.showToast(err)
    }

    // region RepliesAdapterListener

    override fun onAvatarClick(user: User?) {
        activity?.let { MessageUtil.onAvatarClick(it, user) }
    }

    override fun onReplyIconClick(reply: Reply?) {
        commentComposeView?.showKeyboard()
    }

    /** Offers to delete the reply, to its writer or to whoever may delete replies here. */
    override fun onReplyOptionsMenuClick(reply: Reply?) {
        reply ?: return
        // The sheet is offered only to those who may delete any reply here, or to the reply's
        // writer.
        if (mReplyDeletable || reply.creator?.id == Session.getCurrentUserId()) {
            replyInMenu = reply
            ListSelectionBottomSheetFragment.newInstance(null,
                listOf(BottomSheetOption(SHEET_ID_DELETE_REPLY, getString(R.string.delete_comment))))
                .showOnResume(this)
        }
    }

    override fun onViewSubRepliesTextClick(reply: Reply?) {}

    override fun onHashtagClick(hashtag: String?) {
        startActivity(HashtagStreamActivity.createIntent(hashtag))
    }

    /** Loads the next page of older replies above the ones shown. */
    override fun onViewPreviousButtonClick() {
        if (isViewPreviousLoading) {
            return
        }
        isViewPreviousLoading = true
        // Called before and after the load so that the adapter redraws its button as the flag at
        // 987 changes.
        mAdapter.updateViewPrevious()
        launchUI {
            try {
                // E.g. with page 1 shown, page 2 is asked for. mCurrentRepliesPage moves only on
                // success, so a failed load asks for the same page again.
                val page = mCurrentRepliesPage + 1
                val result = withIO { getReplyPageResult(page) }
                mCurrentRepliesPage = page
                mReplies = result?.data?.filterNotNull().orEmpty() + mReplies
                // A null result counts as every page loaded, which ends further "view previous"
                // loads.
                mAdapter.setIsAllDataLoaded(result?.isAllPageLoaded(page) ?: true)
                mAdapter.setList(mReplies)
            } catch (e: NetworkError) {
                NetworkErrorHandler.showToast(e)
            } finally {
                isViewPreviousLoading = false
                mAdapter.updateViewPrevious()
            }
        }
    }

    override fun isViewPreviousLoading(): Boolean = isViewPreviousLoading

    override fun onMediaItemSelected(position: Int, file: File?) {
        AttachmentsUtil.show(context, file, 6, null)
    }

    override fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>): Boolean {
        ActivityUtil.startActivity(this, ImagePreviewActivity.createIntent(attachments, position, 6))
        return true
    }

    // endregion

    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        if (option.id == SHEET_ID_DELETE_REPLY) {
            // The reply is captured before replyInMenu is cleared, so the coroutine still deletes
            // the chosen one.
            replyInMenu?.let { reply -> launchUI { deleteReplyCoroutine(reply) } }
            replyInMenu = null
        }
    }

    // region CommentComposeViewListener

    override fun onPostInputButtonClick(input: String?) {
        // Null input is treated as an empty reply.
        val reply = input.orEmpty()
        when {
            // An upload in progress blocks sending even when there is text; blank text is accepted
            // when there are attachments.
            mAttachmentManager?.isUploading == true -> ToastUtil.showShort(R.string.still_attaching_file)
            reply.isBlank() && attachments.isEmpty() -> ToastUtil.showShort(R.string.reply_message_empty)
            else -> sendReply(reply)
        }
    }

    override fun onAttachmentGifButtonClick() {}

    override fun onAttachmentButtonClick() {
        AddAttachmentBottomSheetFragment.newInstance(context)
            .setAttachOperationCallback(this)
            .showOnResume(this)
        DeviceUtil.hideVirtualKeyboard(activity)
    }

    override fun onPictureButtonClick() {
        // The gallery sheet opens from inside the permission callback, not straight away.
        mAttachmentManager?.requestReadExternalStoragePermission {
            MediaGalleryBottomSheetFragment.newInstance(ArrayList(), 3, MAX_ATTACHMENTS)
                .setMediaGalleryBottomSheetFragmentListener(this)
                .showOnResume(this)
            DeviceUtil.hideVirtualKeyboard(activity)
        }
    }

    override fun onSketchPadButtonClick() = onDrawSketchClick()

    override fun onAttachmentRemoved(attachment: Attachable?) {
        // Removed from both lists, since the attachment can sit in either.
        mMediaAttachments.remove(attachment)
        mNonMediaAttachments.remove(attachment)
    }

    override fun isMediaItemUploading(localFile: LocalFile?): Boolean =
        localFile != null && !localFile.isUploaded && mAttachmentManager?.isAttachmentUploading(localFile.id) == true

    // endregion

    // region MediaGalleryBottomSheetFragmentListener

    override fun onMediaGalleryClosed(galleryAttachmentUris: List<Uri?>) {
        // Null URIs are skipped; each other one becomes a local file that goes through the usual
        // attachment path.
        galleryAttachmentUris.filterNotNull().forEach {
            onLocalFileCreated(AttachmentsUtil.createLocalFile(context, it, true))
        }
    }

    override fun onOpenGalleryButtonClick() = showGallerySelectionBottomSheet()

    override fun onTakePhotoButtonClick() = showTakeNewMediaSelectionBottomSheet()

    // endregion

    /** The reply box shows the attachments as they are added, upload and go. */
    override fun onAttachmentChange() {
        commentComposeView?.setAttachments(attachments)
    }

    override fun onS3UploadPercentageUpdated(localFile: LocalFile) {
        // Forwards upload progress so the matching attachment in the reply box shows its
        // percentage.
        commentComposeView?.onAttachmentUploadPercentageChanged(localFile)
    }

    companion object {
        /**
         * The id of the only row of the delete sheet, checked in onBottomSheetOptionSelected.
         */
        private const val SHEET_ID_DELETE_REPLY = 1001
        private const val KEY_REPLY_IN_MENU = "reply_in_menu"
        /**
         * The most attachments the media gallery lets the user pick for one reply.
         */
        private const val MAX_ATTACHMENTS = 10
    }
}
