/*
 * Checks how AppSettings picks an environment and applies the debug override layer. An unknown
 * environment name falls back to the local default. DebugSettings values replace server addresses
 * only while the application's flags include FLAG_DEBUGGABLE. They survive a save, clear and read
 * round trip, and they leave the routing list's entries untouched.
 */
package com.edmodo.app.application.env

import android.content.pm.ApplicationInfo
import com.edmodo.app.Edmodo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {

    /**
     * Clears the overrides after each test so a serverPath set here does not leak into other
     * tests.
     */
    @After fun resetOverrides() {
        DebugSettings.clear()
    }

    @Test fun anUnknownEnvironmentSelectsTheDefaultOnThisMachine() {
        AppSettings.setSelectedEnv("elsewhere.example")
        assertEquals("localhost", AppSettings.getSelectedEnv())
        assertEquals("http://localhost:8080", AppSettings.current.serverPath)
        assertEquals("http://localhost:8080/waterboy", AppSettings.current.waterboyServerPath)
        assertEquals("localhost", AppSettings.current.platformDomain)
        assertEquals(listOf("localhost"), AppSettings.current.routingEnvArray.toList())
    }

    @Test fun developerSettingsReplaceAddressesOnlyInADebuggableApp() {
        DebugSettings.INSTANCE.serverPath = "http://localhost:9000"
        // With flags set to 0 the app is not debuggable, so the override set just before is
        // ignored.
        Edmodo.getInstance().applicationInfo.flags = 0
        assertEquals("http://localhost:8080", AppSettings.current.serverPath)

        Edmodo.getInstance().applicationInfo.flags = ApplicationInfo.FLAG_DEBUGGABLE
        assertEquals("http://localhost:9000", AppSettings.current.serverPath)
        // The override changes only current; the routing list's first entry keeps the default
        // address.
        assertEquals("http://localhost:8080", AppSettings.currentRoutingEnvSettingsList[0].serverPath)

        DebugSettings.save()
        DebugSettings.clear()
        assertEquals("http://localhost:8080", AppSettings.current.serverPath)
        DebugSettings.read()
        assertEquals("http://localhost:9000", AppSettings.current.serverPath)
    }
}
