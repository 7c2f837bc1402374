package com.edmodo.androidlibrary.util;

import java.util.regex.Pattern;

/**
 * Hashtags may be "#word#", "#two words#" or "#word", where word characters include many non-ASCII
 * letter ranges.
 */
public class HashtagUtil {

    //  Matching operators:
    //  W:  Word character (alphanumeric + other possible editor input)
    //
    //  Since Java's 'word characters' aka \w only allow for ascii characters, each W is
    //  replaced with unicode character ranges.
    private static final Pattern HASHTAG_PATTERN =
                Pattern.compile((
                // simple case...just a single word wrapped in hashes.
                "#(W)#|" +
                // words with spaces inside, wrapped in hashes
                "#(W)(W|\\s)*(W)#|" +
                // a single word prefixed with a #
                "#(W)+")
                // now replace each instance of W with the acceptable ranges
                .replace("W", "[A-Za-z0-9_" +  // \w
                        "\u00c0-\u024f" +       // latin extended
                        "\u0370-\u1cdf" +       // greek, cyrillic, armenian, hebrew, arabic, indic, thai, tibetan, georgian, hangul jamo, ethiopic and others
                        "\u1e00-\u1fff" +       // more latin extended, greek extended
                        "\u2160-\u218b" +       // number forms
                        "\u2800-\u28ff" +       // braille
                        "\u2c00-\u2ddf" +       // glagolitic, coptic, georgian, tifinagh, ethiopic, cyrillic supplements
                        "\u2e80-\u2fdf" +       // cjk radicals, kangxi
                        "\u3040-\ud7af" +       // hiragana, katakana, bopomofo, hangul, kanbun, cjk strokes, cjk extension A, cjk unified, hangul syllables
                        "\uf900-\ufdff" +       // CJK compatibility ideographs, alphabetic presentation forms, arabic presentation forms A
                        "\ufe70-\ufeff" +       // Arabic presentation forms B
                        "]"));

    public static Pattern getHashtagPattern() {
        return HASHTAG_PATTERN;
    }

    public static boolean isHashtag(String text) {
        return text != null && HASHTAG_PATTERN.matcher(text).matches();
    }

    public static String hashtagToTopicName(String hashtag) {
        // strip off a leading `#`
        if((hashtag != null) && hashtag.startsWith("#")) {

            // A length above 2 means at least one character sits between the hashes, so "#a#"
            // becomes "a" and "#ab#" becomes "ab".
            if((hashtag.length() > 2) && hashtag.endsWith("#")) {
                return hashtag.substring(1, hashtag.length()-1);
            }
            else {
                return hashtag.substring(1);
            }

        } else {
            // Null and text without a leading hash come back unchanged.
            return hashtag;
        }
    }

    public static String topicNameToHashtag(String topicName) {
        // A topic that already starts with "#" gets a second one.
        return topicName != null ? "#" + topicName : null;
    }
}
