package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.GET
import com.edmodo.network.http.Query
import java.util.Date

/**
 * The planner's to-do items (assignments, quizzes, tasks, events) of the user or of a child.
 * Screens ask in three vocabularies; the two other getTodoItems send the same query names as the
 * first.
 */
interface TodosService {

    /**
     * Items due from [minDate] to [maxDate], or finished from [minFinishedStartDate] to
     * [maxFinishedStartDate]; [timelineType] "complete" asks for finished ones, [sortBy] and
     * [orderBy] order them, [currentDate] is the device's now that overdue is judged by.
     */
    @GET(url = "/todos")
    fun getTodoItems(
        @Query page: Int = 1,
        @Query minDate: Date? = null,
        @Query maxDate: Date? = null,
        @Query minFinishedStartDate: Date? = null,
        @Query maxFinishedStartDate: Date? = null,
        @Query filterUserId: Long? = null,
        @Query filterGroupId: String? = null,
        @Query types: String? = null,
        @Query timelineType: String? = null,
        @Query onlyOmitPastDue: Boolean? = null,
        @Query sortBy: String? = null,
        @Query orderBy: String? = null,
        @Query currentDate: Date? = null,
        @Query perPage: Int? = null,
        @Query dueItemsOnly: Boolean? = null,
        @Query pastDueStatus: Int? = null
    ): PageResult<TimelineItem>

    /**
     * This form sends no types, user or group filters. itemState fills timeline_type,
     * clearSortDate fills min_finished_start_date and isDeleted fills only_omit_past_due. page
     * defaults to 1 here, while the third form has no page parameter at all.
     */
    @GET(url = "/todos")
    fun getTodoItems(
        @Query(name = "timeline_type") itemState: String? = null,
        @Query(name = "page") pageNumber: Int = 1,
        @Query(name = "min_date") displaySortDateFrom: Date? = null,
        @Query(name = "max_date") displaySortDateTo: Date? = null,
        @Query(name = "min_finished_start_date") clearSortDate: Date? = null,
        @Query(name = "only_omit_past_due") isDeleted: Boolean? = null,
        @Query(name = "sort_by") sortField: String? = null,
        @Query(name = "order_by") sortOrder: String? = null,
        @Query(name = "current_date") currentDate: Date? = null,
        @Query(name = "per_page") perPage: Int? = null
    ): PageResult<TimelineItem>

    /**
     * The counts of a parent's stream source [streamSourceId]: [groupingBy] 1 counts the items,
     * [includeAppt] takes events in.
     */
    @GET(url = "/todos")
    fun getTodoItems(
        @Query groupingBy: Int,
        @Query(name = "min_date") startDate: Date? = null,
        @Query(name = "max_date") endDate: Date? = null,
        @Query(name = "min_finished_start_date") completedAfter: Date? = null,
        @Query streamSourceId: Long? = null,
        @Query includeAppt: Boolean? = null,
        @Query(name = "timeline_type") submitted: String? = null,
        @Query(name = "current_date") startBefore: Date? = null,
        @Query(name = "per_page") numEntries: Int? = null
    ): PageResult<TimelineItem>

    /**
     * Items without a due date.
     */
    @GET(url = "/todos/no_due_date")
    fun getNoDueDateTodoPage(): PageResult<TimelineItem>?
}
