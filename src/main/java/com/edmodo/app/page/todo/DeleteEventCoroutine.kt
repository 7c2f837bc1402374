/*
 * Deletes the event shown by an EventDetailFragment on the IO dispatcher, then reports the outcome
 * back in the caller's context. A NetworkError from the request shows a failure toast and stops
 * there. Otherwise it shows a success toast, posts an EventBus notice carrying the event, finishes
 * the fragment and sends a tracking event for Zoom or Teams events.
 */
package com.edmodo.app.page.todo

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.finish
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.track.TrackTeamsEventDetailModal
import com.edmodo.app.track.TrackZoomEventDetailModal
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.withIO

class DeleteEventCoroutine(private val fragment: EventDetailFragment,
                           private val allEvents: Boolean) {
    suspend fun run() {
        try {
            withIO {
                // allEvents is passed straight to the service along with the fragment's event id.
                OneAPI.getService().deleteEventById(fragment.mEventId, allEvents)
            }
        } catch (e: NetworkError) {
            ToastUtil.showShort(R.string.fail_to_delete_event)
            // Returning here keeps the success toast, bus post and finish from running after a
            // failed delete.
            return
        }
        try {
            ToastUtil.showShort(R.string.delete_event_successfully)
            // Subscribers receive an EventOpr built from 0 and the fragment's current event.
            EventBusUtil.post(SubscribeEvent.EventOpr(0, fragment.mEvent))
            fragment.finish()
            when {
                // Zoom is checked first, so an event matching both checks is tracked only as Zoom;
                // any other event sends no tracking.
                fragment.isZoom() -> TrackZoomEventDetailModal.ZoomDeleteBtnClick().send(fragment.mFromPage)
                fragment.isTeams() -> TrackTeamsEventDetailModal.TeamsDeleteBtnClick().send(fragment.mFromPage)
                else -> {}
            }
        } catch (e: NetworkError) {
            ToastUtil.showShort(R.string.fail_to_delete_event)
        }
    }
}
