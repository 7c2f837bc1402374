/*
 * Reuses the assignment-center adapter to list a group's upcoming timeline items with no sections,
 * an optional count header and one of two footers. Every non-null item gets the upcoming-item view
 * type. The create and bind methods here handle the header, item and footer types, and they pass
 * any other type to the parent class. Callers set and show the count through
 * showUpcomingCountHeader. They switch between the empty-state footer and the "view all" footer
 * with showEmptyState and hideEmptyState.
 */
package com.edmodo.app.page.todo.calendar

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.common.view.NoDataViewHolder
import com.edmodo.app.page.common.view.TextArrowViewHolder
import com.edmodo.app.page.todo.assignment.AssignmentCenterAdapter
import com.edmodo.app.page.todo.assignment.MonthDividerViewHolder
import com.edmodo.app.page.todo.assignment.TimelineItemViewHolder
import com.edmodo.app.util.ViewUtil
import com.edmodo.library.ui.uitableview.section.EdmSection

class GroupUpcomingAdapter(listener: TimelineItemViewHolder.TimelineItemViewHolderListener?, private val mViewAllClickListener: ViewAllUpcomingItemsClickListener?)
    : AssignmentCenterAdapter(listener) {

    /**
     * Count shown in the header. It is read at bind time, so it must be set before the header is
     * bound.
     */
    private var upcomingCount: Int = 0
    override fun calculateSectionData(): List<EdmSection> {
        return emptyList()
    }


    override fun getItemViewType(position: Int, item: TimelineItem?): Int {
        return if (null != item) {
            TYPE_CLASS_UPCOMING_ITEM // timeline item
        } else super.getItemViewType(position, item)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // section header
            TYPE_CLASS_UPCOMING_COUNT_HEADER -> {
                // The count header reuses the month divider row and is bound with the count text
                // instead of a month name.
                val holder = MonthDividerViewHolder(ViewUtil.inflateView(MonthDividerViewHolder.LAYOUT_ID, parent))
                holder
            }
            // timeline item
            TYPE_CLASS_UPCOMING_ITEM -> {
                GroupUpcomingItemViewHolder(parent, mListener)
            }
            // "view all" footer
            TYPE_VIEW_ALL_FOOTER -> {
                TextArrowViewHolder(ViewUtil.inflateView(TextArrowViewHolder.LAYOUT_ID, parent))
            }
            // empty state
            TYPE_FOOTER_EMPTY -> {
                // The empty-state texts are set once here at creation, which is why binding this
                // type does nothing.
                val holder = NoDataViewHolder(ViewUtil.inflateView(NoDataViewHolder.NO_REFRESH_LAYOUT_ID, parent))
                val context = holder.itemView.context
                holder.setEmptyState(context.getString(R.string.no_upcoming_items_yet), context.getString(R.string.caught_up), null, null)
                holder
            }
            else -> {
                super.onCreateViewHolder(parent, viewType)
            }
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        when (viewType) {
            TYPE_CLASS_UPCOMING_COUNT_HEADER -> {
                val holderSection = holder as MonthDividerViewHolder
                holderSection.setSectionName(holder.itemView.context.getString(R.string.upcoming_with_number, upcomingCount))
            }
            // Tapping the footer calls the view-all listener if one was given; with no listener,
            // the tap does nothing.
            TYPE_VIEW_ALL_FOOTER -> {
                (holder as TextArrowViewHolder).setText(R.string.view_all_classwork) { mViewAllClickListener?.onViewAllClick() }
            }
            TYPE_FOOTER_EMPTY -> {
                // nothing to bind
            }
            else -> {
                super.onBindItemViewHolder(holder, position)
            }
        }
    }

    fun showUpcomingCountHeader(upcomingCount: Int) {
        // The count is stored before the header is added so the header's first bind shows the new
        // number.
        this.upcomingCount = upcomingCount
        addHeaderItem(TYPE_CLASS_UPCOMING_COUNT_HEADER, 0)
    }

    fun showEmptyState() {
        // The two footers are swapped together so only one of them is shown at a time.
        addFooterItemDirectly(TYPE_FOOTER_EMPTY, 0)
        removeFooterItemDirectly(TYPE_VIEW_ALL_FOOTER)

    }

    fun hideEmptyState() {
        // Reverse of showEmptyState: drops the empty footer and restores the view-all footer.
        removeFooterItemDirectly(TYPE_FOOTER_EMPTY)
        addFooterItemDirectly(TYPE_VIEW_ALL_FOOTER, 0)
    }

    /**
     * Callback for taps on the view-all footer.
     */
    interface ViewAllUpcomingItemsClickListener {
        fun onViewAllClick()
    }
}
