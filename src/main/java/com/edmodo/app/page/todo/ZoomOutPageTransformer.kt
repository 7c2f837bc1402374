package com.edmodo.app.page.todo

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * Page transform that shrinks and slides in pages within one page of the centre and hides the
 * rest.
 */
internal class ZoomOutPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width
        val pageHeight = view.height
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.alpha = 0f
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            val scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - abs(position))
            // Example at position 0.5 with MIN_SCALE 0.92: scaleFactor = 0.92 + 0.08 * 0.5 = 0.96,
            // so a 1000 px high page gets vertMargin 20.
            val vertMargin = pageHeight * (1 - scaleFactor) / 2
            val horzMargin = pageWidth * (1 - scaleFactor) / 2
            if (position < 0) {
                // A page to the left moves right and a page to the right moves left, pulling
                // shrunken neighbours toward the centre.
                view.translationX = horzMargin - vertMargin / 2
            } else {
                view.translationX = -horzMargin + vertMargin / 2
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor

            // Fade the page relative to its size.
            view.alpha = MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.alpha = 0f
        }
    }

    companion object {

        /**
         * A var, so this scale is shared by every instance and can be changed at runtime.
         */
        var MIN_SCALE = 0.92f
        /**
         * At 1.0 the fade formula always gives alpha 1, so pages in range never fade.
         */
        private const val MIN_ALPHA = 1.0f
    }
}
