/*
 * Shows one day of a class calendar as a sectioned list of agendas, events, and assignments and
 * quizzes. The day and optional group come from the parcelable argument written by newInstance.
 * onCreate turns them into the start and end of that day plus a group id list, and getPageResult
 * uses these for a single fetch. modifyData then reorders the fetched items into section headers,
 * items and empty placeholders through classifyTimelineItem. EventBus subscribers mark the page
 * for refresh when a change touches that day, and onResume adds or removes the new-team-event
 * header according to the attached context's callback.
 */
package com.edmodo.app.page.todo.calendar

import android.content.Context
import android.os.Bundle
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.datastructure.stream.TimelineDailyItem
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.TimelineService
import com.edmodo.app.model.network.service.oneapi.getClassCalendarDaily
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.toUTCDateTimeString
import com.edmodo.library.ui.uitableview.EdmUITableView
import java.util.Date
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.os.Parcelable
import com.edmodo.app.model.network.base.PageResult

class ClassCalendarFragment : BasePagedFragment<Parcelable, TimelineItem, ClassCalendarAdapter>() {

    /**
     * Set only when the attached context implements ClassCalendarItemListener; otherwise it stays
     * null, which hides the new-event header, and the null is passed to the adapter as is.
     */
    private var mCallback: ClassCalendarItemListener? = null

    /**
     * Bounds of the single day shown, from the minimum to the maximum time of that day; used both
     * for the request and to decide whether a change event concerns this page.
     */
    private var beginDate: Date? = null
    private var endDate: Date? = null

    private var mTimelineDailyItem: TimelineDailyItem? = null

    private var groupIds: MutableList<Long>? = null


    interface ClassCalendarItemListener {
        fun canCreateTeams(): Boolean

        fun onTeamsNewEventItemClick()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ClassCalendarItemListener) {
            mCallback = context
        } else {
            // Attachment continues without a callback; the mismatch is only logged.
            ExceptionLogUtil.log(ClassCastException(context.toString() + " must implement ClassCalendarItemListener."))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTimelineDailyItem = arguments?.getParcelable("class_calendar_daily_item")
        // With no argument or no date, the page falls back to the start of today.
        val monthInCalendar = mTimelineDailyItem?.date ?: DateUtil.getBeginOfDay()
        beginDate = DateUtil.getMinOfDay(monthInCalendar)
        endDate = DateUtil.getMaxOfDay(monthInCalendar)
        if (groupIds == null) {
            groupIds = mutableListOf()
        }
        // Zero or negative group ids are not added, so the request then carries no group filter.
        mTimelineDailyItem?.groupId?.let {
            if (it > 0) {
                groupIds?.add(it)
            }
        }
        // Paired with unregister in onDestroy, so the subscribers below receive events for the
        // whole fragment lifetime, including while it is stopped.
        EventBusUtil.register(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.class_calendar_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<EdmUITableView>(R.id.uiTableView).adapter = adapter
    }

    override fun onResume() {
        // Re-evaluated on every resume so the header follows the current answer of canCreateTeams.
        refreshNewTeamsHeader()
        super.onResume()
    }

    override fun onDestroy() {
        EventBusUtil.unregister(this)
        super.onDestroy()
    }

    override fun createAdapter(): ClassCalendarAdapter {
        return ClassCalendarAdapter(mCallback)
    }

    override suspend fun getPageResult(page: Int): PageResult<TimelineItem>? {
        beginDate?.let { startDate ->
            endDate?.let { endDate ->
                when (page) {
                    // Only the first page is requested, with a page size of 100; any other page,
                    // or a missing date, returns null. An empty id list joins to an empty string,
                    // which takeIf turns into null, so no group parameter is given.
                    1 -> {
                        return getClassCalendarDaily(
                            service = OneAPI.getService<TimelineService>(),
                            page = page,
                            groupsIds = groupIds?.joinToString(",")?.takeIf { it.isNotEmpty() },
                            before = startDate.toUTCDateTimeString(),
                            after = endDate.toUTCDateTimeString(),
                            pageSize = 100
                        )
                    }
                    else -> {}
                }
            }
        }
        return null
    }

    override suspend fun modifyData(
        data: List<TimelineItem>,
        preData: List<TimelineItem>,
        showingData: List<TimelineItem>,
        isCache: Boolean,
        page: Int
    ): List<TimelineItem> {
        // Each fetched page is rearranged into sections before the base class combines it with
        // previous and shown data.
        return super.modifyData(classifyTimelineItem(data), preData, showingData, isCache, page)
    }

    override fun showNoDataView() {
        // Keeps the list on screen instead of a no-data view; classifyTimelineItem's headers and
        // empty placeholders stand in for missing items.
        showNormalView()
    }

    private fun refreshNewTeamsHeader() {
        // The header item for creating a new team event
        if (mCallback?.canCreateTeams() == true) {
            // The header is added with no data object attached.
            adapter.addHeaderItemDirectly(ClassCalendarAdapter.TYPE_HEADER_TEAMS_NEW_EVENT, null)
        } else {
            adapter.removeHeaderItemDirectly(ClassCalendarAdapter.TYPE_HEADER_TEAMS_NEW_EVENT)
        }
    }

    private fun classifyTimelineItem(timelineItems: List<TimelineItem>): List<TimelineItem> {
        // 0: agendas, 1: events, 2: assignments and quizzes, 3: everything else
        val groupData = timelineItems.groupBy {
            when (it.contentType) {
                ApiTypes.ASSIGNMENT, ApiTypes.QUIZ, ApiTypes.TASK -> { 2 }
                // An event counts as an agenda only when its content is an Event with isAgenda
                // true; any other content stays in the event group.
                ApiTypes.EVENT -> { if ((it.content as? Event)?.isAgenda == true) 0 else 1 }
                else -> { 3 }
            }
        }
        val agenda = groupData[0]
        val event = groupData[1]
        val assignment = groupData[2]
        val endList = mutableListOf<TimelineItem>()
        // The agenda section appears when agendas exist or, with none, only if the agenda A/B flag
        // is on. The event and assignment sections always appear, with an empty placeholder when
        // they have no items. Example: a quiz and a non-agenda event with the flag off give event
        // header, event, assignment header, quiz.
        if (!agenda.isNullOrEmpty()) {
            endList.add(TimelineItem("section_header_agenda"))
            endList.addAll(agenda)
        } else if (ABTestUtils.isAgendaEnable()) {
            endList.add(TimelineItem("section_header_agenda"))

            endList.add(TimelineItem("section_empty_agenda"))
        }
        endList.add(TimelineItem("section_header_event"))
        if (event.isNullOrEmpty()) {
            endList.add(TimelineItem("section_empty_event"))
        } else {
            endList.addAll(event)
        }
        endList.add(TimelineItem("section_header_assignment_and_quiz"))
        if (assignment.isNullOrEmpty()) {
            endList.add(TimelineItem("section_empty_assignment_and_quiz"))
        } else {
            endList.addAll(assignment)
        }
        return endList
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAssignmentChanged(event: SubscribeEvent.AssignmentOpr?) {
        // Only sets needToRefresh; no reload happens here. The change counts only for add, update
        // or delete operations whose assignment due date falls within this page's day.
        if (event?.assignment != null) {
            if (DateUtil.isBetween(beginDate, endDate, event.assignment.dueAt)) {
                if (event.isAdd() || event.isUpdate() || event.isDelete()) {
                    needToRefresh = true
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventChanged(eventOpr: SubscribeEvent.EventOpr?) {
        if (eventOpr?.event != null) {
            // Events are matched on startsAt alone against the day window.
            if (DateUtil.isBetween(beginDate, endDate, eventOpr.event.startsAt)) {
                if (eventOpr.isAdd() || eventOpr.isUpdate() || eventOpr.isDelete()) {
                    needToRefresh = true
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAgendaOpr(agendaOpr: SubscribeEvent.AgendaOpr?) {
        // Checks whether the agenda's new range or its old range overlaps the day in either
        // direction, by an endpoint inside the day or a day bound inside the agenda. The old range
        // lets moving an agenda away from this day still refresh the page. Only types 0, 1 and 2
        // pass.
        if (null != agendaOpr?.agenda && (
                DateUtil.isBetween(beginDate, endDate, agendaOpr.agenda.startAt) ||
                        DateUtil.isBetween(beginDate, endDate, agendaOpr.agenda.endAt) ||
                        DateUtil.isBetween(agendaOpr.agenda.startAt, agendaOpr.agenda.endAt, beginDate) ||
                        DateUtil.isBetween(agendaOpr.agenda.startAt, agendaOpr.agenda.endAt, endDate) ||
                        DateUtil.isBetween(beginDate, endDate, agendaOpr.oldStartAt) ||
                        DateUtil.isBetween(beginDate, endDate, agendaOpr.oldEndAt) ||
                        DateUtil.isBetween(agendaOpr.oldStartAt, agendaOpr.oldEndAt, beginDate) ||
                        DateUtil.isBetween(agendaOpr.oldStartAt, agendaOpr.oldEndAt, endDate)
                ) &&
            (agendaOpr.type == 0 || agendaOpr.type == 2 || agendaOpr.type == 1)
        ) {
            needToRefresh = true
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            item: TimelineDailyItem?,
        ): ClassCalendarFragment = ClassCalendarFragment().applyArguments {
            // A null item is allowed; onCreate then shows today without a group filter.
            putParcelable("class_calendar_daily_item", item)
        }
    }
}
