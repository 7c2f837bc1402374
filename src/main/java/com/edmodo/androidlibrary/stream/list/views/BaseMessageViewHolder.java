/*
 * Binds one message row by composing part holders over the same item view. A header and footer are
 * always created; body, image preview and attachments are created only when the subclass says the
 * row has them. The int view status, read through BaseMessageViewStatus, is fixed at construction
 * and decides collapsing, the divider, the like button, the menu and whether tapping the row opens
 * the message. setItem then passes the message to each part that exists.
 */
package com.edmodo.androidlibrary.stream.list.views;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.LinkifiedRule;
import com.edmodo.androidlibrary.datastructure.stream.Message;
import com.edmodo.androidlibrary.stream.detail.MessageCallback;
import com.edmodo.androidlibrary.stream.list.MessageStreamCallback;
import com.edmodo.androidlibrary.widget.StreamContentTextView;

public abstract class BaseMessageViewHolder extends RecyclerView.ViewHolder {

    private MessageHeaderViewHolder mHeaderViewHolder;
    private MessageBodyViewHolder mBodyViewHolder;
    private MessageImagePreviewViewHolder mImagePreviewViewHolder;
    private MessageAttachmentsViewHolder mAttachmentsViewHolder;
    private MessageFooterViewHolder mFooterViewHolder;

    protected View mRootView;
    protected MessageCallback mCallback;

    private int mViewStatus;

    public BaseMessageViewHolder(View itemView, MessageCallback callback, int viewStatus) {
        super(itemView);

        mCallback = callback;
        mViewStatus = viewStatus;
        mRootView = itemView.findViewById(R.id.root_view);

        mHeaderViewHolder = new MessageHeaderViewHolder(itemView, false, callback);

        // The three contains checks run from this constructor, before subclass fields are set, so
        // implementations must answer without relying on subclass instance state.
        if (containsBodyText()) {
            mBodyViewHolder = new MessageBodyViewHolder(itemView);

            // The body link listener is wired only when the callback object also implements
            // StreamItemBodyTextClickListener.
            if (mCallback instanceof StreamContentTextView.StreamItemBodyTextClickListener) {
                mBodyViewHolder.setStreamItemBodyTextClickListener(((StreamContentTextView.StreamItemBodyTextClickListener)mCallback));
            }

            mBodyViewHolder.setCollapseTooLongBodyText(BaseMessageViewStatus.isCollapseTooLongBodyText (
                    mViewStatus));
        }
        if (containsImagePreview()) {
            mImagePreviewViewHolder = new MessageImagePreviewViewHolder(itemView, callback);
        }
        if (containsAttachments()) {
            mAttachmentsViewHolder = new MessageAttachmentsViewHolder(itemView, callback, viewStatus);
        }

        // The footer takes the divider flag as an int, 1 or 0, rather than a boolean.
        final int showDividerForReplyDetail =
                BaseMessageViewStatus.isShowDividerForReplyDetail(viewStatus) ? 1 : 0;
        final boolean showLikeButton = BaseMessageViewStatus.isShowLikeButton(viewStatus);
        mFooterViewHolder = new MessageFooterViewHolder(itemView, showDividerForReplyDetail, callback, showLikeButton);
    }

    public void setItem(final Message message) {
        mHeaderViewHolder.setMessage(message, BaseMessageViewStatus.isShowMenu(mViewStatus));

        if (mBodyViewHolder != null) {
            mBodyViewHolder.setBody(message);
        }

        if (mImagePreviewViewHolder != null) {
            mImagePreviewViewHolder.setImagePreview(message);
        }

        if (mAttachmentsViewHolder != null) {
            mAttachmentsViewHolder.setAttachments(message);
        }

        mFooterViewHolder.setFooter(message);

        // The callback must be a MessageStreamCallback when this flag is set, since the cast
        // happens on each tap. Because mViewStatus never changes, a holder either sets the
        // listener on every bind or never does.
        if (BaseMessageViewStatus.isBindRootViewClickListener(mViewStatus)) {
            mRootView.setOnClickListener(view -> ((MessageStreamCallback) mCallback).onMessageClick(message));
        }
    }

    public void showFooterDivider() {
        mFooterViewHolder.showFooterDivider();
    }

    protected boolean isStreamItem() {
        return BaseMessageViewStatus.isTypeStream(mViewStatus);
    }

    /**
     * Ignored when the subclass has no body part.
     */
    public void setKeywordRule(LinkifiedRule rule) {
        if (mBodyViewHolder != null) {
            mBodyViewHolder.setKeywordRule(rule);
        }
    }

    protected abstract boolean containsBodyText();
    protected abstract boolean containsImagePreview();
    protected abstract boolean containsAttachments();
}
