/*
 * Keeps a calendar list whose adapter positions map to days, and loads timeline items a few months
 * at a time as the top day changes. Loaded days are tracked as one span of day numbers
 * (loadedFrom..loadedTo) that only grows. showDay checks the top day against that span and calls
 * load, which widens the span before its request and sets it back on a network error. Items go by
 * day number into one map, and after each load the whole map goes to the adapter. refreshData
 * clears the map and the span and reloads around the header day.
 */
package com.edmodo.app.page.todo.calendar

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.todo.TimelineItemDetailActivity
import com.edmodo.app.page.todo.calendar.adapter.PlannerCalendarAdapter
import com.edmodo.app.page.todo.task.TaskCreationActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.UTCDate
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import java.util.Calendar
import java.util.Date

/**
 * The planner's calendar: every day in a row, each with its timeline items, of the classes in
 * "group_ids" (all when null). It opens on the chosen day (today without one) and loads the
 * months around the day at the top; the month shown is the host's title. A tap on an item opens
 * it, a tap on an empty day creates a task due that day.
 */
class PlannerCalendarFragment : BaseFragment(), PlannerCalendarAdapter.PlannerCalendarItemListener {

    private val adapter = PlannerCalendarAdapter(this)
    /**
     * Items keyed by day number (dayOfZero); a reloaded day replaces its earlier list.
     */
    private val items = HashMap<Int, List<TimelineItem>>()
    /**
     * The extreme starting values make the span empty, so the first showDay always loads, and
     * minOf and maxOf then take the first range as it is.
     */
    private var loadedFrom: Int = Int.MAX_VALUE
    private var loadedTo: Int = Int.MIN_VALUE
    private var groupIds: String? = null

    private val recyclerView: RecyclerView?
        get() = view?.findViewById(R.id.recyclerView)

    override fun getLayoutId(): Int = R.layout.planner_calendar_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        groupIds = arguments?.getString(KEY_GROUP_IDS)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(context)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val position = layoutManager.findFirstVisibleItemPosition()
                // Every scroll reads the first visible row again; showDay posts a title only on a
                // month change and loads only outside the loaded span.
                if (position != RecyclerView.NO_POSITION) showDay(adapter.getItem(position).second)
            }
        })
        // A missing, zero or negative selected time falls back to now.
        val selected = arguments?.getLong(KEY_SELECT_DATE, -1L)?.takeIf { it > 0 }?.let { Date(it) } ?: Date()
        // Calendar months count from 0 and UTCDate months from 1, hence the +1 here and the -1
        // wherever setDate is called.
        val day = Calendar.getInstance().apply { time = selected }.let {
            UTCDate(it.get(Calendar.YEAR), it.get(Calendar.MONTH) + 1, it.get(Calendar.DAY_OF_MONTH))
        }
        layoutManager.scrollToPositionWithOffset(adapter.getFirstPosition(day.year, day.month, day.day), 0)
        showDay(day)
    }

    /** Marks [day] as the one at the top, names its month and loads its months if not yet. */
    private fun showDay(day: UTCDate) {
        // The title is posted only when the month or year changes, and the check must run before
        // setHeaderDate replaces the old header.
        if (adapter.headerDate.year != day.year || adapter.headerDate.month != day.month) {
            val title = DateUtil.getDateByFormat(DateUtil.setDate(Date(), day.year, day.month - 1, 1), "MMMM yyyy")
            EventBusUtil.post(SubscribeEvent.UpdateCalendarTitle(title))
        }
        adapter.setHeaderDate(day.year, day.month, day.day)
        // A day inside the loaded span starts no request.
        if (day.dayOfZero !in loadedFrom..loadedTo) load(day)
    }

    private fun load(day: UTCDate) {
        // Loads from the first of the previous month up to the first of the month after next; for
        // a day in May that is April 1 up to July 1.
        val from = DateUtil.setDate(DateUtil.getBeginOfDay(), day.year, day.month - 1 - LOAD_MONTHS, 1)
        val to = DateUtil.setDate(DateUtil.getBeginOfDay(), day.year, day.month - 1 + LOAD_MONTHS + 1, 1)
        val previousFrom = loadedFrom
        val previousTo = loadedTo
        // The span is widened before the request, so scrolling during it starts no second load for
        // these days; the end is one day before to, so April 1 to June 30.
        loadedFrom = minOf(loadedFrom, dayOf(from))
        loadedTo = maxOf(loadedTo, dayOf(to) - 1)
        launchUI(this) {
            try {
                val loaded = withIO {
                    val all = ArrayList<TimelineItem>()
                    var page = 1
                    do {
                        // page++ passes the current page number to isAllPageLoaded and then steps
                        // it, so pages 1, 2, 3 and so on are fetched until it reports the last
                        // one.
                        val result = OneAPI.service.getTodoItems(page, minDate = from, maxDate = to, filterGroupId = groupIds)
                        all.addAll(result.data.orEmpty())
                    } while (!result.isAllPageLoaded(page++))
                    all
                }
                // Items without a date are dropped, and each day's new list replaces what the map
                // held for that day.
                loaded.filter { it.date != null }.groupBy { dayOf(it.date!!) }.forEach { (day, dayItems) ->
                    items[day] = dayItems
                }
                // The adapter gets the whole accumulated map, not only what this load fetched.
                adapter.setData(items)
            } catch (e: NetworkError) {
                // On failure the span goes back to its state before this load, so those days are
                // requested again when they next reach the top.
                loadedFrom = previousFrom
                loadedTo = previousTo
                NetworkErrorHandler.showToast(e)
            }
        }
    }

    /**
     * Turns a Date into the same day number used for the map keys and the span, read from the
     * device calendar.
     */
    private fun dayOf(date: Date): Int = Calendar.getInstance().apply { time = date }.let {
        UTCDate(it.get(Calendar.YEAR), it.get(Calendar.MONTH) + 1, it.get(Calendar.DAY_OF_MONTH)).dayOfZero
    }

    /**
     * With the span emptied, load again covers only the months around the header day.
     */
    override fun refreshData() {
        items.clear()
        loadedFrom = Int.MAX_VALUE
        loadedTo = Int.MIN_VALUE
        load(adapter.headerDate)
    }

    override fun onCalendarItemClick(date: UTCDate, item: TimelineItem?) {
        ActivityUtil.startActivity(this, TimelineItemDetailActivity.createIntent(item))
    }

    override fun onEmptyPanelClick(date: UTCDate) {
        // The new task is due at the start of the tapped day.
        ActivityUtil.startActivity(this, TaskCreationActivity.createIntent(
            DateUtil.setDate(DateUtil.getBeginOfDay(), date.year, date.month - 1, date.day)))
    }

    companion object {
        private const val KEY_GROUP_IDS = "group_ids"
        private const val KEY_VIEW_MODE = "calendar_default_view_mode"
        private const val KEY_SELECT_DATE = "calendar_select_date_time"

        /** Months loaded before and after the month at the top. */
        private const val LOAD_MONTHS = 1

        @JvmStatic
        fun newInstance(groupIds: String?, viewMode: Int, selectDateTime: Long): PlannerCalendarFragment =
            PlannerCalendarFragment().applyArguments {
                putString(KEY_GROUP_IDS, groupIds)
                putInt(KEY_VIEW_MODE, viewMode)
                putLong(KEY_SELECT_DATE, selectDateTime)
            }
    }
}
