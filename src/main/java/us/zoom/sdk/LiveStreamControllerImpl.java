/*
 * Lets SDK callers list, start and stop live streams and receive stream status changes. Queries
 * and commands read conference state from the ConfMgr singleton on each call. Starting a stream
 * checks the host role, isInBOMeeting and channel availability, then packs the caller's server
 * URL, stream key and broadcast URL into one Base64-encoded descriptor for
 * ConfMgr.startLiveChannels. Status flows the other way: the constructor registers a conference UI
 * listener, and that listener turns status events into InMeetingLiveStreamListener callbacks for
 * every registered listener.
 */
package us.zoom.sdk;

import android.util.Base64;

import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.SdkConfUIBridge;
import com.belrozo.videobox.confapp.bo.BOMgr;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import us.zoom.androidlib.data.ListenerList;
import us.zoom.androidlib.utils.ZmStringUtils;

final class LiveStreamControllerImpl implements InMeetingLiveStreamController {

    /**
     * Filled only through addListener, so every entry can be cast to InMeetingLiveStreamListener
     * during dispatch.
     */
    private ListenerList listeners = new ListenerList();

    public LiveStreamControllerImpl() {
        // The confUIListener field is written further down, but Java runs field initializers
        // before the constructor body, so it is already non-null when registered here.
        SdkConfUIBridge.getInstance().addListener(confUIListener);
    }

    @Override
    public void addListener(InMeetingLiveStreamListener l) {
        this.listeners.add(l);
    }

    @Override
    public void removeListener(InMeetingLiveStreamListener l) {
        this.listeners.remove(l);
    }

    @Override
    public List<LiveStreamChannel> getLiveStreamChannels() {
        // Null, not an empty list, signals a closed gate or a missing conference context or
        // status; an empty list means no usable channel.
        if (!FeatureGate.checkAvailable(true)) {
            return null;
        }
        List<LiveStreamChannel> rtn = new ArrayList<LiveStreamChannel>();

        CmmConfContext context = ConfMgr.getInstance().getConfContext();
        if (context == null) {
            return null;
        }
        CmmConfStatus confStatus = ConfMgr.getInstance().getConfStatusObj();
        if (confStatus == null) {
            return null;
        }

        int count = confStatus.getLiveChannelsCount();
        // A channel is skipped when its key is empty or when the key resolves to no live URL in
        // the conference context, so the list can be shorter than getLiveChannelsCount().
        for (int i = 0; i < count; i++) {
            String key = confStatus.getLiveChannelKey(i);
            if (key == null || key.length() <= 0) {
                continue;
            }
            String url = context.getLiveURL(key);
            if (url == null || url.length() <= 0) {
                continue;
            }

            rtn.add(new LiveStreamChannel(key, url));
        }
        return rtn;
    }

    @Override
    public MobileRTCSDKError startLiveStreamWithStreamingURL(String liveStreamingServerURL, String liveStreamingKey, String liveBroadcastURL) {
        if (!FeatureGate.checkAvailable(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }

        if (!FeatureGate.isLiveStreamAllowed()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }

        CmmUser me = ConfMgr.getInstance().getMyself();
        if (me == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }

        // Only the host may start a stream; a co-host gets SDKERR_NO_PERMISSION here.
        if (!me.isHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }

        BOMgr boMgr = ConfMgr.getInstance().getBOMgr();
        if (boMgr != null && boMgr.isInBOMeeting()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }

        CmmConfStatus confStatus = ConfMgr.getInstance().getConfStatusObj();
        if (confStatus == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }

        // Having no configured live channel is reported as lacking permission rather than as wrong
        // usage.
        if (confStatus.getLiveChannelsCount() <= 0) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }

        if (ZmStringUtils.isEmptyOrNull(liveStreamingServerURL) || ZmStringUtils.isEmptyOrNull(liveStreamingKey) || ZmStringUtils.isEmptyOrNull(liveBroadcastURL)) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }

        if (liveStreamingServerURL.endsWith("/")) {
            liveStreamingServerURL = liveStreamingServerURL + liveStreamingKey;
        } else {
            liveStreamingServerURL = liveStreamingServerURL + "/" + liveStreamingKey;
        }

        String server;
        String url;
        try {
            // Both strings are turned into UTF-8 bytes and Base64 without line breaks; the Base64
            // alphabet has no '|', so the encoded values cannot clash with the separator used
            // below.
            server = Base64.encodeToString(liveStreamingServerURL.getBytes("utf-8"), Base64.NO_WRAP);
            url = Base64.encodeToString(liveBroadcastURL.getBytes("utf-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }
        if (ZmStringUtils.isEmptyOrNull(server) || ZmStringUtils.isEmptyOrNull(url)) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }

        // The descriptor puts the broadcast URL first and the combined server URL second, for
        // example "custom|<b64 broadcast>|<b64 server/key>|1".
        String liveSDP = "custom|" + url + "|" + server + "|1";
        boolean success = ConfMgr.getInstance().startLiveChannels(liveSDP);
        if (success) {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        } else {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
    }

    @Override
    public MobileRTCSDKError stopLiveStream() {
        if (!FeatureGate.checkAvailable(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        CmmUser me = ConfMgr.getInstance().getMyself();
        if (me == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }

        if (!me.isHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }

        CmmConfStatus confStatus = ConfMgr.getInstance().getConfStatusObj();
        // Stopping when no stream is live counts as wrong usage; only a false from stopLive is
        // reported as SDKERR_OTHER_ERROR.
        if (confStatus == null || !confStatus.isLiveOn()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }

        boolean success = confStatus.stopLive();
        if (success) {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        } else {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
    }

    /**
     * Only onConfStatusChanged2 is overridden; every other bridge callback keeps the
     * SimpleSDKConfUIListener behavior.
     */
    private SdkConfUIBridge.ISDKConfUIListener confUIListener = new SdkConfUIBridge.SimpleSDKConfUIListener() {
        @Override
        public boolean onConfStatusChanged2(int event, long param) {
            return dispatchLiveStreamStatus(event, param);
        }
    };

    // Maps conference status events 47, 49 and 50 to live stream status callbacks.
    private boolean dispatchLiveStreamStatus(int event, long param) {
        // Event 47 counts as a successful start only when param is 1, other event codes reach no
        // listener, and the method returns true for every event.
        Object[] array = this.listeners.getAll();
        if (array != null) {
            for (Object object : array) {
                InMeetingLiveStreamListener l = (InMeetingLiveStreamListener) object;
                switch (event) {
                    case 47: {
                        if (param == 1) {
                            l.onLiveStreamStatusChange(MobileRTCLiveStreamStatus.MobileRTCLiveStreamStatus_StartSuccessed);
                        }
                        break;
                    }
                    case 50:
                        l.onLiveStreamStatusChange(MobileRTCLiveStreamStatus.MobileRTCLiveStreamStatus_StartFailedOrEnded);
                        break;
                    case 49:
                        l.onLiveStreamStatusChange(MobileRTCLiveStreamStatus.MobileRTCLiveStreamStatus_StartTimeout);
                        break;
                }
            }
        }
        return true;
    }
}
