/*
 * Stand-in for us.zoom.sdk.StartMeetingOptions of the video-meeting SDK, which no registry serves
 * and which this project does not rebuild.
 */
package us.zoom.sdk;

/**
 * Options of a meeting start; the app sets none, so the stand-in holds none.
 */
public class StartMeetingOptions {
}
