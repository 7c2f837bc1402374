/*
 * Builds the launcher activity with nobody signed in and polls the application shadow for its next
 * started intent for up to about five seconds, idling the main looper each round. It checks that
 * the launcher starts the sign-in activity and is finishing, then builds that activity from the
 * intent and looks for its home step fragment.
 */
package com.edmodo.app

import android.os.Looper
import com.edmodo.app.page.auth.AuthActivity
import com.edmodo.app.page.auth.step.AuthHomeFragment
import com.edmodo.app.page.launch.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The launch: with nobody signed in, the launcher screen leads to the sign-in home. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launchWithNobodySignedInReachesSignInHome() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val application = shadowOf(splash.application)
        // The first check comes before any wait, in case routing finished during setup.
        var next = application.nextStartedActivity
        // Routing runs off the main thread.
        for (i in 0 until 100) {
            if (next != null) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            next = application.nextStartedActivity
        }
        // next may still be null after the loop; the safe calls turn that into a failed equality
        // rather than a crash.
        assertEquals(AuthActivity::class.java.name, next?.component?.className)
        assertTrue(splash.isFinishing)

        val auth = Robolectric.buildActivity(AuthActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(auth.supportFragmentManager.fragments.any { it is AuthHomeFragment })
    }
}
