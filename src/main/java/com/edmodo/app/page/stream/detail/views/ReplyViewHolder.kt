/*
 * Binds a Reply into a RecyclerView row: creator avatar and name, markdown body with optional
 * hashtag links, relative timestamp, like and comment counters, a sub-reply link, an inline first
 * multimedia image, and media and non-media attachment lists. The constructor looks up views by
 * id, wires most click handlers to the listener or to ReactUtil, and applies type-dependent
 * padding and avatar size once through adjustForType. setReply is then called on each bind, and
 * the click handlers read mReply when clicked, so they act on whichever reply was bound last.
 * Binding null resets the row so a recycled holder shows no stale content.
 */
package com.edmodo.app.page.stream.detail.views

import android.text.Spannable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.AttachmentsSet
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Reactable
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.page.attachment.AttachmentViewHolder
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.page.stream.views.CommentButton
import com.edmodo.app.page.stream.views.LikeButton
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.HashtagUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.util.setupMarkwon
import com.edmodo.app.util.ReactUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.tint.TintableImageView
import com.edmodo.library.ui.util.ImageUtil

/**
 * ViewHolder class for a Reply.
 */
open class ReplyViewHolder(view: View, protected val type: Int,
                           private val mListener: ReplyViewHolderListener?,
                           mediaItemViewHolderListener: MediaItemViewHolder.MediaItemViewHolderListener?) : RecyclerView.ViewHolder(view) {
    /**
     * The reply currently bound; null before the first setReply call and after a null bind, and
     * click handlers either check it or pass it through as-is.
     */
    internal var mReply: Reply? = null

    /**
     * Target of the type-dependent padding in adjustForType and of the footer or white background
     * set at the end of setReply.
     */
    protected var mRootView: View? = null

    // Top
    protected val mViewRepliesTextView: TextView?
    protected val mAvatarImageView: ImageView?
    private val mNameTextView: TextView?
    private val mReplyBodyTextView: TextView?
    protected val mTimestampTextView: TextView?
    private val mOptionsMenuImageView: TintableImageView?
    private val mGifImageView: ImageView?
    private val mNonMediaAttachmentsLinearLayout: LinearLayout?
    private val mMediaAttachmentsViewHolder: MediaAttachmentsViewHolder

    // Bottom
    internal val mLikeButton: LikeButton?
    protected val mCommentButton: CommentButton?
    private val mFeedbackContainer: LinearLayout?

    private var hashTagLinkRule: LinkifiedRule? = null

    /**
     * Every view is looked up by id and used through safe calls, so a layout that lacks one of
     * these ids simply skips that part of the binding.
     */
    init {
        mRootView = view.findViewById(R.id.rootView)

        mViewRepliesTextView = view.findViewById(R.id.textViewViewReplies)

        mAvatarImageView = view.findViewById(R.id.imageViewAvatar)
        mAvatarImageView?.setOnClickListener(
            View.OnClickListener {
                // The check only covers clicks before any bind; the creator itself may still be
                // null and is forwarded as-is.
                if (mListener != null && mReply != null) {
                    mListener.onAvatarClick(mReply!!.creator)
                }
            })

        mNameTextView = view.findViewById(R.id.textViewName)
        mNameTextView?.setOnClickListener(
            View.OnClickListener {
                if (mListener != null && mReply != null) {
                    mListener.onAvatarClick(mReply!!.creator)
                }
            })

        mReplyBodyTextView = view.findViewById(R.id.textViewReplyBody)
        mTimestampTextView = view.findViewById(R.id.textViewTimestamp)
        mOptionsMenuImageView = view.findViewById(R.id.imageViewReplyOptions)
        mOptionsMenuImageView?.setOnClickListener(
            View.OnClickListener {
                // Forwards mReply even when it is null, so listeners must accept a null reply.
                mListener?.onReplyOptionsMenuClick(mReply)
            })

        mGifImageView = view.findViewById(R.id.replyGifImage)
        mNonMediaAttachmentsLinearLayout = view.findViewById(R.id.linearLayoutNonMediaAttachments)
        // Media attachments are delegated to a separate holder built over the same item view; the
        // two flags are passed as they stand.
        mMediaAttachmentsViewHolder =
            MediaAttachmentsViewHolder(view, mediaItemViewHolderListener, true, false)

        mLikeButton = view.findViewById(R.id.buttonLike)
        mLikeButton?.setOnClickListener(View.OnClickListener {
            // The callback compares ids so the button is toggled only if this holder still shows
            // the reactable that was updated; if the holder has been rebound to another reply in
            // the meantime, the result is dropped.
            ReactUtil.onLikeButtonClick(mReply, object : ReactUtil.Callback {
                override fun onReactUpdated(reactable: Reactable) {
                    if (mReply != null && mReply!!.id == reactable.id) {
                        mLikeButton.toggleLikeStatus(
                            reactable.numReactions,
                            reactable.isUserReacted
                        )
                    }
                }
            })
        })

        mCommentButton = view.findViewById(R.id.buttonComment)
        mCommentButton?.setOnClickListener {
            mListener?.onReplyIconClick(mReply)
        }

        mFeedbackContainer = view.findViewById(R.id.containerFeedback)

        mViewRepliesTextView?.setOnClickListener {
            mListener?.onViewSubRepliesTextClick(mReply)
        }

        // Called from the base constructor, so an override in a subclass runs before that
        // subclass's own properties are initialised.
        adjustForType(type)
    }

    /**
     * Populates the UI with the data held by `reply`.
     *
     * @param reply             A Reply from which to get the data from.
     * @param isLastItem        Whether the Reply is the last item in the list.
     * @param canEdit           Whether the Reply can be edited.
     * @param hideFeedbackLayout Whether the feedback layout should be hidden.
     */
    @JvmOverloads
    open fun setReply(reply: Reply?, isLastItem: Boolean, canEdit: Boolean, hideFeedbackLayout: Boolean = false) {
        if (reply != null) {
            this.mReply = reply

            // Context comes from the avatar view, so it is null when the layout has no avatar; it
            // is only passed on to ImageUtil.
            val context = mAvatarImageView?.context
            val user = mReply?.creator

            // Creator info
            if (user != null) {
                // Avatar
                mAvatarImageView?.let {
                    ImageUtil.loadUserAvatarImage(
                        context,
                        user.smallAvatar, it, true,
                        user.largeAvatar
                    )
                }

                // Name
                mNameTextView?.text = user.formalName
            } else {
                // Avatar
                mAvatarImageView?.let { ImageUtil.loadUserAvatarImage(context, null, it, true) }

                // Name
                mNameTextView?.text = ""
            }

            // Hashtags become links only when all three hold: a listener exists, the listener opts
            // in (the interface default is false), and the reply itself allows it.
            if (mListener != null &&
                mListener.isHashtagRenderEnable() &&
                mReply?.canRenderHashTag == true
            ) {
                // Built lazily once per holder and reused on every later bind; its click handler
                // goes to the listener and does not depend on which reply is bound.
                if (hashTagLinkRule == null) {
                    hashTagLinkRule =
                        LinkifiedRule(
                            HashtagUtil.hashtagPattern,
                            R.color.hashtag_color,
                            false,
                            object : LinkifiedRule.OnTextClickClickListener {
                                override fun onTextClick(v: View?, text: String?) {
                                    // A click that yields null text is ignored by returning early.
                                    mListener?.onHashtagClick(text ?: return)
                                }
                            }
                        )
                }
                mReplyBodyTextView?.let {
                    // Markwon renders the text, and the lambda post-processes the rendered result
                    // with the hashtag rule, casting it back to Spannable.
                    it.setupMarkwon(mReply?.text,
                        { LinkUtil.linkifyString(it, hashTagLinkRule) as Spannable })
                }
            } else {
                mReplyBodyTextView?.let {
                    it.setupMarkwon(mReply?.text)
                }
            }

            // Timestamp
            mTimestampTextView?.text = DateUtil.getTimeSinceString(mReply?.creationDate, false)

            // Options
            mOptionsMenuImageView?.visibility = if (canEdit) View.VISIBLE else View.GONE

            // Feedback
            val numSubReplies = mReply?.numReplies ?: 0
            // The feedback container is set GONE when hidden and back to VISIBLE otherwise, so a
            // recycled holder always reflects hideFeedbackLayout.
            if (hideFeedbackLayout) {
                mFeedbackContainer?.visibility = View.GONE
            } else {
                mFeedbackContainer?.visibility = View.VISIBLE
                // A reply without reaction data shows zero likes and an unreacted state.
                if (mLikeButton != null) {
                    val numLikes = mReply?.numReactions ?: 0
                    mLikeButton.toggleLikeStatus(
                        numLikes, mReply?.isUserReacted
                            ?: false
                    )
                }
                // The comment counter shows the number of sub-replies, the same value that drives
                // the link below.
                mCommentButton?.setCommentCount(numSubReplies)
            }


            // View Sub-replies
            if (numSubReplies > 0) {
                // For 3 sub-replies the plural form for quantity 3 is chosen and 3 is formatted
                // into it.
                mViewRepliesTextView?.text = Edmodo.getQuantityString(
                    R.plurals.view_x_replies_to_this_comment,
                    numSubReplies,
                    numSubReplies
                )
                mViewRepliesTextView?.visibility = View.VISIBLE
            } else {
                // Cleared and hidden at zero so a recycled row never shows a previous reply's
                // count.
                mViewRepliesTextView?.text = ""
                mViewRepliesTextView?.visibility = View.GONE
            }


            // Attachments.
            val attachmentsSet = mReply?.attachments
            val multimediaItems = attachmentsSet?.multimediaItems
            // Only the first multimedia item is shown inline, and only if the list exists, is
            // non-empty and its first element is non-null; a list of [null, gif] hides the image.
            if (attachmentsSet != null && multimediaItems != null
                && !multimediaItems.isEmpty() && attachmentsSet.multimediaItems[0] != null
            ) {
                mGifImageView?.visibility = View.VISIBLE
                val item = attachmentsSet.multimediaItems[0]
                mGifImageView?.let { ImageUtil.loadImage(context, item?.thumbUrl, it) }
                // The listener is replaced on each bind, capturing this bind's item, so the
                // preview opens the image currently shown.
                mGifImageView?.setOnClickListener {
                    ActivityUtil.startActivity(
                        itemView.context,
                        ImagePreviewActivity.createIntent((item as Attachable), 4)
                    )
                }
            } else {
                mGifImageView?.visibility = View.GONE
            }

            // Both setters clear their containers first, so attachments from a previous bind never
            // accumulate.
            setMediaAttachments(attachmentsSet)
            setNonMediaAttachments(attachmentsSet)
        } else {
            // A null reply clears the visible text, avatar and counters, along with the previous
            // mReply, attachments, inline image and sub-reply link.
            resetFields()
            // Clearing mReply makes the click handlers stop acting on the previously bound reply.
            this.mReply = null
            mGifImageView?.setOnClickListener(null)
            mGifImageView?.visibility = View.GONE
            mViewRepliesTextView?.text = ""
            mViewRepliesTextView?.visibility = View.GONE
            setMediaAttachments(null)
            setNonMediaAttachments(null)
        }

        // The last item uses the footer background.
        if (isLastItem) {
            mRootView?.setBackgroundResource(R.drawable.stream_bg_footer)
        } else {
            mRootView?.setBackgroundColor(
                ContextCompat.getColor(
                    Edmodo.instance,
                    R.color.white
                )
            )
        }
    }

    /**
     * TYPE_COMMENT gets the 16 spacing on all sides, the 32 avatar and a visible comment button;
     * every other type, TYPE_REPLY included, gets the reply start margin, 8 vertical and 16 end
     * spacing, the 24 avatar and a hidden comment button. Missing resources fall back to 0.
     */
    protected open fun adjustForType(type: Int) {
        val padding8 = mRootView?.context?.resources?.getDimensionPixelSize(DIMEN_SPACING_8) ?: 0
        val padding16 = mRootView?.context?.resources?.getDimensionPixelSize(DIMEN_SPACING_16) ?: 0
        val avatarSize: Int
        val commentContainerVis: Int

        when (type) {
            TYPE_COMMENT -> {
                // Set padding using RTL-aware method.
                mRootView?.setPaddingRelative(padding16, padding16, padding16, padding16)

                avatarSize = mRootView?.context?.resources?.getDimensionPixelSize(R.dimen.guide_image_32) ?: 0
                commentContainerVis = View.VISIBLE
            }
            else -> {
                val startMargin = mRootView?.context?.resources?.getDimensionPixelSize(
                    R.dimen.comment_reply_margin_start
                ) ?: 0
                // Set padding using RTL-aware method.
                mRootView?.setPaddingRelative(startMargin, padding8, padding16, padding8)

                avatarSize = mRootView?.context?.resources?.getDimensionPixelSize(R.dimen.guide_image_24) ?: 0

                commentContainerVis = View.GONE
            }
        }
        // Width and height get the same value to keep the avatar square; nothing changes if the
        // view has no layout params yet.
        mAvatarImageView?.layoutParams?.width = avatarSize
        mAvatarImageView?.layoutParams?.height = avatarSize
        mCommentButton?.visibility = commentContainerVis
    }

    /**
     * Used only by the null branch of setReply to blank the visible text, avatar and counters.
     */
    private fun resetFields() {
        mAvatarImageView?.setImageResource(R.drawable.default_profile_pic)
        mNameTextView?.text = null
        mReplyBodyTextView?.text = null
        mTimestampTextView?.text = null
        // Zero likes and not reacted, matching the defaults used for a reply without data.
        mLikeButton?.toggleLikeStatus(0, false)
        mCommentButton?.setCommentCount(0)
    }

    /**
     * Sets the media attachments of the reply.
     */
    private fun setMediaAttachments(attachments: AttachmentsSet?) {
        // Cleared before checking, so an empty or null set leaves nothing from the previous bind.
        mMediaAttachmentsViewHolder.clearAttachments()

        // isNullOrEmpty treats a null list the same as an empty one, and both hide the section.
        if (attachments != null && !attachments.mediaAttachments.isNullOrEmpty()) {
            mMediaAttachmentsViewHolder.toggleVisibility(true)
            mMediaAttachmentsViewHolder.setFiles(attachments.mediaAttachments)
        } else {
            mMediaAttachmentsViewHolder.toggleVisibility(false)
        }
    }

    /**
     * Sets the non-media attachments of the reply.
     */
    private fun setNonMediaAttachments(attachments: AttachmentsSet?) {
        // Removing all child rows first prevents duplicates when the holder is rebound.
        mNonMediaAttachmentsLinearLayout?.removeAllViews()

        if (attachments != null && !attachments.nonMediaAttachments.isNullOrEmpty()) {
            mNonMediaAttachmentsLinearLayout?.visibility = View.VISIBLE
            if (mNonMediaAttachmentsLinearLayout != null) {
                // One row is inflated per attachment, in list order, and each is populated by a
                // fresh AttachmentViewHolder.
                for (attachable in attachments.nonMediaAttachments!!) {
                    // Inflate view to hold attachment.
                    val view = ViewUtil.inflateView(
                        AttachmentViewHolder.ITEM_LAYOUT_ID,
                        mNonMediaAttachmentsLinearLayout
                    )
                    // Rows fill the container's width and are separated by the 8 spacing as a
                    // bottom margin, or 0 if resources are unavailable.
                    val layoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    layoutParams.setMargins(
                        0,
                        0,
                        0,
                        mNonMediaAttachmentsLinearLayout.resources?.getDimensionPixelSize(DIMEN_SPACING_8) ?: 0
                    )
                    // The params are set before the row is added, so addView keeps this width and
                    // margin.
                    view.layoutParams = layoutParams

                    // Populate view.
                    AttachmentViewHolder(view, null, 0).setAttachment(
                        attachable
                    )

                    // Add populated view.
                    mNonMediaAttachmentsLinearLayout.addView(view)
                }
            }
        } else {
            mNonMediaAttachmentsLinearLayout?.visibility = View.GONE
        }
    }

    /**
     * Callbacks raised by the holder's clicks; the two default methods make hashtag support opt-in
     * for implementers.
     */
    interface ReplyViewHolderListener {
        fun onAvatarClick(user: User?)

        fun onReplyOptionsMenuClick(reply: Reply?)

        fun onReplyIconClick(reply: Reply?)

        fun onViewSubRepliesTextClick(reply: Reply?)

        /**
         * Returning false keeps replies as plain markdown unless the implementer overrides this.
         */
        fun isHashtagRenderEnable(): Boolean {
            return false
        }

        fun onHashtagClick(hashtag: String) {}
    }

    /**
     * Layout id and spacing resource ids shared with callers and with adjustForType, plus the type
     * values it checks.
     */
    companion object {
        val LAYOUT_ID = R.layout.reply_item
        val DIMEN_SPACING_8 = R.dimen.guide_spacing_8
        val DIMEN_SPACING_16 = R.dimen.guide_spacing_16

        // The type of a Base Reply.
        const val TYPE_COMMENT = 0

        // The type of a Sub-Reply.
        const val TYPE_REPLY = 1
    }
}
