/*
 * Implements the webinar controls of the in-meeting SDK: a host or co-host can promote attendees
 * to panelists and back, let attendees talk, and allow or block panelist video and attendee chat.
 * Each command method runs a chain of gate checks (meeting available, connected, webinar, host or
 * co-host) before forwarding a request to the ConfMgr singleton and mapping its boolean result to
 * a MobileRTCSDKError. The constructor subscribes to two event bridges whose callbacks post work
 * onto SdkMainHandler, re-check the gates there, and fan each event out to the registered
 * InMeetingWebinarListener objects. Promotion and demotion share one timestamp that rate-limits
 * both.
 */
package us.zoom.sdk;

import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.SDKMeetingEventSinkUI;
import com.belrozo.videobox.confapp.SdkConfUIBridge;
import com.belrozo.videobox.confapp.qa.ZoomQABuddy;
import com.belrozo.videobox.confapp.qa.ZoomQAComponent;
import com.belrozo.videobox.sdk.SdkMainHandler;
import com.belrozo.videobox.util.ZoomQAUtils;

import us.zoom.androidlib.data.ListenerList;
import us.zoom.androidlib.util.IListener;
import us.zoom.androidlib.utils.ZmStringUtils;

/**
 * Final and package-private; an instance starts receiving bridge events as soon as it is
 * constructed, because the constructor registers its callbacks with both singleton bridges.
 */
final class InMeetingWebinarControllerImpl implements InMeetingWebinarController {
    /**
     * Holds the listeners added through addListener; each dispatch reads them with getAll() and
     * casts every entry back to InMeetingWebinarListener, which holds because addListener only
     * accepts that type.
     */
    private ListenerList listenerList;
    /**
     * Callback registered with SdkConfUIBridge in the constructor; it turns conference-status and
     * user-status events into listener calls.
     */
    private SdkConfUIBridge.ISDKConfUIListener confUIListener;
    /**
     * Callback registered with SDKMeetingEventSinkUI in the constructor; it turns attendee audio
     * and panelist video events into listener calls.
     */
    private SDKMeetingEventSinkUI.ISDKMeetingEventSinkUIListener meetingEventListener;

    /**
     * Time in milliseconds of the last promotion or demotion request that passed every check; it
     * starts at 0 so the first request is never throttled, and both promptAttendee2Panelist and
     * depromptPanelist2Attendee read and write it, so each throttles the other.
     */
    private long lastPanelistChangeTime = 0;

    public InMeetingWebinarControllerImpl() {
        listenerList = new ListenerList();
        confUIListener = new SdkConfUIBridge.SimpleSDKConfUIListener() {

            @Override
            public boolean onConfStatusChanged2(final int cmd, final long lParam) {
                // The callback only queues work; the gate checks below run when the posted
                // Runnable executes, so they see the meeting state at dispatch time rather than at
                // the moment the event arrived.
                SdkMainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (FeatureGate.isMeetingUnavailable()) {
                            return;
                        }
                        // Result and chat-privilege notifications go only to hosts and co-hosts;
                        // for anyone else the event is dropped without calling any listener.
                        if (!FeatureGate.isHostOrCoHost()) {
                            return;
                        }
                        // A null array from getAll() is treated as no listeners, so nothing is
                        // called.
                        IListener[] listeners = listenerList.getAll();
                        if (listeners != null) {
                            for (IListener l : listeners) {
                                InMeetingWebinarListener listener = (InMeetingWebinarListener)l;
                                // Codes 110 and 111 forward lParam unchanged to the promote and
                                // demote result callbacks; any code not listed here is ignored.
                                switch (cmd) {
                                    case 110:
                                        listener.onPromptAttendee2PanelistResult(lParam);
                                        break;
                                    case 111:
                                        listener.onDepromptPanelist2AttendeeResult(lParam);
                                        break;
                                    case 28:
                                        // Code 28 carries no direction of its own, so the current
                                        // chat setting is read through isAllowAttendeeChat, once
                                        // per listener, to choose the allow or disallow callback.
                                        if (isAllowAttendeeChat()) {
                                            listener.onAllowAttendeeChatResult();
                                        } else {
                                            listener.onDisallowAttendeeChatResult();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                });

                // Returning true reports the event as handled even when the posted Runnable later
                // drops it at one of its gates.
                return true;
            }

            @Override
            public boolean onUserStatusChanged(final int state, final long userId, final int userNumber) {
                SdkMainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (FeatureGate.isMeetingUnavailable()) {
                            return;
                        }
                        CmmConfStatus status = ConfMgr.getInstance().getConfStatusObj();
                        // Only talk-permission changes for the local user reach listeners; when no
                        // status object exists this check is skipped and the event passes through
                        // for whatever userId it carries.
                        if (status != null && !status.isMyself(userId)) {
                            return;
                        }
                        IListener[] listeners = listenerList.getAll();
                        if (listeners != null) {
                            for (IListener l : listeners) {
                                InMeetingWebinarListener listener = (InMeetingWebinarListener)l;
                                // States 30 and 31 are the same allow-talk and disallow-talk
                                // values that allowAttendeeTalk and disAllowAttendeeTalk pass to
                                // handleUserCmd; other states are ignored.
                                switch (state) {
                                    case 30:
                                        listener.onSelfAllowTalkNotification();
                                        break;
                                    case 31:
                                        listener.onSelfDisallowTalkNotification();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                });
                return true;
            }
        };
        SdkConfUIBridge.getInstance().addListener(confUIListener);

        meetingEventListener = new SDKMeetingEventSinkUI.SimpleSDKMeetingEventSinkUIListener() {

            @Override
            public void onAttendeeCanTalkStatusChanged(final long userid, final boolean canTalk, final boolean myself) {
                SdkMainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (FeatureGate.isMeetingUnavailable()) {
                            return;
                        }
                        // View-only attendees get no audio-status notifications; everyone else,
                        // host or not, receives each change with the user id, new permission and
                        // myself flag passed through unchanged.
                        if (FeatureGate.isViewOnlyAttendee()) {
                            return;
                        }
                        IListener[] listeners = listenerList.getAll();
                        if (listeners != null) {
                            for (IListener l : listeners) {
                                InMeetingWebinarListener listener = (InMeetingWebinarListener)l;
                                listener.onAttendeeAudioStatusNotification(userid, canTalk, myself);
                            }
                        }

                    }
                });
            }

            @Override
            public void onAllowDisallowStartVideoNotification(final boolean allowStartVideo) {
                SdkMainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (FeatureGate.isMeetingUnavailable()) {
                            return;
                        }
                        if (FeatureGate.isViewOnlyAttendee()) {
                            return;
                        }
                        IListener[] listeners = listenerList.getAll();
                        if (listeners != null) {
                            for (IListener l : listeners) {
                                InMeetingWebinarListener listener = (InMeetingWebinarListener)l;
                                // The single boolean from the event selects between the allow and
                                // disallow video callbacks, so each listener gets exactly one of
                                // the two per event.
                                if (allowStartVideo) {
                                    listener.onAllowPanelistStartVideoNotification();
                                } else {
                                    listener.onDisallowPanelistStartVideoNotification();
                                }
                            }
                        }

                    }
                });
            }
        };

        SDKMeetingEventSinkUI.getInstance().addListener(meetingEventListener);
    }

    @Override
    public void addListener(InMeetingWebinarListener listener) {
        // Registered listeners are called from the Runnables that the bridge callbacks post to
        // SdkMainHandler, not from the thread that adds them.
        listenerList.add(listener);
    }

    @Override
    public void removeListener(InMeetingWebinarListener listener) {
        listenerList.remove(listener);
    }

    @Override
    public MobileRTCSDKError promptAttendee2Panelist(long attendeeId) {
        if (!FeatureGate.isMeetingAvailable(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }

        // If the last accepted promote or demote was at 10,000 ms, a call at 10,400 gives 400 <=
        // 500 and is rejected, while a call at 10,501 gives 501 and proceeds; exactly 500 ms is
        // still rejected.
        if (System.currentTimeMillis() - lastPanelistChangeTime <= 500) {//ms
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isConfConnected()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isWebinarMeeting()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isHostOrCoHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        CmmUser userInfo = ConfMgr.getInstance().getUserById(attendeeId);
        // An id with no matching user is not rejected here; it falls through to the Q&A lookup,
        // which returns SDKERR_INVALID_PARAMETER if no JID is found. Pure call-in users, H.323
        // users and original or alternative hosts cannot be promoted.
        if (null != userInfo) {
            String userZoomId = userInfo.getUserZoomID();
            boolean isOriginalHolderOrAlterHost = ConfMgr.getInstance().isUserOriginalorAltHost(userZoomId);
            if (userInfo.isPureCallInUser() || userInfo.isH323User() || isOriginalHolderOrAlterHost) {
                return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
            }
        }

        ZoomQAComponent zoomQAComponent = ConfMgr.getInstance().getQAComponent();
        if (zoomQAComponent == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        // Promotion addresses the user by the JID string from the Q&A component rather than by the
        // numeric node id, so a user that component does not know cannot be promoted.
        String recvid = zoomQAComponent.getUserJIDByNodeID(attendeeId);
        if (ZmStringUtils.isEmptyOrNull(recvid)) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }
        // The timestamp is stored before promotePanelist runs, so a request that then fails still
        // starts a new 500 ms window for both promotion and demotion.
        lastPanelistChangeTime = System.currentTimeMillis();
        boolean ret;
        ret = ConfMgr.getInstance().promotePanelist(recvid);
        if (ret) {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        } else {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
    }

    @Override
    public MobileRTCSDKError depromptPanelist2Attendee(long panelistId) {
        if (!FeatureGate.isMeetingAvailable(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }

        if (System.currentTimeMillis() - lastPanelistChangeTime <= 500) {//ms
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isConfConnected()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isWebinarMeeting()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isHostOrCoHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }

        CmmUser userInfo = ConfMgr.getInstance().getUserById(panelistId);
        if (null == userInfo) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }

        String userZoomId = userInfo.getUserZoomID();
        boolean isOriginalHolderOrAlterHost = ConfMgr.getInstance().isUserOriginalorAltHost(userZoomId);
        // The user kinds excluded from promotion are excluded from demotion too, so original or
        // alternative hosts cannot be demoted through this call.
        if (userInfo.isPureCallInUser() || userInfo.isH323User() || isOriginalHolderOrAlterHost) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }

        ZoomQAComponent zoomQAComponent = ConfMgr.getInstance().getQAComponent();
        if (zoomQAComponent == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        String recvid = zoomQAComponent.getUserJIDByNodeID(panelistId);
        if (ZmStringUtils.isEmptyOrNull(recvid)) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }
        // As in promotion, the window restarts before the request is sent, whatever
        // downgradeToAttendee returns.
        lastPanelistChangeTime = System.currentTimeMillis();
        boolean ret;
        ret = ConfMgr.getInstance().downgradeToAttendee(recvid);
        if (ret) {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        } else {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
    }

    @Override
    public boolean isSupportAttendeeTalk() {
        if (!FeatureGate.isMeetingAvailable(true)) {
            return false;
        }
        CmmConfContext context = ConfMgr.getInstance().getConfContext();
        return context != null && context.isMMRSupportViewOnlyClient();
    }

    @Override
    public MobileRTCSDKError allowAttendeeTalk(long attendeeId) {
        if (!FeatureGate.isMeetingAvailable(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isConfConnected()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isWebinarMeeting()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isHostOrCoHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }

        ZoomQABuddy qaBuddy = ZoomQAUtils.getQABuddyByNodeId(attendeeId);
        if (qaBuddy == null) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }
        if (qaBuddy.isAttendeeCanTalk()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }

        // user command 30: allow talk
        boolean ret = ConfMgr.getInstance().handleUserCmd(30, attendeeId);
        if (ret) {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        } else {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
    }

    @Override
    public MobileRTCSDKError disAllowAttendeeTalk(long attendeeId) {
        if (!FeatureGate.isMeetingAvailable(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isConfConnected()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isWebinarMeeting()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isHostOrCoHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }

        ZoomQABuddy qaBuddy = ZoomQAUtils.getQABuddyByNodeId(attendeeId);
        if (qaBuddy == null) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }
        if (!qaBuddy.isAttendeeCanTalk()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }

        // user command 31: disallow talk
        boolean ret = ConfMgr.getInstance().handleUserCmd(31, attendeeId);
        if (ret) {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        } else {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
    }

    @Override
    public MobileRTCSDKError allowPanelistStartVideo() {
        if (!FeatureGate.isMeetingAvailable(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isConfConnected()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isWebinarMeeting()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isHostOrCoHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        CmmConfStatus status = ConfMgr.getInstance().getConfStatusObj();
        if (status == null || !status.isStartVideoDisabled()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        boolean ret = ConfMgr.getInstance().handleConfCmd(113);
        if (ret) {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        } else {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
    }

    @Override
    public MobileRTCSDKError disallowPanelistStartVideo() {
        if (!FeatureGate.isMeetingAvailable(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isConfConnected()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isWebinarMeeting()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isHostOrCoHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        CmmConfStatus status = ConfMgr.getInstance().getConfStatusObj();
        if (status == null || status.isStartVideoDisabled()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        boolean ret = ConfMgr.getInstance().handleConfCmd(114);
        if (ret) {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        } else {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
    }

    @Override
    public boolean isAllowPanellistStartVideo() {
        if (!FeatureGate.isMeetingAvailable(true)) {
            return false;
        }
        CmmConfStatus status = ConfMgr.getInstance().getConfStatusObj();
        return status != null && !status.isStartVideoDisabled();
    }

    @Override
    public MobileRTCSDKError allowAttendeeChat() {
        if (!FeatureGate.isMeetingAvailable(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isConfConnected()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isWebinarMeeting()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isHostOrCoHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        if (ConfMgr.getInstance().isAllowAttendeeChat()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }

        boolean ret;
        ret = ConfMgr.getInstance().handleConfCmd(119);
        if (ret) {
            // After the command succeeds the local status object's attendee chat privilege is set
            // to 1 at once; a null status skips that update, but the method still reports success.
            CmmConfStatus status = ConfMgr.getInstance().getConfStatusObj();
            if (null != status) {
                status.changeAttendeeChatPriviledge(1);
            }
            return MobileRTCSDKError.SDKERR_SUCCESS;
        } else {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
    }

    @Override
    public MobileRTCSDKError disallowAttendeeChat() {
        if (!FeatureGate.isMeetingAvailable(true)) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isConfConnected()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isWebinarMeeting()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!FeatureGate.isHostOrCoHost()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        if (!ConfMgr.getInstance().isAllowAttendeeChat()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }

        boolean ret;
        // Mirror of allowAttendeeChat using command 120 and privilege value 4; it requires chat to
        // be currently allowed.
        ret = ConfMgr.getInstance().handleConfCmd(120);
        if (ret) {
            CmmConfStatus status = ConfMgr.getInstance().getConfStatusObj();
            if (null != status) {
                status.changeAttendeeChatPriviledge(4);
            }
            return MobileRTCSDKError.SDKERR_SUCCESS;
        } else {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
    }

    @Override
    public boolean isAllowAttendeeChat() {
        if (!FeatureGate.isMeetingAvailable(true)) {
            return false;
        }
        return ConfMgr.getInstance().isAllowAttendeeChat();
    }

    //internal methods
    private boolean dispatchConfEvent(final int cmd, final long lParam) {
        // Applies the same filtering and switch as the Runnable in onConfStatusChanged2, but
        // synchronously on the caller's thread; it returns true whether or not any listener was
        // called.
        if (FeatureGate.isMeetingUnavailable()) {
            return true;
        }

        if (!FeatureGate.isHostOrCoHost()) {
            return true;
        }
        final IListener[] listeners = listenerList.getAll();
        if (listeners != null) {
            for (IListener l : listeners) {
                InMeetingWebinarListener listener = (InMeetingWebinarListener)l;
                switch (cmd) {
                    case 110:
                        listener.onPromptAttendee2PanelistResult(lParam);
                        break;
                    case 111:
                        listener.onDepromptPanelist2AttendeeResult(lParam);
                        break;
                    case 28:
                        if (isAllowAttendeeChat()) {
                            listener.onAllowAttendeeChatResult();
                        } else {
                            listener.onDisallowAttendeeChatResult();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return true;
    }

    /**
     * Synchronous counterpart of the onUserStatusChanged Runnable, except that it returns false
     * when the id belongs to another user and true otherwise, including when the meeting is
     * unavailable.
     */
    private boolean dispatchSelfTalkEvent(int event, final long lParam) {
        if (FeatureGate.isMeetingUnavailable()) {
            return true;
        }
        CmmConfStatus status = ConfMgr.getInstance().getConfStatusObj();
        if (status != null && !status.isMyself(lParam)) {
            return false;
        }

        final IListener[] listeners = listenerList.getAll();
        if (listeners != null) {
            for (IListener l : listeners) {
                InMeetingWebinarListener listener = (InMeetingWebinarListener)l;
                switch (event) {
                    case 30:
                        listener.onSelfAllowTalkNotification();
                        break;
                    case 31:
                        listener.onSelfDisallowTalkNotification();
                        break;
                    default:
                        break;
                }
            }
        }

        return true;
    }

    /**
     * Synchronous counterpart of the onAllowDisallowStartVideoNotification Runnable, with the same
     * unavailable and view-only gates before the allow or disallow callback.
     */
    private void dispatchPanelistVideoEvent(final boolean allowStartVideo) {
        if (FeatureGate.isMeetingUnavailable()) {
            return;
        }
        if (FeatureGate.isViewOnlyAttendee()) {
            return;
        }
        final IListener[] listeners = listenerList.getAll();
        if (listeners != null) {
            for (IListener l : listeners) {
                InMeetingWebinarListener listener = (InMeetingWebinarListener)l;
                if (allowStartVideo) {
                    listener.onAllowPanelistStartVideoNotification();
                } else {
                    listener.onDisallowPanelistStartVideoNotification();
                }
            }
        }
    }

    /**
     * Synchronous counterpart of the onAttendeeCanTalkStatusChanged Runnable: after the same
     * unavailable and view-only gates, it forwards the three values unchanged to every listener.
     */
    private void dispatchAudioStatusEvent(long userid, boolean canTalk, boolean myself) {
        if (FeatureGate.isMeetingUnavailable()) {
            return;
        }
        if (FeatureGate.isViewOnlyAttendee()) {
            return;
        }
        IListener[] listeners = listenerList.getAll();
        if (listeners != null) {
            for (IListener l : listeners) {
                InMeetingWebinarListener listener = (InMeetingWebinarListener)l;
                listener.onAttendeeAudioStatusNotification(userid, canTalk, myself);
            }
        }
    }
}
