/*
 * Packs per-screen display options into one int and reads each back with a bit mask test. The four
 * presets are passed as the viewStatus of message holders, which query the flags when building and
 * binding a row.
 */
package com.edmodo.androidlibrary.stream.list.views;

public class BaseMessageViewStatus {

    /**
     * Worked example: CLASSROOM_STREAM has the TYPE_STREAM, BIND_ROOT_VIEW_CLICK_LISTENER and both
     * collapse bits set, but SHOW_MENU and SHOW_DIVIDER_FOR_REPLY_DETAIL clear. CLASSROOM_DETAIL
     * sets the divider, like and menu bits and clears the collapse, click and stream bits. Both
     * parent presets clear the like, menu and non-media content bits.
     */
    public static final int CLASSROOM_STREAM = 0b1111111110111101;
    public static final int CLASSROOM_DETAIL = 0b1111111111100010;
    public static final int PARENTS_STREAM = 0b1111110000011101;
    public static final int PARENTS_DETAIL = 0b1111110000000010;

    /**
     * Each flag is one distinct bit, so any combination can be ORed together and each query tests
     * its own bit independently.
     */
    private static final int COLLAPSE_TOO_MUCH_NON_IMAGE_ATTACHMENTS = 0b0000000000000001;
    private static final int SHOW_DIVIDER_FOR_REPLY_DETAIL = 0b0000000000000010;
    private static final int COLLAPSE_TOO_LONG_BODY_TEXT = 0b0000000000000100;
    private static final int BIND_ROOT_VIEW_CLICK_LISTENER = 0b0000000000001000;
    private static final int TYPE_STREAM = 0b0000000000010000;
    private static final int SHOW_LIKE_BUTTON = 0b0000000000100000;
    private static final int SHOW_MENU = 0b0000000001000000;
    private static final int SHOW_NON_MEDIA_QUIZ_CONTENTS = 0b0000000010000000;
    private static final int SHOW_NON_MEDIA_ASSIGNMENTS = 0b0000000100000000;
    private static final int SHOW_NON_MEDIA_WORKSHEETS = 0b0000001000000000;
    private static final int ALL = 0b1111111111111111;

    public static boolean isCollapseTooMuchNonImageAttachments(int status) {
        return (status & COLLAPSE_TOO_MUCH_NON_IMAGE_ATTACHMENTS) != 0;
    }

    public static boolean isShowDividerForReplyDetail(int status) {
        return (status & SHOW_DIVIDER_FOR_REPLY_DETAIL) != 0;
    }

    public static boolean isCollapseTooLongBodyText(int status) {
        return (status & COLLAPSE_TOO_LONG_BODY_TEXT) != 0;
    }

    public static boolean isBindRootViewClickListener(int status) {
        return (status & BIND_ROOT_VIEW_CLICK_LISTENER) != 0;
    }

    public static boolean isTypeStream(int status) {
        return (status & TYPE_STREAM) != 0;
    }

    public static boolean isShowLikeButton(int status) {
        return (status & SHOW_LIKE_BUTTON) != 0;
    }

    public static boolean isShowMenu(int status) {
        return (status & SHOW_MENU) != 0;
    }

    public static boolean isShowNonMediaQuizContents(int status) {
        return (status & SHOW_NON_MEDIA_QUIZ_CONTENTS) != 0;
    }

    public static boolean isShowNonMediaAssignments(int status) {
        return (status & SHOW_NON_MEDIA_ASSIGNMENTS) != 0;
    }

    public static boolean isShowNonMediaWorksheets(int status) {
        return (status & SHOW_NON_MEDIA_WORKSHEETS) != 0;
    }
}
