package com.edmodo.androidlibrary.util;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Patterns;
import android.widget.EditText;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.School;
import com.edmodo.androidlibrary.datastructure.recipients.User;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class StringUtil {

    private static final int MIN_USERNAME_COUNT = 3;

    /**
     * Requires an alphanumeric first and last character with at least one character between them,
     * so the minimum matching length is 3 (for example "a_b").
     */
    private static final String USERNAME_PATTERN =
            "^[a-zA-Z0-9][a-zA-Z0-9_-]+[a-zA-Z0-9]$";

    public static final String LINE_SEPARATOR =
            System.getProperty("line.separator");

    /**
     * Returns whether or not a source String contains a target String, ignoring the case of the two
     * Strings.
     *
     * @param sourceString
     * @param targetString
     * @return True if sourceString contains targetString and false otherwise.
     */
    public static boolean containsIgnoreCase(final String sourceString,
                                             final String targetString) {
        boolean contains = false;
        if (sourceString != null && targetString != null) {
            // Both sides are lowercased in the device locale, so the result can vary by locale
            // (for example dotted and dotless i in Turkish).
            contains = sourceString.toLowerCase(Locale.getDefault()).
                    contains(targetString.toLowerCase(Locale.getDefault()));
        }
        return contains;
    }

    /**
     * Compares the String elements of two EditText objects. Does not ignore case.
     *
     * @return Whether the two EditText objects have equal Strings in them.
     */
    public static boolean isEqual(EditText editText1, EditText editText2) {
        if (editText1 == null || editText2 == null) {
            return false;
        }
        return isEqual(editText1.getText(), editText2.getText());
    }

    /**
     * Compares the String elements of two Editable objects. Does not ignore case.
     *
     * @return Whether the two Editable objects have equal Strings in them.
     */
    public static boolean isEqual(Editable editable1, Editable editable2) {
        if (editable1 == null || editable2 == null) {
            return false;
        }
        return isEqual(editable1.toString(), editable2.toString());
    }

    /**
     * Uses String.equals() to compare the two strings.
     */
    public static boolean isEqual(String string1, String string2) {
        // A null first argument gives false even when the second is also null.
        if (string1 == null) {
            return false;
        }
        return string1.equals(string2);
    }

    /**
     * Checks whether the given String is an e-mail address according to Android's Patterns class
     */
    public static boolean isEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    public static boolean isValidUsername(String username) {
        if (TextUtils.isEmpty(username)) {
            return false;
        } else if (username.length() < MIN_USERNAME_COUNT) {
            return false;
        } else {
            // The pattern is compiled on every call; the earlier length check only spares that
            // cost for short input, since the regex itself already requires 3 characters.
            return Pattern.compile(USERNAME_PATTERN).matcher(username)
                    .matches();
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source) {
        if (!TextUtils.isEmpty(source)) {
            // android.text.Html does not convert "\n" char to "<br />" tag
            // so the "\n" char is converted to "<br />" before Html conversion
            String content = source.replace("\n", "<br />");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // FROM_HTML_MODE_LEGACY matches the behaviour of the single-argument call used on
                // older releases.
                return Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
            } else {
                return Html.fromHtml(content);
            }
        } else {
            // Returns an empty Spanned rather than null, so callers can set the result directly on
            // a view.
            return new SpannableString("");
        }
    }

    /**
     * Makes the first letter of the message upper case.
     *
     * @param message The message to capitalize.
     * @return The capitalized String.
     */
    public static String capitalize(String message) {
        if (!TextUtils.isEmpty(message)) {
            // Uppercasing the whole string just to read one character means a character that
            // expands when uppercased (for example German sharp s) is shortened to its first
            // letter.
            char firstCharacter =
                    message.toUpperCase(Locale.getDefault()).charAt(0);
            return firstCharacter + message.substring(1);
        }
        return message;
    }

    /**
     * Generates a comma separated String composed of the elements contained in the
     * given long array.
     *
     * @param idArray An array containing long ID values to combine into a String.
     * @return The String containing the given IDs.
     */
    public static String getIdsString(long[] idArray) {
        // Gives "" for an empty array; for {3, 7, 9} gives "3,7,9". A null array throws.
        String idsString = "";

        for (int i = 0; i < idArray.length; i++) {
            if (i > 0) {
                idsString += ",";
            }
            idsString += String.valueOf(idArray[i]);
        }

        return idsString;
    }

    /**
     * Colors a piece of text within a Spannable object.
     *
     * @param spannable Contains the text that should be given that color.
     * @param string The String to color - should be contained in the given Spannable.
     * @param color The color to apply to the text.
     */
    public static void setColorSpan(Spannable spannable, String string,
                                    int color) {
        if (TextUtils.isEmpty(string)) {
            return;
        }

        // Only the first occurrence is colored.
        int startSpan = spannable.toString().indexOf(string);
        int endSpan = startSpan + string.length();
        // A missing match gives -1, so the startSpan check skips coloring rather than throwing.
        if (startSpan >= 0 && endSpan <= spannable.length()) {
            spannable.setSpan(new ForegroundColorSpan(color), startSpan,
                    endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * @param gapWidthDimenId The ID of the dimension object that will be set to the dimension's gap
     *                        width for the BulletSpan.
     * @param stringResId The resource ID of the String that the Spannable will contain.
     * @return A Spannable object with a BulletSpan in it. The start and end points of the span are
     * set to cover the entire length of the String.
     */
    public static Spannable createBulletedText(int gapWidthDimenId, int stringResId) {
        // Create BulletSpan
        final int gapWidth = BaseEdmodoContext.getInstance().getResources().getDimensionPixelSize(gapWidthDimenId);
        String description = BaseEdmodoContext.getStringById(stringResId);
        Spannable spannable = new SpannableString(description);
        spannable.setSpan(new BulletSpan(gapWidth), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    public static void addCommaSeparatorIfNecessary(StringBuilder builder) {
        if (builder != null && builder.length() > 0) {
            builder.append(", ");
        }
    }

    /**
     * user must not be null.
     */
    public static CharSequence getTypeAndSchoolSpan(@NotNull Context context, User user) {
        String userTypeString = getUserTypeLocalizedString(user.getUserType());

        School school = user.getSchool();

        String typeAndSchoolSpan = school != null && !TextUtils.isEmpty(school.getName()) ?
                BaseEdmodoContext.getStringById(R.string.x_at_y, userTypeString, school.getName())
                : userTypeString;

        SpannableStringBuilder span = new SpannableStringBuilder(typeAndSchoolSpan);

        // Staff and ambassadors get an icon right after the user type
        String representativeUserType = user.getRepresentativeUserType();
        if (TextUtils.equals(representativeUserType, "staff")) {
            // Inserts a space plus a placeholder dot right after the type text; the ImageSpan then
            // replaces just the dot, at offsets length+1 to length+2. This assumes the x_at_y
            // string begins with the user type.
            span.insert(userTypeString.length(), " .");
            span.setSpan(new ImageSpan(context, R.drawable.ic_employee, ImageSpan.ALIGN_BASELINE),
                    userTypeString.length() + 1, userTypeString.length() + 2, 0);

        } else if (TextUtils.equals(representativeUserType, "ambassador")) {
            span.insert(userTypeString.length(), " .");
            span.setSpan(new ImageSpan(context, R.drawable.ic_ambassador, ImageSpan.ALIGN_BASELINE),
                    userTypeString.length() + 1, userTypeString.length() + 2, 0);
        }

        return span;
    }

    public static String getUserTypeLocalizedString(int userType) {
        // The teacher to district admin user types map to labels; any other value shows "unknown".
        switch (userType) {
            case User.TYPE_TEACHER:
                return BaseEdmodoContext.getStringById(R.string.teacher);
            case User.TYPE_STUDENT:
                return BaseEdmodoContext.getStringById(R.string.student);
            case User.TYPE_PARENT:
                return BaseEdmodoContext.getStringById(R.string.parent);
            case User.TYPE_SCHOOL_ADMIN:
                return BaseEdmodoContext.getStringById(R.string.school_admin);
            case User.TYPE_DISTRICT_ADMIN:
                return BaseEdmodoContext.getStringById(R.string.district_admin);
            default:
                return BaseEdmodoContext.getStringById(R.string.unknown);
        }
    }

    /**
     * Remove any non-ASCII characters from a string
     * @param str
     * @return String without any non-ASCII chars
     */
    public static String removeNonAsciiCharacters(String str) {
        // Removes every char above 0x7F, including accented letters and emoji.
        return str.replaceAll("[^\\x00-\\x7F]", "");
    }

    public static String ellipsize(String text, int characterLimit) {
        if (text.length() > characterLimit) {
            // Greedy match of up to characterLimit chars followed by a space, comma or period, so
            // the cut falls on a word break. For "hello world again" with limit 8, it matches
            // "hello " and the result is "hello...".
            String regexp = "^.{1," + characterLimit + "}[\\s,.]";
            Pattern pattern = Pattern.compile(regexp);
            Matcher matcher = pattern.matcher(text);
            int endOfLine = characterLimit;
            if (matcher.find()) {
                // end()-1 drops the break character itself from the kept text.
                endOfLine = matcher.end() - 1;
            }
            StringBuilder sb = new StringBuilder(text);
            // Without a break within the limit, the text is cut hard at characterLimit; "..." is
            // then appended, so the result can be up to three characters longer than the limit.
            sb.setLength(endOfLine);
            sb.append("...");
            return sb.toString();

        } else {
            return text;
        }
    }
}
