/*
 * The same Teams create events as on the group page, but under VALUE.PLANNER_PAGE and without
 * properties.
 */
package com.edmodo.app.track

/**
 * Creating a Teams meeting from the planner.
 */
object TrackTeamsPlannerPage {
    class TeamsCreateEventCloseBtnClick : TrackEvent(VALUE.PLANNER_PAGE, "teams_create_event_close_btn", "click")
    class TeamsCreateEventModalDisplay : TrackEvent(VALUE.PLANNER_PAGE, "teams_create_event_modal", "display")
}
