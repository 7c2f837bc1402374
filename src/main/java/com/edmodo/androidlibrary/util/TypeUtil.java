/*
 * Small static conversions: booleans to and from the ints that a Parcel stores, and the server's
 * quiz submission status strings to QuizSubmission status codes.
 */
package com.edmodo.androidlibrary.util;

import com.edmodo.androidlibrary.datastructure.quizzes.QuizSubmission;

/**
 * Conversions between the types the server and parcels use and the ones the models hold.
 */
public class TypeUtil {

    private TypeUtil() {
    }

    /**
     * @return 1 for true, 0 for false (how booleans are written to a Parcel).
     */
    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * @return False for 0, true for any other value (reads back {@link #toInt(boolean)}).
     */
    public static boolean toBoolean(int value) {
        return value != 0;
    }

    /**
     * Maps the server's quiz submission status to a {@link QuizSubmission} STATUS_ code; an
     * unknown or missing status counts as assigned.
     */
    public static int getQuizSubmissionStatus(String status) {
        // The constant comes first in equals, so a null status matches nothing and falls through
        // to assigned instead of throwing. Matching is case-sensitive, so "Running" also ends as
        // assigned.
        if ("running".equals(status)) {
            return QuizSubmission.STATUS_RUNNING;
        } else if ("finished".equals(status)) {
            return QuizSubmission.STATUS_FINISHED;
        } else if ("not_graded".equals(status)) {
            return QuizSubmission.STATUS_NOT_GRADED;
        } else if ("graded".equals(status)) {
            return QuizSubmission.STATUS_GRADED;
        }
        return QuizSubmission.STATUS_ASSIGNED;
    }
}
