/*
 * Fetches Zoom meeting settings for a resource on the IO dispatcher. It passes the meeting id and
 * password to the fragment's joinMeeting, with the fragment's activity as the context. A network
 * failure or a null settings result shows the fragment's join error instead.
 */
package com.edmodo.app.page.todo

import android.content.Context

import com.edmodo.app.model.datastructure.stream.Lecture
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.kotlin.withIO

class JoinZoomInEdmodoCoroutine(private val fragment: EventDetailFragment,
                                private val resourceId: String) {
    suspend fun run() {
        val meetingSettings: Lecture.MeetingSettings?
        try {
            meetingSettings = withIO { OneAPI.getService().joinZoomMeetingByResourceId(resourceId) }
        } catch (e: NetworkError) {
            fragment.showMeetingJoinErrorMessage()
            return
        }
        try {
            // A null result counts as a failed join, the same as a network error.
            if (meetingSettings == null) {
                fragment.showMeetingJoinErrorMessage()
                return
            }
            this.fragment.joinMeeting(fragment.activity as Context, meetingSettings.zoomId, meetingSettings.password)
        } catch (e: NetworkError) {
            fragment.showMeetingJoinErrorMessage()
        }
    }
}
