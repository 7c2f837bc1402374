/*
 * Three click events under VALUE.EVENT_DETAIL_MODAL for a Teams meeting's delete, edit and join
 * buttons; FromPageEvent requires the page and always sends it.
 */
package com.edmodo.app.track

/**
 * The buttons of a Teams meeting's event detail modal, with the page the modal was opened from.
 */
object TrackTeamsEventDetailModal {
    class TeamsDeleteBtnClick : FromPageEvent("teams_delete_btn")
    class TeamsEditBtnClick : FromPageEvent("teams_edit_btn")
    class TeamsJoinBtnClick : FromPageEvent("teams_join_btn")

    abstract class FromPageEvent(visualElement: String) : TrackEvent(VALUE.EVENT_DETAIL_MODAL, visualElement, "click") {
        fun send(fromPage: String) = track { putString("from_page", fromPage) }
    }
}
