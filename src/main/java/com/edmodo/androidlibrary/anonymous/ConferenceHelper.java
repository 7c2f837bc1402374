/*
 * Maps the current time to a conference and supplies that conference's name, hashtag and topic.
 * getCurrentConferenceType checks fixed cut-off instants in increasing order and returns the first
 * window the time falls into. getCurrentConferenceName turns that type into its name string, which
 * AnonymousUtil compares with the session's anonymous type. isConferenceStarted uses its own start
 * instants, separate from those windows. A topic to follow is kept in a static field until one
 * read returns and clears it.
 */
package com.edmodo.androidlibrary.anonymous;

import android.text.TextUtils;

import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.util.HashtagUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ConferenceHelper {
    public static final String CONFERENCE_NAME_NONE = "";

    public static final String CONFERENCE_NAME_BETT = "bett";
    public static final String CONFERENCE_NAME_FETC = "fetc";
    public static final String CONFERENCE_NAME_TCEA = "tcea";

    /**
     * Set only by saveTopicNeedToFollow and emptied by getAndClearTopicNeedToFollow; null means
     * nothing is pending.
     */
    private static String sTopicNeedToFollow;

    public static final int CONFERENCE_NONE = 1;
    public static final int CONFERENCE_BETT = 2;
    public static final int CONFERENCE_FETC = 3;
    public static final int CONFERENCE_TCEA = 4;

    private static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Any number other than the three conference constants, including CONFERENCE_NONE, maps to the
     * empty name.
     */
    public static String getConferenceName(int conference) {
        switch (conference) {
            case CONFERENCE_BETT:
                return CONFERENCE_NAME_BETT;
            case CONFERENCE_FETC:
                return CONFERENCE_NAME_FETC;
            case CONFERENCE_TCEA:
                return CONFERENCE_NAME_TCEA;
            default:
                return CONFERENCE_NAME_NONE;
        }
    }

    public static String getCurrentConferenceName() {
        return getConferenceName(getCurrentConferenceType());
    }

    public static int getCurrentConferenceType() {
        // Each cut-off string carries its own zone suffix, so the cut-offs are compared as
        // absolute instants.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm z", Locale.US);
        long current = getCurrentTime();

        try {
            long bettStart = format.parse("2019-01-14 00:00 UTC").getTime();
            long bettEnd = format.parse("2019-01-26 15:00 UTC").getTime();

            // The checks run from earliest to latest cut-off, so each window runs from the
            // previous cut-off to its own end, and the time after the last end falls back to
            // CONFERENCE_NONE.
            if (current < bettStart)
                return CONFERENCE_NONE;
            if (current < bettEnd)
                return CONFERENCE_BETT;

            long fetcEnd = format.parse("2019-01-30 17:00 EST").getTime();
            if (current < fetcEnd)
                return CONFERENCE_FETC;

            // Hour 24 is accepted because SimpleDateFormat parses leniently by default and rolls
            // it to midnight of the next day.
            long tceaEnd = format.parse("2019-02-08 24:00 CST").getTime();
            if (current < tceaEnd)
                return CONFERENCE_TCEA;

            return CONFERENCE_NONE;
        } catch (ParseException e) {
            return CONFERENCE_NONE;
        }
    }

    public static boolean isConferenceStarted(String conference) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm z", Locale.US);
        long current = getCurrentTime();

        try {
            // A switch on a String throws NullPointerException for a null conference; unknown
            // names return false.
            switch (conference) {
                case CONFERENCE_NAME_BETT:
                    long bettStart = format.parse("2019-01-23 00:00 UTC").getTime();
                    return current > bettStart;
                case CONFERENCE_NAME_FETC:
                    long fetcStart = format.parse("2019-01-27 00:00 EST").getTime();
                    return current > fetcStart;
                case CONFERENCE_NAME_TCEA:
                    long tceaStart = format.parse("2019-02-04 00:00 CST").getTime();
                    return current > tceaStart;
                default:
                    return false;
            }
        } catch (ParseException e) {
            return false;
        }
    }

    public static String getConferenceTag(String conference) {
        // Adds the same year suffix that saveTopicNeedToFollow uses, then HashtagUtil turns the
        // topic into a hashtag.
        return HashtagUtil.topicNameToHashtag(conference + "2019");
    }

    /**
     * Saved only when the tag is non-empty, the user has no anonymous type and is a teacher.
     */
    public static void saveTopicNeedToFollow(String tag, User user) {
        if (!TextUtils.isEmpty(tag) && TextUtils.isEmpty(user.getAnonymousUserType())
                && user.getUserType() == User.TYPE_TEACHER) {

            sTopicNeedToFollow = tag + "2019";
        }
    }

    public static String getAndClearTopicNeedToFollow() {
        // The value is read and then cleared, so only the first caller after a save gets it and
        // later callers get null.
        String temp = sTopicNeedToFollow;
        sTopicNeedToFollow = null;
        return temp;
    }
}
