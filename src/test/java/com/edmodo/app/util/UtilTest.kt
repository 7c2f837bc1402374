/*
 * Checks that the post-id parser takes the number after a post, posts or messages path segment,
 * and that fixUrl completes scheme-relative URLs.
 */
package com.edmodo.app.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UtilTest {
    @Test fun postLinksGiveTheirPostId() {
        // Surrounding spaces and anything after the id are ignored. A different segment, a
        // non-numeric id, no id or null all give 0.
        assertEquals(123L, Util.getEdmodoPostIdFromLink("https://new.example.com/post/123"))
        assertEquals(45L, Util.getEdmodoPostIdFromLink(" https://example.com/posts/45/comments?ref=mail "))
        assertEquals(7L, Util.getEdmodoPostIdFromLink("https://example.com/messages/7"))
        assertEquals(0L, Util.getEdmodoPostIdFromLink("https://example.com/groups/7"))
        assertEquals(0L, Util.getEdmodoPostIdFromLink("https://example.com/post/latest"))
        assertEquals(0L, Util.getEdmodoPostIdFromLink("https://example.com/post"))
        assertEquals(0L, Util.getEdmodoPostIdFromLink(null))
        // A URL starting with // gains https:, and one that already has a scheme is kept
        // unchanged.
        assertEquals("https://cdn.example.com/a.png", Util.fixUrl("//cdn.example.com/a.png"))
        assertEquals("http://cdn.example.com/a.png", Util.fixUrl("http://cdn.example.com/a.png"))
    }
}
