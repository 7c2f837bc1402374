/*
 * Declared order is WHATS_DUE, UPCOMING, WHATS_DONE, PAST, which ordinal and values() follow.
 */
package com.edmodo.app.page.todo.assignment

/**
 * The sections of the planner lists a timeline item is shown in: what is due and what is coming
 * up (to do), what is done and what is past.
 */
enum class PlannerListSection {
    WHATS_DUE,
    UPCOMING,
    WHATS_DONE,
    PAST
}
