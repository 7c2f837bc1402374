/*
 * Keeps the signed-in session on the device as static getters and setters over two preference
 * stores. The typed SharedPref store, with SharedPrefKey keys, holds the ONE API access and
 * refresh tokens, their issue time and lifetime, and several current-user fields. SharedPrefUtil,
 * with the string keys declared below, holds the rest of the profile, snapshot and cloud-drive
 * tokens, ad unit ids, ad targeting, intro flags and planner reminder settings. The class holds no
 * state of its own, so every call reads or writes a preference at the moment it runs.
 * deleteSession wipes both stores' user data and all WebView cookies, and token expiry is worked
 * out from stored times on each check.
 */
package com.edmodo.androidlibrary;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.edmodo.androidlibrary.anonymous.ConferenceHelper;
import com.edmodo.androidlibrary.datastructure.recipients.Community;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.app.model.pref.SharedPref;
import com.edmodo.app.model.pref.SharedPrefKey;
import com.edmodo.app.util.DateUtil;
import com.edmodo.app.util.DeviceUtil;
import com.edmodo.library.core.LogUtil;
import com.edmodo.androidlibrary.util.SharedPrefUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * The older generation's session. The tokens and the signed-in user are read from and written to
 * where the program's sign-in keeps them (SharedPref), so both generations share one session.
 */
public class Session {

    /** Caution: Please make sure you have set the right server type. */
    public static final int SERVER_TYPE_DEV = 0;
    /**
     * Default returned by getServerType when no server type has been stored yet.
     */
    public static final int SERVER_TYPE_PROD = 1;

    /**
     * Holds the per-install id that getAppInstanceId creates on first use and then reuses.
     */
    private static final String PREF_KEY_APP_INSTANCE_ID = "app_instance_id";

    /** Edmodo ONE API token */
    private static final String PREF_KEY_ONE_API_ACCESS_TOKEN = "one_api_access_token";
    private static final String PREF_KEY_ONE_API_REFRESH_TOKEN = "one_api_refresh_token";

    /**
     * If currentTime >
     * (lastUpdatedAt + (expireInSecond - ONE_API_EXPIRE_THRESHOLD_IN_SECOND) *
     * 1000), the current token is expired.
     * 
     * <p>
     * We give ONE_API_EXPIRE_THRESHOLD_IN_SECOND seconds as the buffer in case
     * the token expires at the real time point when we are trying to use it.
     * 
     * <p>
     * Expressed in seconds.
     */
    private static final int ONE_API_EXPIRE_THRESHOLD_IN_SECOND = 30;

    private static final String PREF_KEY_ONE_API_TOKEN_EXPIRES_IN =
            "one_api_access_token_expires_in";
    private static final String PREF_KEY_ONE_API_TOKEN_UPDATED_AT =
            "one_api_access_token_updated_at";

    /** Edmodo ONE API snapshot token */
    private static final String PREF_KEY_SNAPSHOT_API_ACCESS_TOKEN = "snapshot_access_token";
    /**
     * Refresh token for the snapshot API; the getters return "" rather than null when it is
     * absent.
     */
    private static final String PREF_KEY_SNAPSHOT_API_REFRESH_TOKEN = "snapshot_refresh_token";

    /** 
     * Snapshot access token's expire timestamp in millisecond, 
     * expressed as System.currentTimeMillis() + expiresIn * 1000
     */
    private static final String PREF_KEY_SNAPSHOT_API_TOKEN_EXPIRES_AT =
            "snapshot_access_token_expires_at";

    /**
     * Holds whatever int was last passed to setServerType; nothing here limits it to the two
     * constants above.
     */
    private static final String PREF_KEY_SERVER_TYPE = "server_type";

    /**
     * The user keys below are written together in one editor batch by saveCurrentUser; the title
     * and formal name use literal key strings there instead of constants.
     */
    private static final String PREF_KEY_USER_ID = "user_id";
    private static final String PREF_KEY_USER_TYPE_ID = "user_user_type_id";
    private static final String PREF_KEY_USERNAME = "user_username";
    private static final String PREF_KEY_USER_FIRST_NAME = "user_first_name";
    private static final String PREF_KEY_USER_LAST_NAME = "user_last_name";
    private static final String PREF_KEY_USER_SMALL_AVATAR_URL = "user_avatar_small_url";
    private static final String PREF_KEY_USER_LARGE_AVATAR_URL = "user_avatar_large_url";
    private static final String PREF_KEY_USER_EMAIL = "user_email";
    private static final String PREF_KEY_USER_SCHOOL_ID = "user_school_id";
    private static final String PREF_KEY_USER_SCHOOL_NAME = "user_school_name";
    private static final String PREF_KEY_USER_SCHOOL_CITY = "current_user_school_city";
    private static final String PREF_KEY_USER_SCHOOL_STATE = "current_user_school_state";
    private static final String PREF_KEY_USER_SCHOOL_AVATAR_URL = "user_school_avatar_url";
    private static final String PREF_KEY_USER_DISTRICT_ID = "user_district_id";
    private static final String PREF_KEY_USER_DISTRICT_NAME = "user_district_name";
    private static final String PREF_KEY_USER_DISTRICT_CITY = "user_district_city";
    private static final String PREF_KEY_USER_DISTRICT_STATE = "user_district_state";
    private static final String PREF_KEY_USER_DISTRICT_AVATAR_URL = "user_district_avatar_url";
    private static final String PREF_KEY_USER_PARENT_CODE = "user_parent_code";
    /**
     * Subjects are kept as a string set, so duplicates collapse and the original list order is not
     * kept.
     */
    private static final String PREF_KEY_USER_SUBJECTS = "user_subjects";
    private static final String PREF_KEY_USER_START_LEVEL = "start_level";
    private static final String PREF_KEY_USER_END_LEVEL = "end_level";
    /**
     * Creation time is stored as the raw string from User, with no parsing here.
     */
    private static final String PREF_KEY_USER_CREATED_AT = "created_at";
    private static final String PREF_KEY_USER_EMAIL_VERIFIED = "email_verified";
    private static final String PREF_KEY_USER_PREMIUM = "user_is_premium";
    private static final String PREF_KEY_USER_SYNC_ENABLED = "user_is_sync_enabled";
    private static final String PREF_KEY_SYNC_MERGED = "is_sync_merged";
    private static final String PREF_KEY_USER_VERIFIED_INSTITUTION_MEMBER = "user_verified_institution_member";
    private static final String PREF_KEY_USER_COPPA_VERIFIED = "user_is_coppa_verified";
    private static final String PREF_KEY_USER_ADMIN_RIGHTS = "user_has_admin_rights";
    /**
     * saveCurrentUser reads this key before overwriting it, so ConferenceHelper receives the type
     * saved for the previous user.
     */
    private static final String PREF_KEY_USER_ANONYMOUS_USER_TYPE = "current_user_anonymous_user_type";
    private static final String PREF_KEY_USER_TIME_ZONE = "user_time_zone";

    /**
     * False until setFlagFcmRegistered stores true.
     */
    private static final String PREF_KEY_FLAG_FCM_INSTANCE_ID_SENT = "flag_fcm_registered";

    /**
     * The remember flag is read with a default of true, so login is remembered until
     * setUserLoginRemembered(false) is called.
     */
    private static final String PREF_KEY_REMEMBER_USER_LOGIN = "flag_remember_user_login";
    private static final String PREF_KEY_REMEMBERED_USERNAME_EMAIL = "remembered_login";

    /**
     * Read with a default of 0 when no count has been stored.
     */
    private static final String PREF_KEY_UNREAD_NOTIFICATION_COUNT = "unread_notification_count";

    private static final String PREF_KEY_USER_IS_ADS_ELIGIBLE = "user_is_ads_eligible";
    private static final String PREF_KEY_USER_IS_PASSWORD_RESETTABLE = "user_is_password_resettable";
    private static final String PREF_KEY_USER_IS_MATH_PLAYGROUND_ENABLED = "current_user_is_math_playground_enabled";

    /**
     * Ad unit ids are read with a null default, unlike most string getters here, which default to
     * "".
     */
    private static final String PREF_KEY_AD_UNIT_ID_CLASS_LIST = "class_list_ad_unit_id";
    private static final String PREF_KEY_AD_UNIT_ID_MESSAGES = "messages_ad_unit_id";
    private static final String PREF_KEY_AD_UNIT_ID_NOTIFICATIONS = "notifications_ad_unit_id";
    private static final String PREF_KEY_AD_UNIT_ID_STREAM = "stream_ad_unit_id";
    private static final String PREF_KEY_AD_UNIT_ID_STREAM_HEADER = "stream_header_ad_unit_id";
    private static final String PREF_KEY_AD_UNIT_ID_DUE = "android-parent-due";
    private static final String PREF_KEY_AD_UNIT_ID_POST_HEADER = "post_header_ad_unit_id";
    private static final String PREF_KEY_AD_UNIT_ID_MORE_HEADER = "more_header_ad_unit_id";
    private static final String PREF_KEY_AD_UNIT_ID_BADGES_TOP = "badges_top_ad_unit_id";
    private static final String PREF_KEY_AD_UNIT_ID_MEMBERS_TOP = "members_top_ad_unit_id";
    private static final String PREF_KEY_AD_UNIT_ID_PROFILE_TOP = "profile_top_ad_unit_id";

    /**
     * Ad targeting values are plain strings; grades and subjects hold comma-delimited lists that
     * their getters split.
     */
    private static final String PREF_KEY_ADS_AUDIENCE_TYPE = "ads_audience_type";
    private static final String PREF_KEY_ADS_COUNTRY = "ads_country";
    private static final String PREF_KEY_ADS_GRADES = "ads_grades";
    private static final String PREF_KEY_ADS_SUBJECTS = "ads_subjects";
    private static final String PREF_KEY_ADS_DISTRICT = "ads_district";
    private static final String PREF_KEY_ADS_TIME_OF_DAY = "ads_time_of_day";
    /**
     * Read with a default of false.
     */
    private static final String PREF_KEY_ABOVE_13_ADS_SERVICE_ENABLED = "above_13_ads_service_enabled";

    /**
     * Deep link code; hasCode treats both a missing and an empty value as no code.
     */
    private static final String PREF_KEY_DEEP_LINK_CODE = "code";
    private static final String PREF_KEY_SETUP_URL = "setup_url";

    private static final String PREF_KEY_OFFICE_365_ACCESS_TOKEN = "office365_access_token";

    /**
     * OneDrive tokens are stored exactly as given, so passing null to a setter removes the key and
     * the getter falls back to "".
     */
    private static final String PREF_KEY_ONE_DRIVE_ACCESS_TOKEN = "onedrive_access_token";
    private static final String PREF_KEY_ONE_DRIVE_REFRESH_TOKEN = "onedrive_refresh_token";
    private static final String PREF_KEY_ONE_DRIVE_PERSONAL_ENABLED = "onedrive_personal_enabled";

    /**
     * Both intro flags read as false until they are set.
     */
    private static final String PREF_KEY_SHOWING_TASK_CREATION_INTRO = "showing_task_creation_intro";
    private static final String PREF_KEY_SHOWING_SETTINGS_INTRO = "showing_settings_intro";

    /**
     * The reminder time is stored in device local time, defaulting to "20:00". The status defaults
     * to "enabled" and the id to -1.
     */
    private static final String PREF_KEY_PLANNER_REMINDER_TIME = "planner_reminder_time";
    private static final String PREF_KEY_PLANNER_REMINDER_STATUS = "planner_reminder_status";
    private static final String PREF_KEY_PLANNER_REMINDER_ID = "planner_reminder_id";
    /**
     * Read with a default of -1 when nothing has been stored.
     */
    private static final String PREF_KEY_NOTIFICATION_TYPE_ID = "notification_type_id";

    /**
     * Call this method to delete everything associated with the session, such as cookies and data
     * cached in SharedPreferences.
     */
    public static void deleteSession() {
        // Preferences are cleared before cookies. If the first step throws, the cookies are left
        // in place.
        clearUserPrefs();
        clearCookies();
    }

    private static void clearUserPrefs() {
        // clear() removes every key in the file this editor belongs to, not only the user keys
        // declared here. apply() makes the change visible in memory at once and writes it to disk
        // in the background.
        SharedPrefUtil.getEditor().clear().apply();
        // The tokens and the user live in the program's user file.
        SharedPref.clearUserFile();
    }

    public static void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // On API 21 and later, removeAllCookies runs asynchronously with no callback, so this
        // returns before removal is confirmed. Older versions need a CookieSyncManager instance
        // created before the deprecated removeAllCookie call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            CookieSyncManager.createInstance(BaseEdmodoContext.getInstance());
            cookieManager.removeAllCookie();
        }
    }

    /**
     * Returns the stored id. When it is missing or empty, a new UUID is generated and saved, so
     * later calls return the same value until the key is cleared.
     */
    public static String getAppInstanceId() {
        String appInstanceId = SharedPrefUtil.getString(PREF_KEY_APP_INSTANCE_ID, "");
        if (TextUtils.isEmpty(appInstanceId)) {
            appInstanceId = DeviceUtil.INSTANCE.generateUniqueUUID();
            SharedPrefUtil.putString(PREF_KEY_APP_INSTANCE_ID, appInstanceId);
        }

        return appInstanceId;
    }

    /**
     * Get access token, string only, without "Bearer". Empty string "" will be returned if there is
     * no access token.
     * 
     * @see #getBearerAccessToken()
     */
    public static String getAccessToken() {
        // orEmpty turns a null stored value into "", so callers never see null.
        return orEmpty(SharedPref.get(SharedPrefKey.ONE_API_ACCESS_TOKEN));
    }

    /**
     * Get access token with "Bearer".
     * 
     * <pre>
     * Example: Bearer &lt;access_token&gt;
     * </pre>
     * 
     * Empty string "" will be returned if there is no access token.
     * 
     * @see #getAccessToken()
     */
    public static String getBearerAccessToken() {
        // A null or empty token yields "" rather than a bare "Bearer "; a token "abc" yields
        // "Bearer abc".
        String accessToken = getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            return "Bearer " + accessToken;
        }

        return "";
    }

    /**
     * Null is stored as "". Every call, even with an empty token, stamps the current time, which
     * restarts the window checked by isAccessTokenExpired. The lifetime must be recorded
     * separately through setExpireInSecond.
     */
    public static void setAccessToken(String accessToken) {
        if (accessToken == null) {
            accessToken = "";
        }

        SharedPref.set(SharedPrefKey.ONE_API_ACCESS_TOKEN, accessToken);
        setAccessTokenLastUpdatedAt(System.currentTimeMillis());
    }

    /**
     * @return true if refresh token is found on the device, false otherwise.
     */
    public static boolean hasRefreshToken() {
        // True only when the stored refresh token is neither null nor empty.
        return !TextUtils.isEmpty(getRefreshToken());
    }

    /**
     * Get one API refresh token, string in pure text.
     * 
     * @return Empty string "" will be returned if there is no refresh token.
     * @see #hasRefreshToken()
     */
    public static String getRefreshToken() {
        return orEmpty(SharedPref.get(SharedPrefKey.ONE_API_REFRESH_TOKEN));
    }

    /**
     * Null is stored as "". Unlike setAccessToken, no timestamp is written.
     */
    public static void setRefreshToken(String refreshToken) {
        if (refreshToken == null) {
            refreshToken = "";
        }

        SharedPref.set(SharedPrefKey.ONE_API_REFRESH_TOKEN, refreshToken);
    }

    /**
     * Lifetime of the access token in seconds; isAccessTokenExpired reads it with the time stamped
     * by setAccessToken.
     */
    public static void setExpireInSecond(int expireInSecond) {
        SharedPref.set(SharedPrefKey.ONE_API_ACCESS_TOKEN_EXPIRES_IN, expireInSecond);
    }

    public static int getExpireInSecond() {
        return SharedPref.get(SharedPrefKey.ONE_API_ACCESS_TOKEN_EXPIRES_IN);
    }

    /**
     * <p> If currentTime >
     * (lastUpdatedAt + (expireInSecond - ONE_API_EXPIRE_THRESHOLD_IN_SECOND) *
     * 1000), the current token will be treated as expired.
     * 
     * <p> We give ONE_API_EXPIRE_THRESHOLD_IN_SECOND seconds as the buffer in
     * case the token expires at the real time point when we are trying to use
     * it.
     * 
     */
    public static boolean isAccessTokenExpired() {
        // Example: a token saved at time T with a lifetime of 3600 gets a limit of (3600 - 30) *
        // 1000 = 3,570,000 ms, so it counts as expired from T + 3,570,001 ms. A lifetime of 30 or
        // less gives a limit of zero or below, so the token is expired as soon as any time has
        // passed. The 1000L keeps the product in long arithmetic.
        return (System.currentTimeMillis() - getAccessTokenLastUpdatedAt()) >
                (getExpireInSecond() - ONE_API_EXPIRE_THRESHOLD_IN_SECOND) * 1000L;
    }

    /**
     * Wall-clock milliseconds written only by setAccessToken.
     */
    private static long getAccessTokenLastUpdatedAt() {
        return SharedPref.get(SharedPrefKey.ONE_API_ACCESS_TOKEN_UPDATED_AT);
    }

    private static void setAccessTokenLastUpdatedAt(long lastUpdatedAt) {
        SharedPref.set(SharedPrefKey.ONE_API_ACCESS_TOKEN_UPDATED_AT, lastUpdatedAt);
    }

    /**
     * Returns "" when no snapshot token is stored.
     */
    public static String getSnapshotAccessToken() {
        return SharedPrefUtil.getString(PREF_KEY_SNAPSHOT_API_ACCESS_TOKEN, "");
    }

    /**
     * Null is stored as "", so the getter never returns null for a value set here.
     */
    public static void setSnapshotAccessToken(String token) {
        if (token == null) {
            token = "";
        }

        SharedPrefUtil.putString(PREF_KEY_SNAPSHOT_API_ACCESS_TOKEN, token);
    }

    public static String getSnapshotRefreshToken() {
        return SharedPrefUtil.getString(PREF_KEY_SNAPSHOT_API_REFRESH_TOKEN, "");
    }

    public static void setSnapshotRefreshToken(String token) {
        if (token == null) {
            token = "";
        }

        SharedPrefUtil.putString(PREF_KEY_SNAPSHOT_API_REFRESH_TOKEN, token);
    }

    /**
     * Valid only while the stored deadline is strictly later than now. With no deadline stored,
     * the default of 0 makes the token invalid.
     */
    public static boolean isSnapshotAccessTokenValid() {
        long expiresAt = SharedPrefUtil.getLong(PREF_KEY_SNAPSHOT_API_TOKEN_EXPIRES_AT, 0);

        return expiresAt > System.currentTimeMillis();
    }

    /**
     * Turns a lifetime in seconds into an absolute deadline. For example, 3600 at time N stores N
     * + 3,600,000. The long multiplication prevents int overflow for large lifetimes.
     */
    public static void setSnapshotAccessTokenExpiresAt(long expiresInSeconds) {
        SharedPrefUtil.putLong(PREF_KEY_SNAPSHOT_API_TOKEN_EXPIRES_AT, 
                System.currentTimeMillis() + expiresInSeconds * 1000);
    }

    /**
     * Falls back to SERVER_TYPE_PROD when no type has been stored.
     */
    public static int getServerType() {
        return SharedPrefUtil.getInt(PREF_KEY_SERVER_TYPE, SERVER_TYPE_PROD);
    }

    public static void setServerType(int type) {
        SharedPrefUtil.putInt(PREF_KEY_SERVER_TYPE, type);
    }

    /**
     * A null user is ignored and nothing is written. Otherwise all fields go through one editor
     * and a single apply, so they become visible together.
     */
    public static void saveCurrentUser(User user) {
        if (user == null) {
            return;
        }

        // Runs before the new user's anonymous type is written at the end, so it sees the
        // previously saved type, or "" if there is none.
        ConferenceHelper.saveTopicNeedToFollow(getCurrentUserAnonymousType(), user);

        SharedPreferences.Editor editor = SharedPrefUtil.getEditor();
        editor.putInt(PREF_KEY_USER_ID, (int) user.getId());
        editor.putInt(PREF_KEY_USER_TYPE_ID, user.getUserType());

        String username = user.getUserName();
        // Null or empty strings are stored as "" so the matching getters return "" either way; the
        // same pattern repeats for the string fields below.
        editor.putString(PREF_KEY_USERNAME, TextUtils.isEmpty(username) ? "" : username);

        String title = user.getUserTitle();
        editor.putString("user_title", TextUtils.isEmpty(title) ? "" : title);

        String firstName = user.getFirstName();
        editor.putString(PREF_KEY_USER_FIRST_NAME, TextUtils.isEmpty(firstName) ? "" : firstName);

        String lastName = user.getLastName();
        editor.putString(PREF_KEY_USER_LAST_NAME, TextUtils.isEmpty(lastName) ? "" : lastName);

        String formalName = user.getFormalName();
        // This literal key is the one getCurrentUserFormalName reads.
        editor.putString("user_formal_name", TextUtils.isEmpty(formalName) ? "" : formalName);

        String smallAvatarUrl = user.getSmallAvatar();
        editor.putString(PREF_KEY_USER_SMALL_AVATAR_URL, TextUtils.isEmpty(smallAvatarUrl) ? "" : smallAvatarUrl);

        String largeAvatarUrl = user.getLargeAvatar();
        editor.putString(PREF_KEY_USER_LARGE_AVATAR_URL, TextUtils.isEmpty(largeAvatarUrl) ? "" : largeAvatarUrl);

        String email = user.getEmail();
        editor.putString(PREF_KEY_USER_EMAIL, TextUtils.isEmpty(email) ? "" : email);

        // A user with no school stores 0, which matches the getter's default.
        editor.putLong(PREF_KEY_USER_SCHOOL_ID, user.getSchool() != null ? user.getSchool().getId() : 0);

        String schoolName = user.getSchoolName();
        editor.putString(PREF_KEY_USER_SCHOOL_NAME, TextUtils.isEmpty(schoolName) ? "" : schoolName);

        String schoolCity = user.getSchoolCity();
        editor.putString(PREF_KEY_USER_SCHOOL_CITY, TextUtils.isEmpty(schoolCity) ? "" : schoolCity);

        String schoolState = user.getSchoolState();
        editor.putString(PREF_KEY_USER_SCHOOL_STATE, TextUtils.isEmpty(schoolState) ? "" : schoolState);

        String schoolAvatarUrl = user.getSchoolAvatarUrl();
        editor.putString(PREF_KEY_USER_SCHOOL_AVATAR_URL, TextUtils.isEmpty(schoolAvatarUrl) ? "" : schoolAvatarUrl);

        // The district id is written from getDistrictId whether or not getDistrict returns a
        // community below.
        editor.putLong(PREF_KEY_USER_DISTRICT_ID, user.getDistrictId());

        Community district = user.getDistrict();
        // With a district, name and avatar map null or empty to "", while city and state map only
        // null to "". Without one, all four keys are removed so the getters return "" instead of
        // the previous user's district.
        if (district != null) {
            String districtName = district.getName();
            editor.putString(PREF_KEY_USER_DISTRICT_NAME, TextUtils.isEmpty(districtName) ? "" : districtName);

            String districtAvatarUrl = district.getLargeAvatar();
            editor.putString(PREF_KEY_USER_DISTRICT_AVATAR_URL, TextUtils.isEmpty(districtAvatarUrl) ? "" : districtAvatarUrl);

            String districtCity = district.getCity();
            editor.putString(PREF_KEY_USER_DISTRICT_CITY, districtCity == null ? "" : districtCity);

            String districtState = district.getState();
            editor.putString(PREF_KEY_USER_DISTRICT_STATE, districtState == null ? "" : districtState);
        }else {
            editor.remove(PREF_KEY_USER_DISTRICT_NAME);
            editor.remove(PREF_KEY_USER_DISTRICT_AVATAR_URL);
            editor.remove(PREF_KEY_USER_DISTRICT_CITY);
            editor.remove(PREF_KEY_USER_DISTRICT_STATE);
        }

        String parentCode = user.getParentCode();
        editor.putString(PREF_KEY_USER_PARENT_CODE, TextUtils.isEmpty(parentCode) ? "" : parentCode);

        List<String> subjects = user.getSubjectEnums();
        // When the user has no subject list, the key is left untouched and the previously saved
        // subjects remain. A new set is built each time, which drops duplicate entries.
        if (subjects != null) {
            Set<String> subjectSet = new HashSet<>();
            subjectSet.addAll(subjects);
            editor.putStringSet(PREF_KEY_USER_SUBJECTS, subjectSet);
        }

        // These four values are stored as returned. A null makes putString remove the key, so the
        // getters then return "".
        editor.putString(PREF_KEY_USER_START_LEVEL, user.getStartLevel());
        editor.putString(PREF_KEY_USER_END_LEVEL, user.getEndLevel());
        editor.putString(PREF_KEY_USER_CREATED_AT, user.getCreatedAt());
        editor.putString(PREF_KEY_USER_TIME_ZONE, user.getTimeZoneId());
        editor.putBoolean(PREF_KEY_USER_EMAIL_VERIFIED, user.isEmailVerified());

        // Premium, sync and institution/teacher specific settings
        editor.putBoolean(PREF_KEY_USER_PREMIUM, user.isPremium());
        editor.putBoolean(PREF_KEY_USER_SYNC_ENABLED, user.isSyncEnabled());
        editor.putBoolean(PREF_KEY_SYNC_MERGED, user.isSyncMerged());
        editor.putBoolean(PREF_KEY_USER_VERIFIED_INSTITUTION_MEMBER, user.isVerifiedInstitutionMember());
        editor.putBoolean(PREF_KEY_USER_COPPA_VERIFIED, user.isCoppaVerified());
        editor.putBoolean(PREF_KEY_USER_IS_ADS_ELIGIBLE, user.isAdsEligible());
        editor.putBoolean(PREF_KEY_USER_IS_PASSWORD_RESETTABLE, user.isPasswordResettable());
        editor.putBoolean(PREF_KEY_USER_IS_MATH_PLAYGROUND_ENABLED, user.isMathPlaygroundEnabled());

        // Platform specific
        editor.putBoolean(PREF_KEY_USER_ADMIN_RIGHTS, user.hasAdminRights());

        editor.putString(PREF_KEY_USER_ANONYMOUS_USER_TYPE, user.getAnonymousUserType());

        // apply() makes the values visible to reads through these preferences immediately and
        // persists them in the background.
        editor.apply();
    }

    /**
     * Read from the SharedPref store; setCurrentUserId writes the same key.
     */
    public static long getCurrentUserId() {
        return SharedPref.get(SharedPrefKey.CURRENT_USER_ID);
    }

    public static void setCurrentUserId(long userId) {
        SharedPref.set(SharedPrefKey.CURRENT_USER_ID, userId);
    }

    /**
     * Read from the SharedPref store.
     */
    public static int getCurrentUserType() {
        return SharedPref.get(SharedPrefKey.CURRENT_USER_TYPE);
    }

    /**
     * This getter and the name, email and avatar getters below read SharedPref and map a null
     * value to "".
     */
    public static String getCurrentUsername() {
        return orEmpty(SharedPref.get(SharedPrefKey.CURRENT_USER_USERNAME));
    }

    public static String getCurrentUserFirstName() {
        return orEmpty(SharedPref.get(SharedPrefKey.CURRENT_USER_FIRST_NAME));
    }

    public static String getCurrentUserLastName() {
        return orEmpty(SharedPref.get(SharedPrefKey.CURRENT_USER_LAST_NAME));
    }

    public static String getCurrentUserFormalName() {
        // Reads the literal key written by saveCurrentUser, defaulting to "".
        return SharedPrefUtil.getString("user_formal_name", "");
    }

    public static String getCurrentUserAvatarLargeImageUrl() {
        return orEmpty(SharedPref.get(SharedPrefKey.CURRENT_USER_AVATAR_LARGE_URL));
    }

    /**
     * Note: Only the avatar cached locally will be updated.
     * <p/>
     * Be sure to save the current user first before trying to set the avatar
     * url.
     */
    public static void setCurrentUserAvatarLargeImageUrl(String avatarUrl) {
        // A null URL is ignored and the previous value kept; an empty string is stored as is.
        if (avatarUrl != null) {
            SharedPref.set(SharedPrefKey.CURRENT_USER_AVATAR_LARGE_URL, avatarUrl);
        }
    }

    public static String getCurrentUserEmail() {
        return orEmpty(SharedPref.get(SharedPrefKey.CURRENT_USER_EMAIL));
    }

    public static boolean isCurrentUserEmailVerified() {
        // False when no user has been saved.
        return SharedPrefUtil.getBoolean(PREF_KEY_USER_EMAIL_VERIFIED, false);
    }

    public static boolean isCurrentUserPremium() {
        return SharedPrefUtil.getBoolean(PREF_KEY_USER_PREMIUM, false);
    }

    /**
     * Replaces the premium flag saved by saveCurrentUser until the next save overwrites it again.
     */
    public static void setPremiumEnabled(boolean premiumEnabled) {
        SharedPrefUtil.putBoolean(PREF_KEY_USER_PREMIUM, premiumEnabled);
    }

    public static boolean isCurrentUserSyncEnabled() {
        return SharedPrefUtil.getBoolean(PREF_KEY_USER_SYNC_ENABLED, false);
    }

    public static String getCurrentUserStartLevel() {
        return SharedPrefUtil.getString(PREF_KEY_USER_START_LEVEL, "");
    }

    public static String getCurrentUserEndLevel() {
        return SharedPrefUtil.getString(PREF_KEY_USER_END_LEVEL, "");
    }

    public static String getCurrentUserCreatedAt() {
        return SharedPrefUtil.getString(PREF_KEY_USER_CREATED_AT, "");
    }

    /**
     * False until saveCurrentUser stores the user's value.
     */
    public static boolean isMathPlaygroundEnabled() {
        return SharedPrefUtil.getBoolean(PREF_KEY_USER_IS_MATH_PLAYGROUND_ENABLED, false);
    }

    public static long getCurrentUserSchoolId() {
        // 0 when no school has been saved, matching what saveCurrentUser writes for a user without
        // a school.
        return SharedPrefUtil.getLong(PREF_KEY_USER_SCHOOL_ID, 0);
    }

    public static String getCurrentUserSchoolName() {
        return SharedPrefUtil.getString(PREF_KEY_USER_SCHOOL_NAME, "");
    }

    public static String getCurrentUserSchoolCity() {
        return SharedPrefUtil.getString(PREF_KEY_USER_SCHOOL_CITY, "");
    }

    public static String getCurrentUserSchoolState() {
        return SharedPrefUtil.getString(PREF_KEY_USER_SCHOOL_STATE, "");
    }

    public static String getCurrentUserSchoolAvatarUrl() {
        return SharedPrefUtil.getString(PREF_KEY_USER_SCHOOL_AVATAR_URL, "");
    }

    public static long getCurrentUserDistrictId() {
        return SharedPrefUtil.getLong(PREF_KEY_USER_DISTRICT_ID, 0);
    }

    /**
     * Private; only getUsersDistrictCommunity uses it, and the value is "" after a save without a
     * district.
     */
    private static String getCurrentUserDistrictName() {
        return SharedPrefUtil.getString(PREF_KEY_USER_DISTRICT_NAME, "");
    }

    public static String getCurrentUserDistrictCity() {
        return SharedPrefUtil.getString(PREF_KEY_USER_DISTRICT_CITY, "");
    }

    public static String getCurrentUserDistrictState() {
        return SharedPrefUtil.getString(PREF_KEY_USER_DISTRICT_STATE, "");
    }

    private static String getCurrentUserDistrictAvatarUrl() {
        return SharedPrefUtil.getString(PREF_KEY_USER_DISTRICT_AVATAR_URL, "");
    }

    public static String getCurrentUserParentCode() {
        return SharedPrefUtil.getString(PREF_KEY_USER_PARENT_CODE, "");
    }

    public static boolean isCurrentUserVerifiedInstitutionMember() {
        return SharedPrefUtil.getBoolean(PREF_KEY_USER_VERIFIED_INSTITUTION_MEMBER, false);
    }

    public static boolean isCurrentUserCoppaVerified() {
        return SharedPrefUtil.getBoolean(PREF_KEY_USER_COPPA_VERIFIED, false);
    }

    public static boolean isCurrentUserAdmin() {
        return SharedPrefUtil.getBoolean(PREF_KEY_USER_ADMIN_RIGHTS, false);
    }

    /**
     * "" when nothing has been saved; saveCurrentUser reads this before storing the new user.
     */
    public static String getCurrentUserAnonymousType() {
        return SharedPrefUtil.getString(PREF_KEY_USER_ANONYMOUS_USER_TYPE, "");
    }

    public static boolean isCurrentUserAdsEligible() {
        return SharedPrefUtil.getBoolean(PREF_KEY_USER_IS_ADS_ELIGIBLE, false);
    }

    public static List<String> getCurrentUserSubjects() {
        // An empty default set gives an empty list, never null. The list order follows the set's
        // iteration order.
        Set<String> subjectSet = SharedPrefUtil.getStringSet(PREF_KEY_USER_SUBJECTS, new HashSet<String>());
        return new ArrayList<>(subjectSet);
    }

    /**
     * @param remember true if we would like to remember the current user's login.
     */
    public static void setUserLoginRemembered(boolean remember) {
        SharedPrefUtil.putBoolean(PREF_KEY_REMEMBER_USER_LOGIN, remember);
    }

    /**
     * Did the current user choose to remember the user's login?
     */
    public static boolean isUserLoginRemembered() {
        // Defaults to true, so a fresh install remembers the login until the user turns it off.
        return SharedPrefUtil.getBoolean(PREF_KEY_REMEMBER_USER_LOGIN, true);
    }

    public static void setRememberedLogin(String login) {
        // Stored as given; null removes the key, and getRememberedLogin then returns "".
        SharedPrefUtil.putString(PREF_KEY_REMEMBERED_USERNAME_EMAIL, login);
    }

    public static String getRememberedLogin() {
        return SharedPrefUtil.getString(PREF_KEY_REMEMBERED_USERNAME_EMAIL, "");
    }

    /**
     *  Firebase Cloud Messaging (FCM) instance ID send flag.
     */
    public static void setFlagFcmRegistered(boolean sent) {
        // Records whether the FCM instance id has been sent; isFcmRegistered reads it with a false
        // default.
        SharedPrefUtil.putBoolean(PREF_KEY_FLAG_FCM_INSTANCE_ID_SENT, sent);
    }

    public static boolean isFcmRegistered() {
        return SharedPrefUtil.getBoolean(PREF_KEY_FLAG_FCM_INSTANCE_ID_SENT, false);
    }

    public static void setUnreadNotificationCount(int count) {
        // Stored as given; getUnreadNotificationCount returns 0 when it was never set.
        SharedPrefUtil.putInt(PREF_KEY_UNREAD_NOTIFICATION_COUNT, count);
    }

    public static int getUnreadNotificationCount() {
        return SharedPrefUtil.getInt(PREF_KEY_UNREAD_NOTIFICATION_COUNT, 0);
    }

    public static String getOffice365AccessToken() {
        return SharedPrefUtil.getString(PREF_KEY_OFFICE_365_ACCESS_TOKEN, "");
    }

    public static void setOffice365AccessToken(String token) {
        // Stored as given; null removes the key, and the getter then returns "".
        SharedPrefUtil.putString(PREF_KEY_OFFICE_365_ACCESS_TOKEN, token);
    }

    public static String getOneDriveAccessToken() {
        return SharedPrefUtil.getString(PREF_KEY_ONE_DRIVE_ACCESS_TOKEN, "");
    }

    public static void setOneDriveAccessToken(String token) {
        SharedPrefUtil.putString(PREF_KEY_ONE_DRIVE_ACCESS_TOKEN, token);
    }

    public static String getOneDriveRefreshToken() {
        return SharedPrefUtil.getString(PREF_KEY_ONE_DRIVE_REFRESH_TOKEN, "");
    }

    public static void setOneDriveRefreshToken(String token) {
        SharedPrefUtil.putString(PREF_KEY_ONE_DRIVE_REFRESH_TOKEN, token);
    }

    /**
     * False until setIsOneDrivePersonalEnabled stores true.
     */
    public static boolean isOneDrivePersonalEnabled() {
        return SharedPrefUtil.getBoolean(PREF_KEY_ONE_DRIVE_PERSONAL_ENABLED, false);
    }

    public static void setIsOneDrivePersonalEnabled(boolean isOneDrivePersonalEnabled) {
        SharedPrefUtil.putBoolean(PREF_KEY_ONE_DRIVE_PERSONAL_ENABLED, isOneDrivePersonalEnabled);
    }

    /**
     * Built only from the SharedPref user fields. The large avatar URL is passed in both of the
     * last two constructor arguments.
     */
    public static User getCompactUser() {
        return new User(getCurrentUserId(),
                        getCurrentUserFirstName(),
                        getCurrentUserLastName(),
                        getCurrentUserAvatarLargeImageUrl(),
                        getCurrentUserAvatarLargeImageUrl());
    }

    public static Community getUsersSchoolCommunity() {
        // The path string joins "school/" with the saved id, so id 42 gives "school/42", and a
        // user without a school gives "school/0". The null, false and -1 arguments are fixed
        // values.
        return new Community(Community.TYPE_SCHOOL,
                "school/" + getCurrentUserSchoolId(),
                getCurrentUserSchoolId(),
                getCurrentUserSchoolName(),
                null,
                getCurrentUserSchoolAvatarUrl(),
                false,
                -1,
                getCurrentUserSchoolCity(),
                getCurrentUserSchoolState());
    }

    public static Community getUsersDistrictCommunity() {
        // Same shape as the school community, with the literal type 2 and a "district/" prefix;
        // name and avatar come from the private getters.
        return new Community(2, // Magical type id for Community object from backend
                "district/" + getCurrentUserDistrictId(),
                getCurrentUserDistrictId(),
                getCurrentUserDistrictName(),
                null,
                getCurrentUserDistrictAvatarUrl(),
                false,
                -1,
                getCurrentUserDistrictCity(),
                getCurrentUserDistrictState());
    }

    public static String getClassListAdUnitId() {
        // Returns null, not "", when no id has been stored.
        return SharedPrefUtil.getString(PREF_KEY_AD_UNIT_ID_CLASS_LIST, null);
    }

    public static void setClassListAdUnitId(String id) {
        SharedPrefUtil.putString(PREF_KEY_AD_UNIT_ID_CLASS_LIST, id);
    }

    public static String getMessagesAdUnitId() {
        return SharedPrefUtil.getString(PREF_KEY_AD_UNIT_ID_MESSAGES, null);
    }

    public static void setMessagesAdUnitId(String id) {
        SharedPrefUtil.putString(PREF_KEY_AD_UNIT_ID_MESSAGES, id);
    }

    public static String getNotificationsAdUnitId() {
        return SharedPrefUtil.getString(PREF_KEY_AD_UNIT_ID_NOTIFICATIONS, null);
    }

    public static void setNotificationsAdUnitId(String id) {
        SharedPrefUtil.putString(PREF_KEY_AD_UNIT_ID_NOTIFICATIONS, id);
    }

    public static String getStreamAdUnitId() {
        return SharedPrefUtil.getString(PREF_KEY_AD_UNIT_ID_STREAM, null);
    }

    public static void setStreamAdUnitId(String id) {
        SharedPrefUtil.putString(PREF_KEY_AD_UNIT_ID_STREAM, id);
    }

    public static String getStreamHeaderAdUnitId() {
        return SharedPrefUtil.getString(PREF_KEY_AD_UNIT_ID_STREAM_HEADER, null);
    }

    public static void setStreamHeaderAdUnitId(String id) {
        // Writes through the editor directly and applies at once, with the same effect on this key
        // as putString elsewhere.
        SharedPrefUtil.getEditor().putString(PREF_KEY_AD_UNIT_ID_STREAM_HEADER, id).apply();
    }

    public static String getDueAdUnitId() {
        return SharedPrefUtil.getString(PREF_KEY_AD_UNIT_ID_DUE, null);
    }

    public static void setDueAdUnitId(String id) {
        SharedPrefUtil.putString(PREF_KEY_AD_UNIT_ID_DUE, id);
    }

    public static String getPostHeaderAdUnitId() {
        return SharedPrefUtil.getString(PREF_KEY_AD_UNIT_ID_POST_HEADER, null);
    }

    public static void setPostHeaderAdUnitId(String id) {
        SharedPrefUtil.putString(PREF_KEY_AD_UNIT_ID_POST_HEADER, id);
    }

    public static String getMoreHeaderAdUnitId() {
        return SharedPrefUtil.getString(PREF_KEY_AD_UNIT_ID_MORE_HEADER, null);
    }

    public static void setMoreHeaderAdUnitId(String id) {
        SharedPrefUtil.putString(PREF_KEY_AD_UNIT_ID_MORE_HEADER, id);
    }

    public static String getBadgesTopAdUnitId() {
        return SharedPrefUtil.getString(PREF_KEY_AD_UNIT_ID_BADGES_TOP, null);
    }

    public static void setBadgesTopAdUnitId(String id) {
        SharedPrefUtil.putString(PREF_KEY_AD_UNIT_ID_BADGES_TOP, id);
    }

    public static String getMembersTopAdUnitId() {
        return SharedPrefUtil.getString(PREF_KEY_AD_UNIT_ID_MEMBERS_TOP, null);
    }

    public static void setMembersTopAdUnitId(String id) {
        SharedPrefUtil.putString(PREF_KEY_AD_UNIT_ID_MEMBERS_TOP, id);
    }

    public static String getProfileTopAdUnitId() {
        return SharedPrefUtil.getString(PREF_KEY_AD_UNIT_ID_PROFILE_TOP, null);
    }

    public static void setProfileTopAdUnitId(String id) {
        SharedPrefUtil.putString(PREF_KEY_AD_UNIT_ID_PROFILE_TOP, id);
    }


    /**
     * Ads targeting
     */

    public static String getAdsAudienceType() {
        // "" when no audience type has been stored.
        return SharedPrefUtil.getString(PREF_KEY_ADS_AUDIENCE_TYPE, "");
    }

    public static void setAdsAudienceType(String audienceType) {
        SharedPrefUtil.putString(PREF_KEY_ADS_AUDIENCE_TYPE, audienceType);
    }

    public static String getAdsCountry() {
        return SharedPrefUtil.getString(PREF_KEY_ADS_COUNTRY, "");
    }

    public static void setAdsCountry(String country) {
        SharedPrefUtil.putString(PREF_KEY_ADS_COUNTRY, country);
    }

    /** comma-delimited, like "first_grade, senior_preschool_prek" */
    public static ArrayList<String> getAdsGrades() {
        // Splits on commas and the spaces around them, so "first_grade, senior_preschool_prek"
        // becomes ["first_grade", "senior_preschool_prek"]. Spaces before the first item are kept,
        // "a,,b" gives an empty middle entry, and nothing stored gives null rather than an empty
        // list.
        String grades = SharedPrefUtil.getString(PREF_KEY_ADS_GRADES, "");
        return TextUtils.isEmpty(grades) ? null : new ArrayList<>(Arrays.asList(grades.split("\\s*,\\s*")));
    }

    public static void setAdsGrades(String grades) {
        SharedPrefUtil.putString(PREF_KEY_ADS_GRADES, grades);
    }

    /** comma-delimited, like "art, english_language_arts, health_physical_education" */
    public static ArrayList<String> getAdsSubjects() {
        String subjects = SharedPrefUtil.getString(PREF_KEY_ADS_SUBJECTS, "");
        // Same splitting rules as getAdsGrades: null when nothing is stored, otherwise entries
        // split at commas with surrounding spaces removed.
        return TextUtils.isEmpty(subjects) ? null : new ArrayList<>(Arrays.asList(subjects.split("\\s*,\\s*")));
    }

    public static void setAdsSubjects(String subjects) {
        SharedPrefUtil.putString(PREF_KEY_ADS_SUBJECTS, subjects);
    }

    public static String getAdsDistrict() {
        return SharedPrefUtil.getString(PREF_KEY_ADS_DISTRICT, "");
    }

    public static void setAdsDistrict(String district) {
        SharedPrefUtil.putString(PREF_KEY_ADS_DISTRICT, district);
    }

    public static String getAdsTimeOfDay() {
        return SharedPrefUtil.getString(PREF_KEY_ADS_TIME_OF_DAY, "");
    }

    public static void setAdsTimeOfDay(String timeOfDay) {
        // Applied through the editor directly, just like the other setters that call putString.
        SharedPrefUtil.getEditor().putString(PREF_KEY_ADS_TIME_OF_DAY, timeOfDay).apply();
    }

    public static boolean isAbove13AdsServiceEnabled() {
        return SharedPrefUtil.getBoolean(PREF_KEY_ABOVE_13_ADS_SERVICE_ENABLED, false);
    }

    public static void setAbove13AdsServiceEnabled(boolean enable) {
        // Written through the editor and applied at once; isAbove13AdsServiceEnabled reads it with
        // a false default.
        SharedPrefUtil.getEditor().putBoolean(PREF_KEY_ABOVE_13_ADS_SERVICE_ENABLED, enable).apply();
    }

    public static String getAbTestGroup(String test) {
        // The test name itself is the key, in the store returned by getUserPrefs; "" means no
        // group has been saved.
        return SharedPrefUtil.getUserPrefs().getString(test, "");
    }

    public static void setAbTestGroup(String test, String groupName) {
        // Stores the group under the test name in the getUserPrefs store, so getAbTestGroup(test)
        // returns it afterwards.
        SharedPrefUtil.getUserPrefsEditor().putString(test, groupName).apply();
    }

    public static boolean getShareNudgePromptEngaged() {
        // Literal key shared with setShareNudgePromptEngaged; false until set.
        return SharedPrefUtil.getUserPrefs().getBoolean("share_nudge_engaged", false);
    }

    public static void setShareNudgePromptEngaged(Boolean engaged) {
        // The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
        SharedPrefUtil.getUserPrefsEditor().putBoolean("share_nudge_engaged", engaged).apply();
    }

    public static boolean getShareNudgeReminder() {
        return SharedPrefUtil.getUserPrefs().getBoolean("share_nudge_reminder", false);
    }

    public static void setShareNudgeReminder(Boolean remindMe) {
        // As with the engaged flag, a null Boolean throws NullPointerException when unboxed.
        SharedPrefUtil.getUserPrefsEditor().putBoolean("share_nudge_reminder", remindMe).apply();
    }

    public static String getCode() {
        return SharedPrefUtil.getString(PREF_KEY_DEEP_LINK_CODE, "");
    }

    public static void setCode(String code) {
        SharedPrefUtil.putString(PREF_KEY_DEEP_LINK_CODE, code);
    }

    /**
     * True only for a non-empty stored code.
     */
    public static boolean hasCode() {
        return !TextUtils.isEmpty(getCode());
    }

    public static String getSetupUrl() {
        return SharedPrefUtil.getString(PREF_KEY_SETUP_URL, "");
    }

    public static void setSetupUrl(String setupUrl) {
        SharedPrefUtil.putString(PREF_KEY_SETUP_URL, setupUrl);
    }

    public static boolean hasSetupUrl() {
        // True only for a non-empty stored setup URL.
        return !TextUtils.isEmpty(getSetupUrl());
    }

    public static boolean isShowingTaskCreatonIntro() {
        return SharedPrefUtil.getBoolean(PREF_KEY_SHOWING_TASK_CREATION_INTRO, false);
    }

    public static void setShowingTaskCreationIntro(boolean isShowing) {
        SharedPrefUtil.putBoolean(PREF_KEY_SHOWING_TASK_CREATION_INTRO, isShowing);
    }

    public static boolean isShowingSettingsIntro() {
        return SharedPrefUtil.getBoolean(PREF_KEY_SHOWING_SETTINGS_INTRO, false);
    }

    public static void setShowingSettingsIntro(boolean isShowing) {
        SharedPrefUtil.putBoolean(PREF_KEY_SHOWING_SETTINGS_INTRO, isShowing);
    }

    public static String getPlannerReminderTime() {
        // Returns local time, defaulting to "20:00" when no reminder time has been stored.
        return SharedPrefUtil.getString(PREF_KEY_PLANNER_REMINDER_TIME, "20:00");
    }

    public static void setPlannerReminderTime(String plannerReminderTime) {
        SharedPrefUtil.putString(PREF_KEY_PLANNER_REMINDER_TIME, plannerReminderTime);
    }

    /**
     * Parses the string in UTC and formats the same instant in the device's default zone. For
     * example, a time read as 18:00 UTC is stored as 20:00 on a device at UTC+2.
     */
    public static void setPlannerReminderTimeFromUTC(String utcTime) {
        try {
            SimpleDateFormat format = DateUtil.getFormatForPlannerReminder();
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Convert (server's setting) to (device's local time)
            Date utcDate = format.parse(utcTime);
            // The zone is switched only after parsing, so the same format object reads in UTC and
            // writes in local time.
            format.setTimeZone(TimeZone.getDefault());

            SharedPrefUtil.putString(PREF_KEY_PLANNER_REMINDER_TIME, format.format(utcDate));
        } catch (ParseException e) {
            LogUtil.e(Session.class, "Unable to parse date String : " + utcTime);
        }
    }

    public static String getPlannerReminderStatus() {
        // Defaults to "enabled" when no status has been stored.
        return SharedPrefUtil.getString(PREF_KEY_PLANNER_REMINDER_STATUS, "enabled");
    }

    public static void setPlannerReminderStatus(String status) {
        SharedPrefUtil.putString(PREF_KEY_PLANNER_REMINDER_STATUS, status);
    }

    private static String orEmpty(String value) {
        // Maps null to "" for the SharedPref-backed getters.
        return value == null ? "" : value;
    }

    public static long getPlannerReminderId() {
        // -1 means no reminder id has been saved.
        return SharedPrefUtil.getLong(PREF_KEY_PLANNER_REMINDER_ID, -1);
    }

    public static void setPlannerReminderId(long id) {
        SharedPrefUtil.putLong(PREF_KEY_PLANNER_REMINDER_ID, id);
    }

    public static long getNotificationTypeId() {
        // -1 means no notification type has been saved.
        return SharedPrefUtil.getLong(PREF_KEY_NOTIFICATION_TYPE_ID, -1);
    }

    public static void setNotificationTypeId(long id) {
        SharedPrefUtil.putLong(PREF_KEY_NOTIFICATION_TYPE_ID, id);
    }



    /**
     * Helper method to save all planner reminder data
     */
    public static void setPlannerReminder(long plannerReminderId, String utcTime, String status, long notificationTypeId) {
        // Each value is written and applied separately. If the UTC time fails to parse, the id,
        // status and type are still saved while the time keeps its old value.
        setPlannerReminderId(plannerReminderId);
        setPlannerReminderTimeFromUTC(utcTime);
        setPlannerReminderStatus(status);
        setNotificationTypeId(notificationTypeId);
    }

}
