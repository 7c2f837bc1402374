/*
 * getClassCalendarDaily maps before to timeMin as the lower bound and after to timeMax as the
 * upper bound, and it leaves every other filter null.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.base.PageResult

/**
 * Every timeline item of the groups [groupsIds] (all groups for null) from [before] to [after]
 * (UTC date times), [pageSize] a page.
 */
fun TimelineService.getClassCalendarDaily(
    page: Int,
    groupsIds: String?,
    before: String?,
    after: String?,
    pageSize: Int
): PageResult<TimelineItem> =
    getTimelineList(page, groupIds = groupsIds, timeMin = before, timeMax = after, perPage = pageSize)

/**
 * The extension above and this function compile to the same JVM signature, so JvmName renames this
 * one; it takes the service first and calls the extension.
 */
@JvmName("getClassCalendarDailyOf")
fun getClassCalendarDaily(
    service: TimelineService,
    page: Int,
    groupsIds: String?,
    before: String?,
    after: String?,
    pageSize: Int
): PageResult<TimelineItem> = service.getClassCalendarDaily(page, groupsIds, before, after, pageSize)
