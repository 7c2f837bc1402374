package com.edmodo.app.page.stream.composer

import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey

/**
 * Utility to save values in SharedPref
 */
object SketchTrackingUtil {
    /**
     * Highlight needs to show only once
     * @return If a new user experience highlight should be on composer icon option
     */
    fun shouldHighlightComposerIconOption(): Boolean {
        // When the flag was never set, it reads as false, so the first call returns true.
        val shouldHighlight = !SharedPref.get(SharedPrefKey.SKETCHPAD_COMPOSER_ICON_OPTION_SEEN)
        // The flag is written in the same call that returns true. Every later call returns false,
        // so a caller that ignores the result still uses up the one highlight.
        if (shouldHighlight) {
            // only need to update sharedPref when false
            SharedPref.set(SharedPrefKey.SKETCHPAD_COMPOSER_ICON_OPTION_SEEN, true)
        }
        return shouldHighlight
    }

    /**
     * Highlight needs to show only once
     * @return If a new user experience highlight should be on bottom sheet option
     */
    fun shouldHighlightBottomSheetOption(): Boolean {
        // This works the same way as the composer icon flag, but uses its own key, so each
        // highlight shows once on its own schedule.
        val shouldHighlight = !SharedPref.get(SharedPrefKey.SKETCHPAD_BOTTOM_SHEET_OPTION_SEEN)
        if (shouldHighlight) {
            // only need to update sharedPref when false
            SharedPref.set(SharedPrefKey.SKETCHPAD_BOTTOM_SHEET_OPTION_SEEN, true)
        }
        return shouldHighlight
    }

    /**
     * Used to differentiate the post sketch between various entrances
     */
    interface SketchInitiator {
        /**
         * Returns initiator type to determine which source a sketchpad is launched from
         * @return Initiator type
         */
        fun getPostType(): String?
    }
}
