/*
 * Stand-in for us.zoom.sdk.MeetingStatus of the video-meeting SDK, which no registry serves and
 * which this project does not rebuild.
 */
package us.zoom.sdk;

/**
 * Where the meeting service stands: with no meeting, or connecting to the one it was asked for.
 */
public enum MeetingStatus {
    MEETING_STATUS_IDLE,
    /**
     * The real enum has more states, such as in a meeting and failed; this one never gets past
     * connecting.
     */
    MEETING_STATUS_CONNECTING
}
