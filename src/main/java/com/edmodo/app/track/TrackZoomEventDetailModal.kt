/*
 * Delete, edit and join clicks for a Zoom meeting under VALUE.EVENT_DETAIL_MODAL, each of which
 * sends the required page.
 */
package com.edmodo.app.track

/**
 * The buttons of a Zoom meeting's event detail modal, with the page the modal was opened from.
 */
object TrackZoomEventDetailModal {
    class ZoomDeleteBtnClick : FromPageEvent("zoom_delete_btn")
    class ZoomEditBtnClick : FromPageEvent("zoom_edit_btn")
    class ZoomJoinBtnClick : FromPageEvent("zoom_join_btn")

    abstract class FromPageEvent(visualElement: String) : TrackEvent(VALUE.EVENT_DETAIL_MODAL, visualElement, "click") {
        fun send(fromPage: String) = track { putString("from_page", fromPage) }
    }
}
