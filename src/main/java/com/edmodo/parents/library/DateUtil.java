/*
 * Formats a Date for detail screens in the device's default locale, as a medium date with a short
 * time; a null date gives an empty text, so callers need no null check of their own.
 */
package com.edmodo.parents.library;

import java.text.DateFormat;
import java.util.Date;

/**
 * Date texts of the parents app's detail screens.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * @return The date and time in the device's locale (for example "Mar 5, 2024, 3:30 PM"), or an
     *     empty text for a missing date.
     */
    public static String getDateString(Date date) {
        if (date == null) {
            return "";
        }
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }
}
