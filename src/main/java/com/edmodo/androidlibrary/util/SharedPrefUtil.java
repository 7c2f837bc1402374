/*
 * Wraps Android SharedPreferences for the app. It gives access to one app-wide file named
 * MainPreferences and one file per user, named UserPreferences followed by the user id, both
 * opened in private mode on the context from BaseEdmodoContext. The static typed getters, the put
 * methods and remove all act on the app-wide file only. Per-user data goes through getUserPrefs or
 * getUserPrefsEditor, which look up the current user id from Session on every call. Each put or
 * remove takes a fresh editor and applies one change. A lazily created singleton exposes the same
 * two files through the BaseSharedPrefManager instance methods, and SharedPrefsKey collects the
 * key names.
 */
package com.edmodo.androidlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.BaseSharedPrefManager;
import com.edmodo.androidlibrary.Session;

import java.util.Set;

/**
 * The class is final and its constructor is private, so the only instance is the one getInstance
 * creates.
 */
public final class SharedPrefUtil extends BaseSharedPrefManager {

    /**
     * This is public so other code can open the same file by name. Changing the string opens a
     * different file, which leaves previously saved app-wide values unreachable.
     */
    public static final String MAIN_FILE_NAME = "MainPreferences";

    /**
     * The prefix is joined to the numeric user id with no separator, so user 42 maps to the file
     * UserPreferences42.
     */
    private static final String USER_FILE_NAME_PREFIX = "UserPreferences";

    /**
     * Created on the first getInstance call and never cleared here.
     */
    private static SharedPrefUtil sInstance;

    /**
     * The instance is only needed where a BaseSharedPrefManager object is expected; every read and
     * write it offers is also reachable through the static methods.
     */
    public static SharedPrefUtil getInstance() {
        if (null == sInstance) {
            sInstance = new SharedPrefUtil();
        }
        return sInstance;
    }

    private SharedPrefUtil() {
    }

    /**
     * @return A SharedPreferences instance that can be used to retrieve and hold preferences that
     * are app wide, not user wide.
     */
    public static SharedPreferences getSharedPreferences() {
        return getPreferences(SharedPrefUtil.MAIN_FILE_NAME);
    }

    /**
     * @param userId The ID of the user that should be used to create the file that is returned from
     *               this call. That ID allows the preferences to be separated by the user that's
     *               currently logged in. If someone logs out and someone else logs in, the user's
     *               info won't be retrieved from the wrong user's preferences.
     * @return A SharedPreferences instance that is dependent on the given user.
     */
    public static SharedPreferences getUserPreferences(long userId) {
        // Each user id gets its own file, so values written for one id are not seen when another
        // id is passed. The id is not checked, so 0 or a negative id simply yields a file such as
        // UserPreferences0.
        return getPreferences(USER_FILE_NAME_PREFIX + userId);
    }

    private static SharedPreferences getPreferences(String fileName) {
        Context context = BaseEdmodoContext.getInstance();
        // BaseEdmodoContext.getInstance() must already return a context here. MODE_PRIVATE limits
        // the file to the calling app, and Android caches SharedPreferences by file name, so
        // repeated calls return the same object instead of reopening the file.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * A new editor is returned on each call. Pending changes live only in that editor, so they
     * must be applied or committed on the same object; a second getEditor call does not see them.
     */
    public static SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }

    /**
     * The current user is resolved when this is called, so an editor obtained before a user switch
     * keeps writing to the previous user's file.
     */
    public static SharedPreferences.Editor getUserPrefsEditor() {
        return getUserPreferences(Session.getCurrentUserId()).edit();
    }

    public static SharedPreferences getUserPrefs() {
        return getUserPreferences(Session.getCurrentUserId());
    }

    /**
     * The typed getters read the app-wide file only. They return defaultValue when the key is
     * absent and throw ClassCastException when the key holds a value of another type.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt(key, defaultValue);
    }

    /**
     * Under the SharedPreferences contract the returned set must not be modified. Copy it, then
     * write the copy back through an editor.
     */
    public static Set<String> getStringSet(String key, Set<String> defaultValue) {
        SharedPreferences sp = getSharedPreferences();
        return sp.getStringSet(key, defaultValue);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background without
     * reporting failure. Passing a null value to putString removes the key.
     */
    public static void putString(String key, String value) {
        getEditor()
                .putString(key, value)
                .apply();
    }

    public static void putBoolean(String key, boolean value) {
        getEditor()
                .putBoolean(key, value)
                .apply();
    }

    public static void putInt(String key, int value) {
        getEditor()
                .putInt(key, value)
                .apply();
    }

    public static void putLong(String key, long value) {
        getEditor()
                .putLong(key, value)
                .apply();
    }

    /**
     * Removing a key that is not present changes nothing.
     */
    public static void remove(String key) {
        getEditor()
                .remove(key)
                .apply();
    }

    /**
     * Bridges BaseSharedPrefManager callers to the same app-wide file the static methods use.
     */
    @Override
    public SharedPreferences getSharedPrefs() {
        return getSharedPreferences();
    }

    /**
     * The file is picked from the current user at call time, so the result changes once Session
     * reports a different user.
     */
    @Override
    public SharedPreferences getUserSharedPrefs() {
        return getUserPrefs();
    }

    /**
     * Contains all keys that are used to store and retrieve shared preferences
     */
    public static class SharedPrefsKey {

        /**
         * These string values, not the constant names, are what is stored on disk. Changing a
         * value leaves data saved under the old string unreachable, and two constants with the
         * same string would share one stored value.
         */
        public static final String CODE = "code";

        public static final String AD_UNIT_ID_BADGES_TOP = "badges_top_ad_unit_id";
        public static final String AD_UNIT_ID_CLASS_LIST = "class_list_ad_unit_id";
        public static final String AD_UNIT_ID_DUE = "android-parent-due";
        public static final String AD_UNIT_ID_MEMBERS_TOP = "members_top_ad_unit_id";
        public static final String AD_UNIT_ID_MESSAGES = "messages_ad_unit_id";
        public static final String AD_UNIT_ID_MORE_HEADER = "more_header_ad_unit_id";
        public static final String AD_UNIT_ID_NOTIFICATIONS = "notifications_ad_unit_id";
        public static final String AD_UNIT_ID_POST_HEADER = "post_header_ad_unit_id";
        public static final String AD_UNIT_ID_PROFILE_TOP = "profile_top_ad_unit_id";
        public static final String AD_UNIT_ID_STREAM = "stream_ad_unit_id";
        public static final String AD_UNIT_ID_STREAM_HEADER = "stream_header_ad_unit_id";
        public static final String ADS_AUDIENCE_TYPE = "ads_audience_type";

        public static final String ADS_COUNTRY = "ads_country";
        public static final String ADS_DISTRICT = "ads_district";
        public static final String ADS_GRADES = "ads_grades";
        public static final String ADS_SUBJECTS = "ads_subjects";
        public static final String ADS_TIME_OF_DAY = "ads_time_of_day";

        public static final String APP_INSTANCE_ID = "app_instance_id";
        public static final String APP_RATER_ON = "pref_app_rater_on";
        /**
         * Several CURRENT_USER_ constants are stored under names without that prefix. For example,
         * CURRENT_USER_EMAIL is saved as user_email and CURRENT_USER_END_LEVEL as end_level, so
         * search by the string when inspecting stored data.
         */
        public static final String CURRENT_USER_ANONYMOUS_USER_TYPE =
                "current_user_anonymous_user_type";

        public static final String CURRENT_USER_AVATAR_LARGE_URL =
                "user_avatar_large_url";

        public static final String CURRENT_USER_AVATAR_SMALL_URL =
                "user_avatar_small_url";

        public static final String CURRENT_USER_DISTRICT_AVATAR_URL =
                "user_district_avatar_url";

        public static final String CURRENT_USER_DISTRICT_CITY =
                "user_district_city";

        public static final String CURRENT_USER_DISTRICT_ID =
                "user_district_id";

        public static final String CURRENT_USER_DISTRICT_NAME =
                "user_district_name";

        public static final String CURRENT_USER_DISTRICT_STATE =
                "user_district_state";

        public static final String CURRENT_USER_EMAIL = "user_email";

        public static final String CURRENT_USER_END_LEVEL = "end_level";
        public static final String CURRENT_USER_FIRST_NAME = "user_first_name";
        public static final String CURRENT_USER_FORMAL_NAME = "user_formal_name";

        public static final String CURRENT_USER_HAS_ADMIN_RIGHTS =
                "user_has_admin_rights";

        /**
         * The key does not decide the file. The caller picks either the app-wide or the per-user
         * preferences and uses this same name in either one.
         */
        public static final String CURRENT_USER_ID = "user_id";

        public static final String CURRENT_USER_IS_ADS_ELIGIBLE =
                "user_is_ads_eligible";

        /**
         * A boolean value corresponding to whether or not the current user is a verified minor, if
         * the current user is a minor.
         */
        public static final String CURRENT_USER_IS_COPPA_VERIFIED =
                "user_is_coppa_verified";

        public static final String CURRENT_USER_IS_EMAIL_VERIFIED = "email_verified";
        /**
         * A boolean value corresponding to whether or not a user can access the Math Playground
         * feature.
         */
        public static final String CURRENT_USER_IS_MATH_PLAYGROUND_ENABLED =
                "current_user_is_math_playground_enabled";

        public static final String CURRENT_USER_IS_PASSWORD_RESETTABLE =
                "user_is_password_resettable";

        public static final String CURRENT_USER_IS_PREMIUM = "user_is_premium";

        public static final String CURRENT_USER_IS_SYNC_ENABLED =
                "user_is_sync_enabled";

        public static final String CURRENT_USER_IS_SYNC_MERGED = "is_sync_merged";

        public static final String CURRENT_USER_LAST_NAME = "user_last_name";

        public static final String CURRENT_USER_PARENT_CODE = "user_parent_code";

        public static final String CURRENT_USER_SCHOOL_AVATAR_URL =
                "user_school_avatar_url";

        public static final String CURRENT_USER_SCHOOL_CITY =
                "current_user_school_city";

        public static final String CURRENT_USER_SCHOOL_ID =
                "user_school_id";

        public static final String CURRENT_USER_SCHOOL_NAME =
                "user_school_name";

        public static final String CURRENT_USER_SCHOOL_STATE =
                "current_user_school_state";

        public static final String CURRENT_USER_START_LEVEL = "start_level";

        public static final String CURRENT_USER_SUBJECTS = "user_subjects";

        public static final String CURRENT_USER_TIME_ZONE =
                "user_time_zone";

        public static final String CURRENT_USER_TITLE = "user_title";

        public static final String CURRENT_USER_TYPE =
                "user_user_type_id";

        public static final String CURRENT_USER_USERNAME = "user_username";


        public static final String CURRENT_USER_VERIFIED_INSTITUTION_MEMBER =
                "user_verified_institution_member";

        /** Stores the version code of the app from the last time the app was active. */
        public static final String STORED_VERSION_CODE = "stored_version_code";

        /**
         * Each put method applies a single key, so related keys such as these four are not updated
         * together. To change them in one apply, use one editor from getEditor.
         */
        public static final String ONE_API_ACCESS_TOKEN = "one_api_access_token";
        public static final String ONE_API_ACCESS_TOKEN_EXPIRES_IN = "one_api_access_token_expires_in";
        public static final String ONE_API_ACCESS_TOKEN_UPDATED_AT = "one_api_access_token_updated_at";
        public static final String ONE_API_REFRESH_TOKEN = "one_api_refresh_token";

        public static final String SERVER_TYPE = "server_type";

        /**
         * URL of the setup's API server.
         */
        public static final String SETUP_URL = "setup_url";

        public static final String FIRST_LAUNCH_TIME = "pref_first_launch_time";
        public static final String LAUNCH_COUNT = "pref_launch_count";
        public static final String REMINDER_DUE_TIME = "pref_reminder_time";

        public static final String OFFICE365_ACCESS_TOKEN = "office365_access_token";

        public static final String ONEDRIVE_ACCESS_TOKEN = "onedrive_access_token";
        public static final String ONEDRIVE_REFRESH_TOKEN = "onedrive_refresh_token";
        public static final String ONEDRIVE_PERSONAL_ENABLED = "onedrive_personal_enabled";
        public static final String SNAPSHOT_ACCESS_TOKEN = "snapshot_access_token";
        public static final String SNAPSHOT_REFRESH_TOKEN = "snapshot_refresh_token";
        public static final String SNAPSHOT_ACCESS_TOKEN_EXPIRES_AT = "snapshot_access_token_expires_at";

        public static final String FLAG_REMEMBER_USER_LOGIN = "flag_remember_user_login";

        /**
         * This is stored under the bare name created_at, unlike most other CURRENT_USER_ keys.
         * Keep it distinct from every other string in this class.
         */
        public static final String CURRENT_USER_CREATED_AT = "created_at";

        /**
         * Number of unread notifications.
         */
        public static final String UNREAD_NOTIFICATION_COUNT =
                "unread_notification_count";

        public static final String NOTIFICATION_TYPE_ID =
                "notification_type_id";

        public static final String FLAG_FCM_REGISTERED =
                "flag_fcm_registered";

        public static final String REMEMBERED_LOGIN = "remembered_login";

        // Flag to check if the app has registered with the Waterboy service yet.
        public static final String WATERBOY_REGISTERED =
                "waterboy_registered";

        public static final String ABOVE_13_ADS_SERVICE_ENABLED = "above_13_ads_service_enabled";
        public static final String PLANNER_REMINDER_ID = "planner_reminder_id";
        public static final String PLANNER_REMINDER_STATUS = "planner_reminder_status";
        public static final String PLANNER_REMINDER_TIME = "planner_reminder_time";
        public static final String WELCOME_PAGE_CHECK_IT_OUT_BUTTON_CLICKED =
                "welcome_page_check_it_out_button_clicked";
        public static final String INVITE_OTHER_PARENT_CLICKED =
                "invite_other_parent_clicked";

        public static final String SHARE_NUDGE_REMINDER = "share_nudge_reminder";
        public static final String SHARE_NUDGE_ENGAGED = "share_nudge_engaged";

        public static final String SHOWING_SETTINGS_INTRO = "showing_settings_intro";
        public static final String SHOWING_TASK_CREATION_INTRO = "showing_task_creation_intro";

        // Follow Hashtag onboarding dashboard
        public static final String FOLLOW_HASHTAG_CLOSE_CLICKED = "follow_hashtag_close_clicked";
        public static final String FOLLOW_HASHTAG_MAYBE_LATER_CLICKED =
                "follow_hashtag_maybe_later_clicked";

    }
}
