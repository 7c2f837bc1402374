/*
 * Stand-in for us.zoom.sdk.ZoomSDKInitializeListener of the video-meeting SDK, which no registry
 * serves and which this project does not rebuild.
 */
package us.zoom.sdk;

/**
 * Told the result of {@link ZoomSDK#initialize}: a {@link ZoomError} code and the SDK's own code.
 */
public interface ZoomSDKInitializeListener {

    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);
}
