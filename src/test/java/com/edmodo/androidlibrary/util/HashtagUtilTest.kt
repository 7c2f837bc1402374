/*
 * Checks HashtagUtil on sample strings: a '#' directly before a word marks a hashtag in any
 * script, and the topic name keeps the words between the leading '#' and an optional closing '#'.
 */
package com.edmodo.androidlibrary.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HashtagUtilTest {
    @Test fun hashtagsAreRecognisedAndTurnedIntoTopicNames() {
        assertTrue(HashtagUtil.isHashtag("#math"))
        assertTrue(HashtagUtil.isHashtag("#two words#"))
        assertTrue(HashtagUtil.isHashtag("#математика"))
        assertFalse(HashtagUtil.isHashtag("math"))
        // A space right after the '#' is enough to reject the string.
        assertFalse(HashtagUtil.isHashtag("# space"))
        assertEquals("two words", HashtagUtil.hashtagToTopicName("#two words#"))
        assertEquals("math", HashtagUtil.hashtagToTopicName("#math"))
        assertEquals("a", HashtagUtil.hashtagToTopicName("#a#"))
    }
}
