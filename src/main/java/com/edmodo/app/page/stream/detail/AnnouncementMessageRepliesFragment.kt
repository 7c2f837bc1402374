/*
 * Shows the replies under one announcement comment and lets the user page through them, post new
 * ones and delete them. newInstance packs the comment, source page and flags into the arguments,
 * and onCreate reads them back, preferring saved state, which onSaveInstanceState writes under the
 * same keys. getInitData fetches the first page and hands a Data to the base class;
 * onInitDataAvailable then runs initViews, which sets up the composer and fills the adapter.
 * Posting a reply, deleting a reply and deleting the comment each report back to the host activity
 * through a result Intent carrying the comment.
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
import com.edmodo.app.model.params.AttachmentParams
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.stream.composer.gif.GifStreamActivity
import com.edmodo.app.page.stream.composer.gif.GifStreamHelper
import com.edmodo.app.track.TrackGiphy
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.widget.CommentComposeView
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.android.parcel.Parcelize

class AnnouncementMessageRepliesFragment :
    BaseRepliesFragment<AnnouncementMessageRepliesFragment.Companion.Data, AnnouncementRepliesAdapter>() {
    companion object {
        @JvmStatic
        fun newInstance(reply: Reply?, replyButtonClicked: Boolean, canReply: Boolean, fromPage: String?) =
            AnnouncementMessageRepliesFragment().applyArguments {
                putParcelable("reply", reply)
                putString("gif_from_page", fromPage)
                putBoolean("reply_button_clicked", replyButtonClicked)
                putBoolean("can_reply", canReply)
            }

        /**
         * Parcelable holder for one loaded page plus permission flags; getInitData builds it with
         * both the deletable and editable flags set to false.
         */
        @Parcelize
        data class Data(override val replies: PageResult<Reply>?,
                        override val replyDeletable: Boolean,
                        override val replyEditable: Boolean,
                        override val canReply: Boolean) : BaseRepliesFragment.ReplyPageResult
    }

    /**
     * Defaults to an empty string and stays non-null, because onCreate reads it with an
     * empty-string default; it is passed to Giphy tracking and to the GIF picker.
     */
    private var mFromPage: String = ""
    private var mReplyButtonClicked = false
    private var mComment: Reply? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over arguments, so values restored after recreation replace the ones
        // from newInstance; both bundles use the same keys.
        val bundle = savedInstanceState ?: arguments
        bundle?.apply {
            mComment = bundle.getParcelable("reply")
            mFromPage = bundle.getString("gif_from_page", "")
            mReplyButtonClicked = bundle.getBoolean("reply_button_clicked")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.apply {
            putParcelable("reply", mComment)
            putString("gif_from_page", mFromPage)
            putBoolean("reply_button_clicked", mReplyButtonClicked)
        }
        super.onSaveInstanceState(outState)
    }

    override suspend fun getInitData(): Data {
        val replies = asyncIO {
            // A missing comment or id is sent as parent id 0.
            OneAPI.service.getAnnouncementRepliesByParentReplyId(mCurrentRepliesPage, mComment?.id ?: 0)
        }.await()
        // Every reply on the page is tagged with the "announcement" reaction type, and null
        // entries are skipped.
        replies?.data?.forEach {
            it?.reactionType = "announcement"
        }
        return Data(replies, false, false, mCanReply)
    }

    override suspend fun getReplyPageResult(page: Int): PageResult<Reply> {
        // Pages after the first come from the same announcement endpoint and are tagged like the
        // first page.
        val replies = OneAPI.service.getAnnouncementRepliesByParentReplyId(page, mComment?.id ?: 0)
        replies?.data?.forEach {
            it?.reactionType = "announcement"
        }
        return replies
    }

    override suspend fun onInitDataAvailable(initData: Data, isCache: Boolean) {
        super.onInitDataAvailable(initData, isCache)
        initViews()
        // Runs after initViews has already given the adapter the list through setList.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * The adapter gets the parent comment so it can show it, and mCanReply to decide whether
     * replying is offered.
     */
    override fun createAdapter(): AnnouncementRepliesAdapter = AnnouncementRepliesAdapter(mComment, mCanReply, this)

    override fun getTitle() = getString(R.string.announcement)

    override fun getAddCommentViewHint() = R.string.add_a_reply

    /**
     * view!! throws if the fragment has no view, so this is only safe once the view exists, as it
     * does in initViews.
     */
    private fun checkGifAttachment(enable: Boolean) {
        view!!.findViewById<CommentComposeView>(R.id.addCommentView)?.setGifEnabled(enable)
    }

    private fun checkGifEntrance(enable: Boolean) {
        view!!.findViewById<CommentComposeView>(R.id.addCommentView)?.setGifEntranceEnabled(enable)
    }

    override fun onReplyIconClick(reply: Reply?) {
        view!!.findViewById<CommentComposeView>(R.id.addCommentView)!!.showKeyboard()
    }

    override fun onAttachmentGifButtonClick() {
        TrackGiphy.GiphyPickerLauncher().send(mFromPage, "reply")
        runOnActivity {
            // 111 is the request code for the GIF picker result
            ActivityUtil.startActivityForResult(this, GifStreamActivity.createIntent(mFromPage, "reply"), Code.ATTACHMENT_NEW_SELECT_GIF)
            it.overridePendingTransition(R.anim.push_up_in, 0)
        }
    }

    override fun initViews() {
        super.initViews()
        view!!.findViewById<CommentComposeView>(R.id.addCommentView)?.setAttachmentsAllowed(true)
        // Both GIF switches follow the same GifStreamHelper.isGifABEnable() result.
        checkGifAttachment(GifStreamHelper.isGifABEnable())
        checkGifEntrance(GifStreamHelper.isGifABEnable())
        if (mCanReply) {
            view!!.findViewById<CommentComposeView>(R.id.addCommentView)?.setEditingEnabled(true, getAddCommentViewHint())
            // The keyboard opens on its own only when the screen was entered through the reply
            // button.
            if (mReplyButtonClicked) {
                view!!.findViewById<CommentComposeView>(R.id.addCommentView)?.showKeyboard()
            }
        } else {
            view!!.findViewById<CommentComposeView>(R.id.addCommentView)
                ?.setEditingEnabled(false, R.string.you_cannot_reply_to_this_comment)
        }
        mAdapter.setReplyOprPermissions(mReplyEditable, mReplyDeletable)
        mAdapter.setList(mReplies)
        // Scrolls to the newest reply after the list is set, then swaps out the loading view.
        scrollToBottom()
        showNormalView()
    }

    override fun sendReply(reply: String) {
        super.sendReply(reply)
        // If the comment or its id is null, nothing is posted, although super.sendReply has
        // already run.
        mComment?.id?.let { commentId ->
            launchUI {
                try {
                    val newReply = withIO {
                        OneAPI.service.createAnnouncementReply(null, commentId, reply, AttachmentParams.create(attachments))
                    }
                    newReply?.reactionType = "announcement"
                    // A moderated reply is not added to the list. The dialog is shown only while
                    // the fragment is attached, since the request can finish after it leaves.
                    if (newReply?.isModerated == true) {
                        if (isAdded) {
                            AlertDialogFactory.showReplyAwaitingApprovalDialog(activity)
                        }
                    } else {
                        mAdapter.add(newReply)
                        // A null count counts as 0, so 3 becomes 4 and null becomes 1.
                        mComment?.numReplies = (mComment?.numReplies ?: 0) + 1
                        mAdapter.setComment(mComment)
                        setUpdatedCommentResult()
                    }
                    // Runs for both moderated and listed replies whenever the server returned one.
                    newReply?.let {
                        onCreateReplySuccess(it)
                    }
                } catch (e: NetworkError) {
                    onCreateReplyFailure(e)
                }
            }
        }
    }

    override fun deleteReplyById(replyId: Long) {
        OneAPI.service.deleteAnnouncementReplyById(replyId)
    }

    /**
     * The result carries the deleted comment and is set before the screen closes.
     */
    override fun onCommentDeleted(comment: Reply) {
        Intent().apply {
            putExtra("reply", comment)
            // result code for a deleted comment
            setResult(Code.MESSAGE_COMMENT_DELETED, this)
        }
        finish()
    }

    override fun onReplyDeleted(reply: Reply) {
        // No reply count is changed here; the current comment is simply reported again as updated.
        setUpdatedCommentResult()
    }

    /**
     * Called after each successful post and each reply deletion, so the result always carries the
     * current mComment.
     */
    private fun setUpdatedCommentResult() {
        Intent().apply {
            putExtra("reply", mComment)
            // result code for an updated comment
            setResult(Code.MESSAGE_COMMENT_UPDATED, this)
        }
    }
}
