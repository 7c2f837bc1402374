/*
 * Stand-in for us.zoom.sdk.JoinMeetingOptions of the video-meeting SDK, which no registry serves
 * and which this project does not rebuild.
 */
package us.zoom.sdk;

/**
 * Options of a meeting join; the app sets none, so the stand-in holds none.
 */
public class JoinMeetingOptions {
}
