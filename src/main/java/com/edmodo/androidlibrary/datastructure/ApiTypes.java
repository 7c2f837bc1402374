/*
 * Integer codes for stream item kinds, with conversion to and from lowercase names. toString and
 * fromString cover the same eleven types, so for those types fromString(toString(x)) gives back x.
 * The other codes, such as SNAPSHOT_MESSAGE, NATIVE_AD, the section header and footer codes,
 * EMPTY_MESSAGE and CREATE_MESSAGE, have no name. For those, toString logs and returns the number,
 * which fromString then rejects.
 */
package com.edmodo.androidlibrary.datastructure;

import com.edmodo.library.core.LogUtil;

public class ApiTypes {

    /**
     * CREATE_MESSAGE is the only negative code; the rest run from 0 through 16 with no gaps.
     */
    public static final int CREATE_MESSAGE = -1;
    public static final int ALERT = 0;
    public static final int ASSIGNMENT = 1;
    public static final int EVENT = 2;
    public static final int QUIZ = 3;
    public static final int NOTE = 4;
    public static final int APP_MESSAGE = 5;
    public static final int POLL = 6;
    public static final int MESSAGE = 7;
    public static final int SNAPSHOT_MESSAGE = 8;
    public static final int TIMELINE_ITEM = 9;
    public static final int NATIVE_AD = 10;
    public static final int COLLAPSABLE_SECTION_HEADER = 11;
    public static final int COLLAPSABLE_SECTION_FOOTER = 12;
    public static final int NONCOLLAPSABLE_SECTION_HEADER = 13;
    public static final int TEMPLATE_MESSAGE = 14;
    public static final int TASK = 15;
    public static final int EMPTY_MESSAGE = 16;


    /**
     * For example, toString(POLL) gives "poll", while toString(NATIVE_AD) logs an error and gives
     * "10".
     */
    public static String toString(int apiType) {
        switch (apiType) {
        case ApiTypes.ALERT:
            return "alert";

        case ApiTypes.ASSIGNMENT:
            return "assignment";

        case ApiTypes.EVENT:
            return "event";

        case ApiTypes.QUIZ:
            return "quiz";

        case ApiTypes.NOTE:
            return "note";

        case ApiTypes.APP_MESSAGE:
            return "app_message";

        case ApiTypes.POLL:
            return "poll";

        case ApiTypes.MESSAGE:
            return "message";

        case ApiTypes.TIMELINE_ITEM:
            return "timeline_item";

        case ApiTypes.TEMPLATE_MESSAGE:
            return "template_message";

        case ApiTypes.TASK:
            return "task";

        default:
            // Types without a server-side name are logged and returned as their number.
            LogUtil.e(ApiTypes.class, "Unexpected ApiType: " + apiType);
            return String.valueOf(apiType);
        }
    }

    /**
     * Matching is exact and case-sensitive, so "Poll" or "10" throws IllegalArgumentException. A
     * null postType throws NullPointerException from the string switch.
     */
    public static int fromString(String postType) {
        switch (postType) {
        case "timeline_item":
            return ApiTypes.TIMELINE_ITEM;

        case "alert":
            return ApiTypes.ALERT;

        case "assignment":
            return ApiTypes.ASSIGNMENT;

        case "event":
            return ApiTypes.EVENT;

        case "quiz":
            return ApiTypes.QUIZ;

        case "note":
            return ApiTypes.NOTE;

        case "app_message":
            return ApiTypes.APP_MESSAGE;

        case "poll":
            return ApiTypes.POLL;

        case "message":
            return ApiTypes.MESSAGE;

        case "template_message":
            return ApiTypes.TEMPLATE_MESSAGE;

        case "task":
            return ApiTypes.TASK;

        default:
            throw new IllegalArgumentException("Unimplemented resource type: " + postType);
        }
    }
}
