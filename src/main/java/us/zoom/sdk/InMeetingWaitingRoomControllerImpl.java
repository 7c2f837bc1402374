/*
 * Reports waiting-room joins and departures to registered InMeetingWaitingRoomListener objects and
 * lets a local host or co-host manage the waiting room. The constructor registers a bridge
 * listener whose callbacks only post tasks to SdkMainHandler. Each task later calls
 * notifyWaitingRoomUserEvent, which filters the event and fans it out to the listener list.
 * Listing, lookup, admit, hold and the on-entry setter are gated by canManageWaitingRoom, while
 * the support checks and isWaitingRoomOnEntryFlagOn are not. Admit and hold decide whether a
 * target is eligible from that user's silent mode flag.
 */
package us.zoom.sdk;

import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.SdkConfUIBridge;
import com.belrozo.videobox.sdk.SdkMainHandler;

import java.util.List;

import us.zoom.androidlib.data.ListenerList;
import us.zoom.androidlib.util.IListener;

final class InMeetingWaitingRoomControllerImpl implements InMeetingWaitingRoomController {
    /**
     * The bridge callbacks capture only the user id and defer the work. Filtering and listener
     * calls therefore happen when the posted task runs on SdkMainHandler, using conference state
     * from that later moment. Both callbacks always return true.
     */
    private SdkConfUIBridge.ISDKConfUIListener confUiListener = new SdkConfUIBridge.SimpleSDKConfUIListener() {
        class UserJoinTask implements Runnable {
            private long userId;

            UserJoinTask(long userId) {
                this.userId = userId;
            }

            @Override
            public void run() {
                InMeetingWaitingRoomControllerImpl.this.notifyWaitingRoomUserEvent(0, this.userId);
            }
        }

        class UserLeftTask implements Runnable {
            private long userId;

            UserLeftTask(long userId) {
                this.userId = userId;
            }

            @Override
            public void run() {
                InMeetingWaitingRoomControllerImpl.this.notifyWaitingRoomUserEvent(1, this.userId);
            }
        }

        @Override
        public boolean onWaitingRoomUserJoinEvent(long userId) {
            SdkMainHandler.getInstance().post(new UserJoinTask(userId));
            return true;
        }

        @Override
        public boolean onWaitingRoomUserLeftEvent(long userId) {
            SdkMainHandler.getInstance().post(new UserLeftTask(userId));
            return true;
        }
    };
    private ListenerList listeners = new ListenerList();

    public InMeetingWaitingRoomControllerImpl() {
        SdkConfUIBridge.getInstance().addListener(this.confUiListener);
    }

    @Override
    public final void addListener(InMeetingWaitingRoomListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public final void removeListener(InMeetingWaitingRoomListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public final boolean isSupportWaitingRoom() {
        CmmConfContext context = ConfMgr.getInstance().getConfContext();
        return context != null && context.isMeetingSupportSilentMode();
    }

    @Override
    public final boolean isSupportWaitingRoomUponEntryFeature() {
        CmmConfContext context = ConfMgr.getInstance().getConfContext();
        return context != null && context.supportPutUserinWaitingListUponEntryFeature();
    }

    @Override
    public final boolean isWaitingRoomOnEntryFlagOn() {
        return ConfMgr.getInstance().isPutOnHoldOnEntryOn();
    }

    @Override
    public final MobileRTCSDKError enableWaitingRoomOnEntry(boolean isPutUserinWaitingList) {
        if (!canManageWaitingRoom()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        // Once the permission check passes, SDKERR_SUCCESS is returned whatever
        // setPutOnHoldOnEntry does.
        ConfMgr.getInstance().setPutOnHoldOnEntry(isPutUserinWaitingList);
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    @Override
    public final List<Long> getWaitingRoomUserLst() {
        // Returns null, not an empty list, when the local user cannot manage the waiting room.
        if (!canManageWaitingRoom()) {
            return null;
        }
        return SdkConfUIBridge.getInstance().geWatingRoomList();
    }

    @Override
    public final InMeetingUserInfo getWaitingRoomUserInfoByID(long userID) {
        if (!canManageWaitingRoom()) {
            return null;
        }
        CmmUser user = ConfMgr.getInstance().getUserById(userID);
        if (user == null) {
            return null;
        }
        // Any existing user is converted, not only users who are in the waiting room.
        return FeatureGate.toUserInfo(user);
    }

    @Override
    public final MobileRTCSDKError admitToMeeting(long userID) {
        if (!canManageWaitingRoom()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        CmmUser user = ConfMgr.getInstance().getUserById(userID);
        // Admission requires the target to be in silent mode, while putInWaitingRoom below
        // requires the opposite. In both, the command's boolean result decides between
        // SDKERR_SUCCESS and SDKERR_OTHER_ERROR.
        if (user == null || !user.inSilentMode()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (ConfMgr.getInstance().handleUserCmd(47, userID)) {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        }
        return MobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    @Override
    public final MobileRTCSDKError putInWaitingRoom(long userID) {
        if (!canManageWaitingRoom()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        CmmUser user = ConfMgr.getInstance().getUserById(userID);
        if (user == null || user.inSilentMode()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (ConfMgr.getInstance().handleUserCmd(46, userID)) {
            return MobileRTCSDKError.SDKERR_SUCCESS;
        }
        return MobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    // eventType 0 is a join, 1 is a leave; events for myself and hosts/co-hosts are ignored
    private boolean notifyWaitingRoomUserEvent(int eventType, long userID) {
        // The target is looked up before the local-user check. When the target is found, hosts and
        // co-hosts are skipped, and the event reports the user's node id instead of the id the
        // bridge delivered.
        CmmUser user = ConfMgr.getInstance().getUserById(userID);
        // If the local user is unavailable when the event runs, the event is ignored.
        CmmUser myself = ConfMgr.getInstance().getMyself();
        if (myself == null || userID == myself.getNodeId()) {
            return true;
        }
        if (user != null && user.isHostCoHost()) {
            return true;
        }
        if (user != null) {
            userID = user.getNodeId();
        }
        // Permission is evaluated when the task runs, so listeners hear nothing if the local user
        // lost the host or co-host role, or entered silent mode, after the event was posted.
        if (canManageWaitingRoom()) {
            IListener[] all = this.listeners.getAll();
            if (all != null) {
                for (IListener item : all) {
                    // Entries come from addListener, which accepts only
                    // InMeetingWaitingRoomListener, so the cast holds for them.
                    InMeetingWaitingRoomListener handler = (InMeetingWaitingRoomListener) item;
                    // An eventType other than 0 or 1 reaches no listener.
                    if (eventType != 0) {
                        if (eventType == 1) {
                            handler.onWatingRoomUserLeft(userID);
                        }
                    } else {
                        handler.onWatingRoomUserJoin(userID);
                    }
                }
            }
        }
        return true;
    }

    private static boolean canManageWaitingRoom() {
        if (!FeatureGate.isMeetingReady(true)) {
            return false;
        }
        CmmUser my = ConfMgr.getInstance().getMyself();
        // Only a host or co-host qualifies here; a BO moderator does not.
        if (my == null || (!my.isHost() && !my.isCoHost())) {
            return false;
        }
        // A host or co-host who is in silent mode is excluded as well.
        if (my.inSilentMode()) {
            return false;
        }
        return true;
    }
}
