/*
 * Stand-in for us.zoom.sdk.ZoomError of the video-meeting SDK, which no registry serves and which
 * this project does not rebuild.
 */
package us.zoom.sdk;

/**
 * Result codes of SDK initialisation.
 */
public final class ZoomError {

    public static final int ZOOM_ERROR_SUCCESS = 0;

    private ZoomError() {
    }
}
