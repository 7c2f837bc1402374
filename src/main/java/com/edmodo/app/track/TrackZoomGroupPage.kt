/*
 * Events under VALUE.GROUP_PAGE: closing the Zoom create form goes out without properties, and
 * showing the modal sends its trigger, which is required.
 */
package com.edmodo.app.track

/**
 * Creating a Zoom meeting from a group page.
 */
object TrackZoomGroupPage {
    class ZoomCreateEventCloseBtnClick : TrackEvent(VALUE.GROUP_PAGE, "zoom_create_event_close_btn", "click")

    class ZoomCreateEventModalDisplay : TrackEvent(VALUE.GROUP_PAGE, "zoom_create_event_modal", "display") {
        fun send(trigger: String) = track { putString("trigger", trigger) }
    }
}
