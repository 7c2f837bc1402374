/*
 * Shows one moderated post whose item is a Reply as a row with avatar, name, a comment or reply
 * label, body text, relative time, the first multimedia thumbnail, media and non-media
 * attachments, and approve and decline buttons. The constructor finds the views once and sets
 * padding and avatar size for its type. setReply then runs on each bind and stores the post and
 * the operations listener in fields that the click handlers read later. Avatar and name clicks
 * send the reply's creator to ReplyViewHolderListener. Approve and decline send the post and its
 * bound position to the operations listener.
 */
package com.edmodo.app.page.group.view

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.constant.PreviewAbility
import com.edmodo.app.model.datastructure.AttachmentsSet
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.model.datastructure.stream.moderated.ModeratedPosts
import com.edmodo.app.page.attachment.AttachmentViewHolder
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.page.stream.detail.views.MediaAttachmentsViewHolder
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.Check
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.library.ui.util.ImageUtil

/**
 * type is read only in init through adjustForType, so the padding and avatar size stay fixed for
 * the holder's lifetime. The replyType passed to setReply changes only the label text.
 */
class GroupModeratedPostsReplyViewHolder(
    view: View,
    type: Int,
    private val mListener: ReplyViewHolderListener?,
    mediaItemViewHolderListener: MediaItemViewHolder.MediaItemViewHolderListener?
) : RecyclerView.ViewHolder(view) {
    private var mRootView: View
    private val mAvatarImageView: ImageView
    private val mNameTextView: TextView
    private val mTimestampTextView: TextView
    private val mTvTypeName:TextView
    private val mBtnDecline:Button
    private val mBtnApprove:Button
    private val mGifImageView: ImageView
    private val mReplyBodyTextView: TextView
    /**
     * Set only when the bound item is a Reply; the avatar and name click handlers stay silent
     * while it is null, such as before the first bind.
     */
    private var mReply: Reply? = null
    private var mModeratedPosts: ModeratedPosts? = null
    /**
     * Read by the approve and decline lambdas when clicked rather than when bound, so it reflects
     * the latest setReply call.
     */
    private var mOprListener:GroupModeratedPostAdapter.OnModeratedPostsOprListener? = null

    private val mMediaAttachmentsViewHolder: MediaAttachmentsViewHolder
    private val mNonMediaAttachmentsLinearLayout: LinearLayout

    init {
        mRootView = view.findViewById(R.id.rootView)
        mAvatarImageView = view.findViewById(R.id.imageViewAvatar)
        mAvatarImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (mListener != null && mReply != null) {
                    mListener.onAvatarClick(mReply?.creator)
                }
            }
        })
        mNameTextView = view.findViewById(R.id.textViewName)
        mNameTextView.setOnClickListener { if (mListener != null && mReply != null) mListener.onAvatarClick(mReply?.creator) }
        mReplyBodyTextView = view.findViewById(R.id.textViewReplyBody)
        mTimestampTextView = view.findViewById(R.id.textViewTimestamp)
        mTvTypeName = view.findViewById(R.id.tvTypeName)
        mBtnDecline = view.findViewById(R.id.btnDecline)
        mBtnApprove = view.findViewById(R.id.btnApprove)
        mGifImageView = view.findViewById(R.id.replyGifImage)
        // The media attachments holder works inside this same item view, and setMediaAttachments
        // fills it on every bind.
        mMediaAttachmentsViewHolder = MediaAttachmentsViewHolder(
                view,
                mediaItemViewHolderListener,
                true,
                false
        )
        mNonMediaAttachmentsLinearLayout =
            view.findViewById(R.id.linearLayoutNonMediaAttachments)
        adjustForType(type)
    }

    /**
     * Needs a finished constructor; replyType only picks the label, and position is captured in
     * the button lambdas, so callbacks report the position at bind time.
     */
    fun setReply(moderatedPosts:ModeratedPosts, replyType: Int, oprListener: GroupModeratedPostAdapter.OnModeratedPostsOprListener?, position: Int) {
        mModeratedPosts = moderatedPosts;
        mOprListener = oprListener;
        val item = moderatedPosts.item
        // Any item that is not a Reply goes to resetFields instead of being drawn.
        val reply = if(item is Reply) item else null
        if (reply != null) {
            mReply = reply
            val context = mAvatarImageView.context
            val creator = if (mReply != null) mReply?.creator else null
            if (creator != null) {
                ImageUtil.loadUserAvatarImage(
                        context,
                        creator.smallAvatar,
                        mAvatarImageView,
                        true
                )
                mNameTextView.text = creator.formalName
            } else {
                // A reply with no creator still loads the avatar through the same call with a null
                // URL, and its name is left blank.
                ImageUtil.loadUserAvatarImage(context, null, mAvatarImageView, true)
                mNameTextView.text = ""
            }
            // TYPE_COMMENT and TYPE_REPLY pick a string resource; any other value shows an empty
            // label.
            when(replyType){
                TYPE_COMMENT -> mTvTypeName.setText(R.string.moderated_posts_item_new_comment)
                TYPE_REPLY -> mTvTypeName.setText(R.string.moderated_posts_item_new_reply)
                else-> mTvTypeName.setText("")
            }

            mReplyBodyTextView.text = mReply?.text
            mTimestampTextView.text = DateUtil.getTimeSinceString(mReply?.creationDate, false)
            val attachments = if (mReply != null) mReply?.attachments else null
            // The thumbnail appears only when the multimedia list is non-empty and its first
            // element is non-null; later items in the list are not shown here.
            if (attachments != null && !Check.isNullOrEmpty(attachments.multimediaItems) &&
                    attachments.multimediaItems?.get(0) != null) {
                val item = attachments.multimediaItems?.get(0)
                mGifImageView.visibility = View.VISIBLE
                ImageUtil.loadImage(
                        context,
                        item?.thumbUrl,
                        mGifImageView
                )
                // Set again on each bind, so the preview opens the first multimedia item of the
                // reply bound at that moment.
                mGifImageView.setOnClickListener {
                    ActivityUtil.startActivity(
                            mGifImageView.context,
                            ImagePreviewActivity.createIntent(
                                    item,
                                    4
                            )
                    )
                }
            } else {
                mGifImageView.visibility = View.GONE
            }
            //展示文件
            setMediaAttachments(attachments)
            setNonMediaAttachments(attachments)
        } else {
            resetFields()
        }
        // Set again on each bind, even for non-Reply items, so approve and decline always carry
        // the stored post and the position of the latest bind.
        mBtnApprove.setOnClickListener {
            if (mOprListener != null)
                mOprListener?.onClickApprove(mModeratedPosts,position);
        }
        mBtnDecline.setOnClickListener {
            if (mOprListener != null)
                mOprListener?.onClickDecline(mModeratedPosts,position);
        }
    }

    /**
     * Uses start/end-relative padding. With TYPE_COMMENT every side gets spacing_16 and the avatar
     * is guide_image_32. Any other type gets comment_reply_margin_start at the start, spacing_8 at
     * top and bottom, spacing_16 at the end, and a guide_image_24 avatar.
     */
    private fun adjustForType(type: Int) {
        val context = mRootView.context
        val res = context.resources
        val spacing8TemplatedPix = res.getDimensionPixelSize(DIMEN_SPACING_8)
        val spacing16TemplatedPix = res.getDimensionPixelSize(DIMEN_SPACING_16)
        val avatarSize: Int
        if (type == TYPE_COMMENT) {
            mRootView.setPaddingRelative(
                spacing16TemplatedPix,
                spacing16TemplatedPix,
                spacing16TemplatedPix,
                spacing16TemplatedPix
            )
            avatarSize = res.getDimensionPixelSize(R.dimen.guide_image_32)
        } else {
            val marginStartPix = res.getDimensionPixelSize(R.dimen.comment_reply_margin_start)
            mRootView.setPaddingRelative(
                marginStartPix,
                spacing8TemplatedPix,
                spacing16TemplatedPix,
                spacing8TemplatedPix
            )
            avatarSize = res.getDimensionPixelSize(R.dimen.guide_image_24)
        }
        // Changes the existing layout params in place. This runs from init, before the view is
        // laid out for this holder.
        mAvatarImageView.layoutParams.width = avatarSize;
        mAvatarImageView.layoutParams.height = avatarSize;
    }

    /**
     * Puts back the default picture and clears the name, body and timestamp; the label, thumbnail
     * and attachment areas are left as they are.
     */
    private fun resetFields() {
        mAvatarImageView.setImageResource(R.drawable.default_profile_pic)
        mNameTextView.text = null
        mReplyBodyTextView.text = null
        mTimestampTextView.text = null
    }


    private fun setMediaAttachments(attachments: AttachmentsSet?) {
        // Clears first so a recycled row does not keep files from its last binding. The section
        // shows only when mediaAttachments is non-null with size above zero.
        mMediaAttachmentsViewHolder.clearAttachments()
        if (attachments?.mediaAttachments != null && (attachments.mediaAttachments?.size ?: 0) > 0) {
            mMediaAttachmentsViewHolder.toggleVisibility(true)
            mMediaAttachmentsViewHolder.setFiles(attachments.mediaAttachments)
        } else {
            mMediaAttachmentsViewHolder.toggleVisibility(false)
        }
    }

    private fun setNonMediaAttachments(attachments: AttachmentsSet?) {
        // Views inflated earlier are removed first, otherwise each rebind would append more rows.
        mNonMediaAttachmentsLinearLayout.removeAllViews()
        if (attachments == null || attachments.nonMediaAttachments.isEmpty()) {
            mNonMediaAttachmentsLinearLayout.visibility = View.GONE
            return
        }
        mNonMediaAttachmentsLinearLayout.visibility = View.VISIBLE
        // Inflates one row per file, each full width with a spacing_8 bottom margin. For example,
        // three files give three stacked rows with two visible gaps plus one below the last.
        for (file in attachments.nonMediaAttachments) {
            val attachmentView = ViewUtil.inflateView(
                AttachmentViewHolder.ITEM_LAYOUT_ID,
                mNonMediaAttachmentsLinearLayout
            )
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(
                0, 0, 0,
                mNonMediaAttachmentsLinearLayout.resources.getDimensionPixelSize(DIMEN_SPACING_8)
            )
            attachmentView.layoutParams = layoutParams
            // The holder is built with a null listener and VIEW ability and then dropped; only the
            // view it filled is kept.
            AttachmentViewHolder(attachmentView, null, PreviewAbility.VIEW).setAttachment(file)
            mNonMediaAttachmentsLinearLayout.addView(attachmentView)
        }
    }

    interface ReplyViewHolderListener {
        fun onAvatarClick(user: User?)
    }

    companion object {
        /**
         * 对应的条目视图
         */
        val LAYOUT_ID = R.layout.moderated_posts_reply_item

        /**
         * These constants serve both as the construction type and as setReply's replyType.
         */
        const val TYPE_COMMENT = 0
        const val TYPE_REPLY = 1

        private val DIMEN_SPACING_8 = R.dimen.guide_spacing_8
        private val DIMEN_SPACING_16 = R.dimen.guide_spacing_16
    }
}
