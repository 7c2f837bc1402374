/*
 * Exposes cloud recording control to SDK callers by delegating to the conference's record manager,
 * which is fetched from the ConfMgr singleton on every call and never cached. Every public method
 * first consults FeatureGate.checkAvailable(true). The query methods then return false whenever
 * the gate is closed or the manager is missing, while the four commands return an error code
 * instead. The commands also require the local user to be host or co-host and not flagged by
 * isBOModerator, and they check the manager's capability before acting.
 */
package us.zoom.sdk;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.RecordMgr;

final class CloudRecordControllerImpl implements InMeetingCloudRecordController {
    @Override
    public final boolean isCloudRecordEnabled() {
        // A closed gate and a missing record manager both yield false, which is the same answer as
        // a manager that refuses to start recording.
        if (!FeatureGate.checkAvailable(true)) {
            return false;
        }
        RecordMgr mgr = ConfMgr.getInstance().getRecordMgr();
        if (mgr == null) {
            return false;
        }
        return mgr.canStartCMR();
    }

    @Override
    public final MobileRTCSDKError startCloudRecord() {
        if (!FeatureGate.checkAvailable(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        // The role check runs before the manager lookup, so a non-host gets SDKERR_NO_PERMISSION
        // even when no record manager exists; a null manager found afterwards counts as wrong
        // usage.
        if (!isMyselfHostOrCoHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        RecordMgr mgr = ConfMgr.getInstance().getRecordMgr();
        if (mgr == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        // Start is guarded by canStartCMR, whereas pause and resume use canControlCMR; a refusal
        // here is reported as no permission, and only a false from startCMR itself becomes
        // SDKERR_OTHER_ERROR.
        if (!mgr.canStartCMR()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        if (!mgr.startCMR()) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    @Override
    public final MobileRTCSDKError stopCloudRecord() {
        if (!FeatureGate.checkAvailable(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!isMyselfHostOrCoHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        RecordMgr mgr = ConfMgr.getInstance().getRecordMgr();
        if (mgr == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        // Unlike the other commands there is no capability check here; the current in-progress
        // state is read first and passed as the argument to stopRecord, and only a false from
        // stopRecord becomes SDKERR_OTHER_ERROR.
        if (!mgr.stopRecord(mgr.isCMRInProgress())) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    @Override
    public final MobileRTCSDKError pauseCloudRecord() {
        if (!FeatureGate.checkAvailable(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!isMyselfHostOrCoHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        RecordMgr mgr = ConfMgr.getInstance().getRecordMgr();
        if (mgr == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        // Pause and resume share the same canControlCMR guard, so by this check a user who may
        // pause may also resume.
        if (!mgr.canControlCMR()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        if (!mgr.pauseCMR()) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    @Override
    public final MobileRTCSDKError resumeCloudRecord() {
        if (!FeatureGate.checkAvailable(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!isMyselfHostOrCoHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        RecordMgr mgr = ConfMgr.getInstance().getRecordMgr();
        if (mgr == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!mgr.canControlCMR()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        if (!mgr.resumeCMR()) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    @Override
    public final boolean isCloudRecordInProgress() {
        if (!FeatureGate.checkAvailable(true)) {
            return false;
        }
        RecordMgr mgr = ConfMgr.getInstance().getRecordMgr();
        if (mgr == null) {
            return false;
        }
        return mgr.isCMRInProgress();
    }

    @Override
    public final boolean isCloudRecordPaused() {
        if (!FeatureGate.checkAvailable(true)) {
            return false;
        }
        RecordMgr mgr = ConfMgr.getInstance().getRecordMgr();
        if (mgr == null) {
            return false;
        }
        return mgr.isCMRPaused();
    }

    @Override
    public final boolean isMeetingBeingRecording() {
        if (!FeatureGate.checkAvailable(true)) {
            return false;
        }
        RecordMgr mgr = ConfMgr.getInstance().getRecordMgr();
        if (mgr == null) {
            return false;
        }
        return mgr.theMeetingisBeingRecording();
    }

    @Override
    public final boolean isRecordingMeetingOnCloud() {
        if (!FeatureGate.checkAvailable(true)) {
            return false;
        }
        RecordMgr mgr = ConfMgr.getInstance().getRecordMgr();
        if (mgr == null) {
            return false;
        }
        return mgr.recordingMeetingOnCloud();
    }

    /**
     * Returns false when ConfMgr has no local user yet, and also for a host or co-host whose
     * isBOModerator() is true; callers treat any false as SDKERR_NO_PERMISSION.
     */
    private static boolean isMyselfHostOrCoHost() {
        final CmmUser myUser = ConfMgr.getInstance().getMyself();
        return myUser != null
                && (myUser.isHost() || myUser.isCoHost())
                && !myUser.isBOModerator();
    }
}
