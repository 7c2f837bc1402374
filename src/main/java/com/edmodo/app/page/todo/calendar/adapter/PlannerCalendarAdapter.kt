/*
 * Lays out a day-by-day planner list for a RecyclerView, where each day is a group made of one
 * date row followed by its timeline rows. setData replaces the day map, which is keyed by UTCDate
 * day count, and rebuilds the group sizes in GroupPositionHelper. The helper then turns each
 * adapter position into a (day, slot) pair that the type, id and bind lookups use. Slot 0 is the
 * date row, and later slots map to the day's items shifted by one. A slot with no item becomes an
 * empty row, and the header date marks which date row is drawn as selected.
 */
package com.edmodo.app.page.todo.calendar.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.ItemPlannerCalendarDateBinding
import com.edmodo.androidlibrary.databinding.ItemPlannerCalendarEmptyBinding
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.library.core.kotlin.UTCDate
import com.edmodo.library.ui.adapter.GroupPositionHelper
import java.util.TreeMap

class PlannerCalendarAdapter(private val itemListener: PlannerCalendarItemListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keyed by day count; the TreeMap keeps the days in ascending order.
     */
    private val dayTimelineMap = TreeMap<Int, List<TimelineItem>>()

    private val positionHelper = GroupPositionHelper.endlessList(2)

    var headerDate: UTCDate = UTCDate(0, 0, 0)
        private set

    init {
        setHasStableIds(true)
    }

    private fun freshPositionHelper() {
        val groupSizeMap = dayTimelineMap.mapValues {
            // Each day's group reserves one extra slot for its date row, so a day with 3 items
            // takes 4 positions.
            it.value.size + 1
        }
        positionHelper.setGroupSize(groupSizeMap)
    }

    fun getItem(position: Int): Pair<TimelineItem?, UTCDate> {
        val indexPair = positionHelper.getGroupIndex(position)
        val dayOfZero = indexPair.first
        // Subtract one because slot 0 of each group is the date row; for that row the lookup at -1
        // returns null.
        val timelineItemIndex = indexPair.second - 1
        val currentDate = UTCDate.fromDaySinceZero(dayOfZero)
        val dayData = dayTimelineMap[dayOfZero]
        val item = dayData?.getOrNull(timelineItemIndex)
        return Pair(item, currentDate)
    }

    fun getFirstPosition(year: Int, month: Int, dayOfMonth: Int): Int {
        val dayOfZero = UTCDate(year, month, dayOfMonth).dayOfZero
        return positionHelper.getFirstPosition(dayOfZero)
    }

    fun setHeaderDate(year: Int, month: Int, dayOfMonth: Int) {
        val newHeaderDate = UTCDate(year, month, dayOfMonth)
        if (headerDate != newHeaderDate) {
            // refresh new and old position
            val oldFirstPosition = getFirstPosition(headerDate.year, headerDate.month,
                headerDate.day)
            val newFirstPosition = getFirstPosition(newHeaderDate.year, newHeaderDate.month,
                newHeaderDate.day)

            // The header is replaced before notifying, so the old row rebinds as no longer the
            // header and the new row rebinds as the header.
            headerDate = newHeaderDate
            notifyItemChanged(oldFirstPosition)
            notifyItemChanged(newFirstPosition)
        }
    }

    fun setData(data: Map<Int, List<TimelineItem>>) {
        dayTimelineMap.clear()
        dayTimelineMap.putAll(data)

        // Group sizes must be rebuilt before the full refresh so that getItemCount and the
        // position lookups match the new data.
        freshPositionHelper()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return positionHelper.itemCount
    }

    override fun getItemId(position: Int): Long {
        val indexPair = positionHelper.getGroupIndex(position)
        val dayOfZero = indexPair.first
        val timelineItemIndex = indexPair.second
        // Ids pack the day and the slot as day*10000 + slot, so day 19000 slot 3 gives 190000003.
        // getPositionOfItemId reverses this, which holds only while a day has fewer than 10000
        // slots.
        return dayOfZero.toLong() * 10000 + timelineItemIndex
    }

    fun getPositionOfItemId(itemId: Long): Int {
        val dayOfZero: Int = (itemId / 10000).toInt()
        val index: Int = (itemId % 10000).toInt()
        return positionHelper.getFirstPosition(dayOfZero) + index
    }

    override fun getItemViewType(position: Int): Int {
        val indexPair = positionHelper.getGroupIndex(position)
        val dayOfZero = indexPair.first
        val timelineItemIndex = indexPair.second

        return when {
            timelineItemIndex == 0 -> TYPE_DATE
            // A slot past the day's items, or a day with no map entry, gets the empty row type.
            dayTimelineMap[dayOfZero]?.getOrNull(timelineItemIndex - 1) != null -> TYPE_ITEM
            else -> TYPE_EMPTY
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_DATE -> PlannerDateViewHolder(
                ItemPlannerCalendarDateBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )
            TYPE_ITEM -> PlannerCalendarViewHolder.create(parent, itemListener)
            else -> PlannerEmptyViewHolder(
                ItemPlannerCalendarEmptyBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                ), itemListener
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemResult = getItem(position)
        val item = itemResult.first
        val itemDate = itemResult.second
        when (holder) {
            is PlannerDateViewHolder -> {
                holder.setItem(itemDate, (itemDate == headerDate))
            }
            is PlannerCalendarViewHolder -> {
                holder.setItem(itemDate, item)
            }
            is PlannerEmptyViewHolder -> {
                holder.setItem(itemDate)
            }
        }
    }

    interface PlannerCalendarItemListener {
        fun onCalendarItemClick(date: UTCDate, item: TimelineItem?)

        fun onEmptyPanelClick(date: UTCDate)
    }

    companion object {
        private const val TYPE_DATE = 0
        private const val TYPE_ITEM = 1
        private const val TYPE_EMPTY = 2
    }
}
