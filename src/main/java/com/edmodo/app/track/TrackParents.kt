/*
 * Four click events under "parents", sent through the inherited send(): one for each dashboard
 * tab, and one for the teacher of a due item.
 */
package com.edmodo.app.track

/**
 * The parent's due dashboard and contacting the teacher about an item.
 */
object TrackParents {
    class TrackDashboardCompletedClick : TrackEvent("parents", "dashboard_completed", "click")
    class TrackDashboardLateClick : TrackEvent("parents", "dashboard_late", "click")
    class TrackDashboardUpcomingClick : TrackEvent("parents", "dashboard_upcoming", "click")
    class TrackDueTeacherClick : TrackEvent("parents", "due_teacher", "click")
}
