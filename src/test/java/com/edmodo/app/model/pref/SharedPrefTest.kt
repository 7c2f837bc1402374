/*
 * Exercises SharedPref through its indexed get and set operators keyed by SharedPrefKey, where
 * each read comes back typed by its key. It then checks how values are split across storage:
 * APP_RATER_ON follows the current user id, and clearUserFile plus clearAbTestFile drop the token
 * and A/B values. Keys outside those files, such as the last typed username, survive the clears.
 */
package com.edmodo.app.model.pref

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedPrefTest {

    /**
     * Unset keys are read first so their defaults show: false, 0L, -1, true or null depending on
     * the key, with no casts needed.
     */
    @Test fun unsetKeysReadAsTheirDefaultsAndValuesKeepTheirType() {
        assertFalse(SharedPref[SharedPrefKey.IS_REMEMBER_ME])
        assertEquals(0L, SharedPref[SharedPrefKey.CURRENT_USER_ID])
        assertEquals(-1, SharedPref[SharedPrefKey.ONE_API_ACCESS_TOKEN_EXPIRES_IN])
        assertTrue(SharedPref[SharedPrefKey.ENABLE_TOUR])
        assertNull(SharedPref[SharedPrefKey.ONE_API_ACCESS_TOKEN])

        // Collections round-trip, the list keeping its order and the set its members; writing null
        // afterwards removes the value so the read gives null again.
        SharedPref[SharedPrefKey.SEARCH_KEYWORD] = listOf("math", "art")
        SharedPref[SharedPrefKey.CURRENT_USER_SUBJECTS] = setOf("science")
        assertEquals(listOf("math", "art"), SharedPref[SharedPrefKey.SEARCH_KEYWORD])
        assertEquals(setOf("science"), SharedPref[SharedPrefKey.CURRENT_USER_SUBJECTS])
        SharedPref[SharedPrefKey.SEARCH_KEYWORD] = null
        assertNull(SharedPref[SharedPrefKey.SEARCH_KEYWORD])
    }

    @Test fun screenStateIsPerUserAndSignOutClearsOnlyTheUserFile() {
        // These values are all written while user 1 is current.
        SharedPref[SharedPrefKey.CURRENT_USER_ID] = 1L
        SharedPref[SharedPrefKey.APP_RATER_ON] = false
        SharedPref[SharedPrefKey.ONE_API_ACCESS_TOKEN] = "token"
        SharedPref[SharedPrefKey.LAST_INPUT_USERNAME] = "ann"
        SharedPref.setAbTest("placement", "b")

        // Switching to user 2 reads the default true, so the rater flag is stored per user id
        // rather than once for the app.
        SharedPref[SharedPrefKey.CURRENT_USER_ID] = 2L
        assertTrue(SharedPref[SharedPrefKey.APP_RATER_ON])

        // After both clears the token is gone and getAbTest reads an empty string. The last
        // username is kept, and returning to user 1 still reads that user's false.
        SharedPref.clearUserFile()
        SharedPref.clearAbTestFile()
        assertNull(SharedPref[SharedPrefKey.ONE_API_ACCESS_TOKEN])
        assertEquals("", SharedPref.getAbTest("placement"))
        assertEquals("ann", SharedPref[SharedPrefKey.LAST_INPUT_USERNAME])
        SharedPref[SharedPrefKey.CURRENT_USER_ID] = 1L
        assertFalse(SharedPref[SharedPrefKey.APP_RATER_ON])
    }
}
