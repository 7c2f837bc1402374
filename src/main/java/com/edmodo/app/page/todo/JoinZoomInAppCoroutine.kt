/*
 * Fetches Zoom meeting settings for a resource on the IO dispatcher. It then opens the meeting
 * outside the app through a zoomus join URI that carries the meeting id, the password and the
 * current user's formal name. A network failure or a null settings result shows the fragment's
 * join error instead.
 */
package com.edmodo.app.page.todo

import android.content.Intent
import android.net.Uri

import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.stream.Lecture
import com.edmodo.app.model.network.APIBuilder
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.kotlin.withIO

class JoinZoomInAppCoroutine(private val fragment: EventDetailFragment,
                             private val resourceId: String) {
    suspend fun run() {
        val meetingSettings: Lecture.MeetingSettings?
        try {
            meetingSettings = withIO { OneAPI.getService().joinZoomMeetingByResourceId(resourceId) }
        } catch (e: NetworkError) {
            fragment.showMeetingJoinErrorMessage()
            // Returning here means the launch below never runs without settings.
            return
        }
        try {
            if (meetingSettings == null) {
                fragment.showMeetingJoinErrorMessage()
                return
            }
            // Only the launch path hides the join button's progress indicator here.
            fragment.showJoinMeetingBtnProgressIndicator(false)
            // Hand the meeting over to the installed Zoom app via its URL scheme
            val url = APIBuilder("zoomus://zoom.us/join")
            url.addParam("confno", meetingSettings.zoomId)
            url.addParam("pwd", meetingSettings.password)
            url.addParam("uname", Session.getCurrentUserFormalName())
            val intent = Intent()
            intent.data = Uri.parse(url.build())
            // NEW_TASK starts the external activity in its own task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            fragment.startActivity(intent)
        } catch (e: NetworkError) {
            fragment.showMeetingJoinErrorMessage()
        }
    }
}
