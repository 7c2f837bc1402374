package us.zoom.sdk;

import com.belrozo.videobox.util.PreferenceUtil;

final class ZoomUIServiceImpl implements ZoomUIService {
    /**
     * Forwards a view index to SdkUIManager. The public methods below fix the mapping from 0 (next
     * page) to 4 (video wall).
     */
    private static void switchToPage(int i) {
        com.belrozo.videobox.sdk.SdkUIManager.getInstance().switchToView(i);
    }

    protected ZoomUIServiceImpl() {
    }

    @Override
    public final void prePopulateWebinarRegistrationInfo(String str, String str2) {
        if (str2 != null) {
        PreferenceUtil.saveStringValue("screen_name", str2);
        }
        if (str != null) {
        PreferenceUtil.saveStringValue("email", str);
        }
    }

    @Override
    public final void setZoomUIDelegate(ZoomUIDelegate ZoomUIDelegate) {
        com.belrozo.videobox.sdk.SdkUIManager.getInstance().setZoomUIDelegate(ZoomUIDelegate);
    }

    @Override
    public final void hideReactionsOnMeetingUI(boolean z) {
        com.belrozo.videobox.sdk.SdkUIManager.getInstance().hideReactionsOnMeetingUI(z);
    }

    @Override
    public final void hideDisconnectAudio(boolean z) {
        com.belrozo.videobox.sdk.SdkUIManager.getInstance().hideDisconnectAudio(z);
    }

    @Override
    public final void hiddenChangeToAttendee(boolean z) {
        com.belrozo.videobox.sdk.SdkUIManager.getInstance().hiddenChangeToAttendee(z);
    }

    @Override
    public final void hiddenPromoToPanelist(boolean z) {
        com.belrozo.videobox.sdk.SdkUIManager.getInstance().hiddenPromoToPanelist(z);
    }

    @Override
    public final void hideMiniMeetingWindow() {
        com.belrozo.videobox.sdk.MiniMeetingWindowManager.getInstance().hideMiniMeetingWindow();
    }

    @Override
    public final void setMiniMeetingViewSize(CustomizedMiniMeetingViewSize customizedMiniMeetingViewSize) {
        com.belrozo.videobox.sdk.MiniMeetingWindowManager.getInstance().setMiniMeetingViewSize(customizedMiniMeetingViewSize);
    }

    @Override
    public final void enableMinimizeMeeting(boolean z) {
        com.belrozo.videobox.sdk.SdkUIManager.getInstance().enableMinimizeMeeting(z);
    }

    @Override
    public final void disableFreeMeetingNeedAdminUpgradeTips(boolean z) {
        com.belrozo.videobox.sdk.SdkUIManager.getInstance().disableFreeMeetingNeedAdminUpgradeTips(z);
    }

    @Override
    public final void switchToNextPage() {
        switchToPage(0);
    }

    @Override
    public final void switchToPreviousPage() {
        switchToPage(1);
    }

    @Override
    public final void switchToActiveSpeaker() {
        switchToPage(2);
    }

    @Override
    public final void switchToDriveScene() {
        switchToPage(3);
    }

    @Override
    public final void switchToVideoWall() {
        switchToPage(4);
    }
}
