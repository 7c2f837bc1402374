/*
 * Implements the meeting-settings interface as a thin layer over several stores: named
 * PreferenceUtil keys, numbered ZMPolicyDataHelper values, PTSettingHelper settings, the
 * SdkUIManager and gallery-capacity singletons, and PTApp switches. Most flags use one preference
 * key, with the setter writing it and the getter reading it with a default of false. Many setters
 * have no matching getter here. A few pairs store the inverse of their argument. Some getters
 * combine two sources: auto-connect needs two policy values to agree, hide-no-video lets an MDM
 * policy override the local setting, and customized UI also needs PTApp's permission.
 */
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

final class MeetingSettingsHelperImpl implements MeetingSettingsHelper {
    @Override
    public final void setAutoConnectVoIPWhenJoinMeeting(boolean enable) {
        // Writes a boolean policy and a matching int policy (1 or 0).
        // isAutoConnectVoIPWhenJoinMeetingEnabled requires both.
        com.belrozo.videobox.util.ZMPolicyDataHelper.getInstance().setBooleanValue(31, enable);
        if (enable) {
            com.belrozo.videobox.util.ZMPolicyDataHelper.getInstance().setIntValue(270, 1);
        } else {
            com.belrozo.videobox.util.ZMPolicyDataHelper.getInstance().setIntValue(270, 0);
        }
    }
    
    @Override
    public final boolean isAutoConnectVoIPWhenJoinMeetingEnabled() {
    	// A failed query leaves the default of 0 or false, so a value that cannot be read counts
    	// as disabled.
    	ZMPolicyDataHelper.IntQueryResult intResult = com.belrozo.videobox.util.ZMPolicyDataHelper.getInstance().queryIntValue(270);
        int i = 0;
        if (intResult.isSuccess()) {
            i = intResult.getResult();
        }
        
        
        ZMPolicyDataHelper.BooleanQueryResult booleanResult = com.belrozo.videobox.util.ZMPolicyDataHelper.getInstance().queryBooleanValue(31);
        boolean autoConnect = false;
        if (booleanResult.isSuccess()) {
            autoConnect = booleanResult.getResult();
        }
        // True only when the int is 1 and the boolean is true. For example, int 1 with boolean
        // false returns false.
        if (i != 1 || !autoConnect) {
            return false;
        }
        return true;
    }

    @Override
    public final void setMuteMyMicrophoneWhenJoinMeeting(boolean enable) {
        PTApp instance = PTApp.getInstance();
        // The helper instance is only checked for readiness, because the write goes through a
        // static method. If there is no helper, the call is skipped silently.
        if (instance.getSettingHelper() == null) {
            return;
        }
        PTSettingHelper.SetAlwaysMuteMicWhenJoinVoIP(enable);
    }
    
    
    @Override
    public final boolean isMuteMyMicrophoneWhenJoinMeetingEnabled() {
        // Returns false when no setting helper exists, so false can also mean the setting is
        // unavailable.
        PTSettingHelper settingHelper = PTApp.getInstance().getSettingHelper();
        if (settingHelper == null) {
            return false;
        }
        return PTSettingHelper.AlwaysMuteMicWhenJoinVoIP();
    }
    
    @Override
    public final void setTurnOffMyVideoWhenJoinMeeting(boolean enable) {
    	PTSettingHelper instance = PTApp.getInstance().getSettingHelper();
        if (instance == null) {
            return;
        }
        // Unlike the microphone setting, this one is written through the helper instance itself.
        instance.setNeverStartVideoWhenJoinMeeting(enable);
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
    public final void setKubiDeviceEnabled(boolean enabled) {
        // Stored under "enable_kubi_device". Reads default to false when it was never saved.
        PreferenceUtil.saveBooleanValue("enable_kubi_device", enabled);
    }

    @Override
    public final boolean isKubiDeviceEnabled() {
        return PreferenceUtil.readBooleanValue("enable_kubi_device", false);
    }

    @Override
    public final void setPreferredCameraAntibanding(String str) {
        // The string is saved without validation. The getter returns null when nothing was saved.
        PreferenceUtil.saveStringValue("camera_antibanding", str);
    }

    @Override
    public final String getPreferredCameraAntibanding() {
        return PreferenceUtil.readStringValue("camera_antibanding", null);
    }

    @Override
    public final boolean isHideNoVideoUsersEnabled() {
        // The local setting is the default. When an MDM provider exists and policy 44 is set, that
        // policy wins. For example, local true with policy false returns false. The setter below
        // writes only the local value, so a set policy masks it.
        boolean enabled = PTSettingHelper.IsHideNoVideoUserInWallView();
        ZoomMdmPolicyProvider zoomMdmPolicyProvider = ZMMdmManager.getInstance().getZoomMdmPolicyProvider();
        if (zoomMdmPolicyProvider != null && !zoomMdmPolicyProvider.isPolicyUnset(44)) {
            enabled = zoomMdmPolicyProvider.getBooleanPolicy(44);
        }
        return enabled;
    }

    @Override
    public final void setHideNoVideoUsersEnabled(boolean enabled) {
        PTSettingHelper.SetHideNoVideoUserInWallView(enabled);
    }

    @Override
    public final boolean isSwitchVideoLayoutAccordingToUserCountEnabled() {
        // The layout-switch flag and threshold live in SdkUIManager. The threshold is passed with
        // no range check here.
        return com.belrozo.videobox.sdk.SdkUIManager.getInstance().isSwitchVideoLayoutAccordingToUserCountEnabled();
    }

    @Override
    public final void setSwitchVideoLayoutAccordingToUserCountEnabled(boolean enabled) {
        com.belrozo.videobox.sdk.SdkUIManager.getInstance().setSwitchVideoLayoutAccordingToUserCountEnabled(enabled);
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
    public final void setGalleryVideoViewDisabled(boolean disabled) {
        // Read back by isGalleryVideoViewDisabled under the same key, default false.
        PreferenceUtil.saveBooleanValue("no_gallery_videos_view", disabled);
    }
    
    @Override
    public final void setGalleryViewCapacity(int i) {
        // The capacity is passed straight to GalleryViewCapacityHelper with no check in this
        // class.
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
        // This pair and the next three pairs each use a single preference key with a default of
        // false.
        return PreferenceUtil.readBooleanValue("always_show_meeting_toolbar", false);
    }
    @Override
    public final void setAlwaysShowMeetingToolbarEnabled(boolean enabled) {
        PreferenceUtil.saveBooleanValue("always_show_meeting_toolbar", enabled);
    }
    @Override
    public final boolean isNoVideoTileOnShareScreenEnabled() {
        return PreferenceUtil.readBooleanValue("no_video_tile_on_share_screen", false);
    }
    @Override
    public final void setNoVideoTileOnShareScreenEnabled(boolean enabled) {
        PreferenceUtil.saveBooleanValue("no_video_tile_on_share_screen", enabled);
    }
    @Override
    public final void setLargeShareVideoSceneEnabled(boolean enabled) {
        PreferenceUtil.saveBooleanValue("large_share_video_scene_mode", enabled);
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
    public final void setNoLeaveMeetingButtonForHostEnabled(boolean enabled) {
        PreferenceUtil.saveBooleanValue("no_leave_meeting_button_for_host", enabled);
    }
    @Override
    public final boolean isNoUserJoinOrLeaveTipEnabled() {
        return PreferenceUtil.readBooleanValue("no_user_join_or_leave_tip", false);
    }
    @Override
    public final void setNoUserJoinOrLeaveTipEnabled(boolean enabled) {
        PreferenceUtil.saveBooleanValue("no_user_join_or_leave_tip", enabled);
        // Also writes policy 269 with the opposite value, so turning the tip suppression on sets
        // that policy to false.
        ZMPolicyDataHelper.getInstance().setBooleanValue(269, !enabled);
    }
    @Override
    public final void setHideFullPhoneNumber4PureCallinUser(boolean hide) {
        // Forwarded to PTApp. No getter exists here.
        PTApp.getInstance().enableHideFullPhoneNumber4PureCallinUser(hide);
    }
    @Override
    public final boolean isCustomizedMeetingUIEnabled() {
	// True only when PTApp allows customized UI and the preference is true. If PTApp disallows it,
	// the result is false whatever was stored.
	return (!PTApp.getInstance().isSdkEnableCustomizedUI() || !PreferenceUtil.readBooleanValue("sdk_use_customized_meeting_ui", false)) ? false : true;
    }
    @Override
    public final void setCustomizedMeetingUIEnabled(boolean enabled) {
	// When PTApp disallows customized UI, the stored preference is left unchanged.
	if(!PTApp.getInstance().isSdkEnableCustomizedUI())
	    return;
        PreferenceUtil.saveBooleanValue("sdk_use_customized_meeting_ui", enabled);
    }

    @Override
    public final void setConfNotificationChannelId(String str) {
        // The channel ID is stored as given, including null or empty.
        PreferenceUtil.saveStringValue("sdk_conf_notification_channel_id", str);
    }

    @Override
    public final void setClaimHostWithHostKeyActionEnabled(boolean enabled) {
        // This setter and the next two are write-only here. Other code reads their keys.
        PreferenceUtil.saveBooleanValue("sdk_enable_claim_host_with_hostkey", enabled);
    }

    @Override
    public final void setNoInviteH323RoomCallOutEnabled(boolean enabled) {
        PreferenceUtil.saveBooleanValue("sdk_no_invite_room_call_out", enabled);
    }

    @Override
    public final void setNoInviteH323RoomCallInEnabled(boolean enabled) {
        PreferenceUtil.saveBooleanValue("sdk_no_invite_room_call_in", enabled);
    }

    @Override
    public final void setClosedCaptionHidden(boolean hidden) {
        // The key stores "enabled", so hidden=true writes false. The getter inverts it back. An
        // unsaved key reads false, so isHideClosedCaption returns true by default.
        PreferenceUtil.saveBooleanValue("closed_caption_enabled", !hidden);
    }

    @Override
    public final boolean isHideClosedCaption() {
        return !PreferenceUtil.readBooleanValue("closed_caption_enabled", false);
    }

    @Override
    public final void enableForceAutoStartMyVideoWhenJoinMeeting(boolean enable) {
        // This and the next two settings are forwarded to PTApp with no local state.
        PTApp.getInstance().enableForceAutoStartMyVideoWhenJoinMeeting(enable);
    }

    @Override
    public final void enableForceAutoStopMyVideoWhenJoinMeeting(boolean enable) {
        PTApp.getInstance().enableForceAutoStopMyVideoWhenJoinMeeting(enable);
    }

    @Override
    public final void disableAutoShowSelectJoinAudioDlgWhenJoinMeeting(boolean disable) {
        PTApp.getInstance().disableAutoShowSelectJoinAudioDlgWhenJoinMeeting(disable);
    }

    @Override
    public final void disableShowMeetingNotification(boolean disable) {
        // Stored inverted: disable=true writes false to "sdk_enable_conf_notification".
        PreferenceUtil.saveBooleanValue("sdk_enable_conf_notification", !disable);

    }

    @Override
    public final void enable720p(boolean enable) {
        // Read back by is720PEnabled, default false.
        PreferenceUtil.saveBooleanValue("sdk_enable_720p", enable);
    }

    @Override
    public final boolean is720PEnabled() {
        return PreferenceUtil.readBooleanValue("sdk_enable_720p", false);
    }

    @Override
    public final void setVideoOnWhenMyShare(boolean enable) {
        // Write-only in this class, as is disableChatUI below.
        PreferenceUtil.saveBooleanValue("sdk_enable_video_on_when_my_share", enable);
    }

    @Override
    public final void disableChatUI(boolean disable) {
        PreferenceUtil.saveBooleanValue("sdk_no_chat", disable);
    }

    @Override
    public final void hideAnnotationInScreenShareToolbar(boolean hide) {
        // Both screen-share toolbar flags have matching getters that default to false.
        PreferenceUtil.saveBooleanValue("sdk_hide_screen_share_toolbar_annotation", hide);
    }

    @Override
    public final boolean isHideAnnotationInScreenShareToolbar() {
        return PreferenceUtil.readBooleanValue("sdk_hide_screen_share_toolbar_annotation", false);
    }

    @Override
    public final void hideStopShareInScreenShareToolbar(boolean hide) {
        PreferenceUtil.saveBooleanValue("sdk_hide_screen_share_toolbar_stopshare", hide);
    }

    @Override
    public final boolean isHideStopShareInScreenShareToolbar() {
        return PreferenceUtil.readBooleanValue("sdk_hide_screen_share_toolbar_stopshare", false);
    }

    @Override
    public final void setConfNotificationPriority(int i) {
        // The priority int is stored without a range check.
        PreferenceUtil.saveIntValue("sdk_meeting_notification_priority", i);
    }

    @Override
    public final void hiddenQA(boolean hidden) {
        // The Q&A and poll flags are write-only here.
        PreferenceUtil.saveBooleanValue("sdk_meeting_hidden_qa", hidden);
    }

    @Override
    public final void hiddenPoll(boolean hidden) {
        PreferenceUtil.saveBooleanValue("sdk_meeting_hidden_poll", hidden);
    }

    @Override
    public final void enableShowMyMeetingElapseTime(boolean enable) {
        // Read back by isShowMyMeetingElapseTimeEnabled, default false.
        PreferenceUtil.saveBooleanValue("show_timer_enabled", enable);
    }

    @Override
    public final boolean isShowMyMeetingElapseTimeEnabled() {
        return PreferenceUtil.readBooleanValue("show_timer_enabled", false);
    }

    @Override
    public final void setCustomizedNotificationData(CustomizedNotificationData customizedNotificationData, InMeetingNotificationHandle inMeetingNotificationHandle) {
        // The two arguments go to separate stores: the notification data to NotificationMgr and
        // the handle to SdkModeUtil.
        NotificationMgr.setCustomizedNotificationData(customizedNotificationData);
        SdkModeUtil.setInMeetingNotificationHandle(inMeetingNotificationHandle);
    }

    @Override
    public final void disableShowVideoPreviewWhenJoinMeeting(boolean disable) {
        // Disabling the preview is stored as "never confirm video privacy"; the getter reads the
        // same setting.
        PTSettingHelper.SetNeverConfirmVideoPrivacyWhenJoinMeeting(disable);
    }

    @Override
    public final boolean isDisableShowVideoPreviewWhenJoinMeeting() {
        return PTSettingHelper.NeverConfirmVideoPrivacyWhenJoinMeeting();
    }

    @Override
    public final void disableLeaveMeetingWhenTaskRemoved(boolean disable) {
        // Write-only in this class.
        PreferenceUtil.saveBooleanValue("disable_leave_task_removed", disable);
    }

    @Override
    public final void enableMicOriginalInput(boolean enable) {
        PTSettingHelper.SetOriginalSoundChangable(enable);
    }

    @Override
    public final boolean isMicOriginalInputEnable() {
        // A null result or a failed query both give false.
        ZMPolicyDataHelper.BooleanQueryResult originalSoundChangable = PTSettingHelper.IsOriginalSoundChangable();
        if (originalSoundChangable == null || !originalSoundChangable.isSuccess()) {
            return false;
        }
        return originalSoundChangable.getResult();
    }

    @Override
    public final boolean disableConfidentialWatermark(boolean disable) {
        // The only setter here that returns a result, which is PTApp's boolean.
        return PTApp.getInstance().disableConfidentialWatermark(disable);
    }

    @Override
    public final void disableCopyMeetingUrl(boolean disable) {
        // Write-only in this class.
        PreferenceUtil.saveBooleanValue("disable_copy_url", disable);
    }

    @Override
    public final void setReactionSkinTone(ReactionSkinToneType reactionSkinToneType) {
        // Default, None and any other unlisted value keep 1. For example, Medium saves 4. Because
        // this is a switch on an enum, a null argument throws NullPointerException.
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
        int skinTone = SkinToneUtil.getSkinTone();
        // Stored 1 maps back to Default, not None, so saving None then reading returns Default.
        // Any value outside 1 to 6 gives None.
        ReactionSkinToneType reactionSkinToneType = ReactionSkinToneType.None;
        switch (skinTone) {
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
