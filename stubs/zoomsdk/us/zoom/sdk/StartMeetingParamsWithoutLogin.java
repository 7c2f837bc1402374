/*
 * Stand-in for us.zoom.sdk.StartMeetingParamsWithoutLogin of the video-meeting SDK, which no
 * registry serves and which this project does not rebuild.
 */
package us.zoom.sdk;

/**
 * The meeting to start and the user who starts it without logging in: the user's id and type and
 * the access token that stands for the login.
 */
public class StartMeetingParamsWithoutLogin {

    public String meetingNo;
    public String userId;
    public int userType;
    public String zoomAccessToken;
}
