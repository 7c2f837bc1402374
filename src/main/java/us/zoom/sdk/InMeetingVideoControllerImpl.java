/*
 * Exposes in-meeting video controls, answering each call from the video session manager, the local
 * user or other participants obtained through ConfMgr. Most public methods first check
 * FeatureGate.isMeetingReady and return a fixed value or error code when the meeting is not ready.
 * Host-side actions also require the local user to be host, co-host or BO moderator. A device
 * orientation flows from rotateMyVideo through computeCameraRotation and applyRotation into
 * rotateDevice, and the last accepted orientation is kept in a field so camera switches can
 * reapply it. Camera switches are bracketed by notifyCameraSwitching calls, which go either to the
 * default UI component or to the custom-UI state manager.
 */
package us.zoom.sdk;

import android.view.SurfaceHolder;

import com.belrozo.nydus.NydusUtil;
import com.belrozo.nydus.VideoCapturer;
import com.belrozo.nydus.camera.ZMCameraMgr;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfAppProtos;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.MediaDevice;
import com.belrozo.videobox.confapp.VideoSessionMgr;
import com.belrozo.videobox.confapp.component.ZMConfComponentMgr;
import com.belrozo.videobox.media.camera.CameraDeviceHelper;
import com.belrozo.videobox.sdk.SdkModeUtil;
import com.belrozo.videobox.sdk.SdkVideoStateManager;
import com.belrozo.videobox.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import us.zoom.androidlib.utils.ZmStringUtils;

final class InMeetingVideoControllerImpl implements InMeetingVideoController {
    /**
     * Last device orientation index accepted by rotateMyVideo, from 0 to 3. It stays -1 until the
     * first valid call, and rotateMyVideo(-1) returns false, so a camera switch made before any
     * rotation applies none.
     */
    private int rotation = -1;
    /**
     * One callback instance is shared and registered on every holder passed to
     * setVideoCaptureSurfaceHolder.
     */
    private PreviewSurfaceCallback surfaceCallback = new PreviewSurfaceCallback();

    /**
     * Ties a preview surface's lifecycle to the shared VideoCapturer: the holder is handed over
     * when the surface is created and reported invalid when it is destroyed, while size changes
     * are ignored.
     */
    final class PreviewSurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public final void surfaceCreated(SurfaceHolder holder) {
            VideoCapturer.getInstance().setSurfaceHolder(holder);
        }

        @Override
        public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder holder) {
            VideoCapturer.getInstance().onSurfaceInvalidated(holder);
        }
    }

    @Override
    public final long activeVideoUserID() {
        // Returns -1 when the meeting is not ready but 0 when there is no video session manager,
        // so callers can tell the two cases apart.
        if (!FeatureGate.isMeetingReady(true)) {
            return -1;
        }
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr != null) {
            return videoMgr.getActiveUserID();
        }
        return 0;
    }

    @Override
    public final boolean isMyVideoMuted() {
        if (!FeatureGate.isMeetingReady(true)) {
            return true;
        }
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        // A missing video session manager counts as muted, the same result as the not-ready case
        // above.
        return videoMgr == null || !videoMgr.isVideoStarted();
    }

    @Override
    public final boolean canUnmuteMyVideo() {
        if (!FeatureGate.isMeetingReady(true)) {
            return false;
        }
        // Restricted users can never unmute; for everyone else the answer comes from ConfMgr.
        if (!FeatureGate.isRestrictedUser()) {
            return ConfMgr.getInstance().canUnmuteMyVideo();
        }
        return false;
    }

    @Override
    public final MobileRTCSDKError muteMyVideo(boolean needMute) {
        if (!FeatureGate.isMeetingReady(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (FeatureGate.isRestrictedUser()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        // Muting while video is already stopped returns SDKERR_OTHER_ERROR rather than success.
        if (needMute) {
            if (!videoMgr.isVideoStarted() || !videoMgr.stopMyVideo(0)) {
                return MobileRTCSDKError.SDKERR_OTHER_ERROR;
            }
            return MobileRTCSDKError.SDKERR_SUCCESS;
        } else if (!ConfMgr.getInstance().canUnmuteMyVideo()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        } else {
            PreferenceUtil.removeValue("camera_is_freezed");
            // Reports success if startMyVideo succeeds or if the capturer is already capturing, so
            // unmuting while capture is running still returns SDKERR_SUCCESS.
            if (videoMgr.startMyVideo(0) || VideoCapturer.getInstance().isCapturing()) {
                return MobileRTCSDKError.SDKERR_SUCCESS;
            }
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
    }

    @Override
    public final void setVideoCaptureSurfaceHolder(SurfaceHolder surfaceHolder) {
        // Registering the shared callback makes VideoCapturer follow this holder's create and
        // destroy events.
        surfaceHolder.addCallback(this.surfaceCallback);
        surfaceHolder.setType(3);
    }

    @Override
    public final boolean rotateMyVideo(int deviceOrientation) {
        // Only indexes 0 to 3 are accepted, and the field is updated only after this check, so an
        // invalid call keeps the previous orientation.
        if (deviceOrientation < 0 || deviceOrientation > 3) {
            return false;
        }
        this.rotation = deviceOrientation;
        String camId = null;
        // The camera is chosen as follows. When video is started or previewing, the session's
        // default device is used. Otherwise, or if that id is empty, CameraDeviceHelper's default
        // is used. With no session manager, the front camera is used. Rotation fails when no id is
        // found.
        VideoSessionMgr videoOBJ = ConfMgr.getInstance().getVideoObj();
        if (videoOBJ != null) {
            if (videoOBJ.isVideoStarted() || videoOBJ.isPreviewing()) {
                camId = videoOBJ.getDefaultDevice();
            }
            if (ZmStringUtils.isEmptyOrNull(camId)) {
                camId = CameraDeviceHelper.getDefaultCameraId(false);
            }
        } else {
            camId = ZMCameraMgr.getFrontCameraIdV1();
        }
        if (ZmStringUtils.isEmptyOrNull(camId)) {
            return false;
        }
        // Map the device orientation index to degrees
        int orientationDegree = 0;
        // Index 1 maps to 270 degrees and index 3 to 90, not the other way round. Index 0 stays at
        // 0.
        if (deviceOrientation != 0) {
            if (deviceOrientation == 1) {
                orientationDegree = 270;
            } else if (deviceOrientation == 2) {
                orientationDegree = 180;
            } else if (deviceOrientation == 3) {
                orientationDegree = 90;
            }
        }
        return applyRotation(computeCameraRotation(camId, orientationDegree));
    }

    // Combines the camera sensor orientation with the device orientation, rounded to a multiple of 90
    private static int computeCameraRotation(String camId, int orientationDegree) {
        if (camId == null) {
            return 0;
        }
        // Ids that do not parse as non-negative integers give rotation 0 without the camera's
        // orientation being read.
        int int_camId = -1;
        try {
            int_camId = Integer.parseInt(camId);
        } catch (NumberFormatException e) {
        }
        if (int_camId < 0) {
            return 0;
        }
        int orientation = ZMCameraMgr.getOrientationV1(camId);
        // Rounds to the nearest quarter turn: 44 gives 0, 45 gives 90, and 270 stays 270.
        int roundedDegree = ((orientationDegree + 45) / 90) * 90;
        // Mirrored back cameras and non-mirrored front cameras subtract the device angle, and the
        // other cases add it. For example, a non-mirrored front camera with sensor orientation 270
        // and device index 3 (90 degrees) gives (270 - 90 + 360) % 360 = 180. Adding 360 keeps the
        // value non-negative before the modulus.
        if (NydusUtil.isCameraMirror(int_camId)) {
            return ZMCameraMgr.isBackCameraV1(camId) ? (orientation - roundedDegree + 360) % 360 : (orientation + roundedDegree) % 360;
        } else {
            return ZMCameraMgr.isFrontCameraV1(camId) ? (orientation - roundedDegree + 360) % 360 : (orientation + roundedDegree) % 360;
        }
    }

    private static boolean applyRotation(int rotationInDegree) {
        VideoSessionMgr videoOBJ = ConfMgr.getInstance().getVideoObj();
        if (videoOBJ == null) {
            return false;
        }
        // Converts degrees back to an index: 90 becomes 1, 180 becomes 2 and 270 becomes 3, while
        // 0 and any other value give 0. The 180 from the example above becomes index 2.
        int rotationIndex = 0;
        if (rotationInDegree != 0) {
            if (rotationInDegree == 90) {
                rotationIndex = 1;
            } else if (rotationInDegree == 180) {
                rotationIndex = 2;
            } else if (rotationInDegree == 270) {
                rotationIndex = 3;
            }
        }
        return videoOBJ.rotateDevice(rotationIndex, 0);
    }

    @Override
    public final boolean canSwitchCamera() {
        if (!FeatureGate.isMeetingReady(true)) {
            return false;
        }
        CmmUser user = ConfMgr.getInstance().getMyself();
        if (user == null) {
            return false;
        }
        ConfAppProtos.CmmVideoStatus status = user.getVideoStatusObj();
        if (status == null) {
            return false;
        }
        // Switching is offered only while the local user is sending video, at least two cameras
        // exist, the conference is connected and no call-out is in progress.
        return status.getIsSending() && getCameraCount() >= 2 && ConfMgr.getInstance().isConfConnected() && !ConfMgr.getInstance().isCallingOut();
    }

    private static int getCameraCount() {
        VideoSessionMgr videoObj = ConfMgr.getInstance().getVideoObj();
        if (videoObj == null) {
            return 0;
        }
        return videoObj.getNumberOfCameras();
    }

    @Override
    public final boolean switchToNextCamera() {
        if (!FeatureGate.isMeetingReady(true)) {
            return false;
        }
        if (FeatureGate.isRestrictedUser()) {
            return false;
        }
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            return false;
        }
        // Only the zero-camera case is rejected here, whereas canSwitchCamera requires two
        // cameras.
        if (getCameraCount() <= 0) {
            return false;
        }
        // In the default UI the component manager performs the switch, and true is returned
        // without the notifications or the rotation below.
        if (!SdkModeUtil.isCustomUiMode()) {
            ZMConfComponentMgr.getInstance().switchToNextCamera();
            return true;
        }
        // In custom UI the start of the switch is announced first. Success means the switch
        // succeeded or video is still started; on success, completion is signalled and the stored
        // orientation is reapplied to the new camera. A failed switch while video is stopped
        // returns false, and no finished notification is sent.
        notifyCameraSwitching(false);
        if (videoMgr.switchToNextCam() || videoMgr.isVideoStarted()) {
            notifyCameraSwitching(true);
            rotateMyVideo(this.rotation);
            return true;
        }
        return false;
    }

    @Override
    public final boolean switchCamera(String deviceId) {
        if (!FeatureGate.isMeetingReady(true)) {
            return false;
        }
        if (FeatureGate.isRestrictedUser()) {
            return false;
        }
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            return false;
        }
        if (getCameraCount() <= 0) {
            return false;
        }
        // Selecting the camera that is already current returns true at once, with no switching
        // notifications.
        if (ZmStringUtils.isSameString(deviceId, videoMgr.getDefaultDevice())) {
            return true;
        }
        notifyCameraSwitching(false);
        // Follows the same success rule and post-switch steps as switchToNextCamera, but this path
        // runs in both UI modes.
        if (videoMgr.switchCamera(deviceId) || videoMgr.isVideoStarted()) {
            notifyCameraSwitching(true);
            rotateMyVideo(this.rotation);
            return true;
        }
        return false;
    }

    @Override
    public final List<CameraDevice> getCameraDeviceList() {
        // Returns null, not an empty list, when there is no session manager or no cameras.
        List<CameraDevice> devices = new ArrayList<>();
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            return null;
        }
        List<MediaDevice> camList = videoMgr.getCamList();
        if (camList == null || camList.size() == 0) {
            return null;
        }
        for (int i = 0; i < camList.size(); i++) {
            MediaDevice camera = camList.get(i);
            String title;
            // Front and back classification here uses the V1 checks, while isFrontCamera and
            // isBackCamera below call the non-V1 ZMCameraMgr methods. Cameras that are neither are
            // typed UVC and titled with their device name, or "USB Camera" when that name is
            // empty.
            if (ZMCameraMgr.isFrontCameraV1(camera.getDeviceId())) {
                title = "Front Camera";
                devices.add(new CameraDevice(camera.getDeviceId(), title, CameraDevice.CAMERA_TYPE_FRONT, camera.isSelectedDevice()));
            } else if (ZMCameraMgr.isBackCameraV1(camera.getDeviceId())) {
                title = "Back Camera";
                devices.add(new CameraDevice(camera.getDeviceId(), title, CameraDevice.CAMERA_TYPE_BACK, camera.isSelectedDevice()));
            } else {
                title = camera.getDeviceName();
                if (ZmStringUtils.isEmptyOrNull(title)) {
                    title = "USB Camera";
                }
                devices.add(new CameraDevice(camera.getDeviceId(), title, CameraDevice.CAMERA_TYPE_UVC, camera.isSelectedDevice()));
            }
        }
        return devices;
    }

    @Override
    public final String getSelectedCameraId() {
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            // Returns an empty string when there is no video session manager; otherwise it returns
            // whatever getDefaultDevice gives.
            return "";
        }
        return videoMgr.getDefaultDevice();
    }

    @Override
    public final boolean isFrontCamera(String cameraDeviceId) {
        return ZMCameraMgr.isFrontCamera(cameraDeviceId);
    }

    @Override
    public final boolean isBackCamera(String cameraDeviceId) {
        return ZMCameraMgr.isBackCamera(cameraDeviceId);
    }

    @Override
    public final MobileRTCSDKError stopAttendeeVideo(long userId) {
        if (!FeatureGate.isMeetingReady(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        // Checks run in this order: the target user exists, the local user exists, the target is
        // sending video, the local user is host, co-host or BO moderator, and the target allows
        // host muting. Only then is the command sent, and its boolean result decides between
        // success and SDKERR_OTHER_ERROR.
        CmmUser userr = ConfMgr.getInstance().getUserById(userId);
        if (userr == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        CmmUser my = ConfMgr.getInstance().getMyself();
        if (my == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        ConfAppProtos.CmmVideoStatus status = userr.getVideoStatusObj();
        if (status == null || !status.getIsSending()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!my.isHost()
                && !my.isCoHost()
                && !my.isBOModerator()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        if (!userr.videoCanMuteByHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        if (ConfMgr.getInstance().handleUserCmd(71, userId)) {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        }
        return MobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    @Override
    public final MobileRTCSDKError askAttendeeStartVideo(long userId) {
        if (!FeatureGate.isMeetingReady(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        CmmUser userr = ConfMgr.getInstance().getUserById(userId);
        if (userr == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        CmmUser my = ConfMgr.getInstance().getMyself();
        if (my == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        ConfAppProtos.CmmVideoStatus status = userr.getVideoStatusObj();
        // This is the reverse of stopAttendeeVideo: here the target must not be sending video.
        if (status == null || status.getIsSending()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        boolean handleResult;
        // The target's permission is checked before the local user's role, the opposite order to
        // stopAttendeeVideo; either failure gives SDKERR_NO_PERMISSION.
        if (!userr.videoCanUnmuteByHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        if (!my.isHost()) {
            if (!my.isCoHost()) {
                if (!my.isBOModerator()) {
                    return MobileRTCSDKError.SDKERR_NO_PERMISSION;
                }
            }
        }
        handleResult = ConfMgr.getInstance().handleUserCmd(72, userId);
        if (handleResult) {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        }
        return MobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    @Override
    public final boolean isUserVideoSpotLighted(long userId) {
        if (!FeatureGate.isMeetingReady(true)) {
            return false;
        }
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr != null) {
            // A user counts as spotlighted when the session manager reports them as leader of lead
            // mode.
            return videoMgr.isLeaderofLeadMode(userId);
        }
        return false;
    }

    @Override
    public final MobileRTCSDKError spotLightVideo(boolean needSpotlight, long userId) {
        // Custom UI mode is rejected before the readiness check even runs.
        if (SdkModeUtil.isCustomUiMode()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isMeetingReady(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        CmmUser userr = ConfMgr.getInstance().getUserById(userId);
        if (userr == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        CmmUser my = ConfMgr.getInstance().getMyself();
        if (my == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        ConfAppProtos.CmmVideoStatus status = userr.getVideoStatusObj();
        // The sending-video requirement also applies when needSpotlight is false, so removing the
        // spotlight from a user whose video has stopped returns SDKERR_WRONG_USEAGE.
        if (status == null || !status.getIsSending()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!my.isHost()
                && !my.isCoHost()
                && !my.isBOModerator()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null || !videoMgr.setLeadShipMode(needSpotlight, userId)) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    @Override
    public final long getPinnedUser() {
        if (!FeatureGate.isMeetingReady(true)) {
            return 0;
        }
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        // A pinned user is reported only in manual mode; otherwise the result is 0.
        if (videoMgr == null || !videoMgr.isManualMode()) {
            return 0;
        }
        return videoMgr.getSelectedUser();
    }

    @Override
    public final boolean isUserPinned(long userId) {
        if (!FeatureGate.isMeetingReady(true)) {
            return false;
        }
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr != null) {
            return videoMgr.isSelectedUser(userId);
        }
        return false;
    }

    @Override
    public final MobileRTCSDKError pinVideo(boolean needPin, long userId) {
        // Custom UI mode is rejected first, as in spotLightVideo.
        if (SdkModeUtil.isCustomUiMode()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isMeetingReady(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (FeatureGate.isRestrictedUser()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        // Pinning is refused while lead mode (spotlight) is on, but unpinning is allowed
        // regardless.
        if (needPin && videoMgr.isLeadShipMode()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!videoMgr.setManualMode(needPin, userId)) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    /**
     * A false switchFinished means the switch is starting. The default UI receives both phases
     * through one component method, while the custom UI gets separate start and finish calls on
     * SdkVideoStateManager.
     */
    private static void notifyCameraSwitching(boolean switchFinished) {
        if (!SdkModeUtil.isCustomUiMode()) {
            ZMConfComponentMgr.getInstance().onSwitchToNextCamera(switchFinished);
        } else if (switchFinished) {
            SdkVideoStateManager.getInstance().onCameraSwitchFinished();
        } else {
            SdkVideoStateManager.getInstance().onCameraSwitchStarted();
        }
    }
}
