/*
 * Binds a Message to the footer row of a stream item: the like button and liked-count text, the
 * comment button with its reply count, the share container, and the background and bottom divider.
 * The constructor looks up the child views once and fixes the footer type and callback. setFooter
 * must then run for each message bound, since it replaces the click listeners and recomputes every
 * visibility. The callback receives every click and is also asked whether a reaction to the
 * message is still in progress. The last bound message is kept so the liked-count text, whose
 * listener is set only once, reports the current message.
 */
package com.edmodo.androidlibrary.stream.list.views;

import android.graphics.Color;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.stream.Message;
import com.edmodo.androidlibrary.stream.detail.MessageCallback;

/**
 * The footer displays likes, comments count, and buttons to interact with the message. It keeps a
 * reference to the message last set so the like count text click reports that message.
 */
public class MessageFooterViewHolder extends RecyclerView.ViewHolder {

    /**
     * Footer types fixed at construction and read by updateBackground and updateLikedPostText; any
     * other value throws IllegalArgumentException on the first setFooter call, not in the
     * constructor.
     */
    public static final int TYPE_STREAM = 0;
    public static final int TYPE_MESSAGE_DETAIL = 1;
    public static final int TYPE_PHOTO_DETAIL = 2;
    public static final int LAYOUT_ID = R.layout.lib_message_footer;

    private final View mRootView;

    // Likes section.
    private final View mLinearLayoutButtons;
    private final RelativeLayout mLikeButtonContainer;
    private final TextView mLikedPostTextView;
    private final LikeButton mLikeButton;

    // Comments section.
    private final RelativeLayout mCommentButtonContainer;
    private final CommentButton mCommentButton;

    // Share section.
    private final RelativeLayout mShareButtonContainer;
    private final ShareButton mShareButton;

    private final View mBottomDividerView;

    private MessageCallback mCallback;
    private final int mType;

    private Message mMessage;

    /**
     * With showLike false the like container is hidden for the life of this holder, since no later
     * code makes it visible again; setFooter then shows the comment button only for messages that
     * have replies.
     */
    public MessageFooterViewHolder(View itemView, int type, MessageCallback callback, boolean showLike) {
        this(itemView, type, callback);

        if (!showLike) {
            mLikeButtonContainer.setVisibility(View.GONE);
        }
    }

    public MessageFooterViewHolder(View itemView, int type, MessageCallback callback) {
        super(itemView);

        mRootView = itemView.findViewById(R.id.footer_root_view);

        mLinearLayoutButtons = itemView.findViewById(R.id.linear_layout_buttons);
        mLikeButtonContainer = (RelativeLayout) itemView.findViewById(R.id.relative_layout_button_like);
        mLikedPostTextView = (TextView) itemView.findViewById(R.id.text_view_liked_post);
        // Set once here rather than per bind, so it reads mMessage at click time and reports
        // whichever message setFooter stored last.
        mLikedPostTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onLikeCountTextClick(mMessage);
            }
        });
        mLikeButton = (LikeButton) itemView.findViewById(R.id.button_like);

        mCommentButtonContainer = (RelativeLayout) itemView.findViewById(R.id.relative_layout_button_comment);
        mCommentButton = (CommentButton) itemView.findViewById(R.id.button_comment);

        mShareButtonContainer = (RelativeLayout) itemView.findViewById(R.id.relative_layout_button_share);
        mShareButton = (ShareButton) itemView.findViewById(R.id.button_share);

        mBottomDividerView = itemView.findViewById(R.id.gray_divider_view);

        mType = type;

        mCallback = callback;
    }

    public void setFooter(Message message) {
        mMessage = message;

        // The update calls run before the visibility check below because that check reads the like
        // and share container visibility they leave behind; updateShareButton always hides share,
        // so the check turns on the like container alone.
        updateBackground(message);
        updateLikedPostText(message);
        updateLikeButton(message);
        updateCommentButton(message);
        updateShareButton(message);

        // With no like and share buttons visible, the comment button is only shown when the
        // message has comments.
        if (mLikeButtonContainer.getVisibility() == View.GONE &&
                mShareButtonContainer.getVisibility() == View.GONE) {
            if (message.getReplyCount() > 0) {
                mCommentButtonContainer.setVisibility(View.VISIBLE);
            } else {
                mCommentButtonContainer.setVisibility(View.GONE);
            }
        }
    }

    private void updateBackground(Message message) {
        switch (mType) {
            case TYPE_STREAM:
                setStreamFooterBackground();
                mBottomDividerView.setVisibility(View.GONE);
                break;
            case TYPE_MESSAGE_DETAIL:
                // Detail view: a white background and a visible divider when replies follow the
                // message, otherwise the stream drawable with no divider.
                if (message.getReplyCount() > 0) {
                    showFooterDivider();
                } else {
                    hideFooterDivider();
                }
                break;
            case TYPE_PHOTO_DETAIL:
                mRootView.setBackgroundColor(Color.TRANSPARENT);
                mBottomDividerView.setVisibility(View.GONE);
                break;
            default:
                throw new IllegalArgumentException("Invalid type.");
        }
    }

    /**
     * Public so callers can switch the divider outside setFooter; on a detail footer the next
     * setFooter sets it again from the reply count.
     */
    public void showFooterDivider() {
        mRootView.setBackgroundColor(ContextCompat.getColor(mRootView.getContext(), R.color.white));
        mBottomDividerView.setVisibility(View.VISIBLE);
    }

    public void hideFooterDivider() {
        setStreamFooterBackground();
        mBottomDividerView.setVisibility(View.GONE);
    }

    private void setStreamFooterBackground() {
        mRootView.setBackgroundResource(R.drawable.stream_bg_footer);
    }

    private void updateLikedPostText(Message message) {
        final int likeCount = message.getReactionCount();
        // Only detail footers show the count. For likeCount 3 the plural resource picks its form
        // for 3 and formats 3 into it; a count of 0, or a stream or photo footer, hides the text.
        if (mType == TYPE_MESSAGE_DETAIL && likeCount > 0) {
            mLikedPostTextView.setVisibility(View.VISIBLE);
            mLikedPostTextView.setText(mLikedPostTextView.getContext().getResources().getQuantityString(
                    R.plurals.x_people_liked_this_post,
                    likeCount,
                    likeCount));
        } else {
            mLikedPostTextView.setVisibility(View.GONE);
        }
    }

    private void updateLikeButton(Message message) {
        // The button is disabled while the callback reports a reaction in progress for this
        // message id, and is enabled again on a later bind once it no longer does.
        mLikeButton.setEnabled(!mCallback.isMessageBeingReactedTo(message.getId()));
        mLikeButton.toggleLikeStatus(message.getReactionCount(), message.getUserReacted());

        // The listener is replaced on every bind and captures this message parameter, so a click
        // reports the message bound at that moment.
        mLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onLikeButtonClick(message);
            }
        });
    }

    private void updateCommentButton(Message message) {
        // The comment button shows the reply count; the same count drives the divider in
        // updateBackground and the comment visibility in setFooter.
        mCommentButton.setCommentCount(message.getReplyCount());

        mCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onCommentButtonClick(message);
            }
        });
    }

    private void updateShareButton(Message message) {
        // The share button is always hidden.
        mShareButtonContainer.setVisibility(View.GONE);
    }

}
