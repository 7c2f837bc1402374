/*
 * Shows assignment comment replies grouped under date divider rows. calculateSectionData hands the
 * reply list to a ReplyGroupPositionHelper, whose sections decide which adapter positions are date
 * headers and which are replies. getRealItem maps each position back to a reply, and the view type
 * chooses between a divider holder fed with the reply's creation date and a reply holder. Avatar,
 * options-menu and media-selection events from the reply holders are passed on to the optional
 * Callback, and the other holder events are ignored.
 */
package com.edmodo.app.page.todo.assignment.comments

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.AssignmentReplyDividerItemBinding
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder
import com.edmodo.app.page.stream.detail.views.ReplyViewHolder
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.core.AppContext
import com.edmodo.library.ui.uitableview.section.EdmSection
import com.edmodo.library.ui.uitableview.section.EdmUITableViewAdapter
import com.edmodo.library.util.DateTimeUtils

class AssignmentCommentsAdapter(
    private val callback: Callback?
) : BaseRecyclerAdapter<Reply>(), MediaItemViewHolder.MediaItemViewHolderListener, ReplyViewHolder.ReplyViewHolderListener {
    /**
     * Only onInterceptMediaItemSelected has a default, which returns false so that the selection
     * is not intercepted.
     */
    interface Callback {
        fun onReplyOptionsMenuClick(reply: Reply?)
        fun onAvatarClick(user: User?)
        fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>): Boolean {
            return false
        }
    }

    /**
     * Built lazily with the application context; the footer text is an HTML fragment that shows
     * the reply's creation date, formatted as weekday and month/day/year, centered and bold
     * between dashes.
     */
    private val replyGroupPositionHelper: ReplyGroupPositionHelper by lazy {
        object : ReplyGroupPositionHelper(AppContext.get()) {
            override fun createFooterText(item: Reply?): String {
                //"--- EEE, M/d/yyyy ---"
                val formatDate = DateTimeUtils.formatDate(item?.creationDate ?: 0, "EEE, M/d/yyyy", false, false)
                return "<div align=\"center\"><font color='#C9C8C4'><b>--- $formatDate ---</b></font></div>"
            }
        }
    }

    override fun calculateSectionData(): List<EdmSection> {
        return replyGroupPositionHelper.groupBy(list)
    }

    /**
     * Header rows carry no reply of their own, so positions are shifted back by the number of
     * header rows before them to reach the list index.
     */
    override fun getRealItem(position: Int): Any? {
        return if (!isBodyItem(position)) {
            super.getRealItem(position)
        } else {
            val sectionPosition = getSectionPositionFromPosition(position)
            val sectionHeadPosition = getSectionHeaderPosition(sectionPosition)
            // A header stands for the first reply of its section: with three replies under section
            // 0 (header at 0, replies at 1 to 3), section 1's header is at position 4, and 4 - 1
            // gives list index 3.
            if (sectionHeadPosition == position) {
                list.getOrNull(sectionHeadPosition - sectionPosition)
            } else {
                // For child rows, sectionPosition + 1 is taken off the body index to skip the
                // headers up to and including this section's; getOrNull gives null instead of
                // throwing when the result is out of range.
                list.getOrNull(getBodyIndex(position) - sectionPosition - 1)
            }
        }
    }

    override fun getItemViewType(position: Int, item: Reply?): Int {
        return when (getSectionItemType(position)) {
            // The section header and child item types are mapped to this adapter's divider and reply
            // view types; anything else becomes 404 and gets an unknown-type holder.
            EdmUITableViewAdapter.TYPE_SECTION_HEADER -> TYPE_DIVIDER_DATE
            EdmUITableViewAdapter.TYPE_SECTION_CHILD -> TYPE_NORMAL
            else -> 404
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_NORMAL -> {
                return AssignmentReplyViewHolder(parent, this, this)
            }

            // Calls the binding's static inflate(LayoutInflater, ViewGroup, boolean) by
            // reflection, with a null receiver and attachToParent false, so the row is inflated
            // with the parent's layout params but not added to it.
            TYPE_DIVIDER_DATE -> {
                return AssignmentReplyDividerDateViewHolder(
                    AssignmentReplyDividerItemBinding::class.java.getMethod(
                        "inflate",
                        LayoutInflater::class.java,
                        ViewGroup::class.java,
                        Boolean::class.javaPrimitiveType
                    ).invoke(
                        null,
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    ) as AssignmentReplyDividerItemBinding
                )
            }

            else -> {
                return UnknownTypeViewHolder(parent)
            }
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both the type and the item are worked out from the section layout, so a stale section
        // calculation would mismatch holders and replies.
        val itemViewType = getItemViewType(position)
        val item = getRealItem(position)
        when (itemViewType) {
            TYPE_NORMAL -> {
                (holder as? AssignmentReplyViewHolder)?.run {
                    // The third argument is true only when the reply's creator id matches the
                    // current session user.
                    setReply(item as? Reply, false, (item as? Reply)?.creator?.id == Session.getCurrentUserId(), true)
                }
            }

            TYPE_DIVIDER_DATE -> {
                (holder as? AssignmentReplyDividerDateViewHolder)?.setDividerDate((item as? Reply)?.creationDate)
            }
        }
    }

    override fun onAvatarClick(user: User?) {
        callback?.onAvatarClick(user)
    }

    override fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>): Boolean {
        return callback?.onInterceptMediaItemSelected(position, attachments) ?: false
    }

    /**
     * Replies listed here are never shown as uploading.
     */
    override fun isMediaItemUploading(localFile: LocalFile?): Boolean {
        return false
    }

    override fun onReplyOptionsMenuClick(reply: Reply?) {
        callback?.onReplyOptionsMenuClick(reply)
    }

    /**
     * A null item is ignored; an item not found in the list still triggers a section
     * recalculation.
     */
    override fun remove(item: Reply?) {
        if (item != null) {
            val idx = list.indexOf(item)
            if (idx > -1) {
                list.removeAt(idx)
            }
            notifySectionDataSetChanged()
        }
    }

    /**
     * Counts only section children, so date divider rows are not included in the total.
     */
    fun getRepliesCount(): Int {
        return countSectionChildrenCount()
    }

    /**
     * The reply icon, sub-reply and media-removal events have no handling in this list.
     */
    override fun onReplyIconClick(reply: Reply?) {}

    override fun onViewSubRepliesTextClick(reply: Reply?) {}

    override fun onMediaItemRemoved(file: File?) {}

    override fun onMediaItemRemoved(localFile: LocalFile?) {}

    companion object {
        /**
         * Divider view type returned for section headers by getItemViewType.
         */
        private const val TYPE_DIVIDER_DATE = 2002
    }
}
