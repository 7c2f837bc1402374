/*
 * Sorts RecipientsListWrapper rows into four view types, creates a matching view holder for each
 * type and fills it on bind. getItemViewType picks the type from the wrapper's type,
 * onCreateItemViewHolder inflates a holder for that type, and onBindItemViewHolder reads the type
 * again and casts the holder to match. Because of that cast, the two `when` blocks must stay in
 * step. Group rows ask mListener whether their group is currently selected.
 */
package com.edmodo.app.page.stream.recipients.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ListItemSectionHeaderBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.page.common.view.SectionHeaderViewHolder
import com.edmodo.app.page.common.view.TextArrowViewHolder
import com.edmodo.app.page.stream.recipients.interfaces.RecipientsSelectedListener
import com.edmodo.app.page.stream.recipients.models.RecipientsListWrapper
import com.edmodo.app.page.stream.recipients.views.GroupRecipientViewHolder
import com.edmodo.app.page.stream.recipients.views.ShowStudentsViewHolder
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * This adapter class is used to provide an instance of a [RecipientsListWrapper] to a corresponding subclass
 * of [RecyclerView.ViewHolder].
 */
class AllRecipientsListAdapter(private val mListener: RecipientsSelectedListener) :
    BaseRecyclerAdapter<RecipientsListWrapper?>() {

    /**
     * Returns the item view type depending on the [RecipientsListWrapper.type].
     */
    override fun getItemViewType(position: Int, item: RecipientsListWrapper?): Int {
        return when (item?.type) {
            RecipientsListWrapper.Type.STUDENTS_BUTTON -> {
                TYPE_STUDENTS_BUTTON
            }

            RecipientsListWrapper.Type.SECTION_HEADER -> {
                TYPE_SECTION_HEADER
            }

            RecipientsListWrapper.Type.MAIN_GROUP -> {
                TYPE_MAIN_GROUP
            }

            else -> {
                // A null item, or any type not listed above, is shown as a small group row.
                TYPE_SMALL_GROUP
            }
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = when (viewType) {
            TYPE_STUDENTS_BUTTON -> ShowStudentsViewHolder(
                ViewUtil.inflateView(TextArrowViewHolder.LAYOUT_ID, parent)
            )

            TYPE_SECTION_HEADER -> SectionHeaderViewHolder(
                ListItemSectionHeaderBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )

            // Main and small group rows share one layout and differ only in the boolean passed to
            // the holder.
            TYPE_MAIN_GROUP -> GroupRecipientViewHolder(
                ViewUtil.inflateView(GroupRecipientViewHolder.LAYOUT_ID, parent), false
            )

            TYPE_SMALL_GROUP -> GroupRecipientViewHolder(
                ViewUtil.inflateView(GroupRecipientViewHolder.LAYOUT_ID, parent), true
            )

            else -> GroupRecipientViewHolder(
                ViewUtil.inflateView(GroupRecipientViewHolder.LAYOUT_ID, parent), true
            )
        }
        return viewHolder;
    }

    /**
     * Check for the viewType and then perform the appropriate action.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val wrapper = getItem(position)
        // The type is read again by position so that each cast below matches the holder created
        // for that same type.
        val viewType = getItemViewType(position)
        if (viewType == TYPE_STUDENTS_BUTTON) {
            (holder as ShowStudentsViewHolder).setText(R.string.students, null)
        } else if (viewType == TYPE_SECTION_HEADER) {
            val viewHolder = holder as SectionHeaderViewHolder
            viewHolder.setSectionName(wrapper?.sectionHeaderName)
            // The header background is always set to white when it is bound.
            viewHolder.setBackgroundColor(Edmodo.getColorById(R.color.white))
        } else if (viewType == TYPE_MAIN_GROUP) {
            if (wrapper != null) {
                // A row with no groupMembership is not bound, so a recycled holder keeps whatever
                // it showed before.
                wrapper.groupMembership?.let {
                    (holder as GroupRecipientViewHolder).setGroup(
                        it,
                        mListener.isRecipientSelected(it.group as BaseRecipient), false
                    )
                }
            }
        } else if (viewType == TYPE_SMALL_GROUP) {
            if (wrapper != null) {
                wrapper.groupMembership?.let {
                    (holder as GroupRecipientViewHolder).setGroup(
                        it,
                        mListener.isRecipientSelected(it.group as BaseRecipient), true
                    )
                }
            }
        } else {
            // Unknown types are logged rather than thrown, so the row stays unbound.
            ExceptionLogUtil.log(IllegalArgumentException("Invalid view type: $viewType"))
        }
    }

    /**
     * The four view type ids only need to be distinct; all four are returned by getItemViewType
     * and handled in both switches.
     */
    companion object {
        private const val TYPE_STUDENTS_BUTTON = 2002
        private const val TYPE_SECTION_HEADER = 2003
        private const val TYPE_MAIN_GROUP = 2004
        private const val TYPE_SMALL_GROUP = 2005
    }
}
