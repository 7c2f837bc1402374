/*
 * Turns present-to-room calls and status codes from PTApp into the direct-share API. The
 * constructor registers two listeners. One maps each raw status code to a DirectShareStatus and
 * passes it to the callback stored by setEvent, together with a shared handler that answers a
 * prompt by meeting number or pairing code, or cancels it. The other clears that callback on the
 * main handler when the conference status becomes 1. startDirectShare needs a callback already
 * set, and stopDirectShare needs a share already in progress.
 */
package us.zoom.sdk;

import android.text.TextUtils;

import com.belrozo.videobox.confapp.SdkConfUIBridge;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.PTUI;
import com.belrozo.videobox.sdk.SdkMainHandler;

final class DirectShareServiceHelperImpl implements IDirectShareServiceHelper {
    private IDirectShareServiceHelperEvent event;
    /**
     * The same handler is passed with every status update. Each method sends one request code to
     * presentToRoom and returns SUCCESS when that call returns true, otherwise OTHER_ERROR.
     */
    private IDirectShareViaMeetingIDOrPairingCodeHandler meetingIdOrPairingCodeHandler = new IDirectShareViaMeetingIDOrPairingCodeHandler() {
        @Override
        public final MobileRTCSDKError tryWithMeetingNumber(long meetingNumber) {
            // The number is forwarded as given, with no range check, so 0 or a negative value
            // reaches presentToRoom unchanged.
            return PTApp.getInstance().presentToRoom(6, "", meetingNumber, false) ? MobileRTCSDKError.SDKERR_SUCCESS : MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }

        @Override
        public final MobileRTCSDKError tryWithPairingCode(String str) {
            // TextUtils.isEmpty treats both null and "" as empty, so toUpperCase below never runs
            // on null.
            if (TextUtils.isEmpty(str)) {
                return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
            }
            // The code is uppercased before sending, so "ab12cd" and "AB12CD" produce the same
            // request.
            return PTApp.getInstance().presentToRoom(5, str.toUpperCase(), 0, false) ? MobileRTCSDKError.SDKERR_SUCCESS : MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }

        @Override
        public final MobileRTCSDKError cancel() {
            // Sends the same request code that stopDirectShare uses.
            return PTApp.getInstance().presentToRoom(10, "", 0, false) ? MobileRTCSDKError.SDKERR_SUCCESS : MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
    };

    PTUI.IPresentToRoomStatusListener presentToRoomStatusListener = new PTUI.IPresentToRoomStatusListener() {
        @Override
        public final void presentToRoomStatusUpdate(int i) {
            // Updates that arrive before setEvent, or after clearEvent, are dropped rather than
            // queued.
            if (DirectShareServiceHelperImpl.this.event != null) {
                // statuses 0, 1, 10, 15 and 20 are reported as connecting
                DirectShareStatus directShareStatus = DirectShareStatus.DirectShare_Connecting;
                if (i != 0 && i != 1) {
                    if (i == 2 || i == 5) {
                        directShareStatus = DirectShareStatus.DirectShare_Need_MeetingID_Or_PairingCode;
                    } else if (!(i == 10 || i == 15)) {
                        if (i == 16) {
                            directShareStatus = DirectShareStatus.DirectShare_In_Direct_Share_Mode;
                        } else if (i != 20) {
                            if (i == 21) {
                                directShareStatus = DirectShareStatus.DirectShare_In_Direct_Share_Mode;
                            } else if (i != 50) {
                                // Codes not matched above land here. For example, 23 maps to
                                // network error, 26 maps to wrong meeting ID or key, and an
                                // unlisted code such as 30 maps to other error.
                                switch (i) {
                                    case 23:
                                    case 24:
                                        directShareStatus = DirectShareStatus.DirectShare_NetWork_Error;
                                        break;
                                    case 25:
                                    case 26:
                                        directShareStatus = DirectShareStatus.DirectShare_WrongMeetingID_Or_SharingKey;
                                        break;
                                    default:
                                        directShareStatus = DirectShareStatus.DirectShare_Other_Error;
                                        break;
                                }
                            } else {
                                directShareStatus = DirectShareStatus.DirectShare_Ended;
                            }
                        }
                    }
                }
                // The callback gets the shared handler so it can answer a
                // Need_MeetingID_Or_PairingCode status directly.
                DirectShareServiceHelperImpl.this.event.onDirectShareStatusUpdate(directShareStatus, DirectShareServiceHelperImpl.this.meetingIdOrPairingCodeHandler);
            }
        }
    };

    private SdkConfUIBridge.ISDKConfUIListener confUIListener = new SdkConfUIBridge.SimpleSDKConfUIListener() {
        @Override
        public final boolean onConfStatusChanged2(int status, long param) {
            // Only status 1 clears the callback. The clear is posted to the main handler, and
            // every status returns true whether or not it cleared anything.
            if (status == 1) {
                SdkMainHandler.getInstance().post(new Runnable() {
                    @Override
                    public final void run() {
                        DirectShareServiceHelperImpl.this.clearEvent();
                    }
                });
            }
            return true;
        }
    };

    private void clearEvent() {
        this.event = null;
    }

    /**
     * Both listeners are registered at construction, so status updates reach
     * presentToRoomStatusListener even before a callback is set.
     */
    DirectShareServiceHelperImpl() {
        PTUI.getInstance().addPresentToRoomStatusListener(this.presentToRoomStatusListener);
        SdkConfUIBridge.getInstance().addListener(this.confUIListener);
    }

    @Override
    public final void setEvent(IDirectShareServiceHelperEvent directShareServiceHelperEvent) {
        this.event = directShareServiceHelperEvent;
    }

    @Override
    public final boolean canStartDirectShare() {
        // Returns false if either service is null, the web sign-on is missing, the state guard
        // restricts, or a share is already running.
        AccountService accountService = ZoomSDK.getInstance().getAccountService();
        PreMeetingService preMeetingService = ZoomSDK.getInstance().getPreMeetingService();
        if (accountService == null || preMeetingService == null) {
            return false;
        }
        if (!PTApp.getInstance().isWebSignedOn()) {
            return false;
        }
        if (SdkStateGuard.isRestricted(false)) {
            return false;
        }
        return !isDirectShareInProgress();
    }

    @Override
    public final boolean isDirectShareInProgress() {
        int presentToRoomStatus = PTApp.getInstance().getPresentToRoomStatus();
        // Only 0 and 50 count as idle. Any other code, including error codes such as 23, counts as
        // in progress.
        return (presentToRoomStatus == 50 || presentToRoomStatus == 0) ? false : true;
    }

    @Override
    public final MobileRTCSDKError startDirectShare() {
        // setEvent must be called first, otherwise status updates for this share would have
        // nowhere to go.
        if (this.event == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!canStartDirectShare()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        if (isDirectShareInProgress()) {
            return MobileRTCSDKError.SDKERR_TOO_FREQUENT_CALL;
        }
        PTApp instance = PTApp.getInstance();
        return instance.presentToRoom(2, "", 0, false) ? MobileRTCSDKError.SDKERR_SUCCESS : MobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    @Override
    public final MobileRTCSDKError stopDirectShare() {
        // When the status is 0 or 50, this returns without calling presentToRoom.
        if (!isDirectShareInProgress()) {
            return MobileRTCSDKError.SDKERR_TOO_FREQUENT_CALL;
        }
        PTApp instance = PTApp.getInstance();
        return instance.presentToRoom(10, "", 0, false) ? MobileRTCSDKError.SDKERR_SUCCESS : MobileRTCSDKError.SDKERR_OTHER_ERROR;
    }
}
