package com.edmodo.app.util

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.chat.Edmoji

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.regex.Pattern

/**
 * This class is a static utility class for Edmojis. It makes it possible to
 * convert text (ie. ":happy:") into an Edmoji (which is a SpannableStringBuilder wrapper around normal text),
 * which will render an image in a text with respective text replaced.
 *
 */
object EdmojiUtil {
    private const val MO_ANGRY = ":angry:"

    private const val MO_CUTE = ":cute:"

    private const val MO_HAPPY = ":happy:"

    private const val MO_HAPPY_GLASSES = ":happy_glasses:"

    private const val MO_SAD = ":sad:"

    private const val MO_SCARED = ":scared:"

    private const val MO_UNSURE = ":unsure:"

    private const val MO_VERY_HAPPY = ":very_happy:"

    private const val EDMOJI_DELIMITER = ':'

    /**
     * The pattern is a colon, lowercase letters, at most one underscore (possessive), lowercase
     * letters, then a colon, so ":happy_glasses:" matches but codes with digits or two underscores
     * do not. It also needs at least two letters, so ":a:" never matches.
     */
    private const val EDMOJI_REGEX_PATTERN = (EDMOJI_DELIMITER.toString() + "[a-z]+_?+[a-z]+"
            + EDMOJI_DELIMITER)

    private var sEdmojiCodePattern: Pattern? = null

    /**
     * LinkedHashMap keeps insertion order, so getEdmojiList returns the edmojis in the order they
     * are registered below.
     */
    private val EDMOJI_MAP: MutableMap<String, Edmoji> = LinkedHashMap<String, Edmoji>(8)

    init {
        EDMOJI_MAP[MO_ANGRY] = Edmoji(MO_ANGRY, R.drawable.mo_angry, R.drawable.mo_angry_20x20)
        EDMOJI_MAP[MO_CUTE] = Edmoji(MO_CUTE, R.drawable.mo_cute, R.drawable.mo_cute_20x20)
        EDMOJI_MAP[MO_HAPPY] = Edmoji(MO_HAPPY, R.drawable.mo_happy, R.drawable.mo_happy_20x20)
        EDMOJI_MAP[MO_HAPPY_GLASSES] = Edmoji(
            MO_HAPPY_GLASSES, R.drawable.mo_happy_glasses, R.drawable.mo_happy_glasses_20x20
        )
        EDMOJI_MAP[MO_SAD] = Edmoji(MO_SAD, R.drawable.mo_sad, R.drawable.mo_sad_20x20)
        EDMOJI_MAP[MO_SCARED] = Edmoji(MO_SCARED, R.drawable.mo_scared, R.drawable.mo_scared_20x20)
        EDMOJI_MAP[MO_UNSURE] = Edmoji(MO_UNSURE, R.drawable.mo_unsure, R.drawable.mo_unsure_20x20)
        EDMOJI_MAP[MO_VERY_HAPPY] = Edmoji(
            MO_VERY_HAPPY, R.drawable.mo_very_happy, R.drawable.mo_very_happy_20x20
        )
    }

    /**
     * Edmojify the given text. I.e. do a find-replace for any valid ":edmoji:" text (such as ":happy:")
     * that matches Edmo's registered codes, and replace them with their image representations.
     *
     * PRECONDITION: The "small" Edmoji size will be used. It is recommended to use
     * [EdmojiUtil.edmojifyIndividualCode]
     * if you are to display a single edmoji at a time, that is not combined with any other text, that you
     * want to display in a larger than usual size.
     *
     * @param text the text to edmojify.
     * @return an Edmojified version of the given text.
     */
    @JvmStatic
    fun edmojify(
        context: Context?, text: CharSequence?,
        forceSmallSize: Boolean
    ): SpannableStringBuilder {
        if (context == null || text == null) {
            return SpannableStringBuilder()
        }

        val ssb = SpannableStringBuilder(text)
        val m = edmojiCodePattern?.matcher(text)

        // If the text matches the entire pattern, it is most definitely an edmoji!
        if (m != null && m.matches()) {
            return edmojifyIndividualCode(context, m.group(), forceSmallSize)
        }


        // Otherwise, search for edmoji patterns within the text given, and only edmojify
        // those that are supported.
        while (m != null && m.find()) {
            val potentialEdmoji = m.group()
            val edmoji = EDMOJI_MAP[potentialEdmoji]

            if (edmoji != null) {
                val imgToDisplay = edmoji.getSmallResId()

                ssb.setSpan(
                    ImageSpan(context, imgToDisplay), m.start(), m.end(), 0
                )
            }
        }

        return ssb
    }

    fun getEdmojiList(): MutableList<Edmoji> {
        return ArrayList<Edmoji>(EDMOJI_MAP.values)
    }

    /**
     * Indicates whether the given text or text sequence "looks" like an Edmo edmoji.
     * Simply put, if it looks like ":damn:" or ":haha:", it would count as looking like an edmoji.
     * This does not say anything about whether the text is an actual _supported_ Edmo edmoji.
     *
     * @param text
     *
     * @return true if the text looks like an Edmo edmoji like ":damn:", or false otherwise.
     */
    fun matchesEdmojiPattern(text: CharSequence?): Boolean {
        if (text != null) {
            val m = edmojiCodePattern?.matcher(text)

            return m != null && m.matches()
        }

        return false
    }

    /**
     * Indicates whether the given text is an edmoji code. This requires a match on the edmoji, ie.
     * it must exactly match one of the pre-registered and supported Edmo edmoji. For a less strict
     * match, consider [matchesEdmojiPattern] instead.
     *
     * @param code The edmoji code to verify.
     *
     * @return true if the code exactly matches one of the supported Edmo edmojis. Otherwise, return
     * false.
     */
    @JvmStatic
    fun isEdmojiCode(code: CharSequence?): Boolean {
        // A null code becomes the string "null", which is not a key, so null returns false.
        return EDMOJI_MAP.containsKey(code.toString())
    }

    /**
     * Return a SpannableStringBuilder wrapping the given edmojiCode, if it is a real and valid edmoji code.
     * If the code does not match any real Mojo implementation, e.g. if it is not one of MO_HAPPY, MO_SAD,
     * MO_CUTE, etc, then it is a no-op.
     * Please note that there is no guarantee that the edmojiCode provided will be rendered as an edmoji -- it
     * should only be rendered as an edmoji if it is an edmoji code.
     *
     * This is useful for inputs where the entire input sequence is regarded as an edmoji.
     *
     * @param edmojiCode The EdmoCode to convert to an Edmo, like MO_CUTE.
     * @param forceSmallSize if true, the smaller Edmo size will be used. if false, larger size will be used
     * instead.
     */
    @JvmStatic
    fun edmojifyIndividualCode(
        context: Context?, edmojiCode: CharSequence?, forceSmallSize: Boolean
    ): SpannableStringBuilder {
        if (context == null || edmojiCode == null) {
            return SpannableStringBuilder()
        }

        val ssb = SpannableStringBuilder(edmojiCode)
        val edmoji = EDMOJI_MAP[edmojiCode.toString()]

        if (edmoji != null) {
            val imgResId: Int = (if (forceSmallSize) {
                edmoji.getSmallResId()
            } else {
                edmoji.getLargeResId()
            })

            // The span covers the whole text, so this only renders correctly when the text is
            // exactly one code; unknown codes come back as plain text.
            ssb.setSpan(ImageSpan(context, imgResId), 0, ssb.length, 0)
        }

        return ssb
    }

    /**
     * Return an Edmoji object for the provided edmojiCode. If that code does not map
     * to an existing edmoji, return null.
     *
     * @param edmojiCode the Edmoji code, such as ":cute:"
     * @return an Edmoji object corresponding to that code, if it is an Edmoji that
     * the app supports. null otherwise.
     */
    @JvmStatic
    fun getEdmojiForCode(edmojiCode: String?): Edmoji? {
        return EDMOJI_MAP[edmojiCode]
    }

    /**
     * Check if candidate CharSequence starts with the edmoji code delimiter.
     */
    @JvmStatic
    fun looksLikeStartOfEdmojiCode(candidate: CharSequence?): Boolean {
        // Only the first character is checked, so a lone ":" counts as a possible start while the
        // user is still typing.
        return candidate != null && candidate.length > 0 && candidate.get(0) == EDMOJI_DELIMITER
    }

    private val edmojiCodePattern: Pattern?
        get() {
            // The pattern is compiled lazily on first use and then reused; the check and
            // assignment are not synchronized, so two threads may each compile one, which gives
            // equivalent results.
            if (null == sEdmojiCodePattern) {
                sEdmojiCodePattern = Pattern.compile(EDMOJI_REGEX_PATTERN)
            }
            return sEdmojiCodePattern
        }
}
