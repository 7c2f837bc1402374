/*
 * Stand-in for us.zoom.sdk.ZoomSDK of the video-meeting SDK, which no registry serves and which
 * this project does not rebuild: the entry point the app initialises and takes the meeting
 * service from.
 */
package us.zoom.sdk;

import android.content.Context;

/**
 * The one SDK instance. It hands out a meeting service only once it is initialised.
 */
public final class ZoomSDK {

    private static final ZoomSDK INSTANCE = new ZoomSDK();

    private MeetingService mMeetingService;

    private ZoomSDK() {
    }

    public static ZoomSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Initialises the SDK and answers through the listener. The stand-in needs no key or server,
     * so initialisation always succeeds; the meeting service (and any meeting it holds) stays.
     */
    public void initialize(Context context, ZoomSDKInitializeListener listener) {
        if (mMeetingService == null) {
            mMeetingService = new MeetingService();
        }
        listener.onZoomSDKInitializeResult(ZoomError.ZOOM_ERROR_SUCCESS, 0);
    }

    /**
     * The meeting service, or null while the SDK is not initialised.
     */
    public MeetingService getMeetingService() {
        return mMeetingService;
    }
}
