/*
 * Tints a drawable with a colour resource, draws it into a bitmap and compares the top-left pixel
 * with the resolved colour.
 */
package com.edmodo.androidlibrary.util

import androidx.core.content.ContextCompat
import com.edmodo.androidlibrary.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageUtilTest {

    @Test fun aTintedDrawableTakesTheColourOfTheColourResource() {
        val context = RuntimeEnvironment.getApplication()
        val drawable = ImageUtil.getTintedDrawable(context, R.drawable.bg_group_color_square, R.color.core_blue)

        assertEquals(ContextCompat.getColor(context, R.color.core_blue), ImageUtil.drawableToBitmap(drawable).getPixel(0, 0))
    }
}
