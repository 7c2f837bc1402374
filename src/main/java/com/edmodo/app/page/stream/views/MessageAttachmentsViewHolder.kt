/*
 * Binds a message's attachments, minus gallery images, either as a single preview with a "view all
 * (+N)" button or as a full vertical list. setAttachments(message) filters the set in three
 * passes: it drops gallery items, drops shared posts when the view status hides them, and drops
 * ignored links. The view status then picks the mode. Preview mode reuses child views and
 * sub-holders created once in the constructor and shows exactly one of them, chosen by the first
 * attachment's type. List mode clears its container and inflates a new view and holder for every
 * attachment on each bind. mViewStatus is fixed at construction and controls both the filtering
 * and the choice of mode.
 */
package com.edmodo.app.page.stream.views

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.LibInlineVideoItemBinding
import com.edmodo.app.model.datastructure.ActivityStudio
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.AttachmentsSet
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.attachment.AttachmentViewHolder
import com.edmodo.app.page.attachment.IAttachmentViewHolder
import com.edmodo.app.page.stream.ActivityStudioAttachmentViewHolder
import com.edmodo.app.page.stream.MessageStreamCallback
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.page.stream.detail.views.LinkPreviewAttachmentViewHolder
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.library.ui.adapter.createBinding

class MessageAttachmentsViewHolder(
    itemView: View,
    private val mCallback: MessageCallback?,
    private val mViewStatus: Int
) : RecyclerView.ViewHolder(itemView),
    OnGetViewHolderRootView {
    /**
     * All child views are looked up once. The preview views belong to
     * mAttachmentPreviewContainer's mode, and mAttachmentsContainer is filled only in list mode.
     */
    private val mRootView: View = itemView.findViewById(R.id.attachmentRootView)
    private val mAttachmentPreviewContainer: View = itemView.findViewById(R.id.attachmentPreviewContainer)
    private val mLinkPreviewView: View = itemView.findViewById(R.id.linkPreviewItem)
    private val mInlineVideoView: View = itemView.findViewById(R.id.cardViewVideoContainer)
    private val mActivityStudioView: View = itemView.findViewById(R.id.asPreviewItem)
    private val mAttachmentView: View = itemView.findViewById(R.id.attachmentItem)
    private val mSharedPostView: View = itemView.findViewById(R.id.sharedPostItem)
    private val mMoreAttachmentsCountTextView: TextView = itemView.findViewById(R.id.textViewMoreAttachmentsCount)
    private val mAttachmentsContainer: LinearLayout = itemView.findViewById(R.id.attachmentsContainer)
    /**
     * Preview sub-holders wrap the existing preview views and are reused on every bind. The link,
     * Activity Studio and generic holders get a null callback and 0, while the video and
     * shared-post holders get mCallback.
     */
    private val mLinkPreviewAttachmentViewHolder: LinkPreviewAttachmentViewHolder =
        LinkPreviewAttachmentViewHolder(mLinkPreviewView, null, 0)
    /**
     * Binds the already-inflated video view instead of inflating a new one.
     */
    private val mInlineVideoViewHolder: InlineVideoAttachmentViewHolder = InlineVideoAttachmentViewHolder(
        LibInlineVideoItemBinding.bind(mInlineVideoView),
        mCallback
    )
    private val mActivityStudioViewHolder: ActivityStudioAttachmentViewHolder =
        ActivityStudioAttachmentViewHolder(mActivityStudioView, null, 0)
    private val mAttachmentViewHolder: AttachmentViewHolder = AttachmentViewHolder(mAttachmentView, null, 0)
    private val mSharedPostViewHolder: SharedPostViewHolder = SharedPostViewHolder(mCallback, mSharedPostView)

    /**
     * Returns the attachments block that gets hidden when there is nothing to show, not the whole
     * itemView.
     */
    override fun getRootView(): View {
        return mRootView
    }

    fun setAttachments(message: Message) {
        val attachmentsSet = message.attachments
        // A null set hides the block; a set that becomes empty after filtering is hidden further
        // down.
        if (attachmentsSet == null) {
            mRootView.visibility = View.GONE
            return
        }
        mRootView.visibility = View.VISIBLE

        // Remove gallery attachments that should be displayed in a horizontal carousel
        val nonImageAttachments = attachmentsSet.getNonGalleryAttachments(mViewStatus)

        // Remove shared post attachments if shared post is hidden
        if (!BaseMessageViewStatus.isShowSharedPost(mViewStatus)) {
            // Iterating from the end means removeAt only shifts items already visited. For
            // example, in [a, b, c], removing index 2 and then index 1 leaves a's index unchanged.
            for (i in nonImageAttachments.indices.reversed()) {
                if (SharedPostViewHolder.isSharedPostAttachment(nonImageAttachments[i])) {
                    nonImageAttachments.removeAt(i)
                }
            }
        }

        // Remove link attachments that are ignored
        for (i in nonImageAttachments.indices.reversed()) {
            val attachable = nonImageAttachments[i]
            if (attachable is Link && LinkUtil.isIgnoreLink(attachable)) {
                nonImageAttachments.removeAt(i)
            }
        }

        if (nonImageAttachments.isNotEmpty()) {
            if (BaseMessageViewStatus.isCollapseTooMuchNonImageAttachments(mViewStatus)) {
                // Collapsed: only the first attachment is previewed, with a
                // "view all attachments (+N)" button for the rest.
                setAttachmentPreviewContainer(message, nonImageAttachments)
            } else {
                // Otherwise show all attachments.
                setAttachments(nonImageAttachments)
            }
        } else {
            mRootView.visibility = View.GONE
        }
    }

    private fun setAttachmentPreviewContainer(
        message: Message,
        nonImageAttachments: MutableList<Attachable>
    ) {
        // Switches from list mode to preview mode. Views added earlier to the list container stay
        // in it but are hidden.
        mAttachmentsContainer.visibility = View.GONE
        mAttachmentPreviewContainer.visibility = View.VISIBLE

        val firstAttachment = nonImageAttachments[0]
        // Tests run in this order, so an attachment matching more than one test goes to the first
        // matching branch. List mode uses the same order, and every branch sets all five preview
        // views so exactly one is visible.
        if (SharedPostViewHolder.isSharedPostAttachment(firstAttachment)) {
            mLinkPreviewView.visibility = View.GONE
            mInlineVideoView.visibility = View.GONE
            mActivityStudioView.visibility = View.GONE
            mAttachmentView.visibility = View.GONE
            mSharedPostView.visibility = View.VISIBLE
            mSharedPostViewHolder.setAttachment(firstAttachment)
        } else if (firstAttachment is Link) {
            mLinkPreviewView.visibility = View.VISIBLE
            mInlineVideoView.visibility = View.GONE
            mActivityStudioView.visibility = View.GONE
            mAttachmentView.visibility = View.GONE
            mSharedPostView.visibility = View.GONE
            mLinkPreviewAttachmentViewHolder.setAttachment(firstAttachment)
        } else if (AttachmentsSet.isInlineVideoAttachment(firstAttachment)) {
            mInlineVideoView.visibility = View.VISIBLE
            mLinkPreviewView.visibility = View.GONE
            mActivityStudioView.visibility = View.GONE
            mAttachmentView.visibility = View.GONE
            mSharedPostView.visibility = View.GONE
            // Set before binding because the video holder reads this flag inside setAttachment to
            // choose its container tag.
            mInlineVideoViewHolder.isSharedPost = BaseMessageViewStatus.isSharedPost(mViewStatus)
            mInlineVideoViewHolder.setAttachment(firstAttachment)
        } else if (firstAttachment is ActivityStudio) {
            mLinkPreviewView.visibility = View.GONE
            mInlineVideoView.visibility = View.GONE
            mActivityStudioView.visibility = View.VISIBLE
            mAttachmentView.visibility = View.GONE
            mSharedPostView.visibility = View.GONE
            mActivityStudioViewHolder.setAttachment(firstAttachment)
        } else {
            mLinkPreviewView.visibility = View.GONE
            mInlineVideoView.visibility = View.GONE
            mActivityStudioView.visibility = View.GONE
            mAttachmentView.visibility = View.VISIBLE
            mSharedPostView.visibility = View.GONE
            mAttachmentViewHolder.setAttachment(firstAttachment)
        }

        // Count excludes the previewed item. For example, 4 attachments show one preview and
        // format the string with 3.
        if (nonImageAttachments.size > 1) {
            mMoreAttachmentsCountTextView.visibility = View.VISIBLE
            val parent = mMoreAttachmentsCountTextView.context
            val textView =
                parent.getString(R.string.view_all_attachments_plus_x, nonImageAttachments.size - 1)
            val buttonText = SpannableString(textView)
            // Colours the text from the last space to the end, which is the final word plus its
            // leading space, in the secondary text colour.
            buttonText.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(parent, R.color.secondary_text)),
                textView.lastIndexOf(" "),
                textView.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            mMoreAttachmentsCountTextView.text = buttonText

            // Tap acts only when the callback is a MessageStreamCallback; a null or other
            // MessageCallback ignores it.
            mMoreAttachmentsCountTextView.setOnClickListener {
                if (mCallback is MessageStreamCallback) {
                    mCallback.onMoreAttachmentsClick(message)
                }
            }
        } else {
            // With exactly one attachment the preview already shows everything, so the count
            // button is hidden.
            mMoreAttachmentsCountTextView.visibility = View.GONE
        }
    }

    private fun setAttachments(nonImageAttachments: MutableList<Attachable>) {
        mAttachmentPreviewContainer.visibility = View.GONE
        mAttachmentsContainer.visibility = View.VISIBLE
        // Clearing first stops repeated binds from stacking views. The holders created below are
        // not kept after they bind.
        mAttachmentsContainer.removeAllViews()
        for (nonImageAttachment in nonImageAttachments) {
            var itemView: View
            val viewHolder: IAttachmentViewHolder
            if (SharedPostViewHolder.isSharedPostAttachment(nonImageAttachment)) {
                itemView = ViewUtil.inflateView(SharedPostViewHolder.LAYOUT_ID, mAttachmentsContainer)
                viewHolder = SharedPostViewHolder(mCallback, itemView)
            } else if (nonImageAttachment is Link) {
                itemView = ViewUtil.inflateView(
                    LinkPreviewAttachmentViewHolder.ITEM_LAYOUT_ID,
                    mAttachmentsContainer
                )
                viewHolder = LinkPreviewAttachmentViewHolder(itemView, null, 0)
            } else if (AttachmentsSet.isInlineVideoAttachment(nonImageAttachment)) {
                // Inline video is inflated through a view binding against the container, unlike
                // the other types, and its root serves as the item view.
                val binding = mAttachmentsContainer.createBinding(LibInlineVideoItemBinding::inflate)
                itemView = binding.root
                viewHolder = InlineVideoAttachmentViewHolder(binding, mCallback)
            } else if (nonImageAttachment is ActivityStudio) {
                itemView = ViewUtil.inflateView(
                    ActivityStudioAttachmentViewHolder.ITEM_LAYOUT_ID,
                    mAttachmentsContainer
                )
                viewHolder =
                    ActivityStudioAttachmentViewHolder(itemView, null, 0)
            } else {
                itemView = ViewUtil.inflateView(AttachmentViewHolder.ITEM_LAYOUT_ID, mAttachmentsContainer)
                viewHolder = AttachmentViewHolder(itemView, null, 0)
            }

            // setMargins replaces all four margins, so any left, top or right margin from the item
            // layout becomes 0 and only the bottom spacing separates items.
            val params = itemView.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(
                0,
                0,
                0,
                mAttachmentsContainer.context.resources.getDimensionPixelSize(R.dimen.guide_spacing_8)
            )
            itemView.layoutParams = params
            // Each item is bound before it is added to the container.
            viewHolder.setAttachment(nonImageAttachment)
            mAttachmentsContainer.addView(itemView)
        }
    }

    companion object {
        /**
         * Layout id for this holder's item view.
         */
        val LAYOUT_ID: Int = R.layout.lib_message_attachments
    }
}
