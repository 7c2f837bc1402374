package com.edmodo.app.model.datastructure.stream

import android.os.Parcelable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * The online meeting of an event: a Zoom or Teams meeting ([type] "zoom" or "teams"), the id the
 * meeting is started or joined with, and whether the user can join it now.
 */
@Parcelize
@JsonDeserialize
data class Lecture(
        val resourceId: String? = null,
        val type: String? = null,
        val canJoin: Boolean = false,
        val meetingSettings: MeetingSettings? = null
) : Parcelable {

    /**
     * How the meeting is held, and what joining it takes: the Zoom meeting number and password
     * (with the host's user id and token when starting it), or the Teams join url.
     */
    @Parcelize
    @JsonDeserialize
    data class MeetingSettings(
            val zoomId: String? = null,
            val password: String? = null,
            val zoomUserId: String? = null,
            val zoomToken: String? = null,
            val zakToken: String? = null,
            val joinWebUrl: String? = null,
            val requirePassword: Boolean = false,
            val hostVideoOff: Boolean = false,
            val participantVideoOff: Boolean = false,
            val muteParticipants: Boolean = false,
            val waitingRoom: Boolean = false,
            val joinBeforeHost: Boolean = false,
            val recordMeeting: Boolean = false
    ) : Parcelable
}
