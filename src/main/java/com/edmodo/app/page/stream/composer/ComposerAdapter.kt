/*
 * Builds the RecyclerView rows of a post composer from state held entirely by a
 * ComposerAdapterListener: an optional message body row, then either one poll row, or an optional
 * grouped media row followed by one row per non-media attachment. The adapter keeps no copy of
 * that content. getItemCount, getItemViewType and both bind methods read the listener on every
 * call, so the listener's lists and flags must not change between a count and the binds that
 * follow it without a notify call. getItemCount, getAdjustedAttachmentPosition and
 * getNonAttachmentInListPosition share the same position arithmetic and must agree on that row
 * order. View-holder events are forwarded to the listener, and upload progress comes in through
 * the two ...UploadPercentageUpdated methods, which work out the row and call notifyItemChanged.
 */
package com.edmodo.app.page.stream.composer

import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ComposerMessageBodyItemBinding
import com.edmodo.androidlibrary.databinding.ComposerPollItemBinding
import com.edmodo.androidlibrary.databinding.ListItemPublisherLinkBinding
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.ActivityStudio
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Poll
import com.edmodo.app.model.datastructure.stream.multimedia.MultiMedia
import com.edmodo.app.page.attachment.AttachmentViewHolder
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.page.discover2.card.DiscoverStreamCardAdapter
import com.edmodo.app.page.discover2.card.LinkDiscoverCardStreamViewHolder
import com.edmodo.app.page.stream.ActivityStudioAttachmentViewHolder
import com.edmodo.app.page.stream.PublisherLinkViewHolder
import com.edmodo.app.page.stream.composer.view.AddedPollViewHolder
import com.edmodo.app.page.stream.composer.view.MessageBodyViewHolder
import com.edmodo.app.page.stream.detail.views.LinkPreviewAttachmentViewHolder
import com.edmodo.app.page.stream.detail.views.MediaAttachmentsViewHolder
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder
import com.edmodo.app.page.stream.list.view.PollView
import com.edmodo.app.page.stream.views.MessageGifViewHolder
import com.edmodo.app.page.stream.views.SharedPostViewHolder
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.util.markdown.RichTextIndicator
import com.edmodo.app.widget.base.TextWatcherAdapter

/**
 * Handles adding elements to the composition area. This includes things like body, polls,
 * and attachments.
 */
class ComposerAdapter(
        /**
         * @see ComposerAdapterListener
         */
        private val mListener: ComposerAdapterListener,

        /**
         * Specifies whether user is allowed to remove file in this adapter.
         */
        private var mFileDeletionAllowed: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), MediaItemViewHolder.MediaItemViewHolderListener,
        AttachmentViewHolder.AttachmentViewHolderListener,
        PollView.PollViewListener, MessageGifViewHolder.MessageGifViewHolderListener {

    /**
     * Pushed to the message body holder on each bind, so a change made through setRichTextEnable
     * shows only once that row is bound again.
     */
    private var isRichTextEnable = false

    /**
     * Created lazily in getCorrectNonMediaAttachmentType the first time a discover-card attachment
     * is classified, holding a one-item list with that card. It is only assigned while null, so
     * afterwards onCreateViewHolder and onBindViewHolder always delegate to that first card at
     * index 0.
     */
    private var mDiscoverStreamCardAdapter: DiscoverStreamCardAdapter? = null

    /**
     * Handed to the message body holder on bind; it may be null, and null is passed through as is.
     */
    private var richTextIndicator: RichTextIndicator? = null

    /**
     * Whether the message body should receive focus on creation, if present, or not.
     */
    private var mFocusOnCreate = true

    /**
     * Maps each view type from getItemViewType to a holder. Several attachment types are inflated
     * through ViewUtil and given side and bottom spacing by addBottomMarginToView. The three
     * attachment holders that take a listener get null instead of this adapter when the session
     * user type is parent. Any type without a branch, including TYPE_EMPTY, is logged and gets an
     * UnknownTypeViewHolder, so creation does not throw.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder

        when (viewType) {
            TYPE_MESSAGE_BODY -> {
                val binding = ComposerMessageBodyItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                viewHolder = MessageBodyViewHolder(binding)
            }
            TYPE_POLL -> {
                val binding = ComposerPollItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                viewHolder = AddedPollViewHolder(binding, this)
            }
            TYPE_MEDIA_ATTACHMENTS -> {
                viewHolder = MediaAttachmentsViewHolder(
                        ViewUtil.inflateView(MediaAttachmentsViewHolder.LAYOUT_ID, parent),
                        this, true, mFileDeletionAllowed)
            }
            TYPE_NON_MEDIA_ATTACHMENT -> {
                val attachmentItem = ViewUtil.inflateView(AttachmentViewHolder.ITEM_LAYOUT_ID, parent)
                addBottomMarginToView(attachmentItem)
                // This user type gets no attachment actions.
                viewHolder = if (Session.currentUserType == User.TYPE_PARENT) {
                    AttachmentViewHolder(attachmentItem, null, 0)
                } else {
                    AttachmentViewHolder(attachmentItem, this, 0)
                }
            }
            TYPE_LINK_PREVIEW_ATTACHMENT -> {
                val linkPreviewView = ViewUtil.inflateView(LinkPreviewAttachmentViewHolder.ITEM_LAYOUT_ID, parent)
                addBottomMarginToView(linkPreviewView)
                viewHolder = if (Session.currentUserType == User.TYPE_PARENT) {
                    LinkPreviewAttachmentViewHolder(linkPreviewView, null, 0)
                } else {
                    LinkPreviewAttachmentViewHolder(linkPreviewView, this, 0)
                }
            }
            TYPE_SHARED_POST_ATTACHMENT -> {
                val sharedPostView = ViewUtil.inflateView(SharedPostViewHolder.LAYOUT_ID, parent)
                addBottomMarginToView(sharedPostView)
                viewHolder = SharedPostViewHolder(null, sharedPostView)
            }
            TYPE_PUBLISHER_LINK_ATTACHMENT -> {
                val binding = ListItemPublisherLinkBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                viewHolder = PublisherLinkViewHolder(binding = binding, messageCallback = null)
            }
            // MultiMedia attachments get the removable layout variant, with this adapter as their
            // listener.
            ComposerAdapter.TYPE_MULTI_MEDIA_ATTACHMENT -> {
                val itemRootView = ViewUtil.inflateView(MessageGifViewHolder.LAYOUT_ID_REMOVABLE, parent)
                viewHolder = MessageGifViewHolder(itemRootView, this)
            }
            ComposerAdapter.TYPE_DISCOVER_CARD -> {
                val discoverStreamCardAdapter = mDiscoverStreamCardAdapter
                // The inner adapter only exists after getItemViewType has classified a discover
                // card, which RecyclerView does before it creates a holder. The inner adapter's
                // own view type for item 0 decides the holder class. If the inner adapter is
                // missing or empty, a placeholder holder is returned so creation still succeeds.
                viewHolder = if (discoverStreamCardAdapter != null && discoverStreamCardAdapter.itemCount > 0) {
                    discoverStreamCardAdapter.onCreateViewHolder(parent, discoverStreamCardAdapter.getItemViewType(0))
                } else {
                    // For NPE protection only
                    UnknownTypeViewHolder(parent)
                }
            }
            ComposerAdapter.TYPE_LINK_DISCOVER_CARD -> {
                viewHolder = LinkDiscoverCardStreamViewHolder.create(parent)
            }
            ComposerAdapter.TYPE_ACTIVITY_STUDIO_ATTACHMENT -> {
                val attachmentItem = ViewUtil.inflateView(ActivityStudioAttachmentViewHolder.ITEM_LAYOUT_ID, parent)
                addBottomMarginToView(attachmentItem)
                viewHolder = if (Session.currentUserType == User.TYPE_PARENT) {
                    ActivityStudioAttachmentViewHolder(attachmentItem, null, 0)
                } else {
                    ActivityStudioAttachmentViewHolder(attachmentItem, this, 0)
                }
            }

            else -> {
                // The bad type is recorded without crashing, and the placeholder holder below
                // renders nothing specific.
                ExceptionLogUtil.log(IllegalArgumentException("onCreateViewHolder invalid view type: $viewType"))

                viewHolder = UnknownTypeViewHolder(parent)
            }
        }

        return viewHolder
    }

    /**
     * Partial-bind path. notifyItemChanged(position, payload) from
     * onMediaAttachmentUploadPercentageUpdated arrives here, and only the first payload is
     * inspected. A LocalFile payload on the media row updates only that holder's upload progress.
     * Every other case, including the empty payload list from a plain notifyItemChanged, goes to
     * super, which runs the full bind below.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val viewType = getItemViewType(position)
        val payload = payloads.getOrNull(0)

        if (viewType == TYPE_MEDIA_ATTACHMENTS && payload is LocalFile) {
            val viewHolder = holder as MediaAttachmentsViewHolder
            viewHolder.onMediaAttachmentUploadPercentageUpdated(payload)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Full bind. Each branch reads the listener's current content. Attachment rows turn the list
     * position into an index in nonMediaAttachments with getAdjustedAttachmentPosition.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        if (viewType == TYPE_MESSAGE_BODY) {
            (holder as MessageBodyViewHolder).setBody(
                    mListener.messageBodyText,
                    mListener.messageBodyHint,
                    object : TextWatcherAdapter {
                        override fun afterTextChanged(editable: Editable?) {
                            // The watcher writes edited text back to the listener, skipping the
                            // assignment when the text already matches, so identical text leaves
                            // the listener's value untouched.
                            val text = editable.toString()

                            if (text != mListener.messageBodyText) {
                                mListener.messageBodyText = text
                            }
                        }
                    },
                    mFocusOnCreate)

            // Rich-text settings are applied after setBody on every bind, so values set through
            // setRichTextEnable or setRichTextIndicator reach the row at its next bind.
            holder.setRichTextEnable(isRichTextEnable)
            holder.bindRichTextIndicator(richTextIndicator)
        } else if (viewType == TYPE_POLL) {
            (holder as AddedPollViewHolder).setPoll(mListener.poll)
        } else if (viewType == TYPE_MEDIA_ATTACHMENTS) {
            val viewHolder = holder as MediaAttachmentsViewHolder
            // The deletion flag is applied at every bind as well as at creation. This lets a later
            // setFileDeletionAllowed reach holders that already exist, once they are rebound.
            viewHolder.setFileDeletionAllowed(mFileDeletionAllowed)
            // A null media list is bound as an empty one.
            viewHolder.setAttachments(mListener.mediaAttachments ?: emptyList())
        } else if (viewType == TYPE_NON_MEDIA_ATTACHMENT) {
            val nonMediaAttachments = mListener.nonMediaAttachments
            // getOrNull gives null for an out-of-range index, and the holder receives that null.
            val attachable = nonMediaAttachments?.getOrNull(getAdjustedAttachmentPosition(position))
            val viewHolder = holder as AttachmentViewHolder
            viewHolder.setAttachment(attachable)
            // Only local files carry upload state. The loading container shows while the listener
            // reports that id as uploading, with the file's uploadPercentage; every other
            // attachment hides it.
            if (attachable is LocalFile) {
                viewHolder.setLoadingContainerVisibility(
                        mListener.isAttachmentUploading(attachable.id), attachable.uploadPercentage)
            } else {
                viewHolder.setLoadingContainerVisibility(false)
            }
        } else if (viewType == TYPE_MULTI_MEDIA_ATTACHMENT) {
            val nonMediaAttachments = mListener.nonMediaAttachments
            val attachable = nonMediaAttachments?.getOrNull(getAdjustedAttachmentPosition(position))

            val viewHolder = holder as MessageGifViewHolder
            // An attachable that is not MultiMedia reaches the holder as null through the safe
            // cast.
            viewHolder.setData(attachable as? MultiMedia, true)
        } else if (viewType == TYPE_LINK_PREVIEW_ATTACHMENT) {
            val viewHolder = holder as LinkPreviewAttachmentViewHolder
            val nonMediaAttachments = mListener.nonMediaAttachments
            val attachable = nonMediaAttachments?.getOrNull(getAdjustedAttachmentPosition(position))
            viewHolder.setAttachment(attachable)
        } else if (viewType == TYPE_ACTIVITY_STUDIO_ATTACHMENT) {
            val viewHolder = holder as ActivityStudioAttachmentViewHolder
            val nonMediaAttachments = mListener.nonMediaAttachments
            val attachable = nonMediaAttachments?.getOrNull(getAdjustedAttachmentPosition(position))
            viewHolder.setAttachment(attachable)
        } else if (viewType == TYPE_PUBLISHER_LINK_ATTACHMENT) {
            val attachmentPosition = getAdjustedAttachmentPosition(position)
            val nonMediaAttachments = mListener.nonMediaAttachments

            // Both the index range and the Link type are checked first. If either check fails, the
            // holder is left as it was.
            if (nonMediaAttachments != null && nonMediaAttachments.size > attachmentPosition) {
                val attachment = nonMediaAttachments[attachmentPosition]

                if (holder is PublisherLinkViewHolder && attachment is Link) {
                    holder.setLink(attachment)
                }
            }
        } else if (viewType == TYPE_LINK_DISCOVER_CARD) {
            val attachmentPosition = getAdjustedAttachmentPosition(position)
            val nonMediaAttachments = mListener.nonMediaAttachments

            if (nonMediaAttachments != null && nonMediaAttachments.size > attachmentPosition) {
                val attachment = nonMediaAttachments[attachmentPosition]

                if (holder is LinkDiscoverCardStreamViewHolder && attachment is Link) {
                    holder.setLink(attachment)
                }
            }
        } else if (viewType == TYPE_DISCOVER_CARD) {
            // Binds item 0 of the inner adapter, matching the holder that onCreateViewHolder
            // created from item 0.
            if ((mDiscoverStreamCardAdapter?.itemCount ?: 0) > 0) {
                mDiscoverStreamCardAdapter?.onBindViewHolder(holder, 0)
            }
        } else if (viewType == TYPE_SHARED_POST_ATTACHMENT) {
            val viewHolder = holder as SharedPostViewHolder
            val nonMediaAttachments = mListener.nonMediaAttachments
            val attachable = nonMediaAttachments?.getOrNull(getAdjustedAttachmentPosition(position))
            viewHolder.setAttachment(attachable)
        } else {
            ExceptionLogUtil.log(IllegalArgumentException("onBindViewHolder invalid view type: $viewType"))
        }
    }

    /**
     * Counts rows from the listener. A poll short-circuits everything: 2 rows with a body, 1
     * without, and attachments are not counted at all. Otherwise the count is the body (0 or 1),
     * plus one row for all media together if there are any, plus one row per non-media attachment.
     * For example, with a body, 3 media files and 2 non-media attachments: 0+1+1+2 = 4.
     */
    override fun getItemCount(): Int {
        val poll = mListener.poll

        if (poll != null) {
            return if (mListener.showMessageBody()) {
                ITEM_COUNT_WITH_POLL_AND_MESSAGE
            } else {
                //no message but poll
                ITEM_COUNT_WITH_POLL
            }
        }

        var itemCount = BASE_ITEM_COUNT

        if (mListener.showMessageBody()) {
            itemCount++
        }

        //media attachment
        val mediaAttachments = mListener.mediaAttachments

        if (mediaAttachments?.isNotEmpty() == true) {
            itemCount++
        }

        //non media attachment
        val nonMediaAttachments = mListener.nonMediaAttachments

        return itemCount + (nonMediaAttachments?.size ?: 0)
    }

    /**
     * Position 0 is the body when it is shown. Position 0, or position 1 when the body is shown,
     * goes through getNonMessageBodyType (poll, media row, or first non-media attachment). Every
     * other position is plain non-media, so only an attachment in that first content slot can be
     * classified as a shared post, link, activity studio or discover card. With no body, position
     * 1 returns TYPE_NON_MEDIA_ATTACHMENT directly.
     */
    override fun getItemViewType(position: Int): Int {
        var itemViewType = when (position) {
            POSITION_MESSAGE_BODY_OR_NOT -> {
                if (mListener.showMessageBody()) {
                    TYPE_MESSAGE_BODY
                } else {
                    getNonMessageBodyType(position)
                }
            }
            POSITION_VARIABLE_CONTENT -> {
                if (mListener.showMessageBody()) {
                    getNonMessageBodyType(position)
                } else {
                    TYPE_NON_MEDIA_ATTACHMENT
                }
            }
            else -> {
                TYPE_NON_MEDIA_ATTACHMENT
            }
        }

        // A row resolved as plain non-media becomes the multimedia type when its attachable is
        // MultiMedia, so MultiMedia attachments at any later position get MessageGifViewHolder.
        if (itemViewType == TYPE_NON_MEDIA_ATTACHMENT) {
            val nonMediaAttachments = mListener.nonMediaAttachments
            val attachable = nonMediaAttachments?.getOrNull(getAdjustedAttachmentPosition(position))
            if (attachable is MultiMedia) {
                itemViewType = TYPE_MULTI_MEDIA_ATTACHMENT
            }
        }
        return itemViewType
    }

    /**
     * This override and the ones that follow forward view-holder events to the listener unchanged.
     * The listener alone acts on selection, removal, download, switch and poll actions.
     */
    override fun onMediaItemSelected(position: Int, localFile: LocalFile?) {
        mListener.onMediaItemSelected(position, localFile)
    }

    override fun onMediaItemSelected(position: Int, file: File?) {
        mListener.onMediaItemSelected(position, file)
    }

    override fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>): Boolean {
        return mListener.onInterceptMediaItemSelected(position, attachments)
    }

    override fun onInterceptNonMediaItemSelected(attachable: Attachable, previewAbility: Int): Boolean {
        return mListener.onInterceptNonMediaItemSelected(attachable, previewAbility)
    }

    /**
     * Both removal overloads, for a LocalFile and for a File, end in the same listener
     * onRemoveAttachment.
     */
    override fun onMediaItemRemoved(localFile: LocalFile?) {
        mListener.onRemoveAttachment(localFile)
    }

    override fun onMediaItemRemoved(file: File?) {
        mListener.onRemoveAttachment(file)
    }

    /**
     * A null local file makes this query the listener with a null id.
     */
    override fun isMediaItemUploading(localFile: LocalFile?): Boolean {
        return mListener.isAttachmentUploading(localFile?.id)
    }

    /**
     * The root view is not used; only the attachment is forwarded.
     */
    override fun onRemoveAttachment(rootView: View, attachment: Attachable) {
        mListener.onRemoveAttachment(attachment)
    }

    override fun onDownloadIconClick(attachment: Attachable) {
        mListener.onDownloadIconClick(attachment)
    }

    /**
     * Callback for [com.edmodo.app.page.attachment.AttachmentViewHolder.AttachmentViewHolderListener]
     * to check if the attachment needs to display the download icon.
     *
     * @return True indicates the download icon of the attachment will be displayed
     */
    override fun onNeedShowDownloadIcon(attachable: Attachable): Boolean {
        return mListener.onNeedShowDownloadIcon(attachable)
    }

    /**
     * @see com.edmodo.app.page.attachment.AttachmentViewHolder.AttachmentViewHolderListener.onNeedShowDeleteIcon
     */
    override fun onNeedShowDeleteIcon(attachment: Attachable): Boolean {
        return mListener.onNeedShowDeleteIcon(attachment)
    }

    override fun getWorksheetDescription(worksheet: Worksheet?): String? {
        return mListener.getWorksheetDescription(worksheet)
    }

    override fun onEditPollButtonClick(poll: Poll?) {
        mListener.onEditPollButtonClick(poll)
    }

    override fun onDeletePollButtonClick() {
        mListener.onDeletePollButtonClick()
    }

    override fun onNeedShowSwitchIcon(attachment: Attachable): Boolean {
        return mListener.onNeedShowSwitchIcon(attachment)
    }

    override fun onSwitchIconClick(attachment: Attachable) {
        mListener.onSwitchIconClick(attachment)
    }

    /**
     * @param position the position in list
     * @return the position in the attachment list
     */
    private fun getAdjustedAttachmentPosition(position: Int): Int {
        // Inverse of getNonAttachmentInListPosition. It subtracts one for a shown body and one for
        // a non-empty media row, so with both present, list position 2 becomes attachment index 0.
        // The poll is not considered. With a poll, getItemCount and getItemViewType yield only
        // body and poll rows, so attachment rows never reach this.
        var attachmentPosition = position

        if (mListener.showMessageBody()) {
            attachmentPosition--
        }

        val mediaAttachments = mListener.mediaAttachments

        if (mediaAttachments?.isNotEmpty() == true) {
            attachmentPosition--
        }

        return attachmentPosition
    }

    /**
     * Calculate the position in the list for the given index in the non-media attachments.
     */
    private fun getNonAttachmentInListPosition(nonAttachmentIndex: Int): Int {
        // Adds one for a shown body and one for a non-empty media row. For example, index 0 with
        // both present becomes list position 2.
        var positionIndex = nonAttachmentIndex
        if (mListener.showMessageBody()) {
            positionIndex++
        }
        val mediaAttachments = mListener.mediaAttachments
        if (mediaAttachments?.isNotEmpty() == true) {
            positionIndex++
        }

        return positionIndex
    }

    /**
     * Resolves the first content row after the optional body. A poll wins, then the grouped media
     * row, then the specific type of the first non-media attachment. With none of these,
     * TYPE_EMPTY is returned.
     */
    private fun getNonMessageBodyType(position: Int): Int {
        return if (mListener.poll == null) {
            if (mListener.mediaAttachments?.isNotEmpty() == true) {
                TYPE_MEDIA_ATTACHMENTS
            } else {
                // 0 means non-media attachments exist, 1 means there are none.
                val itemType = if (mListener.nonMediaAttachments?.isNotEmpty() == true) {
                    0
                } else {
                    1
                }

                when (itemType) {
                    0 -> {
                        getCorrectNonMediaAttachmentType(position)
                    }
                    else -> TYPE_EMPTY
                }
            }
        } else {
            TYPE_POLL
        }
    }

    /**
     * Decides how a non-media attachment is shown, checking shared-post detection first. A Link
     * then goes by listener-wide flags rather than by the link itself: isDiscoverCard takes
     * precedence over isPublisherLink, with a plain link preview as the fallback.
     */
    private fun getCorrectNonMediaAttachmentType(position: Int): Int {
        val attachable = mListener.nonMediaAttachments
                ?.getOrNull(getAdjustedAttachmentPosition(position))

        return when {
            SharedPostViewHolder.isSharedPostAttachment(attachable) -> {
                TYPE_SHARED_POST_ATTACHMENT
            }
            attachable is Link -> {
                when {
                    mListener.isDiscoverCard() -> {
                        TYPE_LINK_DISCOVER_CARD
                    }
                    mListener.isPublisherLink() -> {
                        TYPE_PUBLISHER_LINK_ATTACHMENT
                    }
                    else -> {
                        TYPE_LINK_PREVIEW_ATTACHMENT
                    }
                }
            }
            attachable is ActivityStudio -> {
                TYPE_ACTIVITY_STUDIO_ATTACHMENT
            }

            // The first discover card seen creates the inner adapter holding only that card. Later
            // calls reuse it unchanged.
            attachable is IDiscoverCard -> {
                if (mDiscoverStreamCardAdapter == null) {
                    mDiscoverStreamCardAdapter = DiscoverStreamCardAdapter(null)
                    mDiscoverStreamCardAdapter?.setList(
                            listOf(attachable as? IDiscoverCard ?: return TYPE_DISCOVER_CARD))
                }

                TYPE_DISCOVER_CARD
            }
            else -> {
                TYPE_NON_MEDIA_ATTACHMENT
            }
        }
    }

    /**
     * Replaces whatever layout params came from inflation with FrameLayout params of full width
     * and wrapped height. The guide_spacing_8 dimension, truncated to whole pixels, is set as the
     * left, right and bottom margin, with no top margin.
     */
    private fun addBottomMarginToView(view: View) {
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)

        val margin = view.context.resources.getDimension(R.dimen.guide_spacing_8).toInt()
        layoutParams.setMargins(margin, 0, margin, margin)

        view.layoutParams = layoutParams
    }

    /**
     * Indicates whether the message body EditText should initially focused, given that it's present.
     * Take note that if the body isn't present, this will be ignored.
     *
     * @param focusOnCreate True if it should; false if it shouldn't.
     */
    fun setFocusOnCreate(focusOnCreate: Boolean): ComposerAdapter {
        // Read only when the body row binds, so it must be set before the first bind to affect the
        // initial focus. Returns this for chaining.
        mFocusOnCreate = focusOnCreate
        return this
    }

    /**
     * Affects media holders created afterwards and existing ones at their next bind; this method
     * makes no notify call.
     */
    fun setFileDeletionAllowed(fileDeletionAllowed: Boolean) {
        mFileDeletionAllowed = fileDeletionAllowed
    }

    fun setRichTextEnable(isRichTextEnable: Boolean) {
        this.isRichTextEnable = isRichTextEnable
    }

    fun setRichTextIndicator(richTextIndicator: RichTextIndicator?) {
        this.richTextIndicator = richTextIndicator
    }

    /**
     * Notify to update the media attachments item when a media attachment's upload percentage changes.
     */
    fun onMediaAttachmentUploadPercentageUpdated(attachable: Attachable) {
        // The media row exists only when there is no poll and at least one media attachment;
        // otherwise there is no row to update.
        if (mListener.poll != null ||
                mListener.mediaAttachments?.isNotEmpty() != true) {
            return
        }

        // The media row comes right after the body: position 1 with a body, 0 without.
        val viewPosition = if (mListener.showMessageBody()) 1 else 0

        // The attachable as payload routes to the partial bind, which refreshes only progress when
        // it is a LocalFile. Any other payload type causes a full rebind of the media row.
        notifyItemChanged(viewPosition, attachable)
    }

    /**
     * Notify to update the non-media attachment item when the non-media attachment is uploading.
     */
    fun onNonMediaAttachmentUploadPercentageUpdated(attachable: Attachable) {
        // Looks the attachment up by equality in the listener's current list and ignores it when
        // not found (index -1). The matching row gets a full rebind, which reads upload state from
        // the listener and the file.
        val nonMediaAttachmentList = mListener.nonMediaAttachments ?: emptyList()
        val positionIndex = nonMediaAttachmentList.indexOf(attachable)

        if (positionIndex >= 0) {
            val listIndex = getNonAttachmentInListPosition(positionIndex)
            notifyItemChanged(listIndex)
        }
    }

    /**
     * Contains callbacks for this adapter.
     */
    interface ComposerAdapterListener : RichTextIndicator.RichTextIndicatorListener {

        /**
         * True if the message body should be shown; false if not.
         */
        fun showMessageBody(): Boolean

        /**
         * @return The message body, if present.
         */
        var messageBodyText: String?

        /**
         * @return The message body hint, if present.
         */
        val messageBodyHint: String?

        /**
         * @return The [Poll], if present.
         */
        val poll: Poll?

        /**
         * @return The media attachments, if present.
         */
        val mediaAttachments: List<Attachable>?

        /**
         * @return The non-media attachments, if present.
         */
        val nonMediaAttachments: List<Attachable>?

        /**
         * Notify the delete button on the header of the created poll view is clicked.
         */
        fun onDeletePollButtonClick()

        /**
         * Fired when an attachment was selected/tapped.
         *
         * @param position  The position of the selected [LocalFile].
         * @param localFile The selected [LocalFile].
         */
        fun onMediaItemSelected(position: Int, localFile: LocalFile?)

        /**
         * Default no-op, so implementers handle selection of a File only when they need it.
         */
        fun onMediaItemSelected(position: Int, file: File?) {
            // non-op
        }

        /**
         * Fired when an attachment was attempted to be removed.
         *
         * @param attachment The Attachable to remove.
         */
        fun onRemoveAttachment(attachment: Attachable?)

        /**
         * Callback to check if attachment with this [id] is uploading.
         *
         * @return True if yes, false otherwise.
         */
        fun isAttachmentUploading(id: String?): Boolean

        /**
         * Callback when the download icon of the attachment is clicked.
         */
        fun onDownloadIconClick(attachment: Attachable?) {
            // Do nothing by default.
        }

        /**
         * Callback for [com.edmodo.app.page.attachment.AttachmentViewHolder.AttachmentViewHolderListener]
         * to check if the attachment needs to display the download icon.
         *
         * @return True indicates the download icon of the attachment will be displayed
         */
        fun onNeedShowDownloadIcon(attachment: Attachable?): Boolean = false

        /**
         * Callback when the user edit the given [poll]
         * @param poll the [Poll] be clicked
         */
        fun onEditPollButtonClick(poll: Poll?)

        /**
         * @see com.edmodo.app.page.attachment.AttachmentViewHolder.AttachmentViewHolderListener.onNeedShowDeleteIcon
         */
        fun onNeedShowDeleteIcon(attachment: Attachable?): Boolean = false

        /**
         * @return The description to show for the given [Worksheet], if any.
         *
         * @see com.edmodo.app.page.attachment.AttachmentViewHolder.AttachmentViewHolderListener.getWorksheetDescription
         */
        fun getWorksheetDescription(worksheet: Worksheet?): String? = null

        /**
         * @return true if a link attachment should be shown as a publisher link.
         */
        fun isPublisherLink(): Boolean

        /**
         * @return true if a link attachment should be shown as a Discover card.
         */
        fun isDiscoverCard(): Boolean

        fun isActivityStudio(): Boolean = false

        fun isZoomRecordingFile(): Boolean = false

        /**
         * The formatting callbacks from RichTextIndicator default to no-ops, so a listener
         * overrides only the ones it supports.
         */
        override fun onBoldClick(view: View) {}

        override fun onHeaderClick(view: View) {}

        override fun onItalicClick(view: View) {}

        override fun onOrderedListClick(view: View) {}

        override fun onUnOrderListClick(view: View) {}

        /**
         * @return true to intercept the media item selection.
         */
        fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>): Boolean = false

        /**
         * @return true means that you intercept the click event, default will open it directly.
         */
        fun onInterceptNonMediaItemSelected(attachment: Attachable?, previewAbility: Int) = false

        /**
         * Need to show the expand icon for the [ActivityStudioAttachmentViewHolder]
         * or not
         */
        fun onNeedShowSwitchIcon(attachable: Attachable?): Boolean = false

        /**
         * To handle the event of the [ActivityStudioAttachmentViewHolder] expand icon
         * is clicked
         */
        fun onSwitchIconClick(attachable: Attachable?) {}
    }

    /**
     * Row positions and view type ids used by getItemViewType and onCreateViewHolder. Only
     * TYPE_MESSAGE_BODY and POSITION_MESSAGE_BODY_OR_NOT are visible outside the class.
     */
    companion object {
        /**
         * Row 0 holds the body when it is shown; otherwise it holds the first content row.
         */
        const val POSITION_MESSAGE_BODY_OR_NOT = 0
        /**
         * Row 1 is resolved by content only when the body occupies row 0.
         */
        private const val POSITION_VARIABLE_CONTENT = 1

        /**
         * Returned by getNonMessageBodyType when there is no poll, media or non-media attachment.
         * onCreateViewHolder has no branch for it, so it would take that method's fallback.
         */
        private const val TYPE_EMPTY = -1

        /**
         * [MessageBodyViewHolder].
         */
        const val TYPE_MESSAGE_BODY = 0

        /**
         * [AddedPollViewHolder].
         */
        private const val TYPE_POLL = 1

        /**
         * [MediaAttachmentsViewHolder].
         */
        private const val TYPE_MEDIA_ATTACHMENTS = 2

        /**
         * [AttachmentViewHolder].
         */
        private const val TYPE_NON_MEDIA_ATTACHMENT = 3

        /**
         * [LinkPreviewAttachmentViewHolder].
         */
        private const val TYPE_LINK_PREVIEW_ATTACHMENT = 4

        /**
         * Used for attachments that SharedPostViewHolder.isSharedPostAttachment accepts; shown
         * with SharedPostViewHolder.
         */
        private const val TYPE_SHARED_POST_ATTACHMENT = 5

        /**
         * Used for a Link when the listener's isPublisherLink is true and isDiscoverCard is false;
         * shown with PublisherLinkViewHolder.
         */
        private const val TYPE_PUBLISHER_LINK_ATTACHMENT = 6

        /**
         * [MessageGifViewHolder].
         */
        private const val TYPE_MULTI_MEDIA_ATTACHMENT = 7

        /**
         * [DiscoverStreamCardAdapter] item.
         */
        private const val TYPE_DISCOVER_CARD = 8

        /**
         * Used for a Link when the listener's isDiscoverCard is true; shown with
         * LinkDiscoverCardStreamViewHolder.
         */
        private const val TYPE_LINK_DISCOVER_CARD = 9

        /**
         * Used for ActivityStudio attachments; shown with ActivityStudioAttachmentViewHolder.
         */
        private const val TYPE_ACTIVITY_STUDIO_ATTACHMENT = 10

        /**
         * The base item count for when there's not a message body or poll.
         */
        private const val BASE_ITEM_COUNT = 0

        /**
         * The item count when adding the message body to the base item count.
         */
        private const val BASE_ITEM_COUNT_WITH_MESSAGE = BASE_ITEM_COUNT + 1

        /**
         * The item count when adding the poll to the base item count.
         */
        private const val ITEM_COUNT_WITH_POLL = BASE_ITEM_COUNT + 1

        /**
         * The item count when adding the message body and poll to the base item count.
         */
        private const val ITEM_COUNT_WITH_POLL_AND_MESSAGE = BASE_ITEM_COUNT + 2
    }
}
