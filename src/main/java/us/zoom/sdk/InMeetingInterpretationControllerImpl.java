/*
 * Keeps a local model of a meeting's language interpretation setup and exposes it through
 * InMeetingInterpretationController. It translates between positions in a cached language list and
 * the integer language IDs that InterpretationMgr uses. The language cache is filled once from the
 * manager's custom language list and is looked up both by position and by language ID string. The
 * interpreter list is built locally by host calls or reloaded from the manager, and it is sent
 * back to the manager as a whole whenever it changes while interpretation runs. A conference UI
 * listener registered in the constructor loads languages and attaches the sink listener on some
 * status events, clears all data on status 1, and keeps interpreters in step with users joining
 * and leaving.
 */
package us.zoom.sdk;

import android.text.TextUtils;

import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.CmmUserList;
import com.belrozo.videobox.confapp.ConfAppProtos;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.InterpretationMgr;
import com.belrozo.videobox.confapp.InterpretationSinkUI;
import com.belrozo.videobox.confapp.SdkConfUIBridge;
import com.belrozo.videobox.sdk.SdkMainHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.zoom.internal.InterpreterNative;

final class InMeetingInterpretationControllerImpl implements InMeetingInterpretationController {

    /**
     * Interpreters in insertion order; interpreterMap indexes the same objects by user ID, and
     * every add, remove and clear in this class touches both so they hold the same entries.
     */
    private List<IInterpreter> interpreters = new ArrayList<>(1);
    private Map<Long, IInterpreter> interpreterMap = new HashMap<>(1);

    /**
     * Languages in the order the manager reported them; a language's position here is the index
     * the public methods take and return, while languageMap finds the same objects by their
     * language ID string.
     */
    private List<IInterpretationLanguage> languages = new ArrayList<>(1);
    private Map<String, IInterpretationLanguage> languageMap = new HashMap<>(1);

    /**
     * Target of forwarded events; while it is null the callbacks are dropped, and clearData resets
     * it to null.
     */
    IMeetingInterpretationControllerEvent eventListener;
    /**
     * Forwards interpretation start and stop, and interpreter changes, to eventListener; the other
     * callbacks do nothing.
     */
    InterpretationSinkUI.IInterpretationSinkUIListener sinkUIListener = new InterpretationSinkUI.IInterpretationSinkUIListener() {
        @Override
        public void OnInterpretationStart() {
            if (eventListener != null) {
                eventListener.onInterpretationStart();
            }
        }

        @Override
        public void OnInterpretationStop() {
            if (eventListener != null) {
                eventListener.onInterpretationStop();
            }
        }

        @Override
        public void OnParticipantActiveLanInvalid() {

        }

        @Override
        public void OnParticipantActiveLanChanged(long l) {

        }

        @Override
        public void OnInterpreterListChanged() {

        }

        // Event types 0 to 3 select what is reported: a role change, the local interpreter's
        // language pair, a user's active language, or the available language list; other values,
        // unknown users or a missing manager send nothing.
        @Override
        public void OnInterpreterInfoChanged(long userId, int eventType) {
            if (eventListener != null) {
                CmmUser user = ConfMgr.getInstance().getUserById(userId);
                InterpretationMgr instance = ConfMgr.getInstance().getInterpretationObj();
                if(user!=null&&instance!=null){
                    if(eventType == 0){
                        eventListener.onInterpreterRoleChanged((int) userId,user.isInterpreter());
                    }
                    else if(eventType == 1){
                        CmmConfStatus status = ConfMgr.getInstance().getConfStatusObj();
                        int orgLan = -1, targetLan = -1;
                        if(status!=null&&instance!=null){
                            // Only the local user's own pair is handled; lans holds manager
                            // integer IDs, so lans[1] goes to the manager unchanged while the
                            // listener receives list positions, which are -1 for a language
                            // missing from the cache.
                            if(status.isMyself((int) userId)&&user.isInterpreter()){
                                int[] lans = instance.getInterpreterLans();
                                if(lans!=null&&lans.length>=2) {
                                    orgLan = getLanguageIndex(lans[0]);
                                    targetLan = getLanguageIndex(lans[1]);
                                    instance.setInterpreterActiveLan(lans[1]);

                                    eventListener.onInterpreterLanguageChanged(orgLan,targetLan);
                                }
                            }

                        }
                    }
                    else if(eventType == 2){
                        // The user's active language is converted from a manager integer ID to a
                        // list position, -1 when it is not cached.
                        int lansid = getLanguageIndex(user.getInterpreterActiveLan());
                        eventListener.onInterpreterActiveLanguageChanged((int) userId,lansid);
                    }
                    else if(eventType == 3){
                        eventListener.onAvailableLanguageListUpdated(getAvailableLanguages());
                    }

                }
            }
        }
    };

    /**
     * Reacts to meeting status and user membership so the cached languages and interpreters follow
     * the meeting.
     */
    private SdkConfUIBridge.ISDKConfUIListener confUIListener = new SdkConfUIBridge.SimpleSDKConfUIListener() {
        @Override
        public boolean onConfStatusChanged2(int event, long result) {
            // statuses 5, 6 and 8 load the languages and register the sink listener, 1 clears all data
            if(event == 5
                    || event == 6
                    || event == 8)
            {
                // Work is posted to the SDK main handler; initLanguages does nothing while the
                // cache is already filled, so repeated statuses do not duplicate languages.
                SdkMainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        initLanguages();
                        InterpretationMgr interpretationMgr = ConfMgr.getInstance().getInterpretationObj();
                        InterpretationSinkUI instance = InterpretationSinkUI.getInstance();
                        if(instance!=null){
                            instance.addListener(sinkUIListener);
                        }
                    }
                });

            } else if (event == 1) {
                // Clearing also drops eventListener, so a caller must call setEvent again to
                // receive events after this status.
                clearData();
            }
            return true;
        }

        // When this client becomes host under action 2, the local list is reloaded from the
        // meeting's interpreter list.
        @Override
        public boolean onUserEvent(int action, long userId, long userData, int reserved) {
            // The variable named host is the local user; the reload runs only when the event
            // concerns that user, the action is 2 and that user is host at that moment. Clearing
            // interpreters first makes loadInterpreters see a size mismatch, so it rebuilds from
            // the manager unless the manager's list is also empty.
            CmmUser host = ConfMgr.getInstance().getMyself();
            if (host != null && host.getNodeId() == userId && action == 2) {
                if (host.isHost()) {
                    initLanguages();
                    interpreters.clear();
                    interpreterMap.clear();
                    loadInterpreters();
                }
            }
            return true;
        }

        @Override
        public boolean onUserJoinEvent(List<Long> lstUserID) {
            CmmUser user = null;
            boolean isChanged = false;
            // A joining interpreter is matched to local entries by email with an exact,
            // case-sensitive equals; a matching entry that reports not available is re-keyed in
            // interpreterMap under the joining user's ID so later lookups by that ID find it.
            for (Long userID : lstUserID) {
                user = ConfMgr.getInstance().getUserById(userID);
                if (user != null) {
                    if (user.isInterpreter() && !TextUtils.isEmpty(user.getEmail())) {
                        for (IInterpreter e : interpreters) {
                            InterpreterInfo info = (InterpreterInfo) e;
                            if (user.getEmail().equals(info.getEmail())) {
                                isChanged = true;
                                if (!e.isAvailable()) {
                                    interpreterMap.remove(e.getUserID());
                                    info.setUserID(userID);
                                    interpreterMap.put(userID, e);
                                }
                            }
                        }
                    }
                    // isChanged is set by any email match, even when the entry was already
                    // available and nothing was re-keyed.
                    if (isChanged) {
                        if (eventListener != null) {
                            eventListener.onInterpreterListChanged();
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onUserLeftEvent(List<Long> lstUserID) {
            boolean isChanged = false;
            // Leaving users are looked up by ID only; matching entries are removed from both
            // collections and the listener is told once for the whole batch.
            for (Long userID : lstUserID) {
                IInterpreter interpreter = interpreterMap.get(userID);
                if (interpreter != null) {
                    interpreters.remove(interpreter);
                    interpreterMap.remove(userID);
                    isChanged = true;
                }
            }
            if (isChanged) {
                if (eventListener != null) {
                    eventListener.onInterpreterListChanged();
                }
            }
            return true;
        }

    };

    /**
     * Registers for conference events for the life of this object; languages load at once only
     * when already in a meeting, otherwise a later status event or a lazy getter fills them.
     */
    InMeetingInterpretationControllerImpl() {
        SdkConfUIBridge.getInstance().addListener(confUIListener);
        if (SdkStateGuard.isInMeeting(false))
            initLanguages();
    }

    /**
     * Empties all four collections and forgets the event listener; the null checks let it run even
     * if a collection was never created.
     */
    private void clearData() {
        if (languages != null) {
            languages.clear();
        }
        if (interpreters != null) {
            interpreters.clear();
        }
        if (interpreterMap != null) {
            interpreterMap.clear();
        }
        if (languageMap != null) {
            languageMap.clear();
        }
        eventListener = null;
    }

    /**
     * Fills the language cache only while it is empty, so calling it again never duplicates
     * entries; if the manager is not available yet the cache stays empty and a later call retries.
     */
    private void initLanguages() {
        if (languages == null) {
            languages = new ArrayList<>();
        }
        if (languageMap == null) {
            languageMap = new HashMap<>();
        }
        if (languages.isEmpty()) {
            InterpretationMgr instance = ConfMgr.getInstance().getInterpretationObj();
            if (instance == null) {
                return;
            }
            //Get the custom interpreter languages list
            ConfAppProtos.CustomInterpreteLanInfoList lanList = instance.getCustomInterpreteLanList();
            if (lanList != null) {
                int count = lanList.getCustomInterpreteLanInfosCount();
                ConfAppProtos.CustomInterpreteLanInfo pblLan = null;
                InterpretationLanguageInfo lan;
                // Each language receives its position i as its first constructor argument.
                // Example: three custom languages give positions 0, 1 and 2, each also keyed in
                // languageMap by its language ID string; a repeated ID string keeps both list
                // entries, but the map points at the later one.
                for (int i = 0; i < count; i++) {
                    pblLan = lanList.getCustomInterpreteLanInfos(i);
                    lan = new InterpretationLanguageInfo(i, pblLan.getLanguageId(), pblLan.getDisplayName());
                    languages.add(lan);
                    languageMap.put(pblLan.getLanguageId(), lan);
                }
            }
        }
    }

    @Override
    public void setEvent(IMeetingInterpretationControllerEvent l) {
        this.eventListener = l;
    }

    /**
     * Returns false outside a meeting or before the manager exists, so the other methods use it as
     * their first gate.
     */
    @Override
    public boolean isInterpretationEnabled() {
        if (!SdkStateGuard.isInMeeting(false)) {
            return false;
        }

        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return false;
        }
        return obj.isInterpretationEnabled();
    }

    /**
     * Reports the manager's started flag, with false outside a meeting or without a manager.
     */
    @Override
    public boolean isInterpretationStarted() {
        if (!SdkStateGuard.isInMeeting(false)) {
            return false;
        }

        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return false;
        }
        return obj.isInterpretationStarted();
    }

    @Override
    public boolean isInterpreter() {
        // A disabled interpretation makes this false whatever the local user's role is.
        if (!isInterpretationEnabled())
            return false;

        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null)
            return false;

        CmmUser user = ConfMgr.getInstance().getMyself();
        if (user == null) {
            return false;
        }
        return user.isInterpreter();
    }

    /**
     * index is a position in the language cache, not a manager integer ID; the cache is filled on
     * demand, and any index outside 0 to size minus 1, or an empty cache, gives null.
     */
    @Override
    public IInterpretationLanguage getInterpretationLanguageByID(int index) {
        if (!isInterpretationEnabled()) {
            return null;
        }
        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return null;
        }

        if (languages == null || languages.isEmpty()) {
            initLanguages();
        }
        if (index < 0 || index >= languages.size()) {
            return null;
        }
        return languages.get(index);
    }

    /**
     * Host privilege is required; the result is a new list, so callers can change it without
     * touching the cache, though the language objects are shared.
     */
    @Override
    public List<IInterpretationLanguage> getAllLanguageList() {
        if (!isInterpretationEnabled()) {
            return null;
        }
        if (!SdkStateGuard.hasHostPrivilege()) {
            return null;
        }

        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return null;
        }

        List<IInterpretationLanguage> langaugeList = languages;
        if (langaugeList == null || langaugeList.isEmpty()) {
            initLanguages();
        }
        langaugeList = languages;
        if(langaugeList == null){
            return null;
        }
        List<IInterpretationLanguage> rets = new ArrayList<>(langaugeList.size());
        rets.addAll(langaugeList);
        return rets;
    }
    
    /**
     * Reloads only when the local count differs from the manager's count: with 2 local and 3
     * manager entries it rebuilds; with 3 and 3 it keeps the local list even if the entries
     * differ.
     */
    private void loadInterpreters() {

        ConfMgr confMgr = ConfMgr.getInstance();

        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return;
        }

        List<InterpreterNative> natives = obj.getInterpreterList();
        if (interpreters == null || interpreters.size() != natives.size()) {
            //reload list:
            interpreters.clear();
            interpreterMap.clear();

            Long userid;
            int lanid1, lanid2;
            String lan1, lan2, email;

            for (InterpreterNative v : natives) {
                userid = v.getUserId();
                lanid1 = v.getFirstId();
                lanid2 = v.getSecondId();
                lan1 = v.getFirstName();
                lan2 = v.getSecondName();
                // A -1 ID means the manager supplied only a name; the name is looked up in
                // languageMap as a language ID string and replaced by that language's ID when
                // found, otherwise -1 stays.
                if (lanid1 == -1) {
                    IInterpretationLanguage lan = languageMap.get(lan1);
                    if (lan != null) {
                        lanid1 = lan.getLanguageID();
                    }
                }
                if (lanid2 == -1) {
                    IInterpretationLanguage lan = languageMap.get(lan2);
                    if (lan != null) {
                        lanid2 = lan.getLanguageID();
                    }
                }
                email = v.getEmail();
                boolean isonline = false;
                // A stored user ID may match nobody in the meeting; the user is then searched by
                // email and, if found, the entry takes that user's current node ID. The entry
                // counts as online only when one of the two lookups finds a user.
                CmmUser user = confMgr.getUserById(userid);
                if (user == null) {
                    user = findUserByEmail(email);
                    if (user != null)
                        userid = user.getNodeId();
                }
                isonline = (user != null);
                InterpreterInfo info = new InterpreterInfo(userid,
                        lanid1,
                        lan1,
                        lanid2,
                        lan2,
                        isonline,
                        email);
                interpreters.add(info);
                interpreterMap.put(info.getUserID(), info);
            }
        }
    }

    /**
     * Scans the meeting's user list in order and returns the first user whose email equals the
     * given one ignoring case; an empty or null email returns null without scanning.
     */
    private static CmmUser findUserByEmail(String email) {
        ConfMgr confMgr = ConfMgr.getInstance();
        if (confMgr == null || TextUtils.isEmpty(email)) {
            return null;
        }
        CmmUserList userlist = confMgr.getUserList();
        if (userlist == null) {
            return null;
        }
        int count = userlist.getUserCount();
        CmmUser user;
        for (int i = 0; i < count; i++) {
            user = userlist.getUserAt(i);
            if (user != null && email.equalsIgnoreCase(user.getEmail())) {
                return user;
            }
        }
        return null;
    }

    /**
     * Host privilege is required; the manager's list is loaded only when the local list is empty,
     * so host edits made before starting interpretation are what is returned, as a copy.
     */
    @Override
    public List<IInterpreter> getInterpreterList() {
        if (!isInterpretationEnabled()) {
            return null;
        }
        if (!SdkStateGuard.hasHostPrivilege()) {
            return null;
        }

        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return null;
        }

        if (interpreters.size() == 0) {
            loadInterpreters();
        }

        List<IInterpreter> rets = new ArrayList<>(interpreters.size());
        rets.addAll(interpreters);
        return rets;
    }

    /**
     * lanId1 and lanId2 are cache positions and must differ; the user must be in the meeting, and
     * in a webinar view-only attendees are refused. An existing entry for the same user is
     * replaced. While interpretation runs the whole list is pushed and its result returned;
     * otherwise the change waits for startInterpretation.
     */
    @Override
    public boolean addInterpreter(long userid, int lanId1, int lanId2) {
        if (userid < 0 || lanId1 == lanId2) {
            return false;
        }
        if (!isInterpretationEnabled()) {
            return false;
        }
        if (!SdkStateGuard.hasHostPrivilege()) {
            return false;
        }

        ConfMgr confMgr = ConfMgr.getInstance();
        CmmUser user = confMgr.getUserById(userid);
        if (user == null) {
            return false;
        }

        if (lanId1 == lanId2) {
            return false;
        }

        if (SdkStateGuard.isWebinar()) {
            if (user.isViewOnlyUser() || user.isViewOnlyUserCanTalk()) {
                return false;
            }
        }

        IInterpretationLanguage lan1 = getInterpretationLanguageByID(lanId1);
        if (lan1 == null) {
            return false;
        }
        IInterpretationLanguage lan2 = getInterpretationLanguageByID(lanId2);
        if (lan2 == null) {
            return false;
        }
        if (interpreterMap.get(userid) != null) {
            IInterpreter old = interpreterMap.remove(userid);
            if (old != null) {
                interpreters.remove(old);
            }
        }
        // Entries store each language's abbreviation string, which is what the manager receives
        // when the list is started or pushed.
        InterpreterInfo info = new InterpreterInfo(
                userid,
                lanId1,
                lan1.getLanguageAbbreviations(),
                lanId2,
                lan2.getLanguageAbbreviations(),
                user != null,
                user.getEmail());
        interpreters.add(info);
        interpreterMap.put(info.getUserID(), info);

        // The local lists already hold the new entry here, so a false return from this point on
        // does not remove it.
        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return false;
        }
        if (isInterpretationStarted()) {
            return pushInterpreterList();
        } else {
            return true;
        }
    }


    /**
     * Same steps as addInterpreter without the user ID check, the enablement check and the host
     * privilege check, so its callers must make sure those hold.
     */
    private boolean addInterpreterInternal(long userid, int lanId1, int lanId2) {

        ConfMgr confMgr = ConfMgr.getInstance();

        CmmUser user = confMgr.getUserById(userid);
        if (user == null) {
            return false;
        }

        if (lanId1 == lanId2) {
            return false;
        }

        if (SdkStateGuard.isWebinar()) {
            if (user.isViewOnlyUser() || user.isViewOnlyUserCanTalk()) {
                return false;
            }
        }
        IInterpretationLanguage lan1 = getInterpretationLanguageByID(lanId1);
        if (lan1 == null) {
            return false;
        }
        IInterpretationLanguage lan2 = getInterpretationLanguageByID(lanId2);
        if (lan2 == null) {
            return false;
        }
        if (interpreterMap.get(userid) != null) {
            IInterpreter old = interpreterMap.remove(userid);
            if (old != null) {
                interpreters.remove(old);
            }
        }
        InterpreterInfo info = new InterpreterInfo(
                userid,
                lanId1,
                lan1.getLanguageAbbreviations(),
                lanId2,
                lan2.getLanguageAbbreviations(),
                user != null,
                user.getEmail());
        interpreters.add(info);
        interpreterMap.put(info.getUserID(), info);

        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return false;
        }
        if (isInterpretationStarted()) {
            return pushInterpreterList();
        } else {
            return true;
        }
    }


    /**
     * Unknown user IDs return false. Removing the last entry while interpretation runs also stops
     * it: with one interpreter, the pushed list is empty, so the returned value is that of the
     * manager's stop call.
     */
    @Override
    public boolean removeInterpreter(long userid) {
        if (!isInterpretationEnabled()) {
            return false;
        }
        if (!SdkStateGuard.hasHostPrivilege()) {
            return false;
        }

        IInterpreter interpreter = interpreterMap.get(userid);
        if (interpreter == null) {
            return false;
        }
        boolean started = isInterpretationStarted();
        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return false;
        }
        interpreters.remove(interpreter);
        interpreterMap.remove(userid);
        if (started) {
            return pushInterpreterList();
        }
        return true;
    }

    /**
     * Only existing entries change, and unknown users return false. Positions are checked against
     * the cache directly, which is not filled here, so with an empty cache every call fails.
     */
    @Override
    public boolean modifyInterpreter(long userid, int lanid1, int lanid2) {
        if (userid < 0 || lanid1 == lanid2) {
            return false;
        }
        if (!isInterpretationEnabled()) {
            return false;
        }
        if (!SdkStateGuard.hasHostPrivilege()) {
            return false;
        }

        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return false;
        }
        IInterpreter interpreter = interpreterMap.get(userid);
        if (interpreter != null) {
            if (lanid1 < 0 || lanid1 >= languages.size() || lanid2 < 0 || lanid2 >= languages.size()) {
                return false;
            }
            IInterpretationLanguage lan1 = languages.get(lanid1);
            IInterpretationLanguage lan2 = languages.get(lanid2);
            if (lan1 == null || lan2 == null) {

                return false;
            }
            // The old values let a failed push restore the entry while interpretation runs; when
            // interpretation is not running the change stays local and true is returned.
            int oldLanId1 = interpreter.getLanguageID1();
            int oldLanId2 = interpreter.getLanguageID2();
            String oldLanAbbr1 = ((InterpreterInfo) interpreter).getLanguageAbbreviation1();
            String oldLanAbbr2 = ((InterpreterInfo) interpreter).getLanguageAbbreviation2();
            ((InterpreterInfo) interpreter).setLanguages(
                    lanid1, lanid2,
                    lan1.getLanguageAbbreviations(), lan2.getLanguageAbbreviations());

            if (isInterpretationStarted()) {
                boolean ret = pushInterpreterList();
                if (!ret) {
                    ((InterpreterInfo) interpreter).setLanguages(oldLanId1, oldLanId2, oldLanAbbr1, oldLanAbbr2);
                }
                return ret;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns each local entry into an InterpreterNative holding user ID, both language
     * abbreviations and email, and asks the manager to start with that list; each entry must be an
     * InterpreterInfo for the casts to succeed.
     */
    private boolean startInterpretationWithList() {
        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return false;
        }
        List<InterpreterNative> nativeInterpreters = new ArrayList<>(interpreters.size());
        for (IInterpreter v : interpreters) {
            String lan1 = ((InterpreterInfo) v).getLanguageAbbreviation1();
            String lan2 = ((InterpreterInfo) v).getLanguageAbbreviation2();
            String email = ((InterpreterInfo) v).getEmail();
            nativeInterpreters.add(new InterpreterNative(v.getUserID(), lan1, lan2, email));
        }
        return obj.startInterpretation(nativeInterpreters);
    }

    /**
     * Same conversion as startInterpretationWithList, sent as an update; an empty list is still
     * sent as an update first, then interpretation is stopped and the stop result replaces the
     * update result.
     */
    private boolean pushInterpreterList() {
        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return false;
        }
        List<InterpreterNative> nativeInterpreters = new ArrayList<>(interpreters.size());
        for (IInterpreter v : interpreters) {
            String lan1 = ((InterpreterInfo) v).getLanguageAbbreviation1();
            String lan2 = ((InterpreterInfo) v).getLanguageAbbreviation2();
            String email = ((InterpreterInfo) v).getEmail();
            nativeInterpreters.add(new InterpreterNative(v.getUserID(), lan1, lan2, email));
        }
        boolean ret = obj.updateInterpreterList(nativeInterpreters);

        if(nativeInterpreters.size()==0){
            ret = obj.stopInterpretation();
        }
        return ret;
    }

    /**
     * The checks run in a fixed order, so an empty local list reports SDKERR_WRONG_USEAGE even
     * when the caller also lacks permission; only a false start from the manager gives
     * SDKERR_OTHER_ERROR.
     */
    @Override
    public MobileRTCSDKError startInterpretation() {
        if (interpreters == null || interpreters.isEmpty())
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;

        if (!isInterpretationEnabled()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }

        if (!SdkStateGuard.isMeetingReady()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!SdkStateGuard.hasHostPrivilege()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }


        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (obj.isInterpretationStarted()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!startInterpretationWithList()) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    /**
     * Disabled interpretation or missing host privilege give SDKERR_NO_PERMISSION before any state
     * check; a missing manager, a stopped interpretation or a meeting that is not ready give
     * SDKERR_WRONG_USEAGE.
     */
    @Override
    public MobileRTCSDKError stopInterpretation() {
        if (!isInterpretationEnabled()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        if (!SdkStateGuard.hasHostPrivilege()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }

        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }

        if (!obj.isInterpretationStarted()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!SdkStateGuard.isMeetingReady()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!obj.stopInterpretation()) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    /**
     * Meant for listeners: null for interpreters, when interpretation is disabled or not started,
     * or when the manager lists no available languages.
     */
    @Override
    public List<IInterpretationLanguage> getAvailableLanguageList() {
        if (!isInterpretationEnabled()) {
            return null;
        }
        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return null;
        }
        if (!isInterpretationStarted()) {
            return null;
        }
        if (isInterpreter()) {
            return null;
        }
        return getAvailableLanguages();
    }

    /**
     * Each available integer ID is mapped to its detail, then by language ID string to the cached
     * object. IDs whose string is not cached are skipped, so the result can be shorter than the
     * manager's array or empty, while a null or empty array gives null.
     */
    private List<IInterpretationLanguage> getAvailableLanguages() {

        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return null;
        }

        int[] lanids = obj.getAvailableInterpreteLansList();
        if (lanids == null || lanids.length == 0)
            return null;

        List<IInterpretationLanguage> languageList = new ArrayList<>(lanids.length);

        IInterpretationLanguage ilan;
        String lanStr = null;
        ConfAppProtos.CustomInterpreteLanInfo customLan;

        for (int lanid : lanids) {
            customLan = obj.getInterpreteLanDetailByIntID(lanid);
            lanStr = customLan.getLanguageId();
            ilan = languageMap.get(lanStr);
            if (ilan != null) {
                languageList.add(ilan);
            }
        }
        return languageList;
    }

    /**
     * lanindex is a cache position; -1 is passed to the manager unchanged, while any other value
     * is converted to the manager's integer ID and must belong to a currently available language,
     * else SDKERR_INVALID_PARAMETER.
     */
    @Override
    public MobileRTCSDKError joinLanguageChannel(int lanindex) {
        if (!isInterpretationEnabled())
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        if (!SdkStateGuard.isMeetingReady()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!isInterpretationStarted()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        if (isInterpreter()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }
        if (lanindex != -1) {
            lanindex = getAvailableLanIdByIndex(lanindex);
            if (lanindex == -1) {
                return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
            }
        }

        if (!obj.setParticipantActiveLan(lanindex)) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    /**
     * Returns the cache position of the listener's active language, or -1 for interpreters, when
     * interpretation is off, or when the language is not cached.
     */
    @Override
    public int getJoinedLanguageID() {
        if (!isInterpretationEnabled()) {
            return -1;
        }
        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return -1;
        }
        if (!isInterpretationStarted()) {
            return -1;
        }
        if (isInterpreter()) {
            return -1;
        }
        int lanid = obj.getParticipantActiveLan();
        return getLanguageIndex(lanid);
    }

    @Override
    public MobileRTCSDKError turnOffMajorAudio() {
        return setMajorAudioEnabled(false);
    }

    /**
     * Interpreters are refused. Asking for the state already set is reported as
     * SDKERR_WRONG_USEAGE, so a second turnOffMajorAudio in a row fails.
     */
    private MobileRTCSDKError setMajorAudioEnabled(boolean enable) {
        if (!isInterpretationEnabled()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }

        if (!SdkStateGuard.isMeetingReady()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }

        if (!isInterpretationStarted()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (isInterpreter()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }

        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }

        if (enable == obj.isOriginalAudioChannelEnabled()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }

        if (!obj.setOriginalAudioChannelEnable(enable)) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    @Override
    public MobileRTCSDKError turnOnMajorAudio() {
        return setMajorAudioEnabled(true);
    }

    /**
     * Unlike the setter, this does not check whether the local user is an interpreter; it returns
     * the manager's original audio channel flag inverted.
     */
    @Override
    public boolean isMajorAudioTurnOff() {
        if (!isInterpretationEnabled()) {
            return false;
        }
        if (!isInterpretationStarted()) {
            return false;
        }
        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return false;
        }
        boolean enable = obj.isOriginalAudioChannelEnabled();
        return !enable;
    }

    /**
     * For the local interpreter only; manager IDs with no cache position are dropped, so two IDs
     * of which one is unknown give a one-element list.
     */
    @Override
    public List<Integer> getInterpreterLans() {
        if (!isInterpretationEnabled()) {
            return null;
        }
        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return null;
        }
        if (!isInterpretationStarted()) {
            return null;
        }
        if (!isInterpreter()) {
            return null;
        }
        int[] mylans = obj.getInterpreterLans();
        if (mylans == null || mylans.length == 0)
            return null;

        List<Integer> lans = new ArrayList<>(mylans.length);
        int lanindex = -1;
        for (int lan : mylans) {
            lanindex = getLanguageIndex(lan);
            if (lanindex >= 0)
                lans.add(lanindex);
        }

        return lans;
    }

    /**
     * Converts a manager integer ID to a cache position in three steps: the manager's detail gives
     * the language ID string, languageMap gives the cached object, and indexOf gives its position.
     * Any failed step returns -1, including an empty cache.
     */
    private int getLanguageIndex(int lanIntId) {

        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null || languageMap == null || languages == null) {
            return -1;
        }

        ConfAppProtos.CustomInterpreteLanInfo lan = obj.getInterpreteLanDetailByIntID(lanIntId);
        if (lan == null) {
            return -1;
        }
        String lanStr = lan.getLanguageId();
        IInterpretationLanguage ilan = languageMap.get(lanStr);
        if (ilan == null) {
            return -1;
        }
        int index = languages.indexOf(ilan);
        return index;
    }

    /**
     * Reverse of getLanguageIndex, limited to available languages: the cached language's
     * abbreviation string is compared with the language ID string of each available manager ID,
     * and the first match's integer ID is returned; a valid position whose language is not
     * currently available still gives -1.
     */
    private int getAvailableLanIdByIndex(int index) {
        int lanIntId = -1;
        if (languages == null || languages.size() <= index || index < 0) {
            return lanIntId;
        }
        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return -1;
        }

        IInterpretationLanguage language = languages.get(index);
        if (language == null) {
            return -1;
        }

        String lanId = language.getLanguageAbbreviations();
        if (TextUtils.isEmpty(lanId)) {
            return -1;
        }
        int[] lanIntIds = obj.getAvailableInterpreteLansList();
        if (lanIntIds == null) {
            return -1;
        }

        for (int lan : lanIntIds) {
            String lanStr = obj.getInterpreteLanDetailByIntID(lan).getLanguageId();
            if (lanId.equals(lanStr)) {
                lanIntId = lan;
                break;
            }
        }
        return lanIntId;
    }

    /**
     * lanid is a cache position. When the local interpreter has an entry in interpreterMap, lanid
     * must equal one of its two language IDs; with no entry this check is skipped and only
     * availability decides.
     */
    @Override
    public MobileRTCSDKError setInterpreterActiveLan(int lanid) {
        if (!isInterpretationEnabled())
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;

        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!isInterpretationStarted()) {
            return MobileRTCSDKError.SDKERR_WRONG_USEAGE;
        }
        if (!isInterpreter()) {
            return MobileRTCSDKError.SDKERR_NO_PERMISSION;
        }

        CmmUser user = ConfMgr.getInstance().getMyself();
        IInterpreter info = interpreterMap.get(user.getNodeId());
        if (info != null && lanid != info.getLanguageID1() && lanid != info.getLanguageID2()) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }

        lanid = getAvailableLanIdByIndex(lanid);
        if (lanid == -1) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }
        if (!obj.setInterpreterActiveLan(lanid)) {
            return MobileRTCSDKError.SDKERR_OTHER_ERROR;
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    /**
     * Converts the manager's active language for the local interpreter back to a cache position,
     * -1 when the user is not an interpreter or the language is not cached.
     */
    @Override
    public int getInterpreterActiveLan() {
        if (!isInterpretationEnabled())
            return -1;

        InterpretationMgr obj = ConfMgr.getInstance().getInterpretationObj();
        if (obj == null) {
            return -1;
        }
        if (!isInterpretationStarted()) {
            return -1;
        }
        if (!isInterpreter()) {
            return -1;
        }
        int intLanId = obj.getInterpreterActiveLan();
        return getLanguageIndex(intLanId);
    }

}
