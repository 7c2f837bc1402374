/*
 * Checks that AppMetadataParser reads one of two app entries from the same JSON, chosen by its
 * flag, and applies that entry's minimum version and forbidden versions; an entry that lacks its
 * version rules must throw JSONException.
 */
package com.edmodo.androidlibrary.parser

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Robolectric supplies a working org.json, and the plain Application keeps the app's own
 * application class from being created.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppMetadataParserTest {

    private val document = """
        {"edmodo": {"android": {"min_version": 20, "forbidden_versions": [23, 25],
                                "download_url": "https://example.org/classroom.apk", "store_uri": "market://classroom"}},
         "parent": {"android": {"min_version": 7, "forbidden_versions": [],
                                "download_url": "https://example.org/parents.apk", "setup_url": "https://example.org/setup"}}}
    """

    @Test fun eachAppReadsItsOwnEntryAndItsVersionRules() {
        val classroom = AppMetadataParser(true).parse(document)
        // 24 passes even though it lies between the forbidden 23 and 25, because only listed
        // versions fail; 19 fails for being below min_version 20.
        assertTrue(classroom.isValid(20))
        assertTrue(classroom.isValid(24))
        assertFalse(classroom.isValid(19))
        assertFalse(classroom.isValid(23))
        assertEquals("market://classroom", classroom.storeUri)
        assertNull(classroom.setupUrl)

        val parents = AppMetadataParser(false).parse(document)
        assertTrue(parents.isValid(7))
        assertFalse(parents.isValid(6))
        assertEquals("https://example.org/setup", parents.setupUrl)
        assertNull(parents.storeUri)
        assertEquals("https://example.org/parents.apk", parents.downloadUrl)
    }

    @Test(expected = org.json.JSONException::class)
    fun anEntryWithoutItsVersionRulesIsRejected() {
        AppMetadataParser(true).parse("""{"edmodo": {"android": {"forbidden_versions": []}}}""")
    }
}
