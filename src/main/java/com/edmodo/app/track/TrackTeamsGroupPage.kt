/*
 * Events under VALUE.GROUP_PAGE: closing the create form goes out without properties, and showing
 * the modal sends its trigger.
 */
package com.edmodo.app.track

/**
 * Creating a Teams meeting from a group page.
 */
object TrackTeamsGroupPage {
    class TeamsCreateEventCloseBtnClick : TrackEvent(VALUE.GROUP_PAGE, "teams_create_event_close_btn", "click")

    class TeamsCreateEventModalDisplay : TrackEvent(VALUE.GROUP_PAGE, "teams_create_event_modal", "display") {
        fun send(trigger: String) = track { putString("trigger", trigger) }
    }
}
