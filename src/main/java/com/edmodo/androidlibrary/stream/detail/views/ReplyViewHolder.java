/*
 * Renders one comment or nested reply in a stream detail list: avatar, name, body, relative
 * timestamp, like and comment controls, a sub-reply link, and media and non-media attachments. The
 * constructor looks up the views, wires each click to the ReplyViewHolderListener, embeds a
 * MediaAttachmentsViewHolder over the same item view, and applies the comment or reply layout,
 * which then stays fixed. setReply fills the views from a Reply and stores it. Each click handler
 * reads that stored reply when clicked, so callbacks follow whichever reply was bound last. The
 * footer background is applied on every setReply call, including for a null reply.
 */
package com.edmodo.androidlibrary.stream.detail.views;

import android.content.Context;
import android.content.res.Resources;
import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edmodo.androidlibrary.PreviewAbility;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.AttachmentsSet;
import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.datastructure.stream.Reply;
import com.edmodo.androidlibrary.stream.AttachmentViewHolder;
import com.edmodo.androidlibrary.stream.list.views.CommentButton;
import com.edmodo.androidlibrary.stream.list.views.LikeButton;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.ImageUtil;
import com.edmodo.androidlibrary.util.ViewUtil;
import com.edmodo.androidlibrary.widget.TintableImageView;

import java.util.List;

public class ReplyViewHolder extends RecyclerView.ViewHolder {

    /**
     * These are the values the constructor passes to adjustForType. Any other value makes the
     * constructor throw IllegalArgumentException.
     */
    public static final int TYPE_COMMENT = 0;
    public static final int TYPE_REPLY   = 1;

    @LayoutRes public static final int LAYOUT_ID = R.layout.reply_item;

    protected static final int DIMEN_SPACING_8 = R.dimen.guide_spacing_8;
    protected static final int DIMEN_SPACING_16 = R.dimen.guide_spacing_16;

    protected View mRootView;

    private final ImageView mAvatarImageView;
    private final TextView mNameTextView;
    private final TextView mReplyBodyTextView;
    private final TextView mTimestampTextView;
    private final TintableImageView mOptionsMenuImageView;
    private final MediaAttachmentsViewHolder mMediaAttachmentsViewHolder;
    private final LinearLayout mNonMediaAttachmentsLinearLayout;

    private final LikeButton mLikeButton;
    private final CommentButton mCommentButton;
    protected final TextView mViewRepliesTextView;

    private final LinearLayout mFeedbackContainer;

    /**
     * Used by every click handler, and by setReply to check reaction state.
     */
    private ReplyViewHolderListener mListener;

    /**
     * Holds the reply last passed to setReply. A null reply does not replace it.
     */
    private Reply mReply;

    public ReplyViewHolder(View itemView, int type, ReplyViewHolderListener listener,
            MediaItemViewHolder.MediaItemViewHolderListener mediaItemListener) {
        super(itemView);

        // Set listener
        mListener = listener;

        // Get elements
        mRootView = itemView.findViewById(R.id.root_view);
        mAvatarImageView = (ImageView) itemView.findViewById(R.id.image_view_avatar);
        // Avatar and name clicks both report the creator, read from mReply at click time.
        mAvatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onAvatarClick(mReply.getCreator());
            }
        });
        mNameTextView = (TextView) itemView.findViewById(R.id.text_view_name);
        mNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onAvatarClick(mReply.getCreator());
            }
        });
        mReplyBodyTextView = (TextView) itemView.findViewById(R.id.text_view_reply_body);
        mTimestampTextView = (TextView) itemView.findViewById(R.id.text_view_timestamp);

        mOptionsMenuImageView = (TintableImageView) itemView.findViewById(R.id.image_view_reply_options);
        mOptionsMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onReplyOptionsMenuClick(mReply);
            }
        });

        // This shares itemView, so the media strip's RecyclerView must be in this item's layout.
        // Its clicks go to the separate media listener, not to mListener.
        mMediaAttachmentsViewHolder = new MediaAttachmentsViewHolder(itemView, mediaItemListener);
        mNonMediaAttachmentsLinearLayout =
                (LinearLayout) itemView.findViewById(R.id.linear_layout_non_media_attachments);

        mLikeButton = (LikeButton) itemView.findViewById(R.id.button_like);
        mLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLikeToggleClick(mReply);
            }
        });
        mCommentButton = (CommentButton) itemView.findViewById(R.id.button_comment);
        mCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onReplyIconClick(mReply);
            }
        });
        mViewRepliesTextView = (TextView) itemView.findViewById(R.id.text_view_view_replies);
        mViewRepliesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onViewSubRepliesTextClick(mReply);
            }
        });

        mFeedbackContainer = (LinearLayout) itemView.findViewById(R.id.container_feedback);

        // Adjust the layout based on the type
        adjustForType(type);
    }

    // Feedback actions are not prevented, so the reply's like and comment controls are shown.
    public void setReply(Reply reply, boolean hasFooter, boolean showOptionsMenu) {
        setReply(reply, hasFooter, showOptionsMenu, false);
    }

    // Hides the feedback container when preventFeedbackActions is set.
    public void setReply(Reply reply, boolean hasFooter, boolean showOptionsMenu,
            boolean preventFeedbackActions) {
        // With a null reply, mReply keeps its previous value, so the click handlers still report
        // the earlier reply.
        if (reply != null) {
            mReply = reply;

            // Update the views
            Context context = mAvatarImageView.getContext();
            User creator = mReply.getCreator();

            // Avatar
            boolean isRounded = true;
            // The creator is dereferenced here, so a bound reply must carry one. The avatar is
            // requested rounded.
            ImageUtil.loadUserAvatarImage(context, creator.getSmallAvatar(), mAvatarImageView, isRounded);

            // Names
            mNameTextView.setText(creator.getFormalName());

            // Reply body
            mReplyBodyTextView.setText(mReply.getText());

            // Timestamp
            boolean showMinTime = false;
            mTimestampTextView.setText(
                    DateUtil.getTimeSinceString(mReply.getCreatedAt(), showMinTime));

            // Options menu
            mOptionsMenuImageView.setVisibility(showOptionsMenu ? View.VISIBLE : View.GONE);

            // Feedback-related views
            // Disable the like button while a reaction to this reply is in progress
            boolean isEnabled = !mListener.isReplyBeingReactedTo(mReply.getId());
            // The listener is asked by reply id on every bind. The button is enabled again once
            // the listener stops reporting a reaction in progress and this row is bound again.
            mLikeButton.setEnabled(isEnabled);
            mLikeButton.toggleLikeStatus(mReply.getNumOfReactions(), mReply.hasUserReacted());

            // Sub-reply count
            int subReplyCount = mReply.getTotalSubReplyCount();

            if (preventFeedbackActions) {
                mFeedbackContainer.setVisibility(View.GONE);
            } else {
                mLikeButton.toggleLikeStatus(mReply.getNumOfReactions(), mReply.hasUserReacted());
                mCommentButton.setCommentCount(subReplyCount);
            }

            // The count picks the plural form and is also the format argument: 3 sub-replies picks
            // the resource's form for 3 and fills in 3. A count of zero hides the link and clears
            // its text, so a recycled row shows no stale count.
            if (subReplyCount > 0) {
                mViewRepliesTextView.setText(context.getResources().getQuantityString(
                        R.plurals.view_x_replies_to_this_comment, subReplyCount, subReplyCount));
                mViewRepliesTextView.setVisibility(View.VISIBLE);
            } else {
                // Clear out the previous setting, if any
                mViewRepliesTextView.setText("");
                mViewRepliesTextView.setVisibility(View.GONE);
            }

            // Attachments
            AttachmentsSet attachments = mReply.getAttachments();
            // Media files go to the horizontal strip and other attachments to the linear layout.
            // Each helper handles a null set by hiding its area.
            setMediaAttachments(attachments);
            setNonMediaAttachments(attachments);
        } else {
            // Prevent data persistence
            resetFields();
        }

        // Footer
        if (hasFooter) {
            // This runs even when the reply is null, so the background depends only on hasFooter.
            mRootView.setBackgroundResource(R.drawable.stream_bg_footer);
        } else {
            // Clear out the stream_bg_footer if it's present from the last time the ViewHolder was
            // used for this type of view
            mRootView.setBackgroundColor(ContextCompat.getColor(mRootView.getContext(), R.color.white));
        }
    }

    //region ==================== Helpers ====================

    protected void adjustForType(int type) {
        // Get the paddings
        Resources res = mRootView.getContext().getResources();
        // Reached once from the constructor, so a holder's type is fixed for its life.
        // TYPE_COMMENT gets the large padding on all sides, the guide_image_32 avatar size and a
        // visible comment button. TYPE_REPLY gets a left inset from comment_reply_margin_left, the
        // normal padding top and bottom, the large padding on the right, the guide_image_24 avatar
        // size and a hidden comment button.
        int spacingNormal = res.getDimensionPixelSize(DIMEN_SPACING_8);
        int spacingLarge = res.getDimensionPixelSize(DIMEN_SPACING_16);

        int avatarSize;
        int commentButtonVisibility;

        switch (type) {
            case ReplyViewHolder.TYPE_COMMENT:
                mRootView.setPadding(spacingLarge, spacingLarge, spacingLarge, spacingLarge);
                avatarSize = res.getDimensionPixelSize(R.dimen.guide_image_32);
                commentButtonVisibility = View.VISIBLE;
                break;

            case ReplyViewHolder.TYPE_REPLY:
                int marginLeft = res.getDimensionPixelSize(R.dimen.comment_reply_margin_left);
                mRootView.setPadding(marginLeft, spacingNormal, spacingLarge, spacingNormal);
                avatarSize = res.getDimensionPixelSize(R.dimen.guide_image_24);
                commentButtonVisibility = View.GONE;
                break;

            default:
                throw new IllegalArgumentException("Invalid type.");
        }

        // Width and height both take avatarSize, so the avatar stays square.
        mAvatarImageView.getLayoutParams().width = avatarSize;
        mAvatarImageView.getLayoutParams().height = avatarSize;
        mCommentButton.setVisibility(commentButtonVisibility);
    }

    /**
     * Restores the default profile picture and clears text and counters. Attachments, the options
     * icon and the view-replies link are left as they were.
     */
    private void resetFields() {
        mAvatarImageView.setImageResource(R.drawable.default_profile_pic);
        mNameTextView.setText(null);
        mReplyBodyTextView.setText(null);
        mTimestampTextView.setText(null);
        mLikeButton.toggleLikeStatus(0, false);
        mCommentButton.setCommentCount(0);
    }

    /**
     * The strip is cleared first so a recycled row never keeps old files. A null set, or one with
     * no media files, hides the strip and returns.
     */
    private void setMediaAttachments(AttachmentsSet attachmentsSet) {
        mMediaAttachmentsViewHolder.clearAttachments();

        if (attachmentsSet == null || attachmentsSet.getMediaAttachments().size() <= 0) {
            mMediaAttachmentsViewHolder.toggleVisibility(false);
            return;
        } else {
            mMediaAttachmentsViewHolder.toggleVisibility(true);
        }

        List<File> mediaAttachments = attachmentsSet.getMediaAttachments();
        mMediaAttachmentsViewHolder.setFiles(mediaAttachments);
    }

    /**
     * Rebuilds the non-media rows on each bind. All child views are removed, then one attachment
     * row is inflated per item with match-parent width and the DIMEN_SPACING_8 bottom margin. Each
     * row is bound with PreviewAbility.VIEW and added in list order.
     */
    private void setNonMediaAttachments(AttachmentsSet attachmentsSet) {
        mNonMediaAttachmentsLinearLayout.removeAllViews();

        if (attachmentsSet == null || attachmentsSet.getNonMediaAttachments().size() <= 0) {
            mNonMediaAttachmentsLinearLayout.setVisibility(View.GONE);
            return;
        } else {
            mNonMediaAttachmentsLinearLayout.setVisibility(View.VISIBLE);
        }

        List<Attachable> nonMediaAttachments = attachmentsSet.getNonMediaAttachments();
        for (Attachable attachable : nonMediaAttachments) {
            // Inflate the view
            View view = ViewUtil.inflateView(AttachmentViewHolder.ITEM_LAYOUT_ID,
                    mNonMediaAttachmentsLinearLayout);

            // Add a bottom margin
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int bottom = mNonMediaAttachmentsLinearLayout.getResources()
                    .getDimensionPixelSize(DIMEN_SPACING_8);
            layoutParams.setMargins(0, 0, 0, bottom);
            view.setLayoutParams(layoutParams);

            // Set the view's attachment
            AttachmentViewHolder holder = AttachmentViewHolder.newInstance(view, PreviewAbility.VIEW);
            holder.setAttachment(attachable);

            // Add the view
            mNonMediaAttachmentsLinearLayout.addView(view);
        }
    }

    //endregion

    //region ==================== Listeners ====================

    public interface ReplyViewHolderListener {
        /**
         * Queried on each bind to enable or disable the like button.
         */
        boolean isReplyBeingReactedTo(long replyId);
        void onLikeToggleClick(Reply reply);
        void onReplyIconClick(Reply reply);
        void onReplyOptionsMenuClick(Reply reply);
        void onViewSubRepliesTextClick(Reply reply);
        void onAvatarClick(User creator);
    }

    //endregion
}
