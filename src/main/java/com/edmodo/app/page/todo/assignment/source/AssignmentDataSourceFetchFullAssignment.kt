package com.edmodo.app.page.todo.assignment.source

import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.OneAPI

/**
 * Fetches the full timeline item by its id, falling back to the given one.
 */
internal fun fetchFullAssignment(timelineItem: TimelineItem): TimelineItem {
    // Falls back to the given item both when it has no id and when the server returns null.
    return timelineItem.id?.let {
        OneAPI.service.getTimelineItemById(it) ?: timelineItem
    } ?: timelineItem
}
