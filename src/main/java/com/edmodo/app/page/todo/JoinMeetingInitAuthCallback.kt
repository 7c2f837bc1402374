/*
 * Continues a meeting join after the SDK auth initialisation completes. On success it asks
 * ApiUserStartMeetingHelper to check the meeting status. Only if that check also succeeds does it
 * mark the fragment's join button for re-enabling and join with the stored number and password.
 */
package com.edmodo.app.page.todo

import android.content.Context

import com.edmodo.app.application.zoom.ApiUserStartMeetingHelper
import com.edmodo.app.application.zoom.InitAuthSDKCallback

class JoinMeetingInitAuthCallback(private val fragment: EventDetailFragment,
                                  private val context: Context?,
                                  private val meetingNo: String,
                                  private val meetingPassword: String) : InitAuthSDKCallback {
    override fun onSuccess() {
        ApiUserStartMeetingHelper.getInstance().checkMeetingStatus(object : ApiUserStartMeetingHelper.CheckMeetingStatusCallback {
            override fun onSuccess() {
                fragment.mNeedEnableJoinMeetingBtn = true
                ApiUserStartMeetingHelper.getInstance().joinMeetingWithNumber(context, meetingNo, meetingPassword)
            }

            override fun onFailure() {
                fragment.showMeetingJoinErrorMessage()
            }
        })
    }

    /**
     * Both failure paths, auth here and the status check above, show the same join error on the
     * fragment.
     */
    override fun onFailure() {
        fragment.showMeetingJoinErrorMessage()
    }
}
