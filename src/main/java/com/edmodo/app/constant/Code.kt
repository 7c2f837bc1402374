/*
 * Gathers integer codes as constants in one object, grouped by feature, with each group taking its
 * own block of values, such as the 100s for attachments, the 500s for groups and the 1300s for
 * events. Every value in the object is distinct, so a code alone tells which group and operation
 * it stands for. Within a block the values are not always listed in numeric order, so find the
 * next free number by value, not by position.
 */
package com.edmodo.app.constant

/**
 * If one of these is used as a request code through a FragmentActivity, it must fit in the low 16
 * bits; the largest value here, 3020, does.
 */
object Code {
    //profile
    const val PROFILE_SELECT_SCHOOL = 200
    const val PROFILE_ADD_SCHOOL = 201
    /**
     * 205 and 208 are listed before 202 to 204; taken together, the profile block fills 200 to 208
     * with no gaps.
     */
    const val PROFILE_SELECT_COUNTRY_CODE = 205
    const val PROFILE_SELECT_BIRTHDAY = 208
    const val PROFILE_LEARNING_STYLE = 202
    const val PROFILE_CAREER_GOAL = 203
    const val PROFILE_REQUEST_RESPONSE = 204
    const val PROFILE_VERIFY_DIGIT_CODE = 206
    const val PROFILE_CHANGE_PHONE_NUMBER = 207

    //attachment
    const val ATTACHMENT_ADD_NEW = 100
    const val ATTACHMENT_NEW_PHOTO = 101
    const val ATTACHMENT_NEW_VIDEO = 102
    const val ATTACHMENT_GALLERY_IMAGE = 103
    const val ATTACHMENT_GALLERY_VIDEO = 104
    const val ATTACHMENT_CROP_PHOTO = 105
    const val ATTACHMENT_ADD_LIBRARY_ITEM = 106
    const val ATTACHMENT_ADD_DEVICE_FILE = 107
    const val ATTACHMENT_ADD_LINK = 108
    const val ATTACHMENT_DRAW_SKETCH = 109
    const val ATTACHMENT_CLEAR_BACKGROUND = 110
    const val ATTACHMENT_NEW_SELECT_GIF = 111
    /**
     * The attachment block uses 100 to 112 without gaps, so the next free attachment value is 113.
     */
    const val ATTACHMENT_ADD_QUIZ_CONTENT = 112

    //Assignment
    const val ASSIGNMENT_SUBMISSION = 900
    const val ASSIGNMENT_SET_DUE_DATE = 901
    const val ASSIGNMENT_ADD_RECIPIENTS = 902
    const val ASSIGNMENT_SET_SCHEDULE = 903
    const val ASSIGNMENT_GRADING = 904
    const val ASSIGNMENT_EDIT = 905
    const val ASSIGNMENT_DELETE = 906
    const val ASSIGNMENT_REMINDER = 907
    /**
     * The assignment block is 900 to 908; RECIPIENTS_PICK_PEOPLE below sits alone at 1200.
     */
    const val ASSIGNMENT_SELECT_REMINDER = 908

    //recipients
    const val RECIPIENTS_PICK_PEOPLE = 1200

    //group
    const val GROUP_CREATE = 500
    const val GROUP_SETTINGS = 501
    const val GROUP_ARCHIVED = 502
    const val GROUP_DELETED = 503
    const val GROUP_DETAIL = 504
    const val GROUP_SELECT_SUBJECT = 505
    const val GROUP_UPDATE = 506
    const val GROUP_WITHDRAWN = 507
    const val GROUP_VIEW_ARCHIVED = 508
    const val GROUP_MEMBER_SETTINGS = 509
    const val GROUP_MEMBER_UPDATE = 510
    const val GROUP_MEMBER_REMOVED = 511
    const val GROUP_SELECT_GROUP_USER_TYPE = 512
    const val GROUP_VIEW_LIST = 513
    const val GROUP_SETTING_UPDATE = 514
    const val GROUP_MEMBER_ADD = 515
    /**
     * The group block runs from 500 to 516 with no value skipped.
     */
    const val GROUP_JOIN_PENDING = 516

    //library
    const val LIBRARY_ATTACH_ITEM = 600
    const val LIBRARY_ADD_FILE = 601
    const val LIBRARY_ADD_GALLERY_ITEM = 602
    const val LIBRARY_TAKE_PICTURE = 603
    const val LIBRARY_CROP_WINDOW = 604
    const val LIBRARY_DISPLAY_ITEM_DETAILS = 605
    const val LIBRARY_MOVE_TO_FOLDER = 606
    const val LIBRARY_COPY_ITEM = 607
    const val LIBRARY_CREATE_FOLDER = 608
    const val LIBRARY_SEARCH = 609

    //Event
    const val EVENT_SET_START_DATE = 1300
    const val EVENT_SET_END_DATE = 1301
    const val EVENT_ADD_RECIPIENTS = 1302
    const val EVENT_CREATE = 1303
    const val EVENT_EDIT = 1304
    const val EVENT_ZOOM_SETTING = 1305
    const val EVENT_REMINDER_PARTICIPANTS = 1306
    const val EVENT_RECURRING_SETTINGS = 1307
    const val EVENT_RECURRING_END_DATE = 1308
    /**
     * The event block runs from 1300 to 1309, in order.
     */
    const val EVENT_RECURRING_DAYS = 1309

    //quiz
    const val QUIZ_TAKING = 1500
    const val QUIZ_SELECT_DUE_DATE = 1501
    const val QUIZ_SELECT_RECIPIENTS = 1502
    const val QUIZ_DETAIL = 1503
    const val QUIZ_GRADING = 1504
    const val QUIZ_SELECT_SCHEDULED_DATE = 1505
    const val QUIZ_ASSIGN = 1506

    //PLANNER
    const val PLANNER_TIMELINE_FILTER = 1100
    const val PLANNER_ADD_CLASS = 1101
    const val PLANNER_SETTINGS_PAGE = 1102
    const val PLANNER_EDIT_CLASS = 1103

    //Message
    const val MESSAGE_VIEW = 800
    const val MESSAGE_DELETE = 801
    const val MESSAGE_UPDATED = 802
    const val MESSAGE_ADD_POLL = 803
    const val MESSAGE_TAKE_PHOTO = 804
    const val MESSAGE_ADD_RECIPIENTS = 805
    const val MESSAGE_COMPOSE = 806
    const val MESSAGE_VIEW_COMMENT_REPLIES = 807
    const val MESSAGE_COMMENT_UPDATED = 808
    const val MESSAGE_EDIT = 809
    const val MESSAGE_COMMENT_DELETED = 810
    const val MESSAGE_UPDATE_PUBLISH_RECIPIENTS = 811

    //timeline
    const val TIMELINE_ITEM_VIEW = 1800
    const val TIMELINE_ITEM_CREATE = 1801
    const val TIMELINE_TASK_CREATE = 1802
    const val TIMELINE_EVENT_DISMISS = 1803
    const val TIMELINE_TASK_DONE = 1804
    const val TIMELINE_TASK_UPDATE = 1805
    /**
     * Uses the timeline block value 1806 without the TIMELINE_ prefix, so a search by prefix will
     * miss it.
     */
    const val SELECT_INTERESTS = 1806

    //product home
    const val SELECT_RECIPIENT_FOR_NEW_NOTE = 1900
    const val SELECT_RECIPIENT_FOR_NEW_ASSIGNMENT = 1901

    //agenda
    const val AGENDA_SCHEDULE = 3000
    const val AGENDA_DURATION = 3001
    const val AGENDA_RECIPIENTS = 3002

    //Item
    const val ITEM_UPDATED = 1601
    /**
     * Item codes 1601 and 1602 share the 1600 block with PICK_CONTACT_REQUEST, which is declared
     * after them at 1600.
     */
    const val ITEM_DELETED = 1602

    //Contact
    const val PICK_CONTACT_REQUEST = 1600

    //Discover
    const val DISCOVER_PRIVATE_FILTER = 2100

    //Course
    const val UPDATE_CHAT_ROOM = 2000

    //school
    const val SCHOOL_CONFIRM = 3020

    //oAuth
    const val OAUTH_ONEDRIVE_LOGIN = 700
    const val OAUTH_ONEDRIVE_LOGIN_SUCCESS = 701
    const val OAUTH_ONEDRIVE_LOGOUT_SUCCESS = 702
    const val OAUTH_ONEDRIVE_REFRESH_TOKEN = 703
    const val OAUTH_GOOGLE_LOGIN = 704
    const val OAUTH_GOOGLE_LOGIN_SUCCESS = 705
    const val OAUTH_LOGIN_FAILURE_DIFFERENT_USER = 706
    /**
     * The OAuth block, 700 to 707, sits between the library (600s) and message (800s) blocks.
     */
    const val OAUTH_NATIVE_GOOGLE_LOGIN = 707
}
