/*
 * Forwards UI customization calls to the SdkUIManager and MiniMeetingWindowManager singletons,
 * with no state of its own. Webinar registration prefill goes to preferences. The five
 * page-navigation methods each pass a fixed integer view code through switchToPage.
 */
package us.zoom.sdk;

import com.belrozo.videobox.util.PreferenceUtil;

final class ZoomUIServiceImpl implements ZoomUIService {
    /**
     * Every navigation method below goes through here, passing codes 0 to 4 to
     * SdkUIManager.switchToView.
     */
    private static void switchToPage(int i) {
        com.belrozo.videobox.sdk.SdkUIManager.getInstance().switchToView(i);
    }

    /**
     * All state lives in the singletons, so there is nothing to set up here.
     */
    protected ZoomUIServiceImpl() {
    }

    @Override
    public final void prePopulateWebinarRegistrationInfo(String email, String screenName) {
        // Null arguments are skipped, so an earlier stored value stays. An empty string is still
        // saved.
        if (screenName != null) {
        PreferenceUtil.saveStringValue("screen_name", screenName);
        }
        if (email != null) {
        PreferenceUtil.saveStringValue("email", email);
        }
    }

    @Override
    public final void setZoomUIDelegate(ZoomUIDelegate zoomUIDelegate) {
        // The delegate is held by SdkUIManager, not by this class.
        com.belrozo.videobox.sdk.SdkUIManager.getInstance().setZoomUIDelegate(zoomUIDelegate);
    }

    @Override
    public final void hideReactionsOnMeetingUI(boolean hide) {
        com.belrozo.videobox.sdk.SdkUIManager.getInstance().hideReactionsOnMeetingUI(hide);
    }

    @Override
    public final void hideDisconnectAudio(boolean hide) {
        com.belrozo.videobox.sdk.SdkUIManager.getInstance().hideDisconnectAudio(hide);
    }

    @Override
    public final void hiddenChangeToAttendee(boolean hidden) {
        com.belrozo.videobox.sdk.SdkUIManager.getInstance().hiddenChangeToAttendee(hidden);
    }

    @Override
    public final void hiddenPromoToPanelist(boolean hidden) {
        com.belrozo.videobox.sdk.SdkUIManager.getInstance().hiddenPromoToPanelist(hidden);
    }

    @Override
    public final void hideMiniMeetingWindow() {
        // Both mini-window calls are forwarded to MiniMeetingWindowManager, with no checks here.
        com.belrozo.videobox.sdk.MiniMeetingWindowManager.getInstance().hideMiniMeetingWindow();
    }

    @Override
    public final void setMiniMeetingViewSize(CustomizedMiniMeetingViewSize customizedMiniMeetingViewSize) {
        com.belrozo.videobox.sdk.MiniMeetingWindowManager.getInstance().setMiniMeetingViewSize(customizedMiniMeetingViewSize);
    }

    @Override
    public final void enableMinimizeMeeting(boolean enable) {
        com.belrozo.videobox.sdk.SdkUIManager.getInstance().enableMinimizeMeeting(enable);
    }

    @Override
    public final void disableFreeMeetingNeedAdminUpgradeTips(boolean disable) {
        com.belrozo.videobox.sdk.SdkUIManager.getInstance().disableFreeMeetingNeedAdminUpgradeTips(disable);
    }

    @Override
    public final void switchToNextPage() {
        // Next page passes 0 and previous page passes 1. The three scene switches below pass 2, 3
        // and 4.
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
