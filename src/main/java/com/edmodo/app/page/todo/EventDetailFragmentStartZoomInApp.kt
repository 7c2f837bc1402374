/*
 * Asks the server to start the Zoom meeting for a resource, then opens the Zoom app through a
 * zoomus start link. The link is built from the returned settings and the current user's formal
 * name. A null reply or a NetworkError shows the join error instead.
 */
package com.edmodo.app.page.todo

import android.content.Intent
import android.net.Uri

import com.edmodo.app.model.Session
import com.edmodo.app.model.network.APIBuilder
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.kotlin.withIO

internal suspend fun EventDetailFragment.startZoomInApp(resourceId: String) {
    try {
        showJoinMeetingBtnProgressIndicator(true)
        // The request runs on the IO dispatcher, and a null setting shows the error and ends the
        // call early.
        val meetingSetting = withIO { OneAPI.service.startZoomMeeting(resourceId) } ?: kotlin.run {
            showMeetingJoinErrorMessage()
            return
        }
        showJoinMeetingBtnProgressIndicator(false)

        // Build the Zoom deep link that starts the meeting in the Zoom app.
        val uriString = APIBuilder("zoomus://zoom.us/start").let {
            it.addParam("confno", meetingSetting.zoomId)
            it.addParam("pwd", meetingSetting.password)
            it.addParam("zc", "0")
            it.addParam("uname", Session.getCurrentUserFormalName())
            it.addParam("stype", "101")
            it.addParam("uid", meetingSetting.zoomUserId)
            it.addParam("token", meetingSetting.zoomToken)
            it.addParam("zak", meetingSetting.zakToken)
            it.build()
        }

        startActivity(Intent().apply {
            data = Uri.parse(uriString)
            // Starts the external Zoom activity in a new task, outside this app's back stack.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
    } catch (e: NetworkError) {
        showMeetingJoinErrorMessage()
    }
}
