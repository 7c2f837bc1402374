/*
 * Validates meeting state and share permissions, then drives the conference's share session
 * manager and the SDK screen-share manager to start and stop sharing. A caller either starts a
 * screen session with a capture intent and then starts capture, or starts a view share with a
 * MobileRTCShareView. The stop methods end local capture first and then end the session. A bridge
 * listener, registered at construction, turns user status events into share listener callbacks,
 * clears the stored share view on conference status 1, and forwards annotation start and shutdown
 * only while screen sharing. The shareView field is the state that start, stop and that callback
 * share.
 */
package us.zoom.sdk;

import android.content.Intent;

import com.belrozo.annotate.AnnoHelper;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.SdkConfUIBridge;
import com.belrozo.videobox.confapp.ShareSessionMgr;
import com.belrozo.videobox.sdk.SdkModeUtil;
import com.belrozo.videobox.sdk.SdkScreenShareMgr;

import us.zoom.androidlib.data.ListenerList;
import us.zoom.androidlib.util.IListener;

final class InMeetingShareControllerImpl implements InMeetingShareController {
    /**
     * Share view currently being captured; while it is non-null, startShareViewContent refuses
     * another view until stopShareView or conference status 1 clears it.
     */
    private MobileRTCShareView shareView;
    /**
     * Listeners notified by dispatchShareEvent; each is cast to InMeetingShareListener there.
     */
    private ListenerList listeners = new ListenerList();
    private SdkConfUIBridge.ISDKConfUIListener confUiListener = new SdkConfUIBridge.SimpleSDKConfUIListener() {
        @Override
        public final boolean onUserStatusChanged(int cmd, long userId, int action) {
            // The action argument is ignored; the return value is whatever dispatchShareEvent
            // decides about handling the event.
            return dispatchShareEvent(cmd, userId);
        }

        @Override
        public final boolean onConfStatusChanged2(int cmd, long ret) {
            // On conference command 1 the stored view is stopped and dropped so a later
            // startShareViewContent can accept a new view; the callback returns true in both
            // branches.
            if (cmd == 1 && InMeetingShareControllerImpl.this.shareView != null) {
                InMeetingShareControllerImpl.this.shareView.stop();
                InMeetingShareControllerImpl.this.shareView = null;
                return true;
            }
            return true;
        }

        @Override
        public final void onAnnotateStartedUp(boolean started, long handle) {
            // Annotation events reach the screen-share manager only when annotation is supported
            // and this user is screen sharing, so a view share gets none of them.
            if (SdkModeUtil.isAnnotationSupported() && InMeetingShareControllerImpl.this.isSharingScreen()) {
                SdkScreenShareMgr.getInstance().onAnnotateStartedUp(started, handle);
            }
        }

        @Override
        public final void onAnnotateShutDown() {
            if (SdkModeUtil.isAnnotationSupported() && InMeetingShareControllerImpl.this.isSharingScreen()) {
                SdkScreenShareMgr.getInstance().onAnnotateShutDown();
            }
        }
    };

    public InMeetingShareControllerImpl() {
        // Registering here means each instance receives bridge events from the moment it is built.
        SdkConfUIBridge.getInstance().addListener(this.confUiListener);
    }

    @Override
    public final void addListener(InMeetingShareController.InMeetingShareListener inMeetingShareListener) {
        this.listeners.add(inMeetingShareListener);
    }

    @Override
    public final void removeListener(InMeetingShareController.InMeetingShareListener inMeetingShareListener) {
        this.listeners.remove(inMeetingShareListener);
    }

    /**
     * Returns true when in a meeting and sharing is unlocked; when locked, true only for a user
     * with host privilege or breakout-room moderator status.
     */
    private boolean checkSharePermission() {
        if (SDKAssert.isInMeeting(true)) {
            if (!isShareLocked()) {
                return true;
            }
            // When sharing is locked, only privileged users or breakout-room moderators may share
            boolean hasPrivilege = SDKAssert.hasHostPrivilege();
            CmmUser myself = ConfMgr.getInstance().getMyself();
            // A missing self record refuses sharing even if host privilege was reported.
            if (myself == null) {
                return false;
            }
            if (!hasPrivilege && !myself.isBOModerator()) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final MobileRTCSDKError startShareScreenSession(Intent intent) {
        // All start methods check in the same order: meeting state gives WRONG_USEAGE, restriction
        // or lock gives NO_PERMISSION, then arguments. So a null intent outside a meeting reports
        // WRONG_USEAGE, not INVALID_PARAMETER.
        if (!SDKAssert.isInMeeting(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (SDKAssert.isShareRestricted()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        if (!checkSharePermission()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        if (intent == null) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }
        // The session must start before the intent reaches the screen-share manager; if it fails
        // the intent is never used and OTHER_ERROR is returned.
        if (startShareViewSession() == MobileRTCSDKError.SDKERR_SUCCESS) {
            SdkScreenShareMgr.getInstance().startShare(intent);
            return MobileRTCSDKError.SDKERR_SUCCESS;
        }
        return MobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    @Override
    public final MobileRTCSDKError startShareScreenContent() {
        if (!SDKAssert.isInMeeting(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (SDKAssert.isShareRestricted()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        if (!checkSharePermission()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        // Prepare runs first but its result is checked only after startCapture. Capture therefore
        // begins whenever the manager is sharing, even when prepare failed and the caller gets
        // OTHER_ERROR.
        boolean prepareCaptureObject = prepareCaptureObject();
        if (SdkScreenShareMgr.getInstance().isSharing()) {
            SdkScreenShareMgr.getInstance().startCapture();
        }
        if (!prepareCaptureObject) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    @Override
    public final MobileRTCSDKError stopShareScreen() {
        // Local screen capture stops before any check, so it ends even when the method then
        // returns WRONG_USEAGE or NO_PERMISSION.
        if (SdkScreenShareMgr.getInstance().isSharing()) {
            SdkScreenShareMgr.getInstance().stopShare();
        }
        if (!SDKAssert.isInMeeting(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (SDKAssert.isShareRestricted()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        // Fails when there is no share object or its stopShare returns false.
        if (!stopShareSession()) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    @Override
    public final MobileRTCSDKError startShareViewSession() {
        if (!SDKAssert.isInMeeting(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (SDKAssert.isShareRestricted()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        if (!checkSharePermission()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        ShareSessionMgr shareObj = ConfMgr.getInstance().getShareObj();
        // A missing share object is reported as WRONG_USEAGE rather than OTHER_ERROR.
        if (shareObj == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (shareObj.startShare()) {
            // The share object is fetched again after startShare, and AnnoHelper's
            // attendee-annotation setting is applied to it; if that fetch returns null the start
            // still reports success.
            ShareSessionMgr latestShareObj = ConfMgr.getInstance().getShareObj();
            if (latestShareObj != null) {
                latestShareObj.DisableAttendeeAnnotationForMySharedContent(AnnoHelper.getInstance().getAttendeeAnnotateDisable());
            }
            return MobileRTCSDKError.SDKERR_SUCCESS;
        }
        return MobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    @Override
    public final MobileRTCSDKError startShareViewContent(MobileRTCShareView mobileRTCShareView) {
        if (!SDKAssert.isInMeeting(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (SDKAssert.isShareRestricted()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        if (!checkSharePermission()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        // Only one view at a time; a second call while one is stored returns INVALID_PARAMETER and
        // leaves the existing view running.
        if (this.shareView != null) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }
        // The view is stored and started even when prepare fails, so after OTHER_ERROR the field
        // stays set and stopShareView is needed before another view can be started.
        this.shareView = mobileRTCShareView;
        boolean prepareCaptureObject = prepareCaptureObject();
        mobileRTCShareView.start(true);
        if (!prepareCaptureObject) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    @Override
    public final MobileRTCSDKError stopShareView() {
        // The view is stopped and cleared before the meeting checks, so it is released even when
        // the call returns an error.
        if (this.shareView != null) {
            this.shareView.stop();
            this.shareView = null;
        }
        if (!SDKAssert.isInMeeting(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (SDKAssert.isShareRestricted()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        if (!stopShareSession()) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    @Override
    public final boolean isShareLocked() {
        // Outside a meeting this reports unlocked without asking the conference.
        if (!SDKAssert.isInMeeting(true)) {
            return false;
        }
        return ConfMgr.getInstance().isShareLocked();
    }

    @Override
    public final MobileRTCSDKError lockShare(boolean lock) {
        if (!SDKAssert.isInMeeting(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        CmmUser myself = ConfMgr.getInstance().getMyself();
        if (myself == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        // Only host or co-host may toggle the lock; breakout-room moderator status, accepted by
        // checkSharePermission, is not enough here.
        if (!myself.isHost() && !myself.isCoHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        // Lock sends conference command 82 and unlock sends 83; success means only that the
        // command was accepted.
        if (!ConfMgr.getInstance().handleConfCmd(lock ? 82 : 83)) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    @Override
    public final boolean isSharingOut() {
        if (!SDKAssert.isInMeeting(true)) {
            return false;
        }
        ShareSessionMgr shareObj = ConfMgr.getInstance().getShareObj();
        if (shareObj == null) {
            return false;
        }
        // Status 2 means sharing out here, while isOtherSharing tests 3 on the same value, so one
        // status reading cannot make both true.
        if (shareObj.getShareStatus() == 2) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isSharingScreen() {
        // Needs sharing out plus either the SDK screen manager or ShareScreenMgr reporting a
        // screen share; a view share with neither active returns false.
        if (!SDKAssert.isInMeeting(true) || !isSharingOut()) {
            return false;
        }
        if (!SdkScreenShareMgr.getInstance().isSharing() && !com.belrozo.videobox.share.ShareScreenMgr.getInstance().isSharingScreen()) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean isOtherSharing() {
        // Unlike the other checks this passes false to isInMeeting.
        if (!SDKAssert.isInMeeting(false)) {
            return false;
        }
        ShareSessionMgr shareObj = ConfMgr.getInstance().getShareObj();
        if (shareObj == null) {
            return false;
        }
        return shareObj.getShareStatus() == 3;
    }

    @Override
    public final boolean isSenderSupportAnnotation(long userId) {
        if (!SDKAssert.isInMeeting(true)) {
            return false;
        }
        ShareSessionMgr shareObj = ConfMgr.getInstance().getShareObj();
        if (shareObj == null) {
            return false;
        }
        return shareObj.senderSupportAnnotation(userId);
    }

    private static boolean prepareCaptureObject() {
        ShareSessionMgr shareObj;
        // False when not in a meeting or without a share object; otherwise the result of
        // setCaptureObjectForSDK(false).
        if (!SDKAssert.isInMeeting(true) || (shareObj = ConfMgr.getInstance().getShareObj()) == null) {
            return false;
        }
        return shareObj.setCaptureObjectForSDK(false);
    }

    /**
     * No meeting check here; both callers make their own checks before calling it.
     */
    private static boolean stopShareSession() {
        ShareSessionMgr shareObj = ConfMgr.getInstance().getShareObj();
        if (shareObj == null) {
            return false;
        }
        return shareObj.stopShare();
    }

    private boolean dispatchShareEvent(int cmd, long userId) {
        // When callbacks are skipped, true is returned so the event counts as handled while no
        // listener is told.
        if (SDKAssert.shouldSkipCallback()) {
            return true;
        }
        long nodeId = getNodeId(userId);
        // Example: an unknown user gives nodeId -1. Command 61 is still dispatched with -1, but
        // command 62 returns false. Any other command for a known user notifies no listener and
        // returns true.
        if (nodeId == -1 && cmd != 61) {
            return false;
        }
        IListener[] all = this.listeners.getAll();
        if (all != null) {
            for (IListener listener : all) {
                // The cast assumes addListener only ever received InMeetingShareListener
                // instances.
                InMeetingShareController.InMeetingShareListener inMeetingShareListener = (InMeetingShareController.InMeetingShareListener) listener;
                switch (cmd) {
                    case 61:
                        inMeetingShareListener.onShareActiveUser(nodeId);
                        break;
                    case 62:
                        inMeetingShareListener.onShareUserReceivingStatus(nodeId);
                        break;
                }
            }
        }
        return true;
    }

    private static long getNodeId(long userId) {
        CmmUser userById = ConfMgr.getInstance().getUserById(userId);
        // -1 is returned when the user id matches no user; dispatchShareEvent tests for it.
        long nodeId = -1;
        if (userById != null) {
            nodeId = userById.getNodeId();
        }
        return nodeId;
    }
}
