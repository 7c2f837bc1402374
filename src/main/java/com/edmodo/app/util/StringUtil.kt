package com.edmodo.app.util

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.util.Patterns
import android.widget.EditText
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.recipients.User
import java.util.Locale
import java.util.regex.Pattern

object StringUtil {

    private val LINE_SEPARATOR = System.getProperty("line.separator")

    private const val MIN_USERNAME_COUNT = 3
    private const val USERNAME_PATTERN = "^[a-zA-Z0-9][a-zA-Z0-9_-]+[a-zA-Z0-9]$"

    fun containsIgnoreCase(
        str: String?,
        searchStr: String?
    ): Boolean {
        return if (str == null || searchStr == null) {
            false
        } else {
            str.lowercase(Locale.US).contains(searchStr.lowercase(Locale.US))
        }
    }

    fun isEqual(e1: EditText?, e2: EditText?): Boolean {
        return if (e1 == null || e2 == null) {
            false
        } else {
            isEqual(e1.text, e2.text)
        }
    }

    fun isEqual(e1: Editable?, e2: Editable?): Boolean {
        return if (e1 == null || e2 == null) {
            false
        } else {
            e1.toString() == e2.toString()
        }
    }

    fun isEqual(s1: String?, s2: String): Boolean {
        return if (s1 == null) {
            false
        } else {
            s1 == s2
        }
    }

    fun isEmail(str: String?): Boolean {
        return if (Check.isNullOrEmpty(str)) {
            false
        } else Patterns.EMAIL_ADDRESS.matcher(str).matches()
    }

    fun isValidUsername(username: String): Boolean {
        // The regex also needs at least 3 characters: a leading and a trailing alphanumeric with
        // one or more characters between them. The length check only returns early.
        if (Check.isNullOrEmpty(username) || username.length < MIN_USERNAME_COUNT) {
            return false
        }

        val pattern = Pattern.compile(USERNAME_PATTERN)
        return pattern.matcher(username).matches()
    }

    fun fromHtml(source: String?): Spanned {
        if (source.isNullOrEmpty()) {
            return SpannableString("")
        }
        // Html parsing collapses plain newlines like other whitespace, so they are turned into
        // breaks first to keep line structure.
        val html = source.replace("\n", "<br />")
        // FROM_HTML_MODE_LEGACY matches the single-argument parse used below API 24, so output is
        // the same on all versions.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(html)
        }
    }

    fun capitalize(input: String?): String {
        if (input.isNullOrEmpty()) {
            return ""
        }
        // Only the first character of the uppercased copy is taken. The rest comes from input
        // unchanged, so "hELLO" becomes "HELLO".
        val capMask = input.uppercase(Locale.US)
        return capMask[0].toString() + input.substring(1)
    }


    fun getIdsString(ids: LongArray): String {
        val builder = StringBuilder()
        for (i in ids.indices) {
            if (i > 0) {
                builder.append(",")
            }
            builder.append(ids[i])
        }
        return builder.toString()
    }

    fun setColorSpan(span: Spannable, text: String, color: Int) {
        if (Check.isNullOrEmpty(text)) {
            return
        }

        // Only the first occurrence of text is coloured. A missing text gives -1 and returns
        // below.
        val startIndex = span.toString().indexOf(text)
        val endIndex = startIndex + text.length

        if (startIndex < 0 || endIndex > span.length) {
            return
        }

        // With SPAN_INCLUSIVE_EXCLUSIVE, text typed at the start of the span is coloured but text
        // typed at its end is not.
        span.setSpan(ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    fun createBulletedText(
        bulletGapWidthResId: Int,
        stringResId: Int
    ): Spannable {
        val bulletGapWidth = Edmodo.getInstance().resources.getDimensionPixelSize(bulletGapWidthResId)
        val string = Edmodo.getStringById(stringResId)

        val spannable = SpannableString(string)
        spannable.setSpan(BulletSpan(bulletGapWidth), 0, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        return spannable
    }

    fun addCommaSeparatorIfNecessary(stringBuilder: StringBuilder?) {
        if (stringBuilder == null) {
            return
        }
        if (stringBuilder.isNotEmpty()) {
            stringBuilder.append(", ")
        }
    }

    @JvmStatic
    fun getTypeAndSchoolSpan(context: Context, user: User): CharSequence {
        val userType = User.getUserTypeLocalizedString(user.userType)
        val schoolName = user.schoolName

        return when {
            schoolName != null -> context.getString(R.string.x_at_the_y, userType, schoolName)
            else -> userType
        }
    }

    fun getTypeAndLocationSpanned(context: Context, user: User?): CharSequence {
        // A null user is passed on as user type 0.
        val userType = User.getUserTypeLocalizedString(user?.userType ?: 0)
        val location = user?.location
        return when {
            // Null and empty locations both fall back to the user type alone.
            location == null || Check.isNullOrEmpty(location) -> userType
            else -> context.getString(R.string.x_in_y, userType, location)
        }
    }

    /**
     * Inserts a space and an employee or ambassador icon into the given builder
     * if the user is an Edmodo representative, does nothing otherwise
     *
     * @param builder text to process
     * @param context context needed to load the icon
     * @param user user whose representative type is checked
     * @param index index in the given builder to place the badge
     */
    fun insertRepresentativeIcon(
        builder: SpannableStringBuilder,
        context: Context,
        user: User,
        index: Int
    ) {
        if ("staff" == user.representativeUserType) {
            // The space is inserted first, so the icon lands at index + 1, just after the space
            // and before the original text at index.
            builder.insert(index, " ")
            insertIcon(builder, context, R.drawable.ic_employee, index + 1)
        } else if ("ambassador" == user.representativeUserType) {
            builder.insert(index, " ")
            insertIcon(builder, context, R.drawable.ic_ambassador, index + 1)
        }
    }

    /**
     * Adds an image to the given builder by inserting a "." placeholder and covering it with the image.
     *
     * @param builder text to process
     * @param context context needed to load the image
     * @param resId resource id of the image icon
     * @param index index in the given builder to place the icon
     */
    fun insertIcon(builder: SpannableStringBuilder, context: Context, resId: Int, index: Int) {
        // ImageSpan needs a character to cover, so "." holds the place and the image is drawn over
        // it. The builder grows by one.
        builder.insert(index, ".")
        builder.setSpan(ImageSpan(context, resId, ImageSpan.ALIGN_BASELINE), index, index + 1, 0)
    }

    /**
     * Removes all non ASCII characters from the given String.
     */
    fun removeNonAsciiCharacters(text: String?): String {
        var filteredText = ""
        if (text != null) {
            // This removes every character above 0x7F, including accented letters and emoji
            // surrogates.
            val pattern = Pattern.compile("[^\\x00-\\x7F]")
            val matcher = pattern.matcher(text)
            filteredText = matcher.replaceAll("")
        }
        return filteredText
    }

    /**
     * Returns given String cut off and followed by "..." if its length is greater than maxLength.
     * The String is cut at the last whitespace, comma or period within the first maxLength + 1 characters.
     * If no whitespace, comma or period is found there, the String is cut at
     * exactly maxLength characters.
     */
    fun ellipsize(text: String?, maxLength: Int): String? {
        var returnString = text
        if (returnString != null && returnString.length > maxLength) {
            // The pattern needs at least one character before the break, so a break at index 0 is
            // never chosen. Greedy matching takes the last break within the first maxLength + 1
            // characters. For "ab cd ef" with maxLength 5, "^.{1,5}" matches "ab cd" and the break
            // is the space at index 5, so the result is "ab cd...".
            val patternString = String.format("^.{1,%s}[\\s,.]", maxLength)
            val pattern = Pattern.compile(patternString)
            val matcher = pattern.matcher(returnString)
            var returnLength = maxLength
            if (matcher.find()) {
                // end() is just past the break character, so subtracting one keeps the text before
                // it and drops the break itself.
                returnLength = matcher.end() - 1
            }
            val builder = StringBuilder(returnString)
            // The appended "..." makes the result up to three characters longer than maxLength.
            builder.setLength(returnLength)
            builder.append("...")
            returnString = builder.toString()
        }
        return returnString
    }

    /**
     * @return true if |id| equals to |str| ignoring leading zeros of |str|
     */
    fun equals(str: String?, id: Long): Boolean {
        var s: String? = null
        if (str != null) {
            // The greedy "0*" is limited by "(.+)", which needs at least one character, so "000"
            // becomes "0" and can still equal id 0. Input "0042" becomes "42".
            s = str.replace("^0*(.+)".toRegex(), "$1")
        }
        return id.toString() == s
    }

    /**
     * @return true if |str| is null or empty; or, has no non-space character in it.
     *     false otherwise.
     */
    @JvmStatic
    fun isBlank(str: String?): Boolean {
        return when {
            str.isNullOrEmpty() -> true
            else -> str.replace(" ", "").isEmpty()
        }
    }
}
