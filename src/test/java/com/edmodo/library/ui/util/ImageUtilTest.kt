/*
 * Checks what ImageUtil.glideModel hands to Glide for different inputs. A video thumbnail model
 * resolves to its image URL or the video Uri, and a LaTeX model is drawn to a Bitmap. Blank inputs
 * resolve to null, while values of other types pass through.
 */
package com.edmodo.library.ui.util

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.text.TextPaint
import com.edmodo.library.ui.util.glide.EdmLaTeXModel
import com.edmodo.library.ui.util.glide.EdmVideoThumbnailModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImageUtilTest {
    /**
     * Read from Robolectric's application on each use.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test fun aVideoThumbnailComesFromItsImageUrlElseFromTheVideoAndBlankUrlsLoadNothing() {
        val video = Uri.parse("content://media/external/video/7")
        // A non-blank image URL takes precedence over the video. A blank one falls back to the
        // video Uri, and with neither the result is null.
        assertEquals("https://example.org/t.jpg", ImageUtil.glideModel(context, EdmVideoThumbnailModel("https://example.org/t.jpg", video)))
        assertEquals(video, ImageUtil.glideModel(context, EdmVideoThumbnailModel(" ", video)))
        assertNull(ImageUtil.glideModel(context, EdmVideoThumbnailModel(null, null)))
        // An empty string gives null, while a value of another type, 42 here, comes back
        // unchanged.
        assertNull(ImageUtil.glideModel(context, ""))
        assertEquals(42, ImageUtil.glideModel(context, 42))
    }

    @Test fun aFormulaIsDrawnAndABlankOneLoadsNothing() {
        val paint = TextPaint().apply { textSize = 32f; color = Color.BLACK }
        // The formula is drawn with the given paint into a Bitmap, and a blank formula gives null
        // instead of an image.
        assertTrue(ImageUtil.glideModel(context, EdmLaTeXModel("x^2", paint, Color.WHITE)) is Bitmap)
        assertNull(ImageUtil.glideModel(context, EdmLaTeXModel(" ", paint, Color.WHITE)))
    }
}
