/*
 * Stand-in for us.zoom.sdk.JoinMeetingParams of the video-meeting SDK, which no registry serves
 * and which this project does not rebuild.
 */
package us.zoom.sdk;

/**
 * The meeting to join and its password.
 */
public class JoinMeetingParams {

    public String meetingNo;
    public String password;
}
