package com.edmodo.androidlibrary.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.edmodo.androidlibrary.R;
import com.edmodo.app.model.datastructure.chat.Edmoji;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Util class for working with Edmoji in Edmodo; these are unique emoji that are code-identified,
 * i.e. ":cute:". They are displayed with our own images.
 */
public class EdmojiUtil {

    public static final char EDMOJI_DELIMITER = ':';

    /**
     * Matches a colon, lowercase letters, an optional underscore, lowercase letters and a closing
     * colon, so ":cute:" and ":very_happy:" match but ":a:" does not, since each letter run needs
     * at least one letter and the whole needs two.
     */
    private static final String EDMOJI_REGEX_PATTERN = ":[a-z]+_?+[a-z]+:";

    private static final String MO_ANGRY = ":angry:";
    private static final String MO_CUTE = ":cute:";
    private static final String MO_HAPPY = ":happy:";
    private static final String MO_HAPPY_GLASSES = ":happy_glasses:";
    private static final String MO_SAD = ":sad:";
    private static final String MO_SCARED = ":scared:";
    private static final String MO_UNSURE = ":unsure:";
    private static final String MO_VERY_HAPPY = ":very_happy:";

    /**
     * Insertion order is kept, so getEdmojiList returns the codes in the order they are put below.
     */
    private static final Map<String, Edmoji> EDMOJI_MAP = new LinkedHashMap<>(8);

    // The regex used for matching individual Edmoji codes:
    private static Pattern sEdmojiCodePattern;

    static {
        /***
         * Map keys are the Edmoji code.  Map values are the Edmoji with its large and small image resources.
         * IMPORTANT: ADD NEW EDMOJI TO THIS MAP
         */
        EDMOJI_MAP.put(MO_ANGRY, new Edmoji(MO_ANGRY, R.drawable.mo_angry, R.drawable.mo_angry_20x20));
        EDMOJI_MAP.put(MO_CUTE, new Edmoji(MO_CUTE, R.drawable.mo_cute, R.drawable.mo_cute_20x20));
        EDMOJI_MAP.put(MO_HAPPY, new Edmoji(MO_HAPPY, R.drawable.mo_happy, R.drawable.mo_happy_20x20));
        EDMOJI_MAP.put(MO_HAPPY_GLASSES, new Edmoji(MO_HAPPY_GLASSES, R.drawable.mo_happy_glasses, R.drawable.mo_happy_glasses_20x20));
        EDMOJI_MAP.put(MO_SAD, new Edmoji(MO_SAD, R.drawable.mo_sad, R.drawable.mo_sad_20x20));
        EDMOJI_MAP.put(MO_SCARED, new Edmoji(MO_SCARED, R.drawable.mo_scared, R.drawable.mo_scared_20x20));
        EDMOJI_MAP.put(MO_UNSURE, new Edmoji(MO_UNSURE, R.drawable.mo_unsure, R.drawable.mo_unsure_20x20));
        EDMOJI_MAP.put(MO_VERY_HAPPY, new Edmoji(MO_VERY_HAPPY, R.drawable.mo_very_happy, R.drawable.mo_very_happy_20x20));
    }

    /**
     * Transform text containing Edmoji codes into styled text containing Spans corresponding to
     * these codes.
     *
     * @param textToTransform text to transform
     * @param smallSize whether a text consisting of a single code gets the small or the large span;
     *                  codes inside longer text always get the small span
     * @return transformed text
     */
    public static SpannableStringBuilder edmojify(Context context, CharSequence textToTransform,
                                                  boolean smallSize) {
        // Null and empty text both land here; an empty builder is returned instead of
        // failing later in the matcher.
        if (TextUtils.isEmpty(textToTransform)) {
            return new SpannableStringBuilder();
        }

        // The result we will modify and return
        SpannableStringBuilder result = new SpannableStringBuilder(textToTransform);
        // A single matcher serves both the whole-text check and the find loop; find() after a
        // failed matches() starts again from the beginning of the text.
        Matcher matcher = getEdmojiCodePattern().matcher(textToTransform);

        // If the whole text is a single code, transform it with the requested size.
        if (matcher.matches()) {
            // A code that fits the pattern but is not in the map still returns here, as plain text
            // with no span.
            return edmojifyIndividualCode(context, matcher.group(), smallSize);
        }

        // Substitute any subsequences which match an Edmoji code and are in the
        // Edmoji code map.
        while (matcher.find()) {
            String code = matcher.group();
            // Lookups are case-sensitive, so ":Cute:" is skipped here even though isEdmojiCode
            // lowercases and accepts it.
            if (EDMOJI_MAP.containsKey(code)) {
                // Flags of 0 give the span the default behaviour for text inserted at its edges.
                result.setSpan(
                        new ImageSpan(context, EDMOJI_MAP.get(code).getSmallResId()),
                        matcher.start(),
                        matcher.end(),
                        0);
            }
        }
        return result;
    }

    public static List<Edmoji> getEdmojiList() {
        // Returns a fresh list each call, so callers may change it without touching the map.
        return new ArrayList<>(EDMOJI_MAP.values());
    }

    /**
     * Does the given text match the Edmoji pattern?  This method treats the text in its entirety;
     * any preceding/trailing characters will cause the method to fail.
     *
     * @param textToTest text to test
     * @return true if the text is an exact match of the Edmoji pattern
     */
    public static boolean matchesEdmojiPattern(CharSequence textToTest) {
        return getEdmojiCodePattern().matcher(textToTest).matches();
    }

    public static boolean isEdmojiCode(CharSequence text) {
        // Lowercases before lookup, unlike edmojify and getEdmojiForCode, which match the exact
        // case.
        return EDMOJI_MAP.containsKey(text.toString().toLowerCase());
    }

    /**
     * Convert a raw Edmoji code into its corresponding Edmoji ImageSpan
     *
     * @param smallSpan if true, the small image is used; otherwise the large one
     */
    public static SpannableStringBuilder edmojifyIndividualCode(Context context, CharSequence edmojiCode, boolean smallSpan) {
        SpannableStringBuilder result = new SpannableStringBuilder(edmojiCode);

        String code = edmojiCode.toString();

        // Unknown codes come back as a builder with no span rather than an error.
        if (EDMOJI_MAP.containsKey(code)) {
            result.setSpan(
                    new ImageSpan(context,
                            smallSpan
                                    ? EDMOJI_MAP.get(code).getSmallResId()
                                    : EDMOJI_MAP.get(code).getLargeResId()
                    ),
                    0,
                    result.length(),
                    0);
        }

        return result;
    }

    /**
     * Gets the Edmoji instance for the provided code
     *
     * @param edmojiCode ":edmoji_code:"
     * @return Edmoji
     */
    public static Edmoji getEdmojiForCode(String edmojiCode) {
        if (EDMOJI_MAP.containsKey(edmojiCode)) {
            return EDMOJI_MAP.get(edmojiCode);
        } else {
            // Callers must pass an exact, case-matching code; anything else throws instead of
            // returning null.
            throw new IllegalArgumentException("Unrecognized edmoji code: " + edmojiCode);
        }
    }

    /**
     * Only the first character is checked, so a lone ":" already counts as a possible start.
     */
    public static boolean looksLikeStartOfEdmojiCode(CharSequence text) {
        return text != null && text.length() > 0 && text.charAt(0) == ':';
    }

    /**
     * Compiled lazily on first use; this is not synchronized, but two threads racing here would
     * each just compile the same pattern.
     */
    private static Pattern getEdmojiCodePattern() {
        if (sEdmojiCodePattern == null) {
            sEdmojiCodePattern = Pattern.compile(EDMOJI_REGEX_PATTERN);
        }
        return sEdmojiCodePattern;
    }
}
