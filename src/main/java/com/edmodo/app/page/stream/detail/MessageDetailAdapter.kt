/*
 * Adapts a detail list whose single main item is the message itself, followed by reply rows
 * handled by BaseRepliesAdapter. The main item's view holder is chosen from the message's content
 * type when it is created and filled in when it is bound. A view status is fixed at construction
 * from whether the session user is a parent, and it is passed to every main holder. setMessage
 * supplies the message and refreshes the main row, and removing a reply lowers the stored reply
 * count and refreshes that row again.
 */
package com.edmodo.app.page.stream.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.LibStreamLayoutPublisherLinkBinding
import com.edmodo.androidlibrary.databinding.StreamLayoutAssignmentBinding
import com.edmodo.androidlibrary.databinding.StreamLayoutPollBinding
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.page.discover.UnavailableResource
import com.edmodo.app.page.discover2.DiscoverShareHelper
import com.edmodo.app.page.stream.views.AssignmentViewHolder
import com.edmodo.app.page.stream.views.BaseMessageViewHolder
import com.edmodo.app.page.stream.views.BaseMessageViewStatus
import com.edmodo.app.page.stream.views.DiscoverCardStreamViewHolder
import com.edmodo.app.page.stream.views.EventViewHolder
import com.edmodo.app.page.stream.views.NoteViewHolder
import com.edmodo.app.page.stream.views.PollViewHolder
import com.edmodo.app.page.stream.views.PublisherLinkStreamViewHolder
import com.edmodo.app.page.stream.views.QuizViewHolder
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.EdmodoLibraryItemUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil

class MessageDetailAdapter(private val mMessageCallback: MessageCallback, repliesAdapterListener: BaseRepliesAdapter.RepliesAdapterListener?) : BaseRepliesAdapter(repliesAdapterListener) {
    /**
     * Either PARENTS_DETAIL or CLASSROOM_DETAIL, set once in init and never changed afterwards.
     */
    private val mViewStatus: Int
    /**
     * Stays null until setMessage is called; a main row created while it is null falls into the
     * logged unknown-type branch.
     */
    private var mMessage: Message? = null
    /**
     * Runs after the base adapter removes the reply. It lowers the count on the shared Message in
     * place so the main row matches, for example from 3 to 2, with no floor at zero.
     */
    override fun onRemoveSuccess(position: Int, item: Reply) {
        super.onRemoveSuccess(position, item)
        val message = mMessage
        if (message != null) {
            message.numReplies = message.numReplies - 1
        }
        notifyItemChanged(getMainItemPosition())
    }

    override val replyType: Int
        get() = 0

    override fun isHashtagRenderEnable(): Boolean {
        return true
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // TYPE_MAIN_ITEM is the main message item; other types are replies
        if (viewType == TYPE_MAIN_ITEM) {
            // For note-like types the checks run in this order: unavailable publisher, unavailable
            // attachments, discover card behind the A/B flag, publisher link, and plain note. A
            // discover card with unavailable attachments therefore still gets NoteViewHolder.
            when (mMessage?.content?.contentType) {
                25, 26, ApiTypes.NOTE, ApiTypes.ALERT -> {
                    if (UnavailableResource.isUnavailablePublisher(mMessage)) {
                        holder = PublisherLinkStreamViewHolder(LibStreamLayoutPublisherLinkBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false), mMessageCallback, mViewStatus)
                    } else if (UnavailableResource.isUnavailable(mMessage?.attachments?.allAttachments ?: emptyList())) {
                        holder = NoteViewHolder(ViewUtil.inflateView(NoteViewHolder.LAYOUT_ID, parent), mMessageCallback,
                                mViewStatus)
                    } else if (ABTestUtils.isDiscoverMerchandisingEnabled() && DiscoverShareHelper.isDiscoverCard(mMessage)) {
                        holder = DiscoverCardStreamViewHolder(parent, mMessageCallback, mViewStatus)
                    } else if (mMessage?.isPublisherLink == true) {
                        holder = PublisherLinkStreamViewHolder(LibStreamLayoutPublisherLinkBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false), mMessageCallback, mViewStatus)
                    } else {
                        holder = NoteViewHolder(ViewUtil.inflateView(NoteViewHolder.LAYOUT_ID, parent), mMessageCallback,
                                mViewStatus)
                    }
                }
                ApiTypes.POLL -> holder = PollViewHolder(StreamLayoutPollBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false), mMessageCallback, mViewStatus)
                ApiTypes.QUIZ -> holder = QuizViewHolder(ViewUtil.inflateView(QuizViewHolder.LAYOUT_ID, parent), mMessageCallback,
                        mViewStatus)
                ApiTypes.ASSIGNMENT -> holder = AssignmentViewHolder(StreamLayoutAssignmentBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false), mMessageCallback,
                        mViewStatus)
                ApiTypes.EVENT -> holder = EventViewHolder(ViewUtil.inflateView(EventViewHolder.LAYOUT_ID, parent), mMessageCallback,
                        mViewStatus)
                else -> {
                    // A missing or unrecognised content type is logged and shown with a generic
                    // holder instead of throwing.
                    val e = IllegalArgumentException("Invalid type: $viewType")
                    ExceptionLogUtil.log(e)
                    holder = UnknownTypeViewHolder(ViewUtil.inflateView(UnknownTypeViewHolder.LAYOUT_ID, parent))
                }
            }
        } else {
            // Reply rows and any other non-main types are created by the base adapter.
            holder = super.onCreateItemViewHolder(parent, viewType)
        }
        return holder
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType: Int = getItemViewType(position)
        if (viewType == TYPE_MAIN_ITEM) {
            val showMenu: Boolean
            // Parents see the menu only when the message can link to its post; everyone else gets
            // it from the view-status flag.
            if (Session.isParent()) {
                showMenu = mMessage?.canLinkToPost == true
            } else {
                showMenu = BaseMessageViewStatus.isShowMenu(mViewStatus)
            }
            // The casts rely on the holder having been created for the same content type. Content
            // types without a case here, such as the unknown type, are left unbound.
            when (mMessage?.content?.contentType) {
                ApiTypes.EVENT, ApiTypes.ASSIGNMENT, ApiTypes.QUIZ, ApiTypes.NOTE, ApiTypes.ALERT -> (holder as BaseMessageViewHolder).setItem(mMessage, showMenu)
                // Zoom recordings and Activity Studio items are shown as notes
                25 -> (holder as BaseMessageViewHolder).setItem(EdmodoLibraryItemUtil.changeZoomRecordingMessage2NoteMessage(mMessage), showMenu)
                // Content types 25 and 26 are converted into note-shaped messages before binding,
                // which matches the note-style holders they receive at creation.
                26 -> (holder as BaseMessageViewHolder).setItem(EdmodoLibraryItemUtil.changeActivityStudioMessage2NoteMessage(mMessage), showMenu)
                ApiTypes.POLL -> (holder as PollViewHolder).setItem(mMessage, showMenu)
            }
        } else {
            super.onBindItemViewHolder(holder, position)
        }
    }

    override fun shouldShowViewMoreItem(): Boolean {
        // Parents get view status PARENTS_DETAIL, so they never see the "view more" item.
        return mViewStatus != BaseMessageViewStatus.PARENTS_DETAIL && super.shouldShowViewMoreItem()
    }

    /**
     * The main row is refreshed only when the message has content, so passing null or a message
     * without content just stores it.
     */
    fun setMessage(message: Message?) {
        mMessage = message
        if (message?.content != null) {
            notifyItemChanged(getMainItemPosition())
        }
    }

    /**
     * Re-binds the main row after voting ends, but only when the current message is a poll.
     */
    fun notifyPollVotingEnd() {
        if (mMessage?.content?.contentType == ApiTypes.POLL) {
            notifyItemChanged(getMainItemPosition())
        }
    }

    init {
        // Session.isParent is read once here, so a later role change does not affect this adapter.
        mViewStatus = if (Session.isParent()) {
            BaseMessageViewStatus.PARENTS_DETAIL
        } else BaseMessageViewStatus.CLASSROOM_DETAIL
    }
}
