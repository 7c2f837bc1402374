/*
 * Runs after Zoom SDK auth finishes. On success it checks the meeting status, and only if that
 * check passes does it set the fragment's join-button flag and start the meeting with the stored
 * number, user id and zak. A failure at either stage shows the join error message.
 */
package com.edmodo.app.page.todo

import android.content.Context

import com.edmodo.app.application.zoom.ApiUserStartMeetingHelper
import com.edmodo.app.application.zoom.InitAuthSDKCallback

internal class EventDetailFragmentStartMeeting(
    private val self: EventDetailFragment,
    private val context: Context,
    private val meetingNo: String,
    private val zoomUseId: String,
    private val zak: String
) : InitAuthSDKCallback {
    override fun onSuccess() {
        ApiUserStartMeetingHelper.getInstance().checkMeetingStatus(object : ApiUserStartMeetingHelper.CheckMeetingStatusCallback {
            override fun onSuccess() {
                self.mNeedEnableJoinMeetingBtn = true
                ApiUserStartMeetingHelper.getInstance().startMeetingWithNumber(context, meetingNo, zoomUseId, zak)
            }

            override fun onFailure() {
                self.showMeetingJoinErrorMessage()
            }
        })
    }

    override fun onFailure() {
        self.showMeetingJoinErrorMessage()
    }
}
