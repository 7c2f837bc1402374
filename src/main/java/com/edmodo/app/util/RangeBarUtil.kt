/*
 * Applies two fixed colours from resources to a range bar; a null bar is ignored.
 */
package com.edmodo.app.util

import androidx.core.content.ContextCompat
import com.edmodo.androidlibrary.R
import com.edmodo.rangebar.RangeBar

/**
 * The app's look of its grade level range bars, set in code: the bar's attributes can't be read
 * from layouts (see the README on the hand-kept R of the range bar).
 */
object RangeBarUtil {

    /** A gray bar with the selected range in the app's blue. */
    @JvmStatic
    fun configureRangeBar(rangeBar: RangeBar?) {
        rangeBar ?: return
        // Both colours are resolved through the bar's own context, so they follow that context's
        // theme and configuration.
        rangeBar.setBarColor(ContextCompat.getColor(rangeBar.context, R.color.gray9))
        rangeBar.setConnectingLineColor(ContextCompat.getColor(rangeBar.context, R.color.core_blue))
    }
}
