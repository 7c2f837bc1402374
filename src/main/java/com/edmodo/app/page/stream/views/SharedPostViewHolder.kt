/*
 * Shows a shared Message inside a stream row by hosting a nested stream view holder picked from
 * the message's nested item type, and sends almost every click from that nested view to the
 * message detail page. setAttachment accepts only Message attachments and hands them to
 * setMessage. setMessage builds and swaps in a new inner holder only when the nested type differs
 * from the last message, then binds the message. The inner holders get this object as their
 * callback, so their interactions return here. Body links and inline video go on to the outer
 * MessageCallback, and like and teacher clicks are ignored.
 */
package com.edmodo.app.page.stream.views

import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.page.stream.detail.MessageDetailActivity
import com.edmodo.app.util.ActivityUtil
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.StreamLayoutAssignmentBinding
import com.edmodo.androidlibrary.databinding.StreamLayoutPollBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.PollAnswer
import com.edmodo.app.model.datastructure.stream.TemplateMessage
import com.edmodo.app.page.attachment.IAttachmentViewHolder
import com.edmodo.app.page.stream.MessageStreamCallback
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.page.stream.list.view.StreamContentTextView
import com.edmodo.app.util.ViewUtil
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment

/**
 * mCallback may be null; then link clicks report false and inline video requests are dropped.
 */
class SharedPostViewHolder(
    private val mCallback: MessageCallback?,
    itemView: View
) : RecyclerView.ViewHolder(itemView), IAttachmentViewHolder, StreamContentTextView.StreamItemBodyTextClickListener,
    MessageStreamCallback {
    /**
     * Inner holder whose itemView is the single child of mRootLayout; it is kept across setMessage
     * calls while the nested type stays the same.
     */
    private var mViewHolder: RecyclerView.ViewHolder? = null

    /**
     * Last bound message: its nested type decides whether to rebuild, and it is the message every
     * detail click opens.
     */
    private var mMessage: Message? = null
    /**
     * The cast throws at construction if itemView is not a ViewGroup.
     */
    private val mRootLayout: ViewGroup = itemView as ViewGroup

    /**
     * Null or non-Message attachments are ignored and leave the current nested view as it is.
     */
    override fun setAttachment(attachment: Attachable?) {
        if (isSharedPostAttachment(attachment)) {
            setMessage(attachment as Message)
        }
    }

    private fun setMessage(message: Message) {
        // Rebuild the nested view only when the nested item type changes
        if (mMessage == null || mMessage!!.nestedItemType != message.nestedItemType) {
            // The first call always builds, since mMessage starts null. Example: a poll followed
            // by another poll reuses the PollViewHolder, while a poll followed by a quiz inflates
            // a QuizViewHolder and discards the poll view.
            mViewHolder = when (message.nestedItemType) {
                ApiTypes.ALERT ->
                    NoteViewHolder(
                        ViewUtil.inflateView(NoteViewHolder.LAYOUT_ID, mRootLayout),
                        this,
                        BaseMessageViewStatus.SHARED_POST
                    )
                ApiTypes.EVENT ->
                    EventViewHolder(
                        ViewUtil.inflateView(EventViewHolder.LAYOUT_ID, mRootLayout),
                        this,
                        BaseMessageViewStatus.SHARED_POST
                    )
                // Poll and assignment views are inflated through view binding with attachToParent
                // false, so they join the container only through the addView call below.
                ApiTypes.POLL -> {
                    val binding = StreamLayoutPollBinding.inflate(
                        LayoutInflater.from(mRootLayout.context),
                        mRootLayout,
                        false
                    )
                    PollViewHolder(
                        binding,
                        this,
                        BaseMessageViewStatus.SHARED_POST
                    )
                }

                ApiTypes.ASSIGNMENT -> {
                    val binding = StreamLayoutAssignmentBinding.inflate(
                        LayoutInflater.from(mRootLayout.context),
                        mRootLayout,
                        false
                    )
                    AssignmentViewHolder(
                        binding,
                        this,
                        BaseMessageViewStatus.SHARED_POST
                    )
                }
                ApiTypes.QUIZ ->
                    QuizViewHolder(
                        ViewUtil.inflateView(QuizViewHolder.LAYOUT_ID, mRootLayout),
                        this,
                        BaseMessageViewStatus.SHARED_POST
                    )
                // This holder gets only its view, with no callback and no status, unlike the other
                // branches.
                17 ->
                    DeletedSharedPostViewHolder(
                        ViewUtil.inflateView(
                            DeletedSharedPostViewHolder.LAYOUT_ID,
                            mRootLayout
                        )
                    )
                else ->
                    NoteViewHolder(
                        ViewUtil.inflateView(NoteViewHolder.LAYOUT_ID, mRootLayout),
                        this,
                        BaseMessageViewStatus.SHARED_POST
                    )
            }
            // Clearing first keeps the container to one child, so the old nested view never stays
            // beside the new one.
            mRootLayout.removeAllViews()
            mRootLayout.addView(if (mViewHolder != null) mViewHolder!!.itemView else null)
        }
        // Stored only after the type comparison above, so that comparison sees the previous
        // message.
        mMessage = message
        // Binding runs on every call, including when the holder is reused, so a reused view shows
        // the new message's content.
        if (mViewHolder != null) {
            when (mViewHolder) {
                is BaseMessageViewHolder -> {
                    (mViewHolder as BaseMessageViewHolder).setItem(
                        message
                    )
                }

                is DeletedSharedPostViewHolder -> {
                    (mViewHolder as DeletedSharedPostViewHolder).setItem(
                        message
                    )
                }
            }
        }
    }

    /**
     * Uses mMessage rather than a callback's argument, so every click opens the shared post as a
     * whole and not the object that was clicked.
     */
    private fun startMessageDetailActivity() {
        Edmodo.getInstance().startMessageDetailActivity(mMessage)
    }

    override fun onMessageClick(message: Message?) {
        startMessageDetailActivity()
    }

    /**
     * Like updates and teacher clicks do nothing here: no detail page and no forwarding.
     */
    override fun onLikeUpdated(message: Message?) {
        // no-op
    }

    override fun onMessageTeacherClick(message: Message?) {
        // no-op
    }

    override fun onAvatarClick(user: User?) {
        startMessageDetailActivity()
    }

    override fun onCommunityClick(user: User?) {
        startMessageDetailActivity()
    }

    override fun onCommunityClick(community: Community?) {
        startMessageDetailActivity()
    }

    override fun onLikeCountTextClick(message: Message?) {
        startMessageDetailActivity()
    }

    override fun onCommentButtonClick(message: Message?) {
        startMessageDetailActivity()
    }

    override fun onEventActionButtonClick(message: Message?) {
        startMessageDetailActivity()
    }

    override fun onPollActionButtonClick(message: Message?) {
        startMessageDetailActivity()
    }

    override fun onPollVoteButtonClick(message: Message?, pollAnswer: PollAnswer) {
        startMessageDetailActivity()
    }

    override fun onAssignmentActionButtonClick(message: Message?) {
        startMessageDetailActivity()
    }

    override fun onQuizActionButtonClick(message: Message?) {
        startMessageDetailActivity()
    }

    override fun onTemplateMessageActionButtonClick(templateMessage: TemplateMessage?) {
        startMessageDetailActivity()
    }

    override fun onShareButtonClick(message: Message?) {
        startMessageDetailActivity()
    }

    override fun onMenuClick(message: Message?) {
        startMessageDetailActivity()
    }

    override fun onNewMessageHeaderClick() {
        startMessageDetailActivity()
    }

    override fun onNewMessageHeaderTakePhotoClick() {
        startMessageDetailActivity()
    }

    override fun onMediaPreviewItemClick(message: Message?, position: Int) {
        startMessageDetailActivity()
    }

    override fun onFeedbackContainerClick(message: Message?) {
        startMessageDetailActivity()
    }

    override fun onMoreAttachmentsClick(message: Message?) {
        startMessageDetailActivity()
    }

    override fun onBodyTextClicked(message: Message) {
        startMessageDetailActivity()
    }

    /**
     * Returns false when there is no outer callback.
     */
    override fun onBodyLinkClicked(url: String): Boolean {
        return mCallback?.onBodyLinkClicked(url) ?: false
    }

    override fun onHashtagClicked(message: Message, hashtag: String) {
        startMessageDetailActivity()
    }

    override fun onLinkContentClick(link: Link?) {
        startMessageDetailActivity()
    }

    override fun onLinkBrandClick(link: Link?) {
        startMessageDetailActivity()
    }

    override fun onInlineVideoPlayClick(
        parent: ViewGroup,
        videoAttachments: List<VideoAttachment>
    ) {
        // Forwarded with the nested view's parent and videos unchanged; nothing plays if mCallback
        // is null.
        mCallback?.onInlineVideoPlayClick(parent, videoAttachments)
    }

    companion object {
        @JvmField
        var LAYOUT_ID: Int = R.layout.shared_post_container

        @JvmStatic
        fun isSharedPostAttachment(attachment: Attachable?): Boolean {
            return attachment is Message
        }
    }
}

/** Opens the detail page of [message]. */
private fun Edmodo.startMessageDetailActivity(message: Message?) {
    // Builds the detail intent from message, which may be null, and starts it with the app
    // instance as the context.
    ActivityUtil.startActivity(this, MessageDetailActivity.createIntent(message))
}
