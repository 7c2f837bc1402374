/*
 * Holds the int request codes that activities and fragments pass to startActivityForResult and
 * then compare in onActivityResult to tell which launch a result belongs to. Codes are grouped by
 * feature into blocks of a hundred (attachments 100s, profile 200s, snapshot 400s, group 500s,
 * library 600s, OAuth 700s, message 800s, assignment 900s, planner 1100s and up). Every value is
 * distinct, so a switch on requestCode never matches two features. The class holds only constants;
 * nothing is instantiated or called.
 */
package com.edmodo.androidlibrary;

/**
 * List of all Codes used throughout the app, usually to differentiate the origin of the activity.
 * If an activity is starting for a result, result will be delivered in the origin activity's
 * onActivityResult with that particular result code. Respective fragments, created within these
 * activities, should ensure that the activity and result codes are passed appropriately using
 * Fragment.startActivityForResult so that Activity.onActivityResult is invoked with respective
 * codes.
 *
 */
public class Code {

    /*
    Attachment related Request Codes
     */

    public static final int ATTACHMENT_ADD_NEW = 100;

    /**
     * Attachment codes run from 100 to 110, so a new one should take 111, since anything from 200
     * up falls into the profile block.
     */
    public static final int ATTACHMENT_NEW_PHOTO = 101;

    public static final int ATTACHMENT_NEW_VIDEO = 102;

    public static final int ATTACHMENT_GALLERY_IMAGE = 103;

    public static final int ATTACHMENT_GALLERY_VIDEO = 104;

    public static final int ATTACHMENT_CROP_PHOTO = 105;

    public static final int ATTACHMENT_ADD_LIBRARY_ITEM = 106;

    public static final int ATTACHMENT_ADD_DEVICE_FILE = 107;

    public static final int ATTACHMENT_ADD_LINK = 108;

    public static final int ATTACHMENT_DRAW_SKETCH = 109;

    public static final int ATTACHMENT_CLEAR_BACKGROUND = 110;


    /*
    Profile related Request Codes
     */

    public static final int PROFILE_SELECT_SCHOOL = 200;

    /**
     * Profile codes are consecutive from 200; onActivityResult matches on the exact int, so
     * reusing a value here would send a result to the wrong branch.
     */
    public static final int PROFILE_ADD_SCHOOL = 201;

    public static final int PROFILE_LEARNING_STYLE = 202;

    public static final int PROFILE_CAREER_GOAL = 203;

    public static final int PROFILE_REQUEST_RESPONSE = 204;


    /*
    OAuth related Request Codes
     */

    public static final int OAUTH_ONEDRIVE_LOGIN = 700;

    /**
     * The OAuth block starts at 700 even though it is listed before the library block at 600; the
     * order in the class has no effect, and only the values matter.
     */
    public static final int OAUTH_ONEDRIVE_LOGIN_SUCCESS = 701;

    public static final int OAUTH_ONEDRIVE_LOGOUT_SUCCESS = 702;

    public static final int OAUTH_ONEDRIVE_REFRESH_TOKEN = 703;

    public static final int OAUTH_GOOGLE_LOGIN = 704;

    public static final int OAUTH_GOOGLE_LOGIN_SUCCESS = 705;

    public static final int OAUTH_LOGIN_FAILURE_DIFFERENT_USER = 706;

    public static final int OAUTH_NATIVE_GOOGLE_LOGIN = 707;

    /*
    Library related Request Codes
     */

    public static final int LIBRARY_ATTACH_ITEM = 600;

    public static final int LIBRARY_ADD_FILE = 601;

    public static final int LIBRARY_ADD_GALLERY_ITEM = 602;

    public static final int LIBRARY_TAKE_PICTURE = 603;

    public static final int LIBRARY_CROP_WINDOW = 604;

    public static final int LIBRARY_DISPLAY_ITEM_DETAILS = 605;

    public static final int LIBRARY_MOVE_TO_FOLDER = 606;

    /*
    Assignment related Request Codes
     */

    public static final int ASSIGNMENT_SUBMISSION = 900;

    /**
     * All values stay far below 65536, which matters because a request started from a support
     * Fragment may only use the lower 16 bits of the code; for example 904 fits, while 70000 would
     * be rejected.
     */
    public static final int ASSIGNMENT_SET_DUE_DATE = 901;

    public static final int ASSIGNMENT_ADD_RECIPIENTS = 902;

    public static final int ASSIGNMENT_SET_SCHEDULE = 903;

    public static final int ASSIGNMENT_GRADING = 904;

    /*
    Quiz related Request Codes
     */

    public static final int QUIZ_TAKING = 1500;

    public static final int QUIZ_SELECT_DUE_DATE = 1501;

    public static final int QUIZ_SELECT_RECIPIENTS = 1502;

    /*
    Message related Request Codes.
     */

    public static final int MESSAGE_VIEW = 800;

    /**
     * Message codes fill 800 through 810 with no gaps, so the next free message value is 811.
     */
    public static final int MESSAGE_DELETE = 801;

    public static final int MESSAGE_UPDATED = 802;

    public static final int MESSAGE_ADD_POLL = 803;

    public static final int MESSAGE_TAKE_PHOTO = 804;

    public static final int MESSAGE_ADD_RECIPIENTS = 805;

    public static final int MESSAGE_COMPOSE = 806;

    public static final int MESSAGE_VIEW_COMMENT_REPLIES = 807;

    public static final int MESSAGE_COMMENT_UPDATED = 808;

    public static final int MESSAGE_EDIT = 809;

    public static final int MESSAGE_COMMENT_DELETED = 810;


    /*
    Group related Request Codes
     */

    public static final int GROUP_CREATE = 500;

    /**
     * Group codes use 500 through 513, and the block ends well below the library block at 600.
     */
    public static final int GROUP_SETTINGS = 501;

    public static final int GROUP_ARCHIVED = 502;

    public static final int GROUP_DELETED = 503;

    public static final int GROUP_DETAIL = 504;

    public static final int GROUP_SELECT_SUBJECT = 505;

    public static final int GROUP_UPDATE = 506;

    public static final int GROUP_WITHDRAWN = 507;

    public static final int GROUP_VIEW_ARCHIVED = 508;

    public static final int GROUP_MEMBER_SETTINGS = 509;

    public static final int GROUP_MEMBER_UPDATE = 510;

    public static final int GROUP_MEMBER_REMOVED = 511;

    public static final int GROUP_SELECT_GROUP_USER_TYPE = 512;

    public static final int GROUP_VIEW_LIST = 513;

    /*
    Recipients related Request Codes
     */

    public static final int RECIPIENTS_PICK_PEOPLE = 1200;

    /*
    Planner related Request Codes
     */

    public static final int PLANNER_TIMELINE_FILTER = 1100;

    public static final int PLANNER_ADD_CLASS = 1101;

    public static final int PLANNER_SETTINGS_PAGE = 1102;

    public static final int PLANNER_EDIT_CLASS = 1103;

    /*
     Topic related Request Codes
      */

    public static final int TOPIC_FOLLOWED_OR_UNFOLLOWED = 1400;

    /*
    Event related Request Codes
     */
    public static final int EVENT_SET_START_DATE = 1300;

    public static final int EVENT_SET_END_DATE = 1301;

    public static final int EVENT_ADD_RECIPIENTS = 1302;

    /*
    Snapshot related Request Codes
     */

    public static final int SNAPSHOT_TAKER = 400;

    public static final int SNAPSHOT_MAKER = 401;

    /*
    Timeline items related Request Codes
     */

    public static final int TIMELINE_ITEM_VIEW = 1800;

    public static final int TIMELINE_ITEM_CREATE = 1801;

    public static final int TIMELINE_TASK_CREATE = 1802;

    public static final int TIMELINE_EVENT_DISMISS = 1803;

    public static final int TIMELINE_TASK_DONE = 1804;

    /**
     * The two recipient-selection codes at the end take 1900 and 1901 from one block, even though
     * the second sits under the assignment heading whose other codes are in the 900s; the value
     * decides the match, not the heading.
     */
    public static final int TIMELINE_TASK_UPDATE = 1805;

    /*
    Contact Picker Request code
     */

    public static final int PICK_CONTACT_REQUEST = 1600;

    /*
    Notes related Request Codes
     */

    public static final int SELECT_RECIPIENT_FOR_NEW_NOTE = 1900;

    /*
       Assignment related Request Codes
        */

    public static final int SELECT_RECIPIENT_FOR_NEW_ASSIGNMENT = 1901;
}
