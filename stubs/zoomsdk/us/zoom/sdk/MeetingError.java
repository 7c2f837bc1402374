/*
 * Stand-in for us.zoom.sdk.MeetingError of the video-meeting SDK, which no registry serves and
 * which this project does not rebuild.
 */
package us.zoom.sdk;

/**
 * Result codes of a request to start or join a meeting.
 */
public final class MeetingError {

    public static final int MEETING_ERROR_SUCCESS = 0;

    private MeetingError() {
    }
}
