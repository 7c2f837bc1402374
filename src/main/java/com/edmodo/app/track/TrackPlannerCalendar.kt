/*
 * Planner events under VALUE.PLANNER_PAGE. Entering the no-due-date planner goes out without
 * properties, and creating an item sends its type. A visit from the what's-due list sends the
 * source, which is left out when null.
 */
package com.edmodo.app.track

/**
 * The planner: creating an item from it and reaching it.
 */
object TrackPlannerCalendar {

    class EnterNoDueDatePlanner : TrackEvent(VALUE.PLANNER_PAGE, "no_due_date_planner", "enter")

    class CreateNewModal : TrackEvent(VALUE.PLANNER_PAGE, "create_new_modal", "create") {
        /**
         * @param itemType task, event, zoom or teams
         */
        fun send(itemType: String) = track { putString("item_type", itemType) }
    }

    class VisitPlannerByWhatsDueList : TrackEvent(VALUE.PLANNER_PAGE, "whats_due_list", "visit") {
        fun send(source: String?) = track { putString("source", source) }
    }
}
