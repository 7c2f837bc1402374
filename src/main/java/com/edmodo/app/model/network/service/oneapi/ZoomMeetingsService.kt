/*
 * Both calls take the meeting's resource id as a string, post with no body and return the meeting
 * settings, or null. They differ only in the action named in the path.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.Lecture
import com.edmodo.network.http.POST
import com.edmodo.network.http.Path

/**
 * Online meetings of events; [resourceId] is the event's meeting.
 */
interface ZoomMeetingsService {

    @POST(url = "/zoom_meetings/{resourceId}/join")
    fun joinZoomMeetingByResourceId(@Path resourceId: String): Lecture.MeetingSettings?

    /**
     * Starts the meeting as its host.
     */
    @POST(url = "/zoom_meetings/{resourceId}/start")
    fun startZoomMeeting(@Path resourceId: String): Lecture.MeetingSettings?
}
