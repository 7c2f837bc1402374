/*
 * Turns a flat list of TimelineItem rows into a sectioned calendar list in which each row's
 * contentType picks a header, entry, empty or unknown row. getItemViewType classifies each row and
 * onCreateItemViewHolder builds the matching holder. onBindItemViewHolder fills the holder and,
 * for entries, attaches a click that opens either the agenda detail or the timeline item detail.
 * calculateSectionData reads the same list and the same header codes to work out how many rows
 * follow each header, so both methods must keep their header code sets identical.
 */
package com.edmodo.app.page.todo.calendar

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.WhatsDueTeamsHeaderItemViewBinding
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.page.todo.TimelineItemDetailActivity
import com.edmodo.app.page.todo.agenda.AgendaDetailActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.ui.adapter.getContext
import com.edmodo.library.ui.uitableview.section.EdmSection

/**
 * Calendar timeline list adapter.
 */
class ClassCalendarAdapter(private val mListener: ClassCalendarFragment.ClassCalendarItemListener?) :
    BaseRecyclerAdapter<TimelineItem>() {
    override fun getItemViewType(position: Int, item: TimelineItem?): Int {
        // A null item or null contentType fails every check below and falls through to
        // TYPE_UNKNOWN.
        val contentType = item?.contentType
        // Section header content types
        if (contentType != null &&
            contentType == 101
            || contentType != null &&
            contentType == 103
            || contentType != null &&
            contentType == 105
        ) {
            // The codes 101, 103 and 105 must match the header test in calculateSectionData, or
            // section counts will disagree with the rows shown.
            return TYPE_SECTION_HEADER
        } else if (contentType != null &&
            contentType == ApiTypes.QUIZ
            || contentType != null &&
            contentType == ApiTypes.ASSIGNMENT
            || contentType != null &&
            contentType == ApiTypes.EVENT
            || contentType != null &&
            contentType == ApiTypes.TASK
        ) {
            return TYPE_SECTION_ITEM
        } else if (contentType != null &&
            contentType == 102
            || contentType != null &&
            contentType == 106
            || contentType != null &&
            contentType == 104
        ) {
            return TYPE_SECTION_EMPTY
        }
        return TYPE_UNKNOWN
    }

    override fun onCreateItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_SECTION_HEADER -> {
                ClassCalendarSectionHeaderViewHolder(
                    ViewUtil.inflateView(
                        ClassCalendarSectionHeaderViewHolder.LAYOUT,
                        parent
                    )
                )
            }
            TYPE_SECTION_EMPTY -> {
                ClassCalendarSectionEmptyViewHolder(
                    ViewUtil.inflateView(
                        ClassCalendarSectionEmptyViewHolder.LAYOUT,
                        parent
                    )
                )
            }
            TYPE_SECTION_ITEM -> {
                ClassCalendarSectionItemViewHolder(
                    ViewUtil.inflateView(
                        ClassCalendarSectionItemViewHolder.LAYOUT,
                        parent
                    )
                )
            }
            // TYPE_UNKNOWN and the else branch build the same holder, so any view type not listed
            // still gets a placeholder row instead of a crash.
            TYPE_UNKNOWN -> UnknownTypeViewHolder(
                ViewUtil.inflateView(
                    UnknownTypeViewHolder.LAYOUT_ID, parent
                )
            )
            // The click lambda calls the listener with a safe call, so when the adapter was built
            // with a null listener, taps on this row do nothing.
            TYPE_HEADER_TEAMS_NEW_EVENT -> ClassCalendarTeamsNewEventViewHolder(
                WhatsDueTeamsHeaderItemViewBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            ) { mListener?.onTeamsNewEventItemClick() }
            else -> UnknownTypeViewHolder(
                ViewUtil.inflateView(
                    UnknownTypeViewHolder.LAYOUT_ID, parent
                )
            )
        }
    }

    override fun onBindItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is ClassCalendarSectionHeaderViewHolder) {
            // Header and empty holders only receive data; they get no click listener here.
            viewHolder.setData(getItem(position))
        } else if (viewHolder is ClassCalendarSectionItemViewHolder) {
            val item = getItem(position)
            viewHolder.setData(item)

            // Set item view click listener.
            val content = item?.content
            // Holders are recycled, so a click listener is set on every bind to replace the one
            // left from the previous item in that holder.
            if (content is Event && content.isAgenda) {
                // Calendar agenda item
                viewHolder.itemView.setOnClickListener {
                    // agendaInfo is read when the row is tapped, not when it is bound; if it is
                    // null at that moment, the tap does nothing.
                    val agendaInfo = content.agendaInfo
                    if (agendaInfo != null) {
                        ActivityUtil.startActivity(
                            getContext(viewHolder),
                            AgendaDetailActivity.createIntent(
                                agendaInfo.id,
                                "class_calendar"
                            )
                        )
                    }
                }
            } else {
                // Other calendar event
                viewHolder.itemView.setOnClickListener {
                    ActivityUtil.startActivity(
                        getContext(viewHolder),
                        TimelineItemDetailActivity.createIntent(
                            item,
                            null,
                            "mini_cal"
                        )
                    )
                }
            }
        } else if (viewHolder is ClassCalendarSectionEmptyViewHolder) {
            viewHolder.setData(getItem(position))
        }
    }

    /**
     * Section sizes are counted from header positions. Example: with 6 rows and headers at 0 and
     * 3, the first section gets 3-0-1 = 2 rows and the last gets 6-3-1 = 2 rows. Rows before the
     * first header fall into no section, and a list with no headers yields an empty result.
     */
    public override fun calculateSectionData(): List<EdmSection> {
        val sectionDataList: MutableList<EdmSection> = ArrayList()
        val sectionHeaderPositions: MutableList<Int> = ArrayList()
        val list = getList()

        // Get all header items positions
        for (i in list.indices) {
            val itemType = list[i].contentType
            if (itemType == 101 || itemType == 103 || itemType == 105) {
                sectionHeaderPositions.add(i)
            }
        }
        for (i in sectionHeaderPositions.indices) {
            // If at the last section or only one section
            if (sectionHeaderPositions.size - 1 <= i) {
                sectionDataList.add(
                    EdmSection(
                        list.size - sectionHeaderPositions[i] - 1, true, false
                    )
                )
            } else {
                // Normal: set header's next position - current position - 1 == section count
                sectionDataList.add(
                    EdmSection(
                        sectionHeaderPositions[i + 1] - sectionHeaderPositions[i] - 1,
                        true,
                        false
                    )
                )
            }
        }
        return sectionDataList
    }

    companion object {
        /**
         * This is the only public view type. Only onCreateItemViewHolder handles it;
         * getItemViewType shown here never produces it.
         */
        const val TYPE_HEADER_TEAMS_NEW_EVENT = 2011
        private const val TYPE_SECTION_HEADER = 2101
        private const val TYPE_SECTION_EMPTY = 2102
        private const val TYPE_SECTION_ITEM = 2103
        private const val TYPE_UNKNOWN = 2104
    }
}
