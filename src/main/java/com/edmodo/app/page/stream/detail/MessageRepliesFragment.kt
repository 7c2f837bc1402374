/*
 * Shows the replies under one parent comment and lets the user post new ones, including GIFs
 * picked in a separate activity. onCreate restores the parent comment and flags from saved state
 * or arguments. getInitData then loads the first replies page together with the reply permissions,
 * and onInitDataAvailable calls initViews to configure the composer and fill the adapter. A
 * successful post or a reported reply deletion sets an activity result carrying the parent comment
 * so the caller can refresh it.
 */
package com.edmodo.app.page.stream.detail

import android.content.Intent
import android.os.Bundle
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.finish
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.base.setResult
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.model.network.service.oneapi.PermissionsService
import com.edmodo.app.model.network.service.oneapi.getReplyPermissionByParentReplyId
import com.edmodo.app.model.params.AttachmentParams
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.stream.composer.gif.GifStreamActivity
import com.edmodo.app.track.TrackGiphy
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.widget.CommentComposeView
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.android.parcel.Parcelize

class MessageRepliesFragment : BaseRepliesFragment<MessageRepliesFragment.Companion.Data, MessageRepliesAdapter>() {
    /**
     * Read only from the arguments, because onSaveInstanceState does not write it, so a restored
     * instance reads false; when true, initViews opens the keyboard if replying is allowed.
     */
    private var mReplyButtonClicked = false
    private var mFromPage = ""
    private var mEnableGiphyEntrance = true
    /**
     * The parent comment; its id, or 0 when it is null, is the parent id for every request here,
     * and its numReplies is raised locally after each unmoderated post.
     */
    var mComment: Reply? = null
        private set
    private var mEnableGiphyAttachment = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (savedInstanceState ?: arguments)?.run {
            mComment = getParcelable("reply")
            mFromPage = getString("gif_from_page", "")
            mEnableGiphyAttachment = getBoolean("giphy_attachment")
            mEnableGiphyEntrance = getBoolean("giphy_entrance")
            mReplyButtonClicked = getBoolean("reply_button_clicked")
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("reply", mComment)
        outState.putString("gif_from_page", mFromPage)
        outState.putBoolean("giphy_attachment", mEnableGiphyAttachment)
        outState.putBoolean("giphy_entrance", mEnableGiphyEntrance)
        super.onSaveInstanceState(outState)
    }

    override suspend fun getInitData(): Data? {
        // Replies and reply permissions are requested in parallel.
        val repliesDef = asyncIO {
            OneAPI.getService().run {
                getRepliesByParentReplyId(mCurrentRepliesPage, mComment?.id ?: 0)
            }
        }
        val replyPermissionDef = asyncIO {
            with(OneAPI.getService() as PermissionsService) {
                getReplyPermissionByParentReplyId(mComment?.id ?: 0)
            }
        }
        val replies = repliesDef.await()
        val replyPermissions = replyPermissionDef.await()
        // A null list or null entries count as no permission at all.
        val permissions = replyPermissions?.filterNotNull() ?: emptyList()
        // Each flag is true only if a granted entry with that action exists; for example, [create
        // granted, destroy denied] gives canReply true and replyDeletable false.
        val replyDeletable = permissions.any { it.action == "destroy" && it.isGranted }
        val replyEditable = permissions.any { it.action == "update" && it.isGranted }
        val canReply = permissions.any { it.action == "create" && it.isGranted }
        return Data(replies, replyDeletable, replyEditable, canReply)
    }

    /**
     * Same request as the first page in getInitData, but for the page number passed in.
     */
    override suspend fun getReplyPageResult(page: Int): PageResult<Reply>? = OneAPI.getService().getRepliesByParentReplyId(page, mComment?.id ?: 0)

    override suspend fun onInitDataAvailable(initData: Data, isCache: Boolean) {
        super.onInitDataAvailable(initData, isCache)
        initViews()
        mAdapter.notifyDataSetChanged()
    }

    /**
     * The adapter receives the parent comment as well as this fragment.
     */
    override fun createAdapter(): MessageRepliesAdapter = MessageRepliesAdapter(mComment, this)

    /**
     * The safe call leaves the setting untouched if the layout has no compose view.
     */
    private fun checkGifAttachment(enable: Boolean) {
        val addCommentView = requireView().findViewById<CommentComposeView>(R.id.addCommentView)
        addCommentView?.setGifEnabled(enable)
    }

    private fun checkGifEntrance(enable: Boolean) {
        requireView().findViewById<CommentComposeView>(R.id.addCommentView)?.setGifEntranceEnabled(enable)
    }

    override fun onReplyIconClick(reply: Reply?) {
        requireView().findViewById<CommentComposeView>(R.id.addCommentView).showKeyboard()
    }

    override fun getAddCommentViewHint(): Int {
        return R.string.add_a_reply
    }

    /**
     * The tracking event is sent before the picker opens; its result comes back under request code
     * Code.ATTACHMENT_NEW_SELECT_GIF.
     */
    override fun onAttachmentGifButtonClick() {
        TrackGiphy.GiphyPickerLauncher().send(mFromPage, "reply")
        runOnActivity {
            ActivityUtil.startActivityForResult(this@MessageRepliesFragment, GifStreamActivity.createIntent(mFromPage, "reply"), Code.ATTACHMENT_NEW_SELECT_GIF)
            // The picker slides up from the bottom, and the current screen gets no exit animation
            // (0).
            it.overridePendingTransition(R.anim.push_up_in, 0)
        }
    }

    override fun initViews() {
        super.initViews()
        requireView().findViewById<CommentComposeView>(R.id.addCommentView)?.setAttachmentsAllowed(true)
        checkGifAttachment(mEnableGiphyAttachment)
        checkGifEntrance(mEnableGiphyEntrance)
        // Without reply permission the composer stays disabled and shows a hint explaining why.
        if (mCanReply) {
            requireView().findViewById<CommentComposeView>(R.id.addCommentView)?.setEditingEnabled(true, getAddCommentViewHint())
            if (mReplyButtonClicked) {
                requireView().findViewById<CommentComposeView>(R.id.addCommentView)?.showKeyboard()
            }
        } else {
            requireView().findViewById<CommentComposeView>(R.id.addCommentView)?.setEditingEnabled(false, R.string.you_cannot_reply_to_this_comment)
        }
        // Permissions are set before the list so the rows are bound with the current edit and
        // delete rights.
        mAdapter.setReplyOprPermissions(mReplyEditable, mReplyDeletable)
        mAdapter.setList(mReplies)
        // Called after setList, so the scroll uses the freshly loaded replies.
        scrollToBottom()
        showNormalView()
    }

    override fun sendReply(reply: String) {
        super.sendReply(reply)
        // The request runs on the IO dispatcher, and the result is handled back on the UI thread.
        launchUI {
            try {
                val result = withIO {
                    with(OneAPI.getService()) {
                        createReply(messageId = null, parentReplyId = mComment?.id ?: 0, text = reply, attachments = AttachmentParams.create(attachments))
                    }
                }
                // A moderated reply is neither shown nor counted. The dialog needs an attached
                // fragment, since activity is null otherwise.
                if (result?.isModerated == true) {
                    if (isAdded) {
                        AlertDialogFactory.showReplyAwaitingApprovalDialog(activity)
                    }
                } else {
                    mAdapter.add(result)
                    mComment?.run {
                        // For example, numReplies 3 becomes 4 before the adapter and the activity
                        // result receive the comment.
                        numReplies = numReplies + 1
                    }
                    mAdapter.setComment(mComment)
                    setUpdatedCommentResult()
                }
                // Runs for moderated and unmoderated replies alike, and is skipped only when the
                // result is null.
                result?.let {
                    onCreateReplySuccess(it)
                }
            } catch (e: NetworkError) {
                onCreateReplyFailure(e)
            }
        }
    }

    /**
     * If the parent itself was deleted, the deleted comment is returned with
     * MESSAGE_COMMENT_DELETED and the screen closes.
     */
    override fun onCommentDeleted(comment: Reply) {
        val intent = Intent()
        intent.putExtra("reply", comment)
        setResult(Code.MESSAGE_COMMENT_DELETED, intent)
        finish()
    }

    override fun onReplyDeleted(reply: Reply) {
        setUpdatedCommentResult()
    }

    /**
     * Each call replaces any earlier result, so the caller sees the latest state of the comment.
     */
    fun setUpdatedCommentResult() {
        val intent = Intent()
        intent.putExtra("reply", mComment)
        setResult(Code.MESSAGE_COMMENT_UPDATED, intent)
    }

    override fun getTitle(): String = ""

    companion object {
        /**
         * Parcelable so the base class can keep the loaded data across saved state or a cache.
         */
        @Parcelize
        data class Data(
            override val replies: PageResult<Reply>?,
            override val replyDeletable: Boolean,
            override val replyEditable: Boolean,
            override val canReply: Boolean
        ) : BaseRepliesFragment.ReplyPageResult

        /**
         * The argument keys must stay in step with the ones onCreate reads.
         */
        @JvmStatic
        fun newInstance(reply: Reply?, replyButtonClicked: Boolean, fromPage: String, isEnableGiphyAttachment: Boolean, isEnableGiphyEntrance: Boolean) = MessageRepliesFragment().applyArguments {
            putParcelable("reply", reply)
            putBoolean("reply_button_clicked", replyButtonClicked)
            putString("gif_from_page", fromPage)
            putBoolean("giphy_attachment", isEnableGiphyAttachment)
            putBoolean("giphy_entrance", isEnableGiphyEntrance)
        }
    }
}
