/*
 * Connects remote control of a shared screen between SDK callers and the conference's share
 * session manager. Outgoing commands (start, grab, taps, long press, scroll, move, text and key
 * input) each fetch ShareSessionMgr from ConfMgr, forward the call, and turn the boolean result
 * into an error code. Incoming user status events arrive through a bridge listener registered in
 * the constructor. They are filtered by the feature gate and by whether the user id resolves to a
 * conference user, then forwarded to each registered InMeetingRemoteControlListener. Two queries
 * report remote control privilege and controller state.
 */
package us.zoom.sdk;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.SdkConfUIBridge;
import com.belrozo.videobox.confapp.ShareSessionMgr;

import us.zoom.androidlib.data.ListenerList;

final class RemoteControllerImpl implements InMeetingRemoteController {

    /**
     * Entries come only from addListener, so dispatch can cast each one to
     * InMeetingRemoteControlListener.
     */
    private ListenerList listeners = new ListenerList();

    public RemoteControllerImpl() {
        // confUIListener is a field initializer, which Java runs before this constructor body even
        // though it is written below, so the listener registered here is non-null.
        SdkConfUIBridge.getInstance().addListener(confUIListener);
    }

    private SdkConfUIBridge.ISDKConfUIListener confUIListener = new SdkConfUIBridge.SimpleSDKConfUIListener() {
        @Override
        public boolean onUserStatusChanged(int status, long userId, int data) {
            // The data argument is dropped; only the status code and the user id reach dispatch.
            return dispatchRemoteControlEvent(status, userId);
        }
    };

    // Forwards user status events 65 and 66 to the remote control listeners.
    private boolean dispatchRemoteControlEvent(int event, long userId) {

        // This uses the no-argument checkAvailable overload, and a false result ends dispatch early
        // while still reporting the event as handled.
        if (!FeatureGate.checkAvailable()) {
            return true;
        }

        // getNodeIdByUserId gives -1 when no user matches the id, and such events are rejected
        // with false. Event 61 is the exception: it passes on, but it matches no case below, so no
        // listener is called for it.
        long nodeId = getNodeIdByUserId(userId);
        if (nodeId == -1 && event != 61) {
            return false;
        }

        // Any other event that passes the filters above is still returned as handled, without
        // notifying anyone.
        Object[] array = this.listeners.getAll();
        if (array != null) {
            for (Object object : array) {
                InMeetingRemoteControlListener l = (InMeetingRemoteControlListener) object;
                switch (event) {
                    case 66: {
                        l.remoteControlStarted(userId);
                        break;
                    }
                    case 65: {
                        l.onUserGetRemoteControlPrivilege(userId);
                        break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Maps a user id to its node id, using -1 when ConfMgr has no user with that id.
     */
    private static long getNodeIdByUserId(long userId) {
        CmmUser user = ConfMgr.getInstance().getUserById(userId);
        return user != null ? user.getNodeId() : -1;
    }

    @Override
    public void addListener(InMeetingRemoteControlListener l) {
        this.listeners.add(l);
    }

    @Override
    public void removeListener(InMeetingRemoteControlListener l) {
        this.listeners.remove(l);
    }

    @Override
    public boolean hasRemoteControlPrivilegeWithUserId(long userId) {
        // Returns false both when the gate is closed or the share manager is missing and when the
        // manager denies the privilege.
        if (!FeatureGate.checkAvailable(true)) {
            return false;
        }
        ShareSessionMgr mgr = ConfMgr.getInstance().getShareObj();
        if (mgr == null) {
            return false;
        }
        return mgr.hasRemoteControlPrivilegeWithUserId(userId);
    }

    @Override
    public boolean isRemoteController() {
        if (!FeatureGate.checkAvailable(true)) {
            return false;
        }
        ShareSessionMgr shareMgr = ConfMgr.getInstance().getShareObj();
        if (shareMgr == null) {
            return false;
        }
        // Asks about the local user by passing the node id of ConfMgr.getMyself().
        return shareMgr.isRemoteController(ConfMgr.getInstance().getMyself().getNodeId());
    }

    @Override
    public MobileRTCSDKError startRemoteControl() {
        if (!FeatureGate.checkAvailable(true)) {
            // In this class a closed gate or a missing share manager yields SDKERR_OTHER_ERROR,
            // and any false from the share manager is reported as SDKERR_NO_PERMISSION, whatever
            // its cause.
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }

        ShareSessionMgr shareMgr = ConfMgr.getInstance().getShareObj();
        if (shareMgr == null) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }

        boolean bStart = shareMgr.startRemoteControl();
        if (!bStart) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        } else {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        }
    }

    @Override
    public MobileRTCSDKError grabRemoteControl() {
        if (!FeatureGate.checkAvailable(true)) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        ShareSessionMgr shareMgr = ConfMgr.getInstance().getShareObj();
        if (shareMgr == null) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }

        // The grab is requested for the local user's node id.
        boolean bGrab = shareMgr.grabRemoteControl(ConfMgr.getInstance().getMyself().getNodeId());
        if (!bGrab) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        } else {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        }
    }

    @Override
    public MobileRTCSDKError remoteControlSingleTap(float x, float y) {
        if (!FeatureGate.checkAvailable(true)) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        ShareSessionMgr shareMgr = ConfMgr.getInstance().getShareObj();
        if (shareMgr == null) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }

        // The coordinates are passed through unchanged, with no scaling or range checking in this
        // class; the other gesture methods below follow the same pattern.
        boolean bTap = shareMgr.remoteControlSingleTap(x, y);
        if (!bTap) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        } else {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        }
    }

    @Override
    public MobileRTCSDKError remoteControlDoubleTap(float x, float y) {
        if (!FeatureGate.checkAvailable(true)) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        ShareSessionMgr shareMgr = ConfMgr.getInstance().getShareObj();
        if (shareMgr == null) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }

        boolean bTap = shareMgr.remoteControlDoubleTap(x, y);
        if (!bTap) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        } else {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        }
    }

    @Override
    public MobileRTCSDKError remoteControlLongPress(float x, float y) {
        if (!FeatureGate.checkAvailable(true)) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        ShareSessionMgr shareMgr = ConfMgr.getInstance().getShareObj();
        if (shareMgr == null) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }

        boolean bTap = shareMgr.remoteControlLongPress(x, y);
        if (!bTap) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        } else {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        }
    }

    @Override
    public MobileRTCSDKError remoteControlDoubleScroll(float x, float y) {
        if (!FeatureGate.checkAvailable(true)) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        ShareSessionMgr shareMgr = ConfMgr.getInstance().getShareObj();
        if (shareMgr == null) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }

        boolean bTap = shareMgr.remoteControlDoubleScroll(x, y);
        if (!bTap) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        } else {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        }
    }

    @Override
    public MobileRTCSDKError remoteControlSingleMove(float x, float y) {
        if (!FeatureGate.checkAvailable(true)) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        ShareSessionMgr shareMgr = ConfMgr.getInstance().getShareObj();
        if (shareMgr == null) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }

        boolean bTap = shareMgr.remoteControlSingleMove(x, y);
        if (!bTap) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        } else {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        }
    }

    @Override
    public MobileRTCSDKError remoteControlCharInput(String text) {
        if (!FeatureGate.checkAvailable(true)) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        ShareSessionMgr shareMgr = ConfMgr.getInstance().getShareObj();
        if (shareMgr == null) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }

        // The text is forwarded as given, with no length or emptiness check here.
        boolean bTap = shareMgr.remoteControlCharInput(text);
        if (!bTap) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        } else {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        }
    }

    @Override
    public MobileRTCSDKError remoteControlKeyInput(MobileRTCRemoteControlInputType type) {
        if (!FeatureGate.checkAvailable(true)) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        ShareSessionMgr shareMgr = ConfMgr.getInstance().getShareObj();
        if (shareMgr == null) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }

        // Return key is sent as 1, every other key as 0.
        int key = 0;
        // A switch on an enum needs a non-null value, so type must not be null; otherwise a
        // NullPointerException is thrown before the share manager is called.
        switch (type) {
            case MobileRTCRemoteControl_Return:
                key = 1;
                break;
        }
        boolean bTap = shareMgr.remoteControlKeyInput(key);
        if (!bTap) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        } else {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        }
    }
}
