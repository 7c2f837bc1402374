/*
 * Parses a JSON array of two communities, one with a type field and one without, and checks that
 * the second gets the publisher type.
 */
package com.edmodo.androidlibrary.parser.communities

import com.edmodo.androidlibrary.datastructure.recipients.Community
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CommunitiesParserTest {

    @Test fun aCommunityWithoutATypeKeepsTheDefaultType() {
        val communities = CommunitiesParser().parse(
            """[{"id": 1, "name": "Math", "type": "subject_community"}, {"id": 2, "name": "Books"}]""")

        assertEquals(Community.TYPE_SUBJECT_COMMUNITY, communities[0].type)
        // Index 1 is the entry named Books, whose JSON has no type key.
        assertEquals(Community.TYPE_PUBLISHER_COMMUNITY, communities[1].type)
    }
}
