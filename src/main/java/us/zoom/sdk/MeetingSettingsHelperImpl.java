package us.zoom.sdk;

import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.PTSettingHelper;
import com.belrozo.videobox.sdk.SdkModeUtil;
import com.belrozo.videobox.util.NotificationMgr;
import com.belrozo.videobox.util.PreferenceUtil;
import com.belrozo.videobox.util.SkinToneUtil;
import com.belrozo.videobox.util.ZMPolicyDataHelper;

import us.belrozo.mdm.ZMMdmManager;
import us.belrozo.mdm.ZoomMdmPolicyProvider;

/**
 * Settings live in separate stores: policy values in ZMPolicyDataHelper, keyed preferences in
 * PreferenceUtil, native settings in PTSettingHelper, and UI state in SdkUIManager. Each getter
 * reads the same store its setter writes, except where noted.
 */
final class MeetingSettingsHelperImpl implements MeetingSettingsHelper {
    @Override
    public final void setAutoConnectVoIPWhenJoinMeeting(boolean z) {
        com.belrozo.videobox.util.ZMPolicyDataHelper.getInstance().setBooleanValue(31, z);
        if (z) {
            com.belrozo.videobox.util.ZMPolicyDataHelper.getInstance().setIntValue(270, 1);
        } else {
            com.belrozo.videobox.util.ZMPolicyDataHelper.getInstance().setIntValue(270, 0);
        }
    }
    
    @Override
    public final boolean isAutoConnectVoIPWhenJoinMeetingEnabled() {
    	ZMPolicyDataHelper.IntQueryResult intResult = com.belrozo.videobox.util.ZMPolicyDataHelper.getInstance().queryIntValue(270);
        int i = 0;
        if (intResult.isSuccess()) {
            i = intResult.getResult();
        }
        
        
        ZMPolicyDataHelper.BooleanQueryResult booleanResult = com.belrozo.videobox.util.ZMPolicyDataHelper.getInstance().queryBooleanValue(31);
        boolean z = false;
        if (booleanResult.isSuccess()) {
            z = booleanResult.getResult();
        }
        // Both entries must hold: 270 == 1 and 31 == true. Any other combination, including one
        // write that did not persist, gives false.
        if (i != 1 || !z) {
            return false;
        }
        return true;
    }

    @Override
    public final void setMuteMyMicrophoneWhenJoinMeeting(boolean z) {
        PTApp instance = PTApp.getInstance();
        if (instance.getSettingHelper() == null) {
            return;
        }
        PTSettingHelper.SetAlwaysMuteMicWhenJoinVoIP(z);
    }
    
    
    @Override
    public final boolean isMuteMyMicrophoneWhenJoinMeetingEnabled() {
        PTSettingHelper settingHelper = PTApp.getInstance().getSettingHelper();
        if (settingHelper == null) {
            return false;
        }
        return PTSettingHelper.AlwaysMuteMicWhenJoinVoIP();
    }
    
    @Override
    public final void setTurnOffMyVideoWhenJoinMeeting(boolean z) {
    	PTSettingHelper instance = PTApp.getInstance().getSettingHelper();
        if (instance == null) {
            return;
        }
        instance.setNeverStartVideoWhenJoinMeeting(z);
    }
    
    @Override
    public final boolean isTurnOffMyVideoWhenJoinMeetingEnabled() {
    	PTSettingHelper instance = PTApp.getInstance().getSettingHelper();
        if (instance == null) {
            return false;
        }
        return instance.neverStartVideoWhenJoinMeeting();
    }
    
    @Override
    public final void setKubiDeviceEnabled(boolean z) {
        PreferenceUtil.saveBooleanValue("enable_kubi_device", z);
    }

    @Override
    public final boolean isKubiDeviceEnabled() {
        return PreferenceUtil.readBooleanValue("enable_kubi_device", false);
    }

    @Override
    public final void setPreferredCameraAntibanding(String str) {
        PreferenceUtil.saveStringValue("camera_antibanding", str);
    }

    @Override
    public final String getPreferredCameraAntibanding() {
        return PreferenceUtil.readStringValue("camera_antibanding", null);
    }

    @Override
    public final boolean isHideNoVideoUsersEnabled() {
        boolean z = false;
        ZoomMdmPolicyProvider zoomMdmPolicyProvider = ZMMdmManager.getInstance().getZoomMdmPolicyProvider();
        if (zoomMdmPolicyProvider != null && !zoomMdmPolicyProvider.isPolicyUnset(44)) {
            z = zoomMdmPolicyProvider.getBooleanPolicy(44);
        }
        return z;
    }

    @Override
    public final void setHideNoVideoUsersEnabled(boolean z) {
        PTSettingHelper.SetHideNoVideoUserInWallView(z);
    }

    @Override
    public final boolean isSwitchVideoLayoutAccordingToUserCountEnabled() {
        return com.belrozo.videobox.sdk.SdkUIManager.getInstance().isSwitchVideoLayoutAccordingToUserCountEnabled();
    }

    @Override
    public final void setSwitchVideoLayoutAccordingToUserCountEnabled(boolean z) {
        com.belrozo.videobox.sdk.SdkUIManager.getInstance().setSwitchVideoLayoutAccordingToUserCountEnabled(z);
    }

    @Override
    public final int getSwitchVideoLayoutUserCountThreshold() {
        return com.belrozo.videobox.sdk.SdkUIManager.getInstance().getSwitchVideoLayoutUserCountThreshold();
    }

    @Override
    public final void setSwitchVideoLayoutUserCountThreshold(int i) {
        com.belrozo.videobox.sdk.SdkUIManager.getInstance().setSwitchVideoLayoutUserCountThreshold(i);
    }

    @Override
    public final void setGalleryVideoViewDisabled(boolean z) {
        PreferenceUtil.saveBooleanValue("no_gallery_videos_view", z);
    }
    
    @Override
    public final void setGalleryViewCapacity(int i) {
        com.belrozo.videobox.view.video.GalleryViewCapacityHelper.getInstance().setCapacity(i);
    }

    @Override
    public final int getGalleryViewCapacity() {
        return com.belrozo.videobox.view.video.GalleryViewCapacityHelper.getInstance().getCapacity();
    }

    @Override
    public final boolean isGalleryVideoViewDisabled() {
        return PreferenceUtil.readBooleanValue("no_gallery_videos_view", false);
    }
    
    @Override
    public final boolean isAlwaysShowMeetingToolbarEnabled() {
        return PreferenceUtil.readBooleanValue("always_show_meeting_toolbar", false);
    }
    @Override
    public final void setAlwaysShowMeetingToolbarEnabled(boolean z) {
        PreferenceUtil.saveBooleanValue("always_show_meeting_toolbar", z);
    }
    @Override
    public final boolean isNoVideoTileOnShareScreenEnabled() {
        return PreferenceUtil.readBooleanValue("no_video_tile_on_share_screen", false);
    }
    @Override
    public final void setNoVideoTileOnShareScreenEnabled(boolean z) {
        PreferenceUtil.saveBooleanValue("no_video_tile_on_share_screen", z);
    }
    @Override
    public final void setLargeShareVideoSceneEnabled(boolean z) {
        PreferenceUtil.saveBooleanValue("large_share_video_scene_mode", z);
    }
    @Override
    public final boolean isLargeShareVideoSceneEnabled() {
        return PreferenceUtil.readBooleanValue("large_share_video_scene_mode", false);
    }
    @Override
    public final boolean isNoLeaveMeetingButtonForHostEnabled() {
        return PreferenceUtil.readBooleanValue("no_leave_meeting_button_for_host", false);
    }
    @Override
    public final void setNoLeaveMeetingButtonForHostEnabled(boolean z) {
        PreferenceUtil.saveBooleanValue("no_leave_meeting_button_for_host", z);
    }
    @Override
    public final boolean isNoUserJoinOrLeaveTipEnabled() {
        return PreferenceUtil.readBooleanValue("no_user_join_or_leave_tip", false);
    }
    @Override
    public final void setNoUserJoinOrLeaveTipEnabled(boolean z) {
        PreferenceUtil.saveBooleanValue("no_user_join_or_leave_tip", z);
        ZMPolicyDataHelper.getInstance().setBooleanValue(269, !z);
    }
    @Override
    public final void setHideFullPhoneNumber4PureCallinUser(boolean z) {
        PTApp.getInstance().enableHideFullPhoneNumber4PureCallinUser(z);
    }
    @Override
    public final boolean isCustomizedMeetingUIEnabled() {
	return (!PTApp.getInstance().isSdkEnableCustomizedUI() || !PreferenceUtil.readBooleanValue("sdk_use_customized_meeting_ui", false)) ? false : true;
    }
    @Override
    public final void setCustomizedMeetingUIEnabled(boolean z) {
	if(!PTApp.getInstance().isSdkEnableCustomizedUI())
	    return;
        PreferenceUtil.saveBooleanValue("sdk_use_customized_meeting_ui", z);
    }

    @Override
    public final void setConfNotificationChannelId(String str) {
        PreferenceUtil.saveStringValue("sdk_conf_notification_channel_id", str);
    }

    @Override
    public final void setClaimHostWithHostKeyActionEnabled(boolean z) {
        PreferenceUtil.saveBooleanValue("sdk_enable_claim_host_with_hostkey", z);
    }

    @Override
    public final void setNoInviteH323RoomCallOutEnabled(boolean z) {
        PreferenceUtil.saveBooleanValue("sdk_no_invite_room_call_out", z);
    }

    @Override
    public final void setNoInviteH323RoomCallInEnabled(boolean z) {
        PreferenceUtil.saveBooleanValue("sdk_no_invite_room_call_in", z);
    }

    @Override
    public final void setClosedCaptionHidden(boolean z) {
        PreferenceUtil.saveBooleanValue("closed_caption_enabled", !z);
    }

    @Override
    public final boolean isHideClosedCaption() {
        return !PreferenceUtil.readBooleanValue("closed_caption_enabled", false);
    }

    @Override
    public final void enableForceAutoStartMyVideoWhenJoinMeeting(boolean z) {
        PTApp.getInstance().enableForceAutoStartMyVideoWhenJoinMeeting(z);
    }

    @Override
    public final void enableForceAutoStopMyVideoWhenJoinMeeting(boolean z) {
        PTApp.getInstance().enableForceAutoStopMyVideoWhenJoinMeeting(z);
    }

    @Override
    public final void disableAutoShowSelectJoinAudioDlgWhenJoinMeeting(boolean z) {
        PTApp.getInstance().disableAutoShowSelectJoinAudioDlgWhenJoinMeeting(z);
    }

    @Override
    public final void disableShowMeetingNotification(boolean z) {
        PreferenceUtil.saveBooleanValue("sdk_enable_conf_notification", !z);

    }

    @Override
    public final void enable720p(boolean z) {
        PreferenceUtil.saveBooleanValue("sdk_enable_720p", z);
    }

    @Override
    public final boolean is720PEnabled() {
        return PreferenceUtil.readBooleanValue("sdk_enable_720p", false);
    }

    @Override
    public final void setVideoOnWhenMyShare(boolean z) {
        PreferenceUtil.saveBooleanValue("sdk_enable_video_on_when_my_share", z);
    }

    @Override
    public final void disableChatUI(boolean z) {
        PreferenceUtil.saveBooleanValue("sdk_no_chat", z);
    }

    @Override
    public final void hideAnnotationInScreenShareToolbar(boolean z) {
        PreferenceUtil.saveBooleanValue("sdk_hide_screen_share_toolbar_annotation", z);
    }

    @Override
    public final boolean isHideAnnotationInScreenShareToolbar() {
        return PreferenceUtil.readBooleanValue("sdk_hide_screen_share_toolbar_annotation", false);
    }

    @Override
    public final void hideStopShareInScreenShareToolbar(boolean z) {
        PreferenceUtil.saveBooleanValue("sdk_hide_screen_share_toolbar_stopshare", z);
    }

    @Override
    public final boolean isHideStopShareInScreenShareToolbar() {
        return PreferenceUtil.readBooleanValue("sdk_hide_screen_share_toolbar_stopshare", false);
    }

    @Override
    public final void setConfNotificationPriority(int i) {
        PreferenceUtil.saveIntValue("sdk_meeting_notification_priority", i);
    }

    @Override
    public final void hiddenQA(boolean z) {
        PreferenceUtil.saveBooleanValue("sdk_meeting_hidden_qa", z);
    }

    @Override
    public final void hiddenPoll(boolean z) {
        PreferenceUtil.saveBooleanValue("sdk_meeting_hidden_poll", z);
    }

    @Override
    public final void enableShowMyMeetingElapseTime(boolean z) {
        PreferenceUtil.saveBooleanValue("show_timer_enabled", z);
    }

    @Override
    public final boolean isShowMyMeetingElapseTimeEnabled() {
        return PreferenceUtil.readBooleanValue("show_timer_enabled", false);
    }

    @Override
    public final void setCustomizedNotificationData(CustomizedNotificationData customizedNotificationData, InMeetingNotificationHandle inMeetingNotificationHandle) {
        NotificationMgr.setCustomizedNotificationData(customizedNotificationData);
        SdkModeUtil.setInMeetingNotificationHandle(inMeetingNotificationHandle);
    }

    @Override
    public final void disableShowVideoPreviewWhenJoinMeeting(boolean z) {
        PTSettingHelper.SetNeverConfirmVideoPrivacyWhenJoinMeeting(z);
    }

    @Override
    public final boolean isDisableShowVideoPreviewWhenJoinMeeting() {
        return PTSettingHelper.NeverConfirmVideoPrivacyWhenJoinMeeting();
    }

    @Override
    public final void disableLeaveMeetingWhenTaskRemoved(boolean z) {
        PreferenceUtil.saveBooleanValue("disable_leave_task_removed", z);
    }

    @Override
    public final void enableMicOriginalInput(boolean z) {
        PTSettingHelper.SetOriginalSoundChangable(z);
    }

    @Override
    public final boolean isMicOriginalInputEnable() {
        ZMPolicyDataHelper.BooleanQueryResult originalSoundChangable = PTSettingHelper.IsOriginalSoundChangable();
        if (originalSoundChangable == null || !originalSoundChangable.isSuccess()) {
            return false;
        }
        return originalSoundChangable.getResult();
    }

    @Override
    public final boolean disableConfidentialWatermark(boolean z) {
        return PTApp.getInstance().disableConfidentialWatermark(z);
    }

    @Override
    public final void disableCopyMeetingUrl(boolean z) {
        PreferenceUtil.saveBooleanValue("disable_copy_url", z);
    }

    @Override
    public final void setReactionSkinTone(ReactionSkinToneType reactionSkinToneType) {
        int i = 1;
        switch (reactionSkinToneType) {
            case Light:
                i = 2;
                break;
            case MediumLight:
                i = 3;
                break;
            case Medium:
                i = 4;
                break;
            case MediumDark:
                i = 5;
                break;
            case Dark:
                i = 6;
                break;
        }
        SkinToneUtil.saveSkinTone(i);
    }

    @Override
    public final ReactionSkinToneType getReactionSkinTone() {
        int b = SkinToneUtil.getSkinTone();
        ReactionSkinToneType reactionSkinToneType = ReactionSkinToneType.None;
        switch (b) {
            case 1:
                reactionSkinToneType = ReactionSkinToneType.Default;
                break;
            case 2:
                reactionSkinToneType = ReactionSkinToneType.Light;
                break;
            case 3:
                reactionSkinToneType = ReactionSkinToneType.MediumLight;
                break;
            case 4:
                reactionSkinToneType = ReactionSkinToneType.Medium;
                break;
            case 5:
                reactionSkinToneType = ReactionSkinToneType.MediumDark;
                break;
            case 6:
                reactionSkinToneType = ReactionSkinToneType.Dark;
                break;
        }
        return reactionSkinToneType;
    }
}
