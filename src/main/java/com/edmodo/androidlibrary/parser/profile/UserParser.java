/*
 * Parses a user object into a User, or into a UserProfile when profile fields are asked for. The
 * base fields, nested school, district community, learning style and career goal are read first,
 * each nested object through its own parser and only when present. The hasProfile flag then
 * decides whether class schedules, about text, education entries and viewing permission are added.
 * The anonymous user type comes from response flags, falling back to the constructor default.
 */
package com.edmodo.androidlibrary.parser.profile;

import android.text.TextUtils;

import com.edmodo.androidlibrary.datastructure.School;
import com.edmodo.androidlibrary.datastructure.profile.CareerGoal;
import com.edmodo.androidlibrary.datastructure.profile.ClassSchedule;
import com.edmodo.androidlibrary.datastructure.profile.Education;
import com.edmodo.androidlibrary.datastructure.profile.LearningStyle;
import com.edmodo.androidlibrary.datastructure.profile.UserProfile;
import com.edmodo.androidlibrary.datastructure.recipients.Community;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.communities.CommunityParser;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserParser implements Parser<User> {

    /**
     * Fallback anonymous user type used when the response sets none of the known flags; null when
     * the no-argument constructor was used.
     */
    private String mDefaultAnonymousUserType;

    public UserParser() {
    }

    public UserParser(String defaultAnonymousUserType) {
        mDefaultAnonymousUserType = defaultAnonymousUserType;
    }

    /**
     * Parse user data without profile
     *
     * @param response response data
     * @return Parsed user
     * @throws JSONException exception
     */
    @Override
    public User parse(String response) throws JSONException {
        // Passing false means this path always builds a plain User, never a UserProfile.
        return parseUserData(response, false);
    }

    /**
     * Parse user data, with profile if requested
     *
     * @param response   response data
     * @param hasProfile whether to parse the profile and return a {@link UserProfile}
     * @return Parsed user
     * @throws JSONException exception
     */
    public User parseUserData(String response, boolean hasProfile) throws JSONException {
        JSONObject json = new JSONObject(response);
        // id is the only required field here; getLong throws JSONException when it is missing.
        long id = json.getLong("id");

        String typeStr = JsonUtil.getString(json, "type");
        // A missing or empty type maps to 0 instead of being passed to User.getUserTypeInt.
        int type = !TextUtils.isEmpty(typeStr) ?
                User.getUserTypeInt(typeStr) : 0;

        String firstName = JsonUtil.getString(json, "first_name");
        String lastName = JsonUtil.getString(json, "last_name");
        String userTitle = JsonUtil.getString(json, "user_title");
        String title = JsonUtil.getString(json, "title");
        String username = JsonUtil.getString(json, "username");

        // avatars is optional, so the object passed on to JsonUtil.getString may be null.
        JSONObject avatars = json.optJSONObject("avatars");
        String smallImageUrl = JsonUtil.getString(avatars, "small");
        String largeImageUrl = JsonUtil.getString(avatars, "large");

        String email = JsonUtil.getString(json, "email");
        String representativeUserType = JsonUtil.getString(json, "representative_user_type");
        boolean emailVerified = json.optBoolean("email_verified");
        boolean premium = json.optBoolean("premium");
        boolean syncEnabled = json.optBoolean("sync_enabled");
        boolean syncMerged = json.optBoolean("sync_merged");
        String timezone = JsonUtil.getString(json, "time_zone");
        String startLevel = JsonUtil.getString(json, "start_level");
        String endLevel = JsonUtil.getString(json, "end_level");
        String createdAt = JsonUtil.getString(json, "created_at");
        boolean passwordResetRequired = json.optBoolean("password_reset_required");
        int unreadChatMessages = json.optInt("unread_chat_messages");
        JSONObject schoolObject = json.optJSONObject("school");
        // SchoolParser applies its own id rules, so an unexpected school id type throws
        // IllegalStateException from here.
        School school = schoolObject != null
                ? new SchoolParser().parse(schoolObject.toString())
                : null;
        int institutionId = 0;
        JSONObject districtObject = json.optJSONObject("district");
        Community institution = null;
        if (districtObject != null) {
            // The district id defaults to 0, and the whole district object is also parsed into a
            // Community of district type.
            institutionId = districtObject.optInt("id", 0);

            CommunityParser communityParser = new CommunityParser(Community.TYPE_DISTRICT);
            institution = communityParser.parse(districtObject.toString());
        }
        boolean verifiedInstitutionMember = json.optBoolean("verified_institution_member");
        // has() checks presence only, so the key with a value of false or null still counts as
        // admin rights.
        boolean adminRights = json.has("admin_rights");
        boolean coppaVerified = json.optBoolean("coppa_verified");
        JSONArray subjectEnumArray = json.optJSONArray("subject_enums");
        List<String> subjectEnums = null;
        // An absent subject_enums leaves the list null, while an empty array gives an empty list.
        if (subjectEnumArray != null) {
            subjectEnums = new ArrayList<>();
            for (int i = 0; i < subjectEnumArray.length(); i++) {
                subjectEnums.add(subjectEnumArray.getString(i));
            }
        }
        String parentCode = json.optString("parent_code");
        JSONObject styleObj = json.optJSONObject("learning_style");
        LearningStyle learningStyle = styleObj != null
                ? new LearningStyleParser().parse(styleObj.toString())
                : null;
        JSONObject careerObj = json.optJSONObject("career");
        CareerGoal careerGoal = careerObj != null
                ? new CareerGoalParser().parse(careerObj.toString())
                : null;
        boolean adsEligible = json.optBoolean("ads_eligible");
        // Determine if anonymous user type is given from response
        String anonymousUserType;
        // Flags are checked in fixed order and the first true one wins: a response with both
        // fetc_user and tcea_user true gets "fetc".
        if (json.optBoolean("bett_user")) {
            anonymousUserType = "bett";
        } else if (json.optBoolean("fetc_user")) {
            anonymousUserType = "fetc";
        } else if (json.optBoolean("tcea_user")) {
            anonymousUserType = "tcea";
        } else {
            anonymousUserType = mDefaultAnonymousUserType;
        }

        User user;
        if (hasProfile) {
            JSONArray classSchedulesArray = json.optJSONArray("class_schedules");
            List<ClassSchedule> classSchedules = null;
            // Schedules stay null when the array is absent or empty, not an empty list.
            if (classSchedulesArray != null && classSchedulesArray.length() > 0) {
                int len = classSchedulesArray.length();
                classSchedules = new ArrayList<>(len);
                ClassScheduleParser classScheduleParser = new ClassScheduleParser();
                for (int i = 0; i < len; i++) {
                    // getString returns each element's text, which ClassScheduleParser then parses
                    // as an object.
                    classSchedules.add(classScheduleParser.parse(classSchedulesArray.getString(i)));
                }
            }
            String about = json.optString("about");

            // remove about if it is an empty string or "null"
            if (TextUtils.isEmpty(about) || TextUtils.equals(about, "null")) {
                about = null;
            }

            // The array is read as its JSON text; an absent key gives an empty string and thus an
            // empty list, so this list is never null.
            String educationProfilesStr = json.optString("education_profiles");
            List<Education> educationProfiles;
            if (!TextUtils.isEmpty(educationProfilesStr)) {
                EducationProfilesParser educationProfilesParser = new EducationProfilesParser();
                educationProfiles = educationProfilesParser.parse(educationProfilesStr);
            } else {
                educationProfiles = new ArrayList<>();
            }
            boolean viewingAllowed = json.optBoolean("viewing_allowed");
            // Argument order differs from the User constructor below: here institutionId comes
            // before school and institution, and the profile-only fields are inserted.
            user = new UserProfile(id, type, username, userTitle, title, firstName, lastName,
                    smallImageUrl, largeImageUrl, email, representativeUserType,
                    emailVerified, premium, syncEnabled, syncMerged, timezone,
                    startLevel, endLevel, about, createdAt, passwordResetRequired,
                    unreadChatMessages, institutionId, verifiedInstitutionMember, coppaVerified, subjectEnums, parentCode,
                    learningStyle, careerGoal, adsEligible, adminRights, school, institution, classSchedules, educationProfiles, viewingAllowed, anonymousUserType);
        } else {
            // The profile-only values are never read on this path.
            user = new User(id, type, username, userTitle, title, firstName, lastName,
                    smallImageUrl, largeImageUrl, email, representativeUserType,
                    emailVerified, premium, syncEnabled, syncMerged, timezone,
                    startLevel, endLevel, createdAt, passwordResetRequired,
                    unreadChatMessages, school, institution, institutionId, verifiedInstitutionMember, coppaVerified,
                    subjectEnums, parentCode, learningStyle, careerGoal, adsEligible, adminRights, anonymousUserType);
        }
        return user;
    }
}
