/*
 * Holds the keys and values that analytics events carry, as public static final String constants,
 * so that every use spells each one the same way. The class has no methods, instance fields or
 * mutable state, and the constants are grouped under short comments naming the screen or feature
 * they belong to. Each initializer is a string literal, so Java treats every field as a
 * compile-time constant and copies its text into the class files of any code that reads it; a
 * changed value only reaches callers that are recompiled.
 */
package com.edmodo.androidlibrary;

/**
 * This class contains all the necessary strings used to uniquely identify event info in
 * analytics
 */

public class AnalyticsKey {

    // Blobs
    public static final String ANDROID_ADS = "android_ads";
    /**
     * The values in this class follow no single spelling rule: this group uses underscores, while
     * most action values below use hyphens. The text of a new constant therefore cannot be
     * inferred from its neighbours and must be written out exactly.
     */
    public static final String ANDROID_HOME = "android_home";
    public static final String ANDROID_PARENTS = "android_parents";
    public static final String APP_VERSION = "app_version";
    public static final String APP_INSTALL_DATE = "app_install_date";
    public static final String ACTIVATED = "activated";

    /**
     * Album and camera values form add, cancel and click triplets, for example ALBUM_ADD
     * "album-add", ALBUM_CANCEL "album-cancel" and ALBUM_CLICK "album-click". AVATAR sits between
     * them without such a suffix.
     */
    public static final String ALBUM_ADD = "album-add";
    public static final String ALBUM_CANCEL = "album-cancel";
    public static final String AVATAR = "avatar";
    public static final String ALBUM_CLICK = "album-click";
    public static final String CAMERA_ADD = "camera-add";
    public static final String CAMERA_CANCEL = "camera-cancel";
    public static final String CAMERA_CLICK = "camera-click";
    /**
     * CLIENT_TYPE, EVENT_NAME, USER_TYPE and USER_LOCALE use underscores like the group above,
     * unlike the hyphenated action values around them.
     */
    public static final String CLIENT_TYPE = "client_type";
    public static final String EVENT_NAME = "event_name";
    public static final String USER_TYPE = "user_type";
    public static final String USER_LOCALE = "user_locale";
    public static final String CONTEXT = "context";
    public static final String LATEST_POSTS_CLICK = "latest-posts-click";
    public static final String LOAD_MORE_POSTS = "load-more-posts";
    public static final String GROUPS_CLICK = "groups-click";
    public static final String GROUPS = "groups";
    public static final String GROUP_POSTS = "group-posts";
    public static final String HOME = "home";
    public static final String PRODUCT = "product";
    public static final String GROUP = "group";
    /**
     * GROUP_ID differs from GROUP only by the "_id" suffix. Both are plain strings, so passing one
     * where the other is expected gives a different key without any compile error.
     */
    public static final String GROUP_ID = "group_id";
    public static final String COMMUNITY = "community";

    // Post Composer
    public static final String POLL = "poll";
    public static final String FILTERS = "filters";
    public static final String QUIZ = "quiz";
    public static final String FOLDERS = "folders";
    /**
     * Composer edit values share the "-edit" suffix (answer-edit, description-edit, due-date-edit,
     * note-edit, question-edit, title-edit). ANSWER_ADD and FINISH_SUCCESS instead use the add and
     * success wording found elsewhere in the class.
     */
    public static final String ANSWER_ADD = "answer-add";
    public static final String ANSWER_EDIT = "answer-edit";
    public static final String DESCRIPTION_EDIT = "description-edit";
    public static final String DUE_DATE_EDIT = "due-date-edit";
    public static final String FINISH_SUCCESS = "finish-success";
    public static final String GRADE_SELECT = "grade-select";
    public static final String NOTE = "note";
    public static final String NOTE_EDIT = "note-edit";
    public static final String NOTE_SELECTOR = "note-selector";
    public static final String QUESTION_EDIT = "question-edit";
    public static final String TITLE_EDIT = "title-edit";
    public static final String REPLY = "reply";
    public static final String RESULT = "result";

    // Share Nudge
    public static final String SHARE_NUDGE = "share_nudge";
    public static final String LOCAL_HOUR = "local_hour";
    public static final String NUDGE_BUTTON = "nudge_button";
    public static final String REMIND_BUTTON = "remind_button";
    public static final String SKIP = "skip";

    // Recipient Picker
    public static final String RECIPIENTS_EDIT = "recipients-edit";
    public static final String RECIPIENTS_SELECT = "recipients-select";
    public static final String SEND_SUCCESS = "send-success";

    // home_screen
    public static final String STREAM = "stream";
    public static final String ACCOUNT_CLICK = "account-click";
    public static final String SEARCH_CLICK = "search-click";
    public static final String LIBRARY_CLICK = "library-click";

    // filter & search
    public static final String SEARCH = "search";
    /**
     * The name says folder id, but the value is only "parent_id". Any code matching on the text
     * must use "parent_id", not a string built from the constant name.
     */
    public static final String PARENT_FOLDER_ID = "parent_id";
    public static final String SEARCH_TYPE = "search_type";

    // small group
    public static final String SMALL_GROUPS = "small-groups";
    public static final String MY_GROUPS = "my-groups";

    // add group
    public static final String GROUP_CREATE = "group-create";
    /**
     * GROUP_CREATE "group-create" and CREATE_GROUP "create-group" contain the same words in
     * opposite order. They are two different values and cannot stand in for each other.
     */
    public static final String JOIN_CLICK = "join-click";
    public static final String JOINED = "joined";
    public static final String ENTER_CODE_EDIT = "enter-code-edit";
    public static final String CREATE_GROUP = "create-group";
    public static final String SELECT = "select";
    public static final String ENTER_CODE_SUCCESS = "enter-code-success";
    public static final String CREATE_CLICK = "create-click";
    /**
     * Unlike its hyphenated neighbours in this group, this value uses underscores.
     */
    public static final String SEARCH_DROP_DOWN = "search_drop_down";

    // attach link
    public static final String ATTACH_LINK_CLICK = "attach-link-click";
    public static final String ATTACH_LINK_CANCEL = "attach-link-cancel";
    public static final String ATTACH_LINK_CONFIRM = "attach-link-confirm";
    public static final String SCHEDULE_CLICK = "schedule-click";
    public static final String SCHEDULE_CANCEL = "schedule-cancel";
    public static final String SCHEDULE_CONFIRM = "schedule-confirm";

    // send later
    public static final String SCHEDULE_SEND_NOW = "schedule-send-now";

    public static final String FACEBOOK_APP_INSTALLED = "facebook_app_installed";
    public static final String ENABLED = "enabled";
    public static final String DISABLED = "disabled";
    /**
     * These hold bare words with no feature prefix. By contrast, CAMERA_CANCEL and
     * ATTACH_LINK_CANCEL carry their prefix inside the string itself, as "camera-cancel" and
     * "attach-link-cancel".
     */
    public static final String SUCCESS = "success";
    public static final String CANCEL = "cancel";

    // Category Blobs
    public static final String USER ="user";


    // Folders Destination
    public static final String TEACHER = "TEACHER";
    /**
     * SHOWN, CLICKED and DISMISS are single lower-case words. DISMISS is a different string from
     * DISMISS_BUTTON below, which holds "dismiss_button".
     */
    public static final String SHOWN = "shown";
    public static final String CLICKED = "clicked";
    public static final String DISMISS = "dismiss";

    // New Action Bar
    public static final String NAVBAR = "navbar";

    // Events
    public static final String VIEW = "view";
    public static final String SUBJECT_SELECT = "subject-select";
    public static final String TOPIC = "topic";

    // Invite
    public static final String NEW_NUX = "new_nux";
    public static final String FACEBOOK_AD = "facebook_ad";
    public static final String PARENT_OPENS_QUIZZES = "parent_opens_quizzes";
    public static final String PARENT_VIEWS_PROFILE = "parent_views_profile";
    /**
     * These two values are camelCase, unlike every other value in the class.
     * EVENT_RESOURCE_SUB_TYPE differs from EVENT_RESOURCE_TYPE only by "Sub" in the middle of the
     * text.
     */
    public static final String EVENT_RESOURCE_SUB_TYPE = "eventResourceSubType";
    public static final String EVENT_RESOURCE_TYPE = "eventResourceType";

    public static final String NEW_ASSIGNMENT = "new_assignment";
    public static final String NEW_NOTE = "new_note";
    public static final String ASSIGNMENT = "assignment";

    // Invite tracking
    public static final String INVITE_PAGE = "invite_page";
    public static final String INTRO_PAGE = "intro_page";
    public static final String ASSIGNMENT_CENTER_PAGE = "assignment_center_page";
    public static final String BACKPACK_PAGE = "backpack_page";
    public static final String CHILD_STREAM_PAGE = "child_stream_page";
    public static final String CLASS_LIST_PAGE = "class_list_page";
    public static final String CLASS_STREAM_PAGE = "class_stream_page";
    public static final String DIRECT_MESSAGE_LIST_PAGE = "direct_message_list_page";
    public static final String HOME_SCHOOL = "home_school";
    public static final String HIGHER_ED = "higher_ed";
    public static final String INPUT_BAR = "input_bar";
    public static final String INPUT_SCHOOL_PAGE = "input_school_page";
    public static final String LIBRARY_PAGE = "library_page";
    public static final String MORE_PAGE = "more_page";
    public static final String NOTIFICATION_LIST_PAGE = "notification_list_page";
    public static final String PROFILE_PAGE = "profile_page";
    public static final String SETTINGS_PAGE = "settings_page";
    public static final String SHEET_ACTION_TYPE = "sheet_action_type";
    public static final String FAB_BUTTON = "fab_button";
    public static final String PRODUCT_VIEW = "product_view";


    // Invite
    public static final String PROFILE_IMAGE_SELECT = "profile_image_select";
    public static final String PROFILE_IMAGE_SKIP = "profile_image_skip";

    // payment stuff
    public static final String P0 = "p0";
    public static final String P1 = "p1";
    public static final String P2 = "p2";
    public static final String P3 = "p3";

    // homepage todo
    public static final String TAB_SELECT = "tab-select";

    // fetch contact page
    public static final String FETCHING_CONTACTS_PAGE = "fetching_contacts_page";
    public static final String CONTACTS_UPLOADER = "contacts_uploader";
    public static final String DISMISS_BUTTON = "dismiss_button";
    public static final String YES_BUTTON = "yes_button";
    /**
     * The value has no separator between its two words, so it does not follow the underscore form
     * of the constant's name.
     */
    public static final String SYNC_ACCOUNTS = "syncaccounts";

    // mobile pages
    public static final String SCHOOL_COMMUNITY_STREAM = "school_community_stream";
    public static final String DISTRICT_COMMUNITY_STREAM = "district_community_stream";

    // skip button
    public static final String SKIP_BUTTON = "skip_button";

    // analytics
    public static final String MATH_PLAYGROUND = "math-playground-click";
    public static final String PROFILE_SCREEN = "profile_screen";


    public static final String DEVICE_SETTING = "device_setting";
    public static final String DIALOG = "dialog";
    public static final String DEVICE_NOTIFICATION_SETTING = "device_notification_setting";
    public static final String NOTIFICATIONS = "notifications";
    public static final String DISPLAY = "display";
    public static final String CLICK = "click";

    // editor
    public static final String SUBMIT = "submit";
    public static final String MANUAL = "manual";
    /**
     * These assignment center values all start with "assignment_center_" and end with "_page".
     * They stand alongside the shorter ASSIGNMENT_CENTER_PAGE earlier in the class, which is a
     * separate string.
     */
    public static final String ASSIGNMENT_CENTER_TODO_PAGE = "assignment_center_todo_page";
    public static final String ASSIGNMENT_CENTER_REVIEWED_PAGE = "assignment_center_reviewed_page";
    public static final String ASSIGNMENT_CENTER_FINISHED_PAGE = "assignment_center_finished_page";
    public static final String ASSIGNMENT_CENTER_REVIEW_PAGE = "assignment_center_review_page";
    public static final String PROGRESS_CLICK = "progress-click";

    // new home
    public static final String COMMENT = "comment";
    public static final String SNAPSHOT = "snapshot";
    public static final String ADS_ELIGIBLE = "ads_eligible";
    public static final String FIRST_STREAM_POST = "first-stream-post";
    public static final String FIRST_STREAM_GROUP = "first-stream-group";

    // folders
    public static final String NORMAL = "normal";
    /**
     * Name and value put the words in different order: STREAM_SEEN_INDEX holds
     * "stream_index_seen".
     */
    public static final String STREAM_SEEN_INDEX = "stream_index_seen";
    public static final String STREAM_PAGE = "stream_page";

    /**
     * The value "fab_sheet_action" overlaps in wording with FAB_BUTTON "fab_button" and
     * SHEET_ACTION_TYPE "sheet_action_type", but all three are distinct strings.
     */
    public static final String FAB_SHEET_ACTION = "fab_sheet_action";

    public static final String NEW_DIRECT_MESSAGE = "new_direct_message";
    public static final String MEMBERS = "members";

    public static final String DISTRICT_POST_COMPOSER = "district_post_composer";
    public static final String SCHOOL_POST_COMPOSER = "school_post_composer";

    public static final String NUX = "nux";

    public static final String SCHOOL_PICKER = "school_picker";
    public static final String ADD_SCHOOL_BUTTON = "add_school_button";
    public static final String SCHOOL_PICKER_NEXT_BUTTON = "school_picker_next_button";
    public static final String SCHOOL_PICKER_SKIP_BUTTON = "school_picker_skip_button";
    public static final String SCHOOL_TYPE = "school_type";
    /**
     * USER_ID holds "user_id", which is distinct from USER ("user") in the category group above
     * and from GROUP_ID ("group_id").
     */
    public static final String USER_ID = "user_id";

    public static final String TAB_1_STREAM = "tab_1_stream";
    public static final String DISTRICT_STREAM_PAGE = "district_stream_page";
    public static final String SCHOOL_STREAM_PAGE = "school_stream_page";

    public static final String MOBILE_ONBOARDING_SCHOOL_STEP_VARIANT = "mobile_onboarding_school_step_variant";

    public static final String MOBILE_PAGES = "mobile_pages";

    public static final String WORKFLOW = "workflow";

    /**
     * Each constant stands alone, so where a new field is placed in the class has no effect at run
     * time. Only its exact text matters.
     */
    public static final String LIBRARY_TYPE = "library_type";
}
