/*
 * Stand-in for us.zoom.sdk.MeetingService of the video-meeting SDK, which no registry serves and
 * which this project does not rebuild. There is no meeting server behind it: a start or join is
 * recorded and the meeting stays connecting.
 */
package us.zoom.sdk;

import android.content.Context;

/**
 * Starts and joins meetings, and tells where the current one stands.
 */
public class MeetingService {

    /** The user type of a user who starts a meeting without logging in, with an access token. */
    public static final int USER_TYPE_API_USER = 1;

    private MeetingStatus mMeetingStatus = MeetingStatus.MEETING_STATUS_IDLE;
    private StartMeetingParamsWithoutLogin mLastStartParams;
    private JoinMeetingParams mLastJoinParams;

    MeetingService() {
    }

    /**
     * Asks to start the meeting the parameters name; returns a {@link MeetingError} code.
     */
    public int startMeetingWithParams(Context context, StartMeetingParamsWithoutLogin params,
            StartMeetingOptions options) {
        mLastStartParams = params;
        mMeetingStatus = MeetingStatus.MEETING_STATUS_CONNECTING;
        // Success comes back for any parameters, even null ones, whereas the real service checks
        // them and can return an error code, such as one for invalid arguments.
        return MeetingError.MEETING_ERROR_SUCCESS;
    }

    /**
     * Asks to join the meeting the parameters name; returns a {@link MeetingError} code.
     */
    public int joinMeetingWithParams(Context context, JoinMeetingParams params,
            JoinMeetingOptions options) {
        mLastJoinParams = params;
        mMeetingStatus = MeetingStatus.MEETING_STATUS_CONNECTING;
        return MeetingError.MEETING_ERROR_SUCCESS;
    }

    public MeetingStatus getMeetingStatus() {
        return mMeetingStatus;
    }

    /** What the last start asked for, or null. */
    public StartMeetingParamsWithoutLogin getLastStartParams() {
        return mLastStartParams;
    }

    /** What the last join asked for, or null. */
    public JoinMeetingParams getLastJoinParams() {
        return mLastJoinParams;
    }
}
