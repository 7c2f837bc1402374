/*
 * Requests meeting settings for a resource on the IO dispatcher. If settings come back, it starts
 * the Zoom meeting through the owning EventDetailFragment. A null response or a NetworkError
 * instead shows the join error message.
 */
package com.edmodo.app.page.todo

import com.edmodo.app.model.datastructure.stream.Lecture
import com.edmodo.app.model.network.NetworkError
import com.edmodo.library.core.kotlin.withIO

internal class StartZoomInEdmodoTask(
    private val fragment: EventDetailFragment,
    private val resourceId: String
) {
    suspend fun run() {
        try {
            fragment.showJoinMeetingBtnProgressIndicator(true)
            // Because of this IO switch, run must be called from a coroutine.
            val response: Lecture.MeetingSettings? = withIO { startZoomInEdmodoResponse(resourceId) }
            if (response != null) {
                fragment.startMeeting(
                    fragment.activity,
                    response.zoomId,
                    response.zoomUserId,
                    response.zakToken
                )
            } else {
                fragment.showMeetingJoinErrorMessage()
            }
        } catch (e: NetworkError) {
            fragment.showMeetingJoinErrorMessage()
        }
    }
}
