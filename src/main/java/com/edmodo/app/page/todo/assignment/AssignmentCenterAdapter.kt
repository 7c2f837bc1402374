/*
 * Feeds a RecyclerView of TimelineItems whose type strings mark collapsable and non-collapsable
 * section headers, a collapsable footer and an empty-message row. calculateSectionData splits the
 * list into sections at the header rows. getItemViewType maps each item to a view type using its
 * type string, the user's role, the shared mExpanded flag and its section index.
 * onCreateItemViewHolder builds a holder for each view type, and onBindItemViewHolder fills it
 * with counts and a footer listener that the owner supplies through the setters. Tapping the due
 * header flips mExpanded and reports the new state to mListener.
 */
package com.edmodo.app.page.todo.assignment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ListItemDueSectionFooterBinding
import com.edmodo.androidlibrary.databinding.ListItemDueSectionHeaderBinding
import com.edmodo.app.bindingbridge.ListItemPlannerTimelineBindingBridge
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.ui.uitableview.section.EdmSection

/**
 * mTodo picks the to-do wording, drawables and PlannerListSection values; when it is false, the
 * done and past variants are used instead.
 */
open class AssignmentCenterAdapter(
    protected val mListener: TimelineItemViewHolder.TimelineItemViewHolderListener?,
    protected val mTodo: Boolean = false
) 
    : BaseRecyclerAdapter<TimelineItem>(), DueSectionHeaderViewHolder.OnDueHeaderClickListener {

    companion object {
        const val TYPE_DUE_HEADER = 2002
        const val TYPE_DUE_ITEM = 2003
        const val TYPE_DUE_FOOTER = 2004
        const val TYPE_UPCOMING_HEADER = 2005
        const val TYPE_UPCOMING_ITEM = 2006
        const val TYPE_TEACHER_REVIEW = 2008
        const val TYPE_STUDENT_CLASS_TIMELINE = 2009
        const val TYPE_CLASS_UPCOMING_COUNT_HEADER = 2010
        const val TYPE_CLASS_UPCOMING_ITEM = 2011
        const val TYPE_VIEW_ALL_FOOTER = 2012
        const val TYPE_FOOTER_EMPTY = 2013
        const val TYPE_FOOTER_VISIT_PLANNER = 3001
        const val TYPE_UNKNOWN = 2405
        private const val TYPE_EMPTY_MESSAGE = 4001
        /**
         * Number of rows one header takes, subtracted from each section's row span.
         */
        private const val NUM_OF_SECTION_HEADER = 1
    }

    /**
     * Starts true. getItemViewType reads it to keep section-0 rows as due rows, and header binding
     * reads it to choose between collapse and expand.
     */
    private var mExpanded = true
    /**
     * Count shown in the due header; it is set only through setNumOfItemsInTopSection and is never
     * derived from the list.
     */
    protected var numOfItemInTopSection = 0
        private set
    private var mNumOfItemsInTheOtherList = 0
    /**
     * Handed to each footer holder when that holder is created, so it must be set before footers
     * are inflated; later changes do not reach holders that already exist.
     */
    private var mFooterListener: DueSectionFooterViewHolder.PlannerTopSectionFooterListener? = null

    override fun onDueHeaderClick(viewHolder: DueSectionHeaderViewHolder) {
        // Flips the state first, then runs the same collapse/expand branch as
        // onBindItemViewHolder, so the tapped header matches what a later rebind draws.
        mExpanded = !mExpanded
        if (mExpanded) {
            viewHolder.collapse()
        } else {
            viewHolder.expand()
        }
        mListener?.onTopSectionExpandStatusChanged(mExpanded)
    }

    override fun calculateSectionData(): List<EdmSection> {
        val sectionData = ArrayList<EdmSection>()
        val headerPositions = ArrayList<Int>()
        val list = list
        // Collects the indices of both header kinds. Rows before the first header belong to no
        // section, and an empty list or a list without headers yields no sections.
        var i = 0
        while (i < list.size) {
            val type = list[i].type
            if (("COLLAPSABLE_SECTION_HEADER" == type
                        || "NONCOLLAPSABLE_SECTION_HEADER" == type)) {
                headerPositions.add(i)
            }
            i++
        }
        for (i in headerPositions.indices) {
            val size: Int
            val startPosition: Int
            // The last header's section runs to the end of the list; every other section ends at
            // the next header.
            if (headerPositions.size - 1 <= i) {
                size = list.size
                startPosition = headerPositions[i]
            } else {
                size = headerPositions[i + 1]
                startPosition = headerPositions[i]
            }
            var itemCount = size - startPosition
            // Leave out the header row; the first section leaves out one more row
            itemCount = if (i == 0) itemCount - NUM_OF_SECTION_HEADER - NUM_OF_SECTION_HEADER else itemCount - NUM_OF_SECTION_HEADER
            // With headers at 0 and 5 in a 9-row list, section 0 gets 5-0-2 = 3 items and section
            // 1 gets 9-5-1 = 3; only section 0 passes true as the third argument.
            sectionData.add(EdmSection(itemCount, true, i == 0))
        }
        return sectionData
    }

    override fun getItemViewType(position: Int, item: TimelineItem?): Int {
        when (item?.type) {
            "EMPTY_MESSAGE" -> return TYPE_EMPTY_MESSAGE
            "COLLAPSABLE_SECTION_FOOTER" -> return TYPE_DUE_FOOTER
            "COLLAPSABLE_SECTION_HEADER" -> return TYPE_DUE_HEADER
            "NONCOLLAPSABLE_SECTION_HEADER" -> return TYPE_UPCOMING_HEADER
            else -> {
            }
        }

        // Marker types are checked first. Any other non-null item whose contentType is not 404 is
        // a timeline row, while null items and those with 404 fall through to TYPE_UNKNOWN.
        if (item != null && item.contentType != 404) {
            // Teachers get TYPE_TEACHER_REVIEW for every row, whatever the section or expanded
            // state.
            return if (Session.currentUserType == User.TYPE_TEACHER) {
                TYPE_TEACHER_REVIEW
            } else if (mExpanded && getSectionPositionFromPosition(position) == 0) {
                TYPE_DUE_ITEM
            } else {
                TYPE_UPCOMING_ITEM
            }
        }
        return TYPE_UNKNOWN
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_DUE_HEADER -> DueSectionHeaderViewHolder(
                ListItemDueSectionHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                this
            )
            TYPE_DUE_ITEM -> {
                // mTodo selects WHATS_DUE or WHATS_DONE for top-section rows, and UPCOMING or PAST
                // for the rest.
                val section = if (mTodo) PlannerListSection.WHATS_DUE else PlannerListSection.WHATS_DONE
                PlannerTimelineItemViewHolder(ListItemPlannerTimelineBindingBridge.createDueBinding(parent), mListener, section)
            }
            TYPE_DUE_FOOTER -> DueSectionFooterViewHolder(
                ListItemDueSectionFooterBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                mFooterListener
            )
            TYPE_UPCOMING_HEADER -> MonthDividerViewHolder(ViewUtil.inflateView(MonthDividerViewHolder.LAYOUT_ID, parent))
            TYPE_UPCOMING_ITEM -> {
                val section = if (mTodo) PlannerListSection.UPCOMING else PlannerListSection.PAST
                PlannerTimelineItemViewHolder(ListItemPlannerTimelineBindingBridge.createBinding(parent), mListener, section)
            }
            TYPE_FOOTER_VISIT_PLANNER -> {
                val view = ViewUtil.inflateView(R.layout.list_item_visit_planner_footer, parent)
                // Footer clicks go to mListener when one is set.
                PlannerVisitFooterViewHolder(view, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        mListener?.onVisitPlannerItemClick()
                    }
                })
            }
            TYPE_EMPTY_MESSAGE -> DummyViewHolder(ViewUtil.inflateView(R.layout.list_item_empty_message, parent))
            else -> UnknownTypeViewHolder(parent)
        }
    }

    override fun onBindItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Branches on the view type at this position, so each cast below depends on that type
        // matching the holder created for it.
        when (getItemViewType(position)) {
            TYPE_DUE_HEADER -> {
                val viewHolder = viewHolder as DueSectionHeaderViewHolder
                if (mTodo) {
                    viewHolder.setSectionName(R.string.due_section_header)
                    viewHolder.setBackground(R.drawable.bg_due_section_header)
                    viewHolder.setNumberBackground(R.drawable.bg_dark_blue_circle)
                } else {
                    viewHolder.setSectionName(R.string.done_section_header)
                    viewHolder.setBackground(R.drawable.bg_done_section_header)
                    viewHolder.setNumberBackground(R.drawable.bg_dark_green_circle)
                }
                if (mExpanded) {
                    viewHolder.collapse()
                } else {
                    viewHolder.expand()
                }
                viewHolder.setNumOfItems(numOfItemInTopSection)
            }

            TYPE_DUE_FOOTER -> {
                val viewHolder = viewHolder as DueSectionFooterViewHolder
                if (mTodo) {
                    // Both modes show mNumOfItemsInTheOtherList: the to-do footer words it as
                    // completed items, the other as upcoming ones.
                    viewHolder.setSectionFooter(R.plurals.x_thing_completed, mNumOfItemsInTheOtherList)
                    viewHolder.setUpcomingOrCompleted(1)
                    viewHolder.setBackground(R.drawable.bg_due_section_footer)
                } else {
                    viewHolder.setSectionFooter(R.plurals.x_thing_upcoming, mNumOfItemsInTheOtherList)
                    viewHolder.setUpcomingOrCompleted(0)
                    viewHolder.setBackground(R.drawable.bg_done_section_footer)
                }
            }
            TYPE_UPCOMING_HEADER -> {
                val item = getItem(position)
                val viewHolder = viewHolder as MonthDividerViewHolder
                viewHolder.setSectionName(item?.monthDividerTitle)
            }
            // These rows carry no item data to bind.
            TYPE_UNKNOWN, TYPE_FOOTER_VISIT_PLANNER, TYPE_EMPTY_MESSAGE -> {
            }
            else -> {
                val item = getItem(position)
                val holder = viewHolder as TimelineItemViewHolder
                // A null item leaves the holder showing whatever it was last bound to.
                if (item != null) {
                    holder.setItem(item)
                }
            }
        }
    }

    fun setNumOfItemsInTheOtherList(numOfItemsInTheOtherList: Int) {
        // Only stored here; the value appears the next time a footer row is bound.
        mNumOfItemsInTheOtherList = numOfItemsInTheOtherList
    }

    fun setNumOfItemsInTopSection(numOfItemsInTopSection: Int) {
        // Only stored here; the header shows it on its next bind.
        numOfItemInTopSection = numOfItemsInTopSection
    }

    fun setFooterListener(listener: DueSectionFooterViewHolder.PlannerTopSectionFooterListener?) {
        mFooterListener = listener
    }

    fun showAllForNowView() {
        // Appends the empty-message row as a footer item of the base adapter; binding leaves it
        // untouched.
        addFooterItem(TYPE_EMPTY_MESSAGE, null)
    }

    fun hideAllForNowView() {
        // Removes the footer row added by showAllForNowView, matched by its view type.
        removeFooterItem(TYPE_EMPTY_MESSAGE)
    }
}
