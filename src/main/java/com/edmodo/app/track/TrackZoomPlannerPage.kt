/*
 * Planner-page analytics events for the Zoom create-event modal: one when it is shown, and one
 * when its close button is clicked.
 */
package com.edmodo.app.track

/**
 * Creating a Zoom meeting from the planner.
 */
object TrackZoomPlannerPage {
    class ZoomCreateEventCloseBtnClick : TrackEvent(VALUE.PLANNER_PAGE, "zoom_create_event_close_btn", "click")
    class ZoomCreateEventModalDisplay : TrackEvent(VALUE.PLANNER_PAGE, "zoom_create_event_modal", "display")
}
