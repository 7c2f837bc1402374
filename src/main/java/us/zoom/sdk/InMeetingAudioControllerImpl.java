/*
 * Implements the SDK's in-meeting audio calls by reading the current user's audio status and
 * driving the conference's audio session manager, conference context and conference status, all
 * fetched fresh from the ConfMgr singleton on every call. Most methods start with an SDKAuthHelper
 * authorization check and then null-check each object they fetch, turning a missing object into
 * false or an error code rather than an exception. Self-mute and connect or disconnect work on the
 * local audio session. Attendee-wide muting goes through numbered user and conference commands
 * that only host, co-host or, in some methods, a BO moderator may issue. The class holds no state
 * of its own.
 */
package us.zoom.sdk;

import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.AudioSessionMgr;
import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfAppProtos;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.ConfUI;

import org.webrtc.voiceengine.VoiceEngineCompat;

import us.zoom.androidlib.util.HeadsetUtil;

final class InMeetingAudioControllerImpl implements InMeetingAudioController {

	@Override
	public final boolean isMyAudioMuted() {
		// Unauthorized callers are told their audio is muted (true), while every later
		// missing-object case in this method reports false.
		if(!SDKAuthHelper.isAuthorized(false))
			return true;
		AudioSessionMgr ausessionMgr = ConfMgr.getInstance().getAudioObj();
		if (ausessionMgr == null) {
			return false;
		}
		CmmUser user = ConfMgr.getInstance().getMyself(); 
		if (user == null) {
			return false;
		}
		ConfAppProtos.CmmAudioStatus audioStatus = user.getAudioStatusObj();
		if(audioStatus == null){
			return false;
		}
		return audioStatus.getIsMuted();
	}
	
	@Override
	public final boolean canUnmuteMyAudio() {
		if(!SDKAuthHelper.isAuthorized(false))
			return false;
		// View-only users may unmute only if their user record says they can talk; a missing user
		// record blocks it too.
		if(SDKAuthHelper.isViewOnlyUser()){
        	CmmUser user = ConfMgr.getInstance().getMyself();
			  if(user == null){
				  return false;
			  } else if(!user.isViewOnlyUserCanTalk()){
				  return false;
			  } 
        }
		return ConfMgr.getInstance().canUnmuteMyself();
	}

	@Override
	public final MobileRTCSDKError muteMyAudio(boolean mute) {
		if(!SDKAuthHelper.isAuthorized(false))
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		AudioSessionMgr ausessionMgr = ConfMgr.getInstance().getAudioObj();
		if (ausessionMgr == null) {
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		}
		// Without a conference context nothing is attempted and the method falls through to
		// SDKERR_OTHER_ERROR.
		CmmConfContext context = ConfMgr.getInstance().getConfContext();
		if(context != null){
			// The conference option is read before any change so that a failed stop or start can
			// restore the previous self-mute flag derived from it.
			long curConfOption = context.getConfOption();
			if(mute){
				// The self-mute flag is set before stopAudio; if stopAudio returns false, the flag
				// is rolled back to the value computed from the saved option.
				ausessionMgr.setMutebySelfFlag(mute);
				boolean ret = ausessionMgr.stopAudio();
				if(ret){
					return MobileRTCSDKError.SDKERR_SUCCESS;
				}else{
					ausessionMgr.setMutebySelfFlag(context.getOldMuteMyselfFlag(curConfOption));
					return MobileRTCSDKError.SDKERR_OTHER_ERROR;
				}
			}else{
				// Unmute checks permission in order: conference-level canUnmuteMyself first, then
				// the view-only talk permission, and only then touches the flag.
				boolean canUnmute = ConfMgr.getInstance().canUnmuteMyself();
				if(canUnmute){
					if(SDKAuthHelper.isViewOnlyUser()){
			        	CmmUser user = ConfMgr.getInstance().getMyself();
						  if(user == null){
							  return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
						  } else if(!user.isViewOnlyUserCanTalk()){
							  return MobileRTCSDKError.SDKERR_NO_PERMISSION;
						  } 
			        }
					// The flag is set to false before startAudio; on failure the old flag is
					// restored exactly as in the mute branch.
					ausessionMgr.setMutebySelfFlag(mute);
					boolean ret = ausessionMgr.startAudio();
					if(ret){
						return MobileRTCSDKError.SDKERR_SUCCESS;
					}else{
						ausessionMgr.setMutebySelfFlag(context.getOldMuteMyselfFlag(curConfOption));
						return MobileRTCSDKError.SDKERR_OTHER_ERROR;
					}
				}else{
					return MobileRTCSDKError.SDKERR_NO_PERMISSION;
				}
			}
		}
		return MobileRTCSDKError.SDKERR_OTHER_ERROR;
	}

	@Override
	public final boolean isAudioConnected(){
		if(!SDKAuthHelper.isAuthorized(false))
			return false;
		AudioSessionMgr ausessionMgr = ConfMgr.getInstance().getAudioObj();
		if (ausessionMgr == null) {
			return false;
		}
		CmmUser user = ConfMgr.getInstance().getMyself(); 
		if (user == null) {
			return false;
		}
		ConfAppProtos.CmmAudioStatus audioStatus = user.getAudioStatusObj();
		if(audioStatus == null){
			return false;
		}
		// Any audio type except 2 counts as connected, so types 0 and 1 both return true.
		long type = audioStatus.getAudiotype();
		return (2 != type);
	}

	@Override
	public final MobileRTCSDKError disconnectAudio() {
		if(!SDKAuthHelper.isAuthorized(false))
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		
		// A view-only user without talk permission gets SDKERR_NO_PERMISSION; a null user here
		// passes on to the null check below, which returns SDKERR_WRONG_USEAGE.
		if(SDKAuthHelper.isViewOnlyUser()){
        	CmmUser user = ConfMgr.getInstance().getMyself();
			  if(user == null){
			  } else if(!user.isViewOnlyUserCanTalk()){
				  return MobileRTCSDKError.SDKERR_NO_PERMISSION;
			  } 
        }
		AudioSessionMgr ausessionMgr = ConfMgr.getInstance().getAudioObj();
		if (ausessionMgr == null) {
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		}
		CmmUser user = ConfMgr.getInstance().getMyself(); 
		if (user == null) {
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		}
		ConfAppProtos.CmmAudioStatus audioStatus = user.getAudioStatusObj();
		if(audioStatus == null){
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		}
		long type = audioStatus.getAudiotype();
		// Type 0 is disconnected by turning the audio session off and type 1 by hanging up on the
		// conference status; any other type, a missing status, or a false result from either call
		// returns SDKERR_OTHER_ERROR.
		if(0 == type){
			boolean ret = ausessionMgr.turnOnOffAudioSession(false);
			if(ret){
				return MobileRTCSDKError.SDKERR_SUCCESS;
			}
		}else if(1 == type){
			CmmConfStatus status = ConfMgr.getInstance().getConfStatusObj();
			if(status != null){
				boolean ret = status.hangUp();
				if(ret){
					return MobileRTCSDKError.SDKERR_SUCCESS;
				}
			}
		}
		return MobileRTCSDKError.SDKERR_OTHER_ERROR;
	}

	@Override
	public final MobileRTCSDKError connectAudioWithVoIP() {
		if(!SDKAuthHelper.isAuthorized(false))
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		
		if(SDKAuthHelper.isViewOnlyUser()){
        	CmmUser user = ConfMgr.getInstance().getMyself();
			if(user == null){
					
			}else if(!user.isViewOnlyUserCanTalk()){
				return MobileRTCSDKError.SDKERR_NO_PERMISSION;
			} 
        }
		AudioSessionMgr ausessionMgr = ConfMgr.getInstance().getAudioObj();
		if (ausessionMgr == null) {
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		}
		CmmUser user = ConfMgr.getInstance().getMyself(); 
		if (user == null) {
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		}
		ConfAppProtos.CmmAudioStatus audioStatus = user.getAudioStatusObj();
		if(audioStatus == null){
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		}
		long type = audioStatus.getAudiotype();
		if(0 == type){
			// already on VoIP audio
			return MobileRTCSDKError.SDKERR_OTHER_ERROR;
		}else if(1 == type){
			CmmConfStatus status = ConfMgr.getInstance().getConfStatusObj();
			if(status != null){
				status.hangUp();
			}
		}
		boolean ret = ausessionMgr.turnOnOffAudioSession(true);
		if(ret){
			return MobileRTCSDKError.SDKERR_SUCCESS;
		}
		
		return MobileRTCSDKError.SDKERR_OTHER_ERROR;
	}
	
	@Override
	public final boolean canSwitchAudioOutput() {
		if(!SDKAuthHelper.isAuthorized(false))
			return false;
		boolean canSwitch = false;
		// Output can be switched only while the conference is connected and not calling out;
		// otherwise canSwitch stays false.
		if ((ConfMgr.getInstance().isConfConnected()) && !ConfMgr.getInstance().isCallingOut()) {
			CmmUser user = ConfMgr.getInstance().getMyself(); 
			if (user == null)
				return false;
			ConfAppProtos.CmmAudioStatus audioStatus = user.getAudioStatusObj();
			if(audioStatus == null){
				return false;
			}
			long type = audioStatus.getAudiotype();
			// Only two outcomes of this state matter: 0, or a negative value while the call is off
			// hook; either makes isSpeakerOn true.
			int audioState = org.webrtc.voiceengine.a.a();
			boolean isSpeakerOn = (audioState == 0
					|| (audioState < 0 && ConfUI.getInstance()
							.isCallOffHook()));
			boolean hasTelFeature = VoiceEngineCompat
					.isFeatureTelephonySupported(VideoBoxApplication
							.getInstance());
			boolean isHeadsetConnected = (HeadsetUtil.getInstance()
					.isBluetoothHeadsetOn() || HeadsetUtil.getInstance()
					.isWiredHeadsetOn());
			// All three conditions must hold. Example: speaker state 0, no telephony but a wired
			// headset, and audio type 0 give true; the same with audio type 1 give true only if
			// the call is off hook.
			canSwitch = (isSpeakerOn
					&& (hasTelFeature || isHeadsetConnected)
					&& (0 == type || ConfUI
							.getInstance().isCallOffHook()));
		}
		return canSwitch;
	}

	@Override
	public final MobileRTCSDKError setLoudSpeakerStatus(boolean speakerOn) {
		if(!SDKAuthHelper.isAuthorized(false))
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		AudioSessionMgr ausessionMgr = ConfMgr.getInstance().getAudioObj();
		if (ausessionMgr == null) {
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		}
		// canSwitchAudioOutput repeats the authorization check and also enforces the connection,
		// speaker and audio-type conditions.
		if (!canSwitchAudioOutput()) {
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		}
		// The speaker cannot be turned off while Bluetooth SCO audio is active.
		if (!speakerOn && HeadsetUtil.getInstance().isBluetoothScoAudioOn() && VoiceEngineCompat.isBluetoothScoSupported()) {
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		}
		// The preference is stored as 1 for on and 0 for off, and checkOpenLoudSpeaker is called
		// afterwards to act on it.
		ausessionMgr.setPreferedLoudSpeakerStatus(speakerOn ? 1 : 0);
		ConfUI.getInstance().checkOpenLoudSpeaker();
		return MobileRTCSDKError.SDKERR_SUCCESS;
	}

	@Override
	public final boolean getLoudSpeakerStatus() {
		// No authorization check here; a missing audio session reports false.
		AudioSessionMgr ausessionMgr = ConfMgr.getInstance().getAudioObj();
		if (ausessionMgr == null) {
			return false;
		}
		return ausessionMgr.getLoudSpeakerStatus();	
	}

	@Override
	public final MobileRTCSDKError muteAttendeeAudio(boolean mute, long userId) {
		// Attendee commands pass true to isAuthorized, while the self-audio methods above pass
		// false.
		if(!SDKAuthHelper.isAuthorized(true))
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		CmmUser user = ConfMgr.getInstance().getUserById(userId);
		if (user == null) {
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		}
		CmmUser myself = ConfMgr.getInstance().getMyself();
		// Only host or co-host may mute one attendee: command 51 mutes and 52 unmutes, a false
		// result from handleUserCmd gives SDKERR_OTHER_ERROR, and a null myself gives
		// SDKERR_NO_PERMISSION.
		if (myself != null && (myself.isHost() || myself.isCoHost())) {
			if(mute){
				if(ConfMgr.getInstance().handleUserCmd(51, userId)){
					return MobileRTCSDKError.SDKERR_SUCCESS;
				}
			}else{
				if(ConfMgr.getInstance().handleUserCmd(52, userId)){
					return MobileRTCSDKError.SDKERR_SUCCESS;
				}
			}
			return MobileRTCSDKError.SDKERR_OTHER_ERROR;
		}
		return MobileRTCSDKError.SDKERR_NO_PERMISSION;
	}

	@Override
	public final MobileRTCSDKError muteAllAttendeeAudio(boolean mute) {
		if(!SDKAuthHelper.isAuthorized(true))
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		CmmUser myself = ConfMgr.getInstance().getMyself();
		CmmConfContext context = ConfMgr.getInstance().getConfContext();
		// The context is checked before the role, so a missing context returns SDKERR_WRONG_USEAGE
		// even for a caller without rights.
		if(context == null)
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		// BO moderators are allowed here as well. User command 53 with id 0 is always sent first
		// and its result ignored; the outcome depends only on conference command 88 for mute or 89
		// for unmute.
		if (myself != null && (myself.isHost() || myself.isCoHost() || myself.isBOModerator())) {
			ConfMgr.getInstance().handleUserCmd(53, 0L);
			if(mute){
				if(ConfMgr.getInstance().handleConfCmd(88)){
					return MobileRTCSDKError.SDKERR_SUCCESS;
				}
			}else{
				if(ConfMgr.getInstance().handleConfCmd(89)){
					return MobileRTCSDKError.SDKERR_SUCCESS;
				}
			}
			return MobileRTCSDKError.SDKERR_OTHER_ERROR;
		}
		return MobileRTCSDKError.SDKERR_NO_PERMISSION;
	}

	@Override
	public final MobileRTCSDKError unmuteAllAttendeeAudio() {
		if(!SDKAuthHelper.isAuthorized(true))
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		CmmUser myself = ConfMgr.getInstance().getMyself();
		CmmConfContext context = ConfMgr.getInstance().getConfContext();
		if(context == null)
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		if (myself != null && (myself.isHost() || myself.isCoHost() || myself.isBOModerator())) {
			// A single user command 54 with id -1 is sent, and its boolean result alone decides
			// success.
			if(ConfMgr.getInstance().handleUserCmd(54, -1L)){
				return MobileRTCSDKError.SDKERR_SUCCESS;
			}
			return MobileRTCSDKError.SDKERR_OTHER_ERROR;
		}
		return MobileRTCSDKError.SDKERR_NO_PERMISSION;
	}
	
	@Override
	public final MobileRTCSDKError setMuteOnEntry(boolean mute) {
		if(!SDKAuthHelper.isAuthorized(true))
			return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
		CmmUser myself = ConfMgr.getInstance().getMyself();
		// Unlike the mute-all methods, a BO moderator is refused here even when also host or
		// co-host; the setting goes straight to the audio session manager.
		if (myself != null && (myself.isHost() || myself.isCoHost()) && !myself.isBOModerator()) {
			AudioSessionMgr ausessionMgr = ConfMgr.getInstance().getAudioObj();
			if (ausessionMgr == null) {
				return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
			}
			ausessionMgr.setMuteOnEntry(mute);
			return MobileRTCSDKError.SDKERR_SUCCESS;
		}
		return MobileRTCSDKError.SDKERR_NO_PERMISSION;
	}
	
	@Override
	public final boolean isMuteOnEntryOn() {
		// Readable without authorization; false when there is no audio session.
		AudioSessionMgr ausessionMgr = ConfMgr.getInstance().getAudioObj();
		if (ausessionMgr == null) {
			return false;
		}
		return ausessionMgr.isMuteOnEntryOn();	
	}
}
