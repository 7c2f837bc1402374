/*
 * Manages scheduled meetings for the signed-in user: creating, scheduling, editing, deleting,
 * listing and reading them, and fetching invitation text. It converts between the public
 * MeetingItem model and the native MeetingInfoProto through buildMeetingProto and the
 * proto-to-item mapping, after validateMeeting checks an item against the user profile and PTApp
 * feature switches. Calls that reach MeetingHelper return right away with a request status.
 * Results come back later through the PTUI meeting-manager callbacks implemented here, which pass
 * them on to every registered PreMeetingServiceListener. Meeting times are kept in milliseconds on
 * the item side and in seconds in the proto. A meeting's unique id is its original meeting number
 * when that is positive, and otherwise its meeting number.
 */
package us.zoom.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrozo.videobox.ptapp.MeetingHelper;
import com.belrozo.videobox.ptapp.MeetingInfoProtos;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.PTUI;
import com.belrozo.videobox.ptapp.PTUserProfile;

import java.util.ArrayList;
import java.util.List;

import us.zoom.androidlib.data.ListenerList;
import us.zoom.androidlib.util.IListener;
import us.zoom.androidlib.utils.ZmStringUtils;
import us.zoom.common.utils.ListConverter;

/**
 * Serves as the public pre-meeting service and also as the PTUI listener, so the same object both
 * issues MeetingHelper requests and turns their callbacks into PreMeetingServiceListener events.
 */
final class PreMeetingServiceImpl implements PTUI.ISDKMeetingMgrListener, PreMeetingService {
    /**
     * Created on the first call to getDirectShareService and reused after that.
     */
    private IDirectShareServiceHelper directShareServiceHelper;

    /**
     * Holds PreMeetingServiceListener instances. Each callback below takes a snapshot with getAll,
     * which may be null when the list is empty, and casts each entry back to
     * PreMeetingServiceListener.
     */
    private ListenerList listeners = new ListenerList();

    /**
     * Bound to the main looper when the object is built, so runnables posted here run on the UI
     * thread whatever thread calls requestMeetingInvitation.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Registers with PTUI at construction, so the meeting-manager callbacks below start arriving
     * as soon as an instance exists.
     */
    public PreMeetingServiceImpl() {
        PTUI.getInstance().addMeetingMgrListener(this);
    }

    @Override
    public IDirectShareServiceHelper getDirectShareService() {
        // Lazy creation: the helper is built only when first asked for, and the same instance is
        // returned on later calls.
        if(null == directShareServiceHelper) {
            directShareServiceHelper = new DirectShareServiceHelperImpl();
        }

        return directShareServiceHelper;
    }

    @Override
    public void addListener(PreMeetingServiceListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(PreMeetingServiceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns null when the account service is unavailable. Otherwise it returns a new item marked
     * as created by the user, which is what makes editMeeting reject it until it comes back from
     * the server as a stored meeting. The account's "turn on video" defaults are inverted into the
     * item's "video off" flags: if host video is on by default, hostVideoOff becomes false.
     */
    @Override
    public MeetingItem createScheduleMeetingItem() {
        AccountService accountService = ZoomSDK.getInstance().getAccountService();
        if(null == accountService) {
            return null;
        }
        MeetingItemImpl item = new MeetingItemImpl();
        item.setCreateByUser(true);
        item.setHostVideoOff(!accountService.isTurnOnHostVideoByDefault());
        item.setAttendeeVideoOff(!accountService.isTurnOnAttendeeVideoByDefault());
        item.setCanJoinBeforeHost(accountService.isEnableJoinBeforeHostByDefault());
        item.setAudioType(accountService.getDefaultAudioOption());

        return item;
    }

    @Override
    public ScheduleOrEditMeetingError scheduleMeeting(MeetingItem item) {
        if(null == item) {
            return ScheduleOrEditMeetingError.INVALID_PARAMETER;
        }
        PTUserProfile userProfile = PTApp.getInstance().getCurrentUserProfile();
        MeetingHelper meetingHelper = PTApp.getInstance().getMeetingHelper();
        if(null == userProfile || null == meetingHelper) {
            return ScheduleOrEditMeetingError.WRONG_USAGE_ERROR;
        }

        // The PMI check is done here and not in validateMeeting, so editMeeting does not apply it.
        boolean pmiEnabled = !userProfile.isDisablePMI();
        if(!pmiEnabled && item.isUsePmiAsMeetingID()) {
            return ScheduleOrEditMeetingError.WRONG_USAGE_ERROR;
        }

        ScheduleOrEditMeetingError error = validateMeeting(item, userProfile);
        if(error != ScheduleOrEditMeetingError.SUCCESS) {
            return error;
        }

        // Stays null when no schedule-for email is given, or when that email equals the signed-in
        // user's own email. In those cases the meeting is scheduled for the user rather than on
        // behalf of an alternative host.
        String alternativeHostId = null;
        String hostEmail = item.getScheduleForHostEmail();
        if(!ZmStringUtils.isEmptyOrNull(hostEmail)) {
            PTUserProfile profile = PTApp.getInstance().getCurrentUserProfile();
            // The comparisons use String.equals, so they are exact and case-sensitive. For
            // example, a schedule-for email that differs from the profile email only in letter
            // case is treated as a different person and must then match an alternative host entry
            // exactly.
            if(profile != null && profile.getEmail() != null && !hostEmail.equals(profile.getEmail())) {
                int altHostCount = PTApp.getInstance().getAltHostCount();
                // Walks the account's alternative-host list from PTApp and takes the host ID of
                // the first entry whose email matches. A missing match, or a match with an empty
                // host ID, fails the call with INVAILD_SCHEDULE_FOR_HOST_EMAIL.
                for(int i = 0; i < altHostCount; ++i) {
                    MeetingInfoProtos.AlterHost alterHost = PTApp.getInstance().getAltHostAt(i);
                    if(alterHost != null && !ZmStringUtils.isEmptyOrNull(alterHost.getEmail()) && alterHost.getEmail().equals(hostEmail)) {
                        alternativeHostId = alterHost.getHostID();
                        break;
                    }
                }
                if(ZmStringUtils.isEmptyOrNull(alternativeHostId)) {
                    return ScheduleOrEditMeetingError.INVAILD_SCHEDULE_FOR_HOST_EMAIL;
                }
            }
        }

        MeetingInfoProtos.MeetingInfoProto pbObj = buildMeetingProto(item, userProfile);

        // The two branches differ only in the host argument. An empty or null id passes null,
        // which schedules for the signed-in user; otherwise the resolved alternative host ID is
        // passed.
        if(ZmStringUtils.isEmptyOrNull(alternativeHostId)) {
            if(meetingHelper.scheduleMeeting(pbObj, item.getTimeZoneId(), null) == false) {
                return ScheduleOrEditMeetingError.OTHER_ERROR;
            }
        }
        else {
            if(meetingHelper.scheduleMeeting(pbObj, item.getTimeZoneId(), alternativeHostId) == false) {
                return ScheduleOrEditMeetingError.OTHER_ERROR;
            }
        }

        return ScheduleOrEditMeetingError.SUCCESS;
    }

    @Override
    public ScheduleOrEditMeetingError editMeeting(MeetingItem item) {
        if(item == null || ((MeetingItemImpl) item).isCreateByUser() || item.isWebinarMeeting()) {
            return ScheduleOrEditMeetingError.INVALID_PARAMETER;
        }

        PTUserProfile userProfile = PTApp.getInstance().getCurrentUserProfile();
        MeetingHelper meetingHelper = PTApp.getInstance().getMeetingHelper();
        if(null == userProfile || null == meetingHelper) {
            return ScheduleOrEditMeetingError.WRONG_USAGE_ERROR;
        }

        ScheduleOrEditMeetingError error = validateMeeting(item, userProfile);
        if(error != ScheduleOrEditMeetingError.SUCCESS) {
            return error;
        }

        // The meeting number and unique id are copied into the proto by buildMeetingProto. That is
        // how MeetingHelper.editMeeting knows which stored meeting to change.
        MeetingInfoProtos.MeetingInfoProto pbObj = buildMeetingProto(item, userProfile);
        if(meetingHelper.editMeeting(pbObj, item.getTimeZoneId()) == false) {
            return ScheduleOrEditMeetingError.OTHER_ERROR;
        }

        return ScheduleOrEditMeetingError.SUCCESS;
    }

    @Override
    public MobileRTCSDKError deleteMeeting(long meetingUniqueId) {
        if(meetingUniqueId <= 0) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }
        MeetingHelper meetingHelper = PTApp.getInstance().getMeetingHelper();
        if(null == meetingHelper) {
            return MobileRTCSDKError.SDKERR_SERVICE_FAILED;
        }

        MeetingInfoProtos.MeetingInfoProto item = meetingHelper.getMeetingItemByNumber(meetingUniqueId);
        // extend meeting type 1 is a personal meeting, 2 is a webinar
        if(item == null
                || item.getExtendMeetingType() == 1
                || item.getExtendMeetingType() == 2) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }

        // A true return from deleteMeeting only means the request was sent; the outcome is
        // delivered to listeners through onDeleteMeetingResult.
        if (meetingHelper.deleteMeeting(meetingUniqueId) == false) {
            return MobileRTCSDKError.SDKERR_SERVICE_FAILED;
        }

        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    @Override
    public MobileRTCSDKError listMeeting() {
        MeetingHelper meetingHelper = PTApp.getInstance().getMeetingHelper();
        if(null == meetingHelper) {
            return MobileRTCSDKError.SDKERR_SERVICE_FAILED;
        }
        if (meetingHelper.listMeetingUpcoming() == false) {
            return MobileRTCSDKError.SDKERR_SERVICE_FAILED;
        }

        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    /**
     * Requires a positive meeting number. If the item already carries invitation text, that text
     * is delivered through the listener callback, posted to the main thread with result 0 and the
     * item's unique id, so listeners always get it after this method returns. Otherwise it asks
     * MeetingHelper, passing the meeting number as a decimal string. For example, 123456789
     * becomes "123456789".
     */
    public MobileRTCSDKError requestMeetingInvitation(final MeetingItem item) {
        if(item.getMeetingNumber() <= 0) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }

        final String content = item.getInvitationEmailContentWithTime();
        if(!ZmStringUtils.isEmptyOrNull(content)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onGetInviteEmailContent(0, item.getMeetingUniqueId(), content);
                }
            });
            return MobileRTCSDKError.SDKERR_SUCCESS;
        }

        MeetingHelper meetingHelper = PTApp.getInstance().getMeetingHelper();
        if(null == meetingHelper) {
            return MobileRTCSDKError.SDKERR_SERVICE_FAILED;
        }

        meetingHelper.getMeetingInvitation(item.getMeetingNumber() + "");

        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    @Override
    public MeetingItem getMeetingItemByUniqueId(long meetingUniqueId) {
        if(meetingUniqueId < 0) {
            return null;
        }
        MeetingHelper meetingHelper = PTApp.getInstance().getMeetingHelper();
        if(null == meetingHelper) {
            return null;
        }
        MeetingInfoProtos.MeetingInfoProto pbItem = meetingHelper.getMeetingItemByNumber(meetingUniqueId);
        if(pbItem == null) {
            return null;
        }

        MeetingItemImpl item = new MeetingItemImpl();
        item.setPersonalMeeting(pbItem.getExtendMeetingType() == 1);
        item.setWebinarMeeting(pbItem.getExtendMeetingType() == 2);
        item.setMeetingTopic(pbItem.getTopic());
        // The proto stores seconds and the item stores milliseconds. A proto start time of
        // 1700000000 becomes 1700000000000 here, and buildMeetingProto divides by 1000 on the way
        // back.
        item.setStartTime(pbItem.getStartTime() * 1000);
        item.setDurationInMinutes(pbItem.getDuration());
        // Recurring when the proto type is REPEAT. buildMeetingProto sets REPEAT whenever the
        // repeat type is non-zero, so the flag survives a round trip.
        item.setAsRecurringMeeting(pbItem.getType() == MeetingInfoProtos.MeetingInfoProto.MeetingType.REPEAT);
        item.setRepeatType(pbItem.getRepeatType());
        item.setRepeatEndTime(pbItem.getRepeatEndTime() * 1000);
        item.setMeetingNumber(pbItem.getMeetingNumber());

        // A positive original meeting number takes priority. For a proto with meeting number 111
        // and original number 555, the unique id is 555; with original number 0, it is 111.
        if(pbItem.getOriginalMeetingNumber() > 0) {
            item.setMeetingUniqueId(pbItem.getOriginalMeetingNumber());
        }
        else {
            item.setMeetingUniqueId(pbItem.getMeetingNumber());
        }

        item.setPassword(pbItem.getPassword());
        item.setMeetingId(pbItem.getId());
        item.setCanJoinBeforeHost(pbItem.getCanJoinBeforeHost());
        item.setHostVideoOff(pbItem.getHostVideoOff());
        item.setAttendeeVideoOff(pbItem.getAttendeeVideoOff());
        item.setEnableWaitingRoom(pbItem.getIsEnableWaitingRoom());
        item.setEnableLanguageInterpretation(pbItem.getIsEnableLanguageInterpretation());
        item.setEnableMeetingToPublic(pbItem.getIsEnableMeetingToPublic());
        // Only entries the proto returns as non-null are copied. When the proto has no alternative
        // hosts, the item's list is left unset instead of being set to an empty list.
        if(pbItem.getAlterHostCount() > 0)
        {
            List<Alternativehost> alterHostList = new ArrayList<>(pbItem.getAlterHostCount());
            for (int i = 0; i < pbItem.getAlterHostCount(); ++i) {
                MeetingInfoProtos.AlterHost alterHost = pbItem.getAlterHost(i);
                if (alterHost != null) {
                    Alternativehost alternativeHost = new Alternativehost(
                            alterHost.getEmail(), alterHost.getFirstName(),
                            alterHost.getLastName(), alterHost.getPicUrl(), alterHost.getPmi());
                    alterHostList.add(alternativeHost);
                }
            }
            item.setAlternativeHostList(alterHostList);
        }
        // Audio type is decoded with self telephony checked first. After that: VoIP off but
        // telephony on gives TELEPHONY; telephony off but VoIP on gives VOIP; neither off gives
        // both. If both are off without self telephony, no branch sets a type and the item keeps
        // its default.
        if(pbItem.getIsSelfTelephonyOn()) {
            item.setAudioType(MeetingItem.AudioType.AUDIO_TYPE_THIRD_PARTY_AUDIO);
        }
        else if(pbItem.getVoipOff() || pbItem.getTelephonyOff()) {
            if(pbItem.getVoipOff() == false) {
                item.setAudioType(MeetingItem.AudioType.AUDIO_TYPE_VOIP);
            }
            else if(pbItem.getTelephonyOff() == false) {
                item.setAudioType(MeetingItem.AudioType.AUDIO_TYPE_TELEPHONY);
            }
        }
        else {
            item.setAudioType(MeetingItem.AudioType.AUDIO_TYPE_VOIP_AND_TELEPHONEY);
        }
        item.setThirdPartyAudioInfo(pbItem.getOtherTeleConfInfo());
        item.setUsePmiAsMeetingID(pbItem.getUsePmiAsMeetingID());
        item.setTimeZoneId(pbItem.getTimeZoneId());
        item.setInvitationEmailContentWithTime(pbItem.getInviteEmailContentWithTime());
        item.setOnlySignUserCanJoin(pbItem.getIsOnlySignJoin());

        // The schedule-for email is filled only when the proto names a host. It is the user's own
        // email when the host ID matches the current user ID. Otherwise it is the email of the
        // first alternative host with the same host ID, and null if none matches.
        if(!ZmStringUtils.isEmptyOrNull(pbItem.getMeetingHostID())) {
            String scheduleForHostEmail = null;
            PTUserProfile userProfile = PTApp.getInstance().getCurrentUserProfile();
            if(userProfile != null && userProfile.getUserID() != null && pbItem.getMeetingHostID().equals(userProfile.getUserID())) { //host is self
                scheduleForHostEmail = userProfile.getEmail();
            }
            else  {
                int altHostCount = PTApp.getInstance().getAltHostCount();
                for(int i = 0; i < altHostCount; ++i) {
                    MeetingInfoProtos.AlterHost alterHost = PTApp.getInstance().getAltHostAt(i);
                    if(alterHost != null && !ZmStringUtils.isEmptyOrNull(alterHost.getHostID()) &&
                            alterHost.getHostID().equals(pbItem.getMeetingHostID())) {
                        scheduleForHostEmail = alterHost.getEmail();
                        break;
                    }
                }
            }
            item.setScheduleForHostEmail(scheduleForHostEmail);
        }
        // Only the country lists are copied into the dial-in model here. The toll-free flag and
        // hash are not read from the proto.
        if (pbItem.getAvailableDialinCountry() != null) {
            MobileRTCDialinCountry availableDialinCountry = new MobileRTCDialinCountry();
            availableDialinCountry.setAllCountries(ListConverter.toList(pbItem.getAvailableDialinCountry().getAllCountriesList()));
            availableDialinCountry.setSelectedCountries(ListConverter.toList(pbItem.getAvailableDialinCountry().getSelectedCountriesList()));
            item.setAvailableDialinCountry(availableDialinCountry);
        }
        //auto record type
        if (pbItem.getIsEnableAutoRecordingLocal()) {
            item.setAutoRecordType(MeetingItem.AutoRecordType.AutoRecordType_LocalRecord);
        } else if (pbItem.getIsEnableAutoRecordingCloud()) {
            item.setAutoRecordType(MeetingItem.AutoRecordType.AutoRecordType_CloudRecord);
        } else {
            item.setAutoRecordType(MeetingItem.AutoRecordType.AutoRecordType_Disabled);
        }
        item.setHostInChinaEnabled(pbItem.getIsCnMeeting());
        return item;
    }

    /**
     * Returns the first failed rule in this fixed order, or SUCCESS. Personal meetings skip the
     * topic and time-zone checks, but they may not enable language interpretation. Every other
     * rule applies to all items.
     */
    private static ScheduleOrEditMeetingError validateMeeting(MeetingItem item, PTUserProfile userProfile) {
        if (!item.isPersonalMeeting()) {
            String topic = item.getMeetingTopic();
            if(ZmStringUtils.isEmptyOrNull(topic)) {
                return ScheduleOrEditMeetingError.INVAILD_MEETING_TOPIC;
            }

            String timeZoneId = item.getTimeZoneId();
            if(ZmStringUtils.isEmptyOrNull(timeZoneId)) {
                return ScheduleOrEditMeetingError.INVAILD_MEETING_TIMEZONE;
            }
        } else {
            if (item.isEnableLanguageInterpretation()) {
                return ScheduleOrEditMeetingError.WRONG_USAGE_ERROR;
            }
        }

        // With PSTN disabled for the user, any audio type that includes telephony fails. VOIP
        // alone or third-party audio can still pass.
        boolean usePstn = !userProfile.isDisablePSTN();
        if(!usePstn
                && (item.getAudioType() == MeetingItem.AudioType.AUDIO_TYPE_TELEPHONY || item.getAudioType() == MeetingItem.AudioType.AUDIO_TYPE_VOIP_AND_TELEPHONEY)) {
            return ScheduleOrEditMeetingError.INVAILD_MEETING_AUDIO_TYPE;
        }
        // Third-party audio needs the account's self-telephony feature, and then a non-empty
        // description. The feature check comes first, so an account without it gets
        // INVAILD_MEETING_AUDIO_TYPE even when the info is also empty.
        if(item.getAudioType() == MeetingItem.AudioType.AUDIO_TYPE_THIRD_PARTY_AUDIO) {
            if(!userProfile.hasSelfTelephony()) {
                return ScheduleOrEditMeetingError.INVAILD_MEETING_AUDIO_TYPE;
            }
            else if(ZmStringUtils.isEmptyOrNull(item.getThirdPartyAudioInfo())) {
                return ScheduleOrEditMeetingError.INVAILD_THIRD_PARTY_AUDIO_INFO;
            }
        }

        boolean isSupportSignedInUserMeeting = PTApp.getInstance().isSignedInUserMeetingOn();
        if(!isSupportSignedInUserMeeting && item.isOnlySignUserCanJoin()) {
            return ScheduleOrEditMeetingError.ONLY_SIGNIN_USER_CAN_JOIN_NOT_SUPPORT;
        }

        // A null or empty domain list skips this block entirely. Otherwise the feature must be on,
        // and the first invalid domain ends the check.
        List<String> domains = item.getSpecifiedDomains();
        if(domains != null && domains.size() > 0) {
            boolean isSupportSpecifiedDomains = PTApp.getInstance().isSpecifiedDomainsMeetingOn();
            if(isSupportSpecifiedDomains == false) {
                return ScheduleOrEditMeetingError.SPECIFIED_DOMAINS_CAN_JOIN_NOT_SUPPORT;
            }
            for(String domain : domains)
            {
                if(!ZmStringUtils.isValidDomain(domain)) {
                    return ScheduleOrEditMeetingError.INVAILD_SPECIFIED_DOMAINS;
                }
            }
        }

        // Each auto-record choice needs the matching recording permission on the profile; DISABLED
        // or null needs none.
        if (item.getAutoRecordType() == MeetingItem.AutoRecordType.AutoRecordType_CloudRecord) {
            if (!userProfile.isEnableCloudRecording()) {
                return ScheduleOrEditMeetingError.INVAILD_MEETING_AUTO_RECORD_TYPE;
            }
        }

        if (item.getAutoRecordType() == MeetingItem.AutoRecordType.AutoRecordType_LocalRecord) {
            if (!userProfile.isEnableLocalRecording()) {
                return ScheduleOrEditMeetingError.INVAILD_MEETING_AUTO_RECORD_TYPE;
            }
        }

        boolean isCNMeetingOn = PTApp.getInstance().isCNMeetingON();
        if(!isCNMeetingOn && item.isHostInChinaEnabled()) {
            return ScheduleOrEditMeetingError.HOST_MEETING_IN_CHINA_NOT_SUPPORT;
        }

        return ScheduleOrEditMeetingError.SUCCESS;
    }

    /**
     * Builds the proto in the form MeetingHelper expects: milliseconds become seconds, and
     * optional strings are set only when present. Feature-dependent fields are written only when
     * the account or PTApp supports them. Both callers run validateMeeting first, so the guarded
     * branches below normally see only allowed values.
     */
    private static MeetingInfoProtos.MeetingInfoProto buildMeetingProto(MeetingItem item, PTUserProfile userProfile) {
        MeetingInfoProtos.MeetingInfoProto.Builder builder = MeetingInfoProtos.MeetingInfoProto.newBuilder();

        if(item.getMeetingTopic() != null) {
            builder.setTopic(item.getMeetingTopic());
        }

        // Integer division drops sub-second precision. For example, 1700000000999 ms becomes
        // 1700000000 s and reads back as 1700000000000 ms.
        builder.setStartTime(item.getStartTime() / 1000);
        builder.setDuration(item.getDurationInMinutes());
        // Any non-zero repeat type marks the meeting as REPEAT; zero gives a one-off SCHEDULE
        // meeting.
        builder.setType(item.getRepeatType() != 0 ? MeetingInfoProtos.MeetingInfoProto.MeetingType.REPEAT : MeetingInfoProtos.MeetingInfoProto.MeetingType.SCHEDULE);
        builder.setRepeatType(item.getRepeatType());
        builder.setRepeatEndTime(item.getRepeatEndTime() / 1000);
        builder.setMeetingNumber(item.getMeetingNumber());

        // Write the original number only when the two ids differ. A new item with both ids at 0
        // gets none, while an item read back with number 111 and unique id 555 keeps 555 as the
        // original.
        if(item.getMeetingNumber() != item.getMeetingUniqueId()) {
            builder.setOriginalMeetingNumber(item.getMeetingUniqueId());
        }
        if(!TextUtils.isEmpty(item.getMeetingId())) {
            builder.setId(item.getMeetingId());
        }
        if(item.getPassword() != null) {
            builder.setPassword(item.getPassword());
        }
        builder.setCanJoinBeforeHost(item.getCanJoinBeforeHost());
        builder.setHostVideoOff(item.isHostVideoOff());
        builder.setAttendeeVideoOff(item.isAttendeeVideoOff());
        builder.setIsEnableMeetingToPublic(item.isEnableMeetingToPublic());
        // The waiting-room support flag is always set to true, independent of the item; only the
        // enable flag follows the item.
        builder.setIsSupportWaitingRoom(true);
        builder.setIsEnableWaitingRoom(item.isEnableWaitingRoom());
        List<Alternativehost> alternativeHostList = item.getAlternativeHostList();
        if(alternativeHostList != null && alternativeHostList.size() > 0) {
            int count = alternativeHostList.size();
            for(int i = 0; i < count; ++i) {
                MeetingInfoProtos.AlterHost.Builder alterHostBuilder = MeetingInfoProtos.AlterHost.newBuilder();
                Alternativehost alternativehost = alternativeHostList.get(i);
                // Empty strings and a PMI of 0 are left unset on the alternative-host entry
                // instead of being written as empty values.
                if(!TextUtils.isEmpty(alternativehost.getEmail())) {
                    alterHostBuilder.setEmail(alternativehost.getEmail());
                }
                if(!TextUtils.isEmpty(alternativehost.getFirstName())) {
                    alterHostBuilder.setFirstName(alternativehost.getFirstName());
                }
                if(!TextUtils.isEmpty(alternativehost.getLastName())) {
                    alterHostBuilder.setLastName(alternativehost.getLastName());
                }
                if(!TextUtils.isEmpty(alternativehost.getPicUrl())) {
                    alterHostBuilder.setPicUrl(alternativehost.getPicUrl());
                }
                if(alternativehost.getPmi() != 0) {
                    alterHostBuilder.setPmi(alternativehost.getPmi());
                }
                MeetingInfoProtos.AlterHost alterHost = alterHostBuilder.build();
                if(alterHost != null)
                {
                    builder.addAlterHost(alterHost);
                }
            }
        }
        // Using the PMI as the meeting id forces language interpretation off in the proto,
        // whatever the item says.
        if (item.isUsePmiAsMeetingID()) {
            builder.setIsEnableLanguageInterpretation(false);
        } else {
            // Set Language Interpretation.
            builder.setIsEnableLanguageInterpretation(item.isEnableLanguageInterpretation());
        }
        // When the account's PSTN or self-telephony feature is missing, the matching case writes
        // no audio flags at all, so the proto keeps its field defaults. A null audio type would
        // throw when the switch reads it.
        switch(item.getAudioType()) {
            case AUDIO_TYPE_VOIP :
                builder.setVoipOff(false);
                builder.setTelephonyOff(true);
                break;
            case AUDIO_TYPE_TELEPHONY :
                if(!userProfile.isDisablePSTN()) {
                    builder.setVoipOff(true);
                    builder.setTelephonyOff(false);
                }
                break;
            case AUDIO_TYPE_VOIP_AND_TELEPHONEY :
                if(!userProfile.isDisablePSTN()) {
                    builder.setVoipOff(false);
                    builder.setTelephonyOff(false);
                }
                break;
            case AUDIO_TYPE_THIRD_PARTY_AUDIO : {
                if(userProfile.hasSelfTelephony()) {
                    builder.setVoipOff(true);
                    builder.setTelephonyOff(true);
                    builder.setIsSelfTelephonyOn(true);
                    builder.setOtherTeleConfInfo(item.getThirdPartyAudioInfo());
                }
                break;
            }
        }
        builder.setUsePmiAsMeetingID(item.isUsePmiAsMeetingID());
        // The sign-in restriction and the specified domains are sent only when PTApp reports the
        // feature on; otherwise the item's values are dropped silently.
        boolean isSupportSignedInUserMeeting = PTApp.getInstance().isSignedInUserMeetingOn();
        if(isSupportSignedInUserMeeting) {
            builder.setIsOnlySignJoin(item.isOnlySignUserCanJoin());
        }
        if(PTApp.getInstance().isSpecifiedDomainsMeetingOn()){
            List<String> specifiedDomains = item.getSpecifiedDomains();
            if(specifiedDomains != null && specifiedDomains.size() > 0) {
                // The domains are joined with ";" and sent in the proto.
                StringBuilder strBuilder = new StringBuilder();
                // The domain separator is placed between entries only. For example, ["a.com",
                // "b.org"] becomes "a.com;b.org", with no trailing separator.
                for(int i = 0; i < specifiedDomains.size(); ++i) {
                    strBuilder.append(specifiedDomains.get(i));
                    if(i != specifiedDomains.size() - 1) {
                        strBuilder.append(";");
                    }
                }
                builder.setSpecialDomains(strBuilder.toString());
            }
        }

        // Whenever a type is present, the meeting-level flag is set so this setting takes
        // precedence. A local or cloud choice whose permission is missing leaves both recording
        // flags at their defaults.
        if (item.getAutoRecordType() != null) {
            builder.setIsEnableAutoRecordingMtgLevelFirst(true);
            switch (item.getAutoRecordType()) {
                case AutoRecordType_Disabled :
                    builder.setIsEnableAutoRecordingLocal(false);
                    builder.setIsEnableAutoRecordingCloud(false);
                    break;
                case AutoRecordType_LocalRecord :
                    if (userProfile.isEnableLocalRecording()) {
                        builder.setIsEnableAutoRecordingLocal(true);
                        builder.setIsEnableAutoRecordingCloud(false);
                    }
                    break;
                case AutoRecordType_CloudRecord :
                    if (userProfile.isEnableCloudRecording()) {
                        builder.setIsEnableAutoRecordingLocal(false);
                        builder.setIsEnableAutoRecordingCloud(true);
                    }
                    break;
            }
        }
        if(PTApp.getInstance().isCNMeetingON()) {
            builder.setIsCnMeeting(item.isHostInChinaEnabled());
        }
        MobileRTCDialinCountry availableDialinCountry = item.getAvailableDialinCountry();
        if (availableDialinCountry != null) {
            MeetingInfoProtos.AvailableDialinCountry.Builder dialinCountryBuilder = MeetingInfoProtos.AvailableDialinCountry.newBuilder();
            // A null hash is turned into a string by safeString before it reaches the builder.
            dialinCountryBuilder.setIncludedTollfree(availableDialinCountry.isIncludedTollfree())
                                .setHash(ZmStringUtils.safeString(availableDialinCountry.getHash()))
                                .addAllAllCountries(availableDialinCountry.getAllCountries())
                                .addAllSelectedCountries(availableDialinCountry.getSelectedCountries());
            builder.setAvailableDialinCountry(dialinCountryBuilder.build());
        }
        return builder.build();
    }

    /**
     * Maps a proto to a MeetingItem field by field. It uses the same rules as
     * getMeetingItemByUniqueId for times, unique id, audio type, schedule-for email, dial-in
     * countries and auto-record type, without the MeetingHelper lookup.
     */
    private static MeetingItem toMeetingItem(MeetingInfoProtos.MeetingInfoProto pbItem) {
        MeetingItemImpl item = new MeetingItemImpl();
        item.setPersonalMeeting(pbItem.getExtendMeetingType() == 1);
        item.setWebinarMeeting(pbItem.getExtendMeetingType() == 2);
        item.setMeetingTopic(pbItem.getTopic());
        item.setStartTime(pbItem.getStartTime() * 1000);
        item.setDurationInMinutes(pbItem.getDuration());
        item.setAsRecurringMeeting(pbItem.getType() == MeetingInfoProtos.MeetingInfoProto.MeetingType.REPEAT);
        item.setRepeatType(pbItem.getRepeatType());
        item.setRepeatEndTime(pbItem.getRepeatEndTime() * 1000);
        item.setMeetingNumber(pbItem.getMeetingNumber());

        if(pbItem.getOriginalMeetingNumber() > 0) {
            item.setMeetingUniqueId(pbItem.getOriginalMeetingNumber());
        }
        else {
            item.setMeetingUniqueId(pbItem.getMeetingNumber());
        }

        item.setPassword(pbItem.getPassword());
        item.setMeetingId(pbItem.getId());
        item.setCanJoinBeforeHost(pbItem.getCanJoinBeforeHost());
        item.setHostVideoOff(pbItem.getHostVideoOff());
        item.setAttendeeVideoOff(pbItem.getAttendeeVideoOff());
        item.setEnableWaitingRoom(pbItem.getIsEnableWaitingRoom());
        item.setEnableLanguageInterpretation(pbItem.getIsEnableLanguageInterpretation());
        item.setEnableMeetingToPublic(pbItem.getIsEnableMeetingToPublic());
        if(pbItem.getAlterHostCount() > 0)
        {
            List<Alternativehost> alterHostList = new ArrayList<>(pbItem.getAlterHostCount());
            for (int i = 0; i < pbItem.getAlterHostCount(); ++i) {
                MeetingInfoProtos.AlterHost alterHost = pbItem.getAlterHost(i);
                if (alterHost != null) {
                    Alternativehost alternativeHost = new Alternativehost(
                            alterHost.getEmail(), alterHost.getFirstName(),
                            alterHost.getLastName(), alterHost.getPicUrl(), alterHost.getPmi());
                    alterHostList.add(alternativeHost);
                }
            }
            item.setAlternativeHostList(alterHostList);
        }
        // Self telephony is checked first. If both VoIP and telephony are off without it, the
        // audio type is left at its default.
        if(pbItem.getIsSelfTelephonyOn()) {
            item.setAudioType(MeetingItem.AudioType.AUDIO_TYPE_THIRD_PARTY_AUDIO);
        }
        else if(pbItem.getVoipOff() || pbItem.getTelephonyOff()) {
            if(pbItem.getVoipOff() == false) {
                item.setAudioType(MeetingItem.AudioType.AUDIO_TYPE_VOIP);
            }
            else if(pbItem.getTelephonyOff() == false) {
                item.setAudioType(MeetingItem.AudioType.AUDIO_TYPE_TELEPHONY);
            }
        }
        else {
            item.setAudioType(MeetingItem.AudioType.AUDIO_TYPE_VOIP_AND_TELEPHONEY);
        }
        item.setThirdPartyAudioInfo(pbItem.getOtherTeleConfInfo());
        item.setUsePmiAsMeetingID(pbItem.getUsePmiAsMeetingID());
        item.setTimeZoneId(pbItem.getTimeZoneId());
        item.setInvitationEmailContentWithTime(pbItem.getInviteEmailContentWithTime());
        item.setOnlySignUserCanJoin(pbItem.getIsOnlySignJoin());

        // Uses the current profile and the PTApp alternative-host list at call time, so the
        // resolved email depends on who is signed in when this runs.
        if(!ZmStringUtils.isEmptyOrNull(pbItem.getMeetingHostID())) {
            String scheduleForHostEmail = null;
            PTUserProfile userProfile = PTApp.getInstance().getCurrentUserProfile();
            if(userProfile != null && userProfile.getUserID() != null && pbItem.getMeetingHostID().equals(userProfile.getUserID())) { //host is self
                scheduleForHostEmail = userProfile.getEmail();
            }
            else  {
                int altHostCount = PTApp.getInstance().getAltHostCount();
                for(int i = 0; i < altHostCount; ++i) {
                    MeetingInfoProtos.AlterHost alterHost = PTApp.getInstance().getAltHostAt(i);
                    if(alterHost != null && !ZmStringUtils.isEmptyOrNull(alterHost.getHostID()) &&
                            alterHost.getHostID().equals(pbItem.getMeetingHostID())) {
                        scheduleForHostEmail = alterHost.getEmail();
                        break;
                    }
                }
            }
            item.setScheduleForHostEmail(scheduleForHostEmail);
        }
        if (pbItem.getAvailableDialinCountry() != null) {
            MobileRTCDialinCountry availableDialinCountry = new MobileRTCDialinCountry();
            availableDialinCountry.setAllCountries(ListConverter.toList(pbItem.getAvailableDialinCountry().getAllCountriesList()));
            availableDialinCountry.setSelectedCountries(ListConverter.toList(pbItem.getAvailableDialinCountry().getSelectedCountriesList()));
            item.setAvailableDialinCountry(availableDialinCountry);
        }

        //auto record type
        if (pbItem.getIsEnableAutoRecordingLocal()) {
            item.setAutoRecordType(MeetingItem.AutoRecordType.AutoRecordType_LocalRecord);
        } else if (pbItem.getIsEnableAutoRecordingCloud()) {
            item.setAutoRecordType(MeetingItem.AutoRecordType.AutoRecordType_CloudRecord);
        } else {
            item.setAutoRecordType(MeetingItem.AutoRecordType.AutoRecordType_Disabled);
        }
        item.setHostInChinaEnabled(pbItem.getIsCnMeeting());
        return item;
    }

    @Override
    public void onListMeetingResult(int result) {
        IListener[] listenerArray = listeners.getAll();
        if(listenerArray != null) {
            List<Long> meetings = new ArrayList<>();
            MeetingHelper meetingHelper = PTApp.getInstance().getMeetingHelper();
            if(null != meetingHelper) {
                int meetingCount = meetingHelper.getFilteredMeetingCount();
                for (int i = 0; i < meetingCount; ++i) {
                    MeetingInfoProtos.MeetingInfoProto item = meetingHelper.getFilteredMeetingItemByIndex(i);

                    if (item != null) {
                        long id = item.getMeetingNumber();
                        if (item.getOriginalMeetingNumber() > 0) {
                            id = item.getOriginalMeetingNumber();
                        }
                        meetings.add(id);
                    }
                }
            }
            for(IListener listener : listenerArray) {
                ((PreMeetingServiceListener)listener).onListMeeting(result, meetings);
            }
        }
    }

    @Override
    public void onUpdateMeetingResult(int result, MeetingInfoProtos.MeetingInfoProto updatedMeeting, String hostId) {
        IListener[] listenerArray = listeners.getAll();
        long id = 0;
        if (updatedMeeting != null) {
            long mId = updatedMeeting.getMeetingNumber();
            if (updatedMeeting.getOriginalMeetingNumber() > 0) {
                id = updatedMeeting.getOriginalMeetingNumber();
            } else {
                id = mId;
            }
        }
        if(listenerArray != null) {
            for(IListener listener : listenerArray) {
                ((PreMeetingServiceListener)listener).onUpdateMeeting(result, id);
            }
        }
    }

    @Override
    public void onDeleteMeetingResult(int result) {
        IListener[] listenerArray = listeners.getAll();
        if(listenerArray != null) {
            for(IListener listener : listenerArray) {
                ((PreMeetingServiceListener)listener).onDeleteMeeting(result);
            }
        }
    }

    @Override
    public void onScheduleMeetingResult(int result, MeetingInfoProtos.MeetingInfoProto scheduled, final String hostId) {
        long uniqueMeetingId = 0;
        if (scheduled != null) {
            long id = scheduled.getMeetingNumber();
            if (scheduled.getOriginalMeetingNumber() > 0) {
                uniqueMeetingId = scheduled.getOriginalMeetingNumber();
            } else {
                uniqueMeetingId = id;
            }
        }
        IListener[] listenerArray = listeners.getAll();

        if(listenerArray != null) {
            for(IListener listener : listenerArray) {
                ((PreMeetingServiceListener)listener).onScheduleMeeting(result, uniqueMeetingId);
            }
        }
    }

    @Override
    public void onGetInviteEmailContent(int result, long meetingId, String emailContent) {
        IListener[] listenerArray = listeners.getAll();
        if(listenerArray != null) {
            for(IListener listener : listenerArray) {
                ((PreMeetingServiceListener)listener).onGetInviteEmailContent(result, meetingId, emailContent);
            }
        }
    }

    @Override
    public boolean isDisabledPMI() {
        if (ZoomSDK.getInstance().isLoggedIn()) {
            PTUserProfile userProfile = PTApp.getInstance().getCurrentUserProfile();
            if (null != userProfile) {
                return userProfile.isDisablePMI();
            }
        }

        return true;
    }

    @Override
    public void onPMIEvent(int result, int eventType, MeetingInfoProtos.MeetingInfoProto changedMeeting, String info) {

    }

    @Override
    public void onListCalendarEventsResult(int result) {

    }

    @Override
    public void onStartFailBeforeLaunch(int result) {

    }

}
