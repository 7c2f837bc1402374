/*
 * Renders a message's non-media attachments in one of two layouts chosen by the view status. In
 * the collapsed layout, only the first attachment is shown, as a link preview or a file row, with
 * a "view all" count for the rest that calls back onMoreAttachmentsClick. Otherwise every
 * attachment is inflated into a vertical container. Both layouts live in the same root, and each
 * bind hides the one not in use, so a recycled holder can switch layouts between messages.
 */
package com.edmodo.androidlibrary.stream.list.views;

import android.content.Context;
import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edmodo.androidlibrary.PreviewAbility;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.AttachmentsSet;
import com.edmodo.androidlibrary.datastructure.Link;
import com.edmodo.androidlibrary.datastructure.stream.Message;
import com.edmodo.androidlibrary.stream.AttachmentViewHolder;
import com.edmodo.androidlibrary.stream.LinkPreviewAttachmentViewHolder;
import com.edmodo.androidlibrary.stream.detail.MessageCallback;
import com.edmodo.androidlibrary.stream.list.MessageStreamCallback;
import com.edmodo.androidlibrary.util.ViewUtil;

import java.util.List;

class MessageAttachmentsViewHolder extends RecyclerView.ViewHolder {
    @LayoutRes public static final int LAYOUT_ID = R.layout.lib_message_attachments;

    private final View mRootView;

    private final View mAttachmentPreviewContainer;
    private final View mLinkPreviewView;
    /**
     * The preview holders for the collapsed layout are created once and rebound to whichever
     * attachment comes first.
     */
    private final LinkPreviewAttachmentViewHolder mLinkPreviewAttachmentViewHolder;
    private final View mAttachmentView;
    private final AttachmentViewHolder mAttachmentViewHolder;
    private final TextView mMoreAttachmentsCountTextView;

    private final LinearLayout mAttachmentsContainer;

    private final MessageCallback mCallback;
    /**
     * The view status is handed to getNonMediaAttachments as well as used for the collapse check.
     */
    private final int mViewStatus;

    MessageAttachmentsViewHolder(View itemView, MessageCallback callback, int viewStatus) {
        super(itemView);

        mRootView = itemView.findViewById(R.id.attachment_root_view);

        mAttachmentPreviewContainer = itemView.findViewById(R.id.attachment_preview_container);
        mLinkPreviewView = itemView.findViewById(R.id.link_preview_item);
        mLinkPreviewAttachmentViewHolder =
                new LinkPreviewAttachmentViewHolder(mLinkPreviewView, null, PreviewAbility.SAVE, null);

        mAttachmentView = itemView.findViewById(R.id.attachment_item);
        mAttachmentViewHolder =
                AttachmentViewHolder.newInstance(mAttachmentView, PreviewAbility.SAVE);

        mMoreAttachmentsCountTextView = (TextView) itemView.findViewById(R.id.text_view_more_attachments_count);

        mAttachmentsContainer = (LinearLayout) itemView.findViewById(R.id.attachments_container);

        mCallback = callback;
        mViewStatus = viewStatus;
    }

    /**
     * The root is hidden both when the message has no attachments set and when the filtered
     * non-media list is empty, so nothing from an earlier bind stays visible.
     */
    public void setAttachments(Message message) {
        AttachmentsSet attachmentsSet = message.getAttachmentsSet();

        if (attachmentsSet == null) {
            mRootView.setVisibility(View.GONE);
        } else {
            mRootView.setVisibility(View.VISIBLE);

            List<Attachable> nonImageAttachments = attachmentsSet.getNonMediaAttachments(mViewStatus);
            if (nonImageAttachments.size() > 0) {
                if (BaseMessageViewStatus.isCollapseTooMuchNonImageAttachments(mViewStatus)) {
                    setAttachmentPreviewContainer(message, nonImageAttachments);
                } else {
                    setAttachments(nonImageAttachments);
                }
            } else {
                mRootView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Expects a non-empty list, which setAttachments(Message) guarantees before calling.
     */
    private void setAttachmentPreviewContainer(final Message message,
                                               List<Attachable> attachments) {
        mAttachmentsContainer.setVisibility(View.GONE);
        mAttachmentPreviewContainer.setVisibility(View.VISIBLE);

        Attachable attachment = attachments.get(0);

        // A Link goes to the link preview view and anything else to the generic attachment view;
        // the other view is hidden so a recycled holder never shows both.
        if (attachment instanceof Link) {
            mLinkPreviewView.setVisibility(View.VISIBLE);
            mAttachmentView.setVisibility(View.GONE);

            mLinkPreviewAttachmentViewHolder.setAttachment(attachment);
        } else {
            mAttachmentView.setVisibility(View.VISIBLE);
            mLinkPreviewView.setVisibility(View.GONE);

            mAttachmentViewHolder.setAttachment(attachment);
        }

        // For example, four attachments show the first one plus a count formatted with 3; a single
        // attachment hides the count.
        if (attachments.size() > 1) {
            mMoreAttachmentsCountTextView.setVisibility(View.VISIBLE);

            final Context context = mMoreAttachmentsCountTextView.getContext();
            String viewAllText =
                    context.getString(R.string.view_all_attachments_plus_x, attachments.size() - 1);
            SpannableString spannableString = new SpannableString(viewAllText);

            // The secondary color spans from the last space to the end of the formatted text. The
            // string must therefore contain a space, since lastIndexOf returns -1 otherwise and
            // setSpan rejects a negative start.
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(
                            context, R.color.secondary_text)),
                    viewAllText.lastIndexOf(" "),
                    viewAllText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mMoreAttachmentsCountTextView.setText(spannableString);
            // The click listener is replaced on each bind so it captures the current message; the
            // callback must be a MessageStreamCallback for the cast on tap.
            mMoreAttachmentsCountTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MessageStreamCallback) mCallback).onMoreAttachmentsClick(message);
                }
            });

        } else {
            mMoreAttachmentsCountTextView.setVisibility(View.GONE);
        }
    }

    private void setAttachments(List<Attachable> attachments) {
        mAttachmentPreviewContainer.setVisibility(View.GONE);
        mAttachmentsContainer.setVisibility(View.VISIBLE);
        // Views from the previous bind are dropped first; otherwise a recycled holder would append
        // this message's attachments after the last one's.
        mAttachmentsContainer.removeAllViews();

        for (Attachable attachable : attachments) {
            View attachmentView;
            AttachmentViewHolder attachmentViewHolder;
            // Each attachment gets a freshly inflated view and holder of its kind, unlike the
            // collapsed layout, which reuses its two preview holders.
            if (attachable instanceof Link) {
                attachmentView = ViewUtil.inflateView(LinkPreviewAttachmentViewHolder.ITEM_LAYOUT_ID,
                                                      mAttachmentsContainer);
                attachmentViewHolder = new LinkPreviewAttachmentViewHolder(attachmentView, null, PreviewAbility.SAVE, null);
            } else {
                attachmentView = ViewUtil.inflateView(AttachmentViewHolder.ITEM_LAYOUT_ID,
                                                                       mAttachmentsContainer);
                attachmentViewHolder = AttachmentViewHolder.newInstance(
                        attachmentView, PreviewAbility.SAVE);
            }

            // Full width and content height, with a guide_spacing_8 bottom margin between stacked
            // attachments.
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, mAttachmentsContainer.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.guide_spacing_8));
            attachmentView.setLayoutParams(layoutParams);
            attachmentViewHolder.setAttachment(attachable);

            mAttachmentsContainer.addView(attachmentView);
        }
    }
}
