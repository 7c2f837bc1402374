/*
 * Translates between the conference's integer reaction codes 1 to 6 and SDKEmojiReactionType, in
 * both directions. setEvent stores the caller's event handler and registers or unregisters this
 * object with ConfUI, depending on whether that handler is null. Incoming reactions are converted
 * and forwarded without their skin tone. Outgoing reactions are checked for permission, validated,
 * mapped to a code and sent with the user's stored skin tone.
 */
package us.zoom.sdk;

import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.ConfUI;
import com.belrozo.videobox.util.EmojiSettingUtils;

final class EmojiReactionControllerImpl implements ConfUI.IEmojiReactionListener, IEmojiReactionController {

    /**
     * A null value means incoming reactions are dropped; it is set only through setEvent.
     */
    IEmojiReactionControllerEvent eventListener;

    @Override
    public void onEmojiReactionReceived(long senderUserId, int skinTone, int reactionType) {
        if(eventListener != null){
            eventListener.onEmojiReactionReceived(senderUserId, toEmojiReactionType(reactionType));
        }
    }

    /**
     * Reactions delivered as an emoji string are ignored.
     */
    @Override
    public void onEmojiReactionReceived(long senderUserId, String emoji) {

    }

    /**
     * Codes outside 1 to 6 leave the default None; for example, 4 gives Joy and 9 gives None.
     */
    private static SDKEmojiReactionType toEmojiReactionType(int type) {
        SDKEmojiReactionType ret = SDKEmojiReactionType.None;
        switch (type){
            case 1:
                ret = SDKEmojiReactionType.Clap;
                break;
            case 2:
                ret = SDKEmojiReactionType.Thumbsup;
                break;
            case 3:
                ret = SDKEmojiReactionType.Heart;
                break;
            case 4:
                ret = SDKEmojiReactionType.Joy;
                break;
            case 5:
                ret = SDKEmojiReactionType.Openmouth;
                break;
            case 6:
                ret = SDKEmojiReactionType.Tada;
                break;
        }
        return ret;
    }
    @Override
    public void setEvent(IEmojiReactionControllerEvent event) {
        // A non-null event registers this object with ConfUI and null unregisters it; the field is
        // assigned afterwards in either case.
        if(event != null) {
            ConfUI.getInstance().addIEmojiReactionListener(this);
        } else {
            ConfUI.getInstance().removeIEmojiReactionListener(this);
        }
        eventListener = event;

    }

    @Override
    public boolean isEmojiReactionEnabled() {
        // Passing false, unlike the annotation controller's true, is the readiness mode used here;
        // silent mode also disables reactions.
        if (!FeatureGate.isMeetingReady(false)) {
            return false;
        }
        CmmConfContext context = ConfMgr.getInstance().getConfContext();
        if (context == null) {
            return false;
        }
        if (context.inSilentMode()) {
            return false;
        }
        return context.isEmojiReactionEnabled();
    }

    @Override
    public MobileRTCSDKError sendEmojiReaction(SDKEmojiReactionType type) {
        // Permission is checked before the argument, so a null type with reactions disabled
        // reports SDKERR_NO_PERMISSION, not SDKERR_INVALID_PARAMETER.
        if (!isEmojiReactionEnabled()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        if (type == null || type == SDKEmojiReactionType.None) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }
        ConfMgr confMgr = ConfMgr.getInstance();
        // This switch reverses toEmojiReactionType; for example, Heart becomes 3, and any type not
        // listed keeps 0.
        int clientemojiType = 0;
        switch(type){
            case Clap:
                clientemojiType = 1;
                break;
            case Thumbsup:
                clientemojiType = 2;
                break;
            case Heart:
                clientemojiType = 3;
                break;
            case Joy:
                clientemojiType = 4;
                break;
            case Openmouth:
                clientemojiType = 5;
                break;
            case Tada:
                clientemojiType = 6;
                break;
        }
        // -1 means no skin tone is set; fall back to 1
        int skinTone = EmojiSettingUtils.getSkinTone();
        if (skinTone == -1) {
            skinTone = 1;
        }
        return confMgr.sendEmojiReaction(clientemojiType, skinTone) ? MobileRTCSDKError.SDKERR_SUCCESS : MobileRTCSDKError.SDKERR_OTHER_ERROR;
    }
}
