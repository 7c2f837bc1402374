/*
 * Holds the fixed values that tracking code writes into event fields; for example, the
 * notification-setting payload puts DEVICE_NOTIFICATION_SETTING in p0. Most are lowercase
 * snake_case strings, five are Ints, and one uses hyphens.
 */
package com.edmodo.app.track

object VALUE {
    const val COMMENT = "comment"
    const val REPLY = "reply"
    const val HOME_SCHOOL = "home_school"
    const val HIGHER_ED = "higher_ed"
    /**
     * These five constants are the Ints 1 to 5, not strings, so they fit only fields that take an
     * Int.
     */
    const val ALL_TEACHERS = 1
    const val TEACHER_IN_SCHOOL = 2
    const val CONNECTIONS = 3
    const val DISTRICT = 4
    const val GROUP = 5
    const val HOME_PAGE = "home_page"
    const val MESSAGE = "message"
    const val TAB_1_STREAM = "tab_1_stream"
    const val GROUP_PAGE = "group_page"
    const val HASHTAG_PAGE = "hashtag_page"
    const val SUB_REPLY = "sub_reply"
    const val HOME_PAGE_CARD = "home_page_card"
    const val POPULAR = "popular"
    const val NORMAL = "normal"
    const val TRIGGER_EXISTING_USER = "existing_user_timer"
    const val TRIGGER_NEW_USER = "new_user_flow"
    const val TRIGGER_ORGANIC = "organic"
    const val BELL_NOTIFICATION = "bell_notification"
    const val NEW_FEATURES_MODAL = "new_features_modal"
    const val PROFILE_DROPDOWN_MENU = "profile_dropdown_menu"
    const val NEW_DIRECT_MESSAGE = "new_direct_message"
    const val DISCOVER_PAGE = "discover_page"
    const val DISCOVER_SEE_ALL_PAGE = "discover_see_all_page"
    const val REWARDS_PAGE = "rewards_page"
    const val REFERRAL_PAGE = "referral_page"
    const val CONTENT_DETAIL_PAGE = "content_detail_page"
    const val SUCCESS = "success"
    const val FAIL = "fail"
    const val NEW_TASK = "new_task"
    const val NEW_NOTE = "new_note"
    /**
     * This holds the same text as COMMENT, and PRODUCT_FREATURE_REPLY holds the same text as
     * REPLY, so a receiver cannot tell these pairs apart by value.
     */
    const val PRODUCT_FREATURE_COMMENT = "comment"
    const val PRODUCT_FREATURE_POST = "post"
    const val PRODUCT_FREATURE_REPLY = "reply"
    const val DISCOVER_RESOURCE_SHARE_MODAL = "resource_share_modal"
    const val EVENT_DETAIL_MODAL = "event_detail_modal"
    const val HOME_PAGE_TOUR = "home_page_tour"
    const val ANDROID = "android"
    const val NEW_ASSIGNMENT = "new_assignment"
    const val CLASS_TOUR = "class_tour"
    const val NEW_HOME_STREAM_NOTE = "new_home_stream_note"
    const val SINGLE_POST_PAGE = "single_post_page"
    const val ZOOM_SETTINGS = "zoom_settings"
    const val DISCOVER_VIDEO_LIST_PAGE = "discover_video_list_page"
    const val CONTROL = "control"
    /**
     * This is the only value written with hyphens instead of underscores.
     */
    const val TEST_FEED_CARD = "test-feed-card"
    /**
     * The sent value lacks the discover_ prefix that the name carries.
     */
    const val DISCOVER_COLLECTION_DETAILS_PAGE = "collection_details_page"
    /**
     * This differs from DISCOVER_RESOURCE_DETAIL_PAGE only by "details" against "detail"; the two
     * are separate values.
     */
    const val DISCOVER_RESOURCE_DETAILS_PAGE = "discover_resource_details_page"
    const val DISCOVER_RESOURCE_DETAIL_PAGE = "discover_resource_detail_page"
    const val LIBRARY_PAGE = "library_page"
    const val PLANNER_PAGE = "planner_page"
    const val DEVICE_NOTIFICATION_SETTING = "device_notification_setting"
    const val MANUAL = "manual"
    const val SEARCH_PAGE = "search_page"
    const val MARKETING_NOTIFICATION = "marketing_notification"
    const val ONBOARDING = "onboarding"
    const val DISCOVER_TOUR = "discover_tour"
    const val MIX_PANEL = "mix_panel"
    /**
     * The sent text is "sketchpad", which does not match the constant's name, so any comparison
     * must use the value.
     */
    const val PRODUCT_GROUP = "sketchpad"
    const val TRACKING_EVENT_ATTACHED = "attached"
    const val TRACKING_EVENT_POSTED = "posted"
    const val TRACKING_EVENT_STARTED = "started"
}
