/*
 * Wraps the meeting SDK's singleton meeting service for starting and joining meetings; the helper
 * keeps no state of its own, so its one instance only groups the calls. checkMeetingStatus tells
 * whether the service is idle, and start and join pass their parameters straight to the service
 * and return its code unchanged.
 */
package com.edmodo.app.application.zoom

import android.content.Context
import us.zoom.sdk.JoinMeetingOptions
import us.zoom.sdk.JoinMeetingParams
import us.zoom.sdk.MeetingService
import us.zoom.sdk.MeetingStatus
import us.zoom.sdk.StartMeetingOptions
import us.zoom.sdk.StartMeetingParamsWithoutLogin
import us.zoom.sdk.ZoomSDK

/**
 * Starts meetings as an API user (the user's id and the access token from the backend stand for a
 * login) and joins meetings by number and password, through the initialised meeting SDK.
 */
class ApiUserStartMeetingHelper private constructor() {

    /**
     * Told whether a meeting may be started or joined now.
     */
    interface CheckMeetingStatusCallback {
        fun onSuccess()
        fun onFailure()
    }

    /**
     * A meeting may go ahead only when the SDK is initialised and holds no meeting yet.
     */
    fun checkMeetingStatus(callback: CheckMeetingStatusCallback) {
        val service = ZoomSDK.getInstance().meetingService
        // A null service, as before initialisation, is not equal to IDLE and so reports failure,
        // as does any meeting already connecting or running.
        if (service?.meetingStatus == MeetingStatus.MEETING_STATUS_IDLE) {
            callback.onSuccess()
        } else {
            callback.onFailure()
        }
    }

    /**
     * Starts the meeting as the API user [userId], with the [zak] token; returns the SDK's
     * MeetingError code.
     */
    fun startMeetingWithNumber(context: Context?, meetingNo: String, userId: String, zak: String): Int {
        val params = StartMeetingParamsWithoutLogin()
        params.meetingNo = meetingNo
        params.userId = userId
        // With this user type the service takes the user id and the zak token in place of a
        // signed-in session.
        params.userType = MeetingService.USER_TYPE_API_USER
        params.zoomAccessToken = zak
        // Unlike checkMeetingStatus, this reads the meeting service with no null check, so the SDK
        // must already be initialised.
        return ZoomSDK.getInstance().meetingService.startMeetingWithParams(context, params, StartMeetingOptions())
    }

    /**
     * Joins the meeting with its password; returns the SDK's MeetingError code.
     */
    fun joinMeetingWithNumber(context: Context?, meetingNo: String, password: String): Int {
        val params = JoinMeetingParams()
        params.meetingNo = meetingNo
        params.password = password
        return ZoomSDK.getInstance().meetingService.joinMeetingWithParams(context, params, JoinMeetingOptions())
    }

    companion object {
        private val INSTANCE = ApiUserStartMeetingHelper()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
