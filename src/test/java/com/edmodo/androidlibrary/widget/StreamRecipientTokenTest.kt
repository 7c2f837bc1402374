/*
 * Sets an audience icon with the arrow turned off and checks which compound drawable slots the
 * token fills.
 */
package com.edmodo.androidlibrary.widget

import com.edmodo.androidlibrary.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StreamRecipientTokenTest {

    @Test fun anAudienceIconWithoutTheArrowShowsOnlyTheIcon() {
        val token = StreamRecipientToken(RuntimeEnvironment.getApplication())
        token.setAudienceIcon(false, R.drawable.ic_globe_tiny_gray50)

        // compoundDrawables is ordered left, top, right, bottom, so the icon is at index 0 and
        // index 2, the right slot, stays empty.
        assertNotNull(token.compoundDrawables[0])
        assertNull(token.compoundDrawables[2])
    }
}
