/*
 * Deletes an event shown in the message detail fragment, then notifies the rest of the app. The
 * delete call runs inside withIO, and a NetworkError there shows a failure toast and ends the
 * call. After success it posts an upcoming-count change for the message's group recipients and an
 * EventOpr event on the event bus. It then shows a success toast and sets the message as the
 * fragment's result.
 */
package com.edmodo.app.page.stream.detail

import android.content.Intent

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.setResult
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.track.TrackTeamsEventDetailModal
import com.edmodo.app.track.TrackZoomEventDetailModal
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.withIO

class DeleteEventCoroutine(
    private val fragment: MessageDetailFragment,
    private val event: Event,
    private val allEvents: Boolean,
) {
    suspend operator fun invoke() {
        try {
            withIO {
                OneAPI.getService().deleteEventById(event.id, allEvents)
            }
        } catch (e: NetworkError) {
            ToastUtil.showShort(R.string.fail_to_delete_event)
            // Returning early keeps the bus posts and the result from firing after a failed
            // delete.
            return
        }

        try {
            // Sorted ids of the groups the message was sent to
            val groupIds =
                fragment.mMessage?.recipients?.allRecipients
                    ?.filterIsInstance<Group>()
                    ?.map { group -> group.id }
                    ?.sorted()
            if (!groupIds.isNullOrEmpty()) {
                EventBusUtil.post(
                    SubscribeEvent.UpcomingCountChanged(groupIds)
                )
            }
            EventBusUtil.post(SubscribeEvent.EventOpr(0, event))
            ToastUtil.showShort(fragment.getString(R.string.delete_event_successfully))
            val intent = Intent()
            intent.putExtra("message", fragment.mMessage)
            fragment.setResult(Code.MESSAGE_DELETE, intent)
            // isZoom is checked first, so an event flagged as both Zoom and Teams is tracked only
            // as Zoom.
            when {
                event.isZoom -> TrackZoomEventDetailModal.ZoomDeleteBtnClick().send("post")
                event.isTeams -> TrackTeamsEventDetailModal.TeamsDeleteBtnClick().send("post")
                else -> {}
            }
        } catch (e: NetworkError) {
            ToastUtil.showShort(R.string.fail_to_delete_event)
        }
    }
}
