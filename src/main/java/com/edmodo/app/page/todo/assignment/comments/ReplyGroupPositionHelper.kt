/*
 * Splits a list of replies, in ascending date order, into consecutive sections that span a fixed
 * date window. Only the size of each section is returned. One pass keeps the current window's
 * opening date in a field and its end date in a local variable. A reply outside the window opens a
 * new one.
 */
package com.edmodo.app.page.todo.assignment.comments

import android.content.Context
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.util.DateUtil
import com.edmodo.library.ui.uitableview.section.EdmSection
import java.util.Date

/**
 * Groups replies into sections by date ranges. A [mode] of 1 steps the range by days, 2 by months.
 */
open class ReplyGroupPositionHelper(
    private val mode: Int = 2,
    private val interval: Int = 1
) {
    /** The grouping by month that the comment lists use. */
    constructor(@Suppress("UNUSED_PARAMETER") context: Context) : this()

    /** Text a subclass gives a section's closing date divider; sections here have none. */
    open fun createFooterText(item: Reply?): String? = null

    /**
     * Creation date of the reply that opened the current group; it is also the key that groupBy
     * sorts replies under.
     */
    private var lastDeadline: Date? = null

    init {
        // Only a negative interval is rejected here; zero gets through.
        if (interval < 0) {
            throw IllegalArgumentException("interval must be larger than zero!")
        }
    }

    /**
     * Example, mode 2, interval 1: replies on Jan 5, Jan 20 and Feb 10. Jan 5 opens a window
     * ending at midnight on Feb 5. DateUtil.isBetween puts Jan 20 inside it and Feb 10 outside,
     * giving sections of size 2 and 1. A reply with no date joins the current group. Undated
     * replies that come before any dated one share a null-keyed group.
     */
    fun groupBy(ascendingReplies: List<Reply>): List<EdmSection> {
        // The field outlives each call, so it is cleared here; otherwise a second call would go on
        // with the last call's window.
        lastDeadline = null
        var deadline: Date? = null
        return ascendingReplies.groupBy { reply ->
            val creationDate = reply.creationDate

            if (lastDeadline == null && creationDate != null) {
                lastDeadline = creationDate
                deadline = getDeadline(creationDate)
            } else if (creationDate != null && !isBetween(lastDeadline, deadline, creationDate)) {
                lastDeadline = creationDate
                deadline = getDeadline(creationDate)
            }

            lastDeadline
        }.map { EdmSection(it.value.size, true) }
    }

    /**
     * The window ends at midnight of the creation day plus interval days (mode 1) or months (mode
     * 2). Any other mode gives that same midnight.
     */
    private fun getDeadline(creationDate: Date): Date? {
        var date: Date? = DateUtil.getMinOfDay(creationDate)

        when (mode) {
            1 -> date = date?.let { DateUtil.addDays(it, interval) }
            2 -> date = date?.let { DateUtil.addMonths(it, interval) }
        }
        return date
    }

    private fun isBetween(boundary: Date?, deadline: Date?, creationDate: Date): Boolean {
        // With no boundary or end yet, every date counts as inside.
        if (boundary == null || deadline == null) return true
        val minOfBoundary = DateUtil.getMinOfDay(boundary)
        return DateUtil.isBetween(minOfBoundary, deadline, creationDate)
    }
}
