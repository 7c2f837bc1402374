/*
 * Setting fullScreen to true detaches the panel from its current parent and adds it, filling the
 * window, to the activity's content view. It also sets FLAG_FULLSCREEN and, if asked, locks sensor
 * landscape. Setting it to false reverses each step and puts the panel back into parentView. The
 * page layout params and orientation are captured on enter and restored on exit. Listeners are
 * notified after each move.
 */
package com.edmodo.library.ui.videoplayer.controller

import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.edmodo.library.ui.videoplayer.callback.EdmPlayerFullScreenListener
import com.edmodo.library.ui.videoplayer.core.IEdmPlayerManager

/**
 * Moves the player's panel between its place in the page ([parentView]) and the whole window.
 * Full screen turns the screen to landscape when [needLandscapeFullScreen]; it isn't entered
 * for a video that doesn't allow it.
 */
class EdmPlayerFullScreenHelper(
    private val activity: FragmentActivity,
    private val panel: View,
    private val playerManager: IEdmPlayerManager,
    private val needLandscapeFullScreen: Boolean
) {
    private val listeners = mutableSetOf<EdmPlayerFullScreenListener>()
    private var pageLayoutParams: ViewGroup.LayoutParams? = null
    /**
     * Restored on exit; it stays UNSPECIFIED until a landscape entry records the real value.
     */
    private var pageOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    /**
     * Full screen cannot be entered while this is null; exit re-adds the panel here, whatever
     * parent it was taken from.
     */
    var parentView: ViewGroup? = null

    var fullScreen: Boolean = false
        set(value) {
            // Setting the current value does nothing. Entering is refused, leaving the field
            // false, when isAllowed fails; leaving is never refused.
            if (value == field || (value && !isAllowed())) {
                return
            }
            field = value
            if (value) enter() else exit()
        }

    fun addEdmPlayerFullScreenListener(listener: EdmPlayerFullScreenListener) {
        listeners.add(listener)
    }

    fun removeEdmPlayerFullScreenListener(listener: EdmPlayerFullScreenListener) {
        listeners.remove(listener)
    }

    /**
     * A missing list, an out-of-range index or a null flag all allow full screen; only an item
     * flag that is explicitly false blocks it.
     */
    private fun isAllowed(): Boolean =
        parentView != null && playerManager.playItemList?.getOrNull(playerManager.playItemIndex)?.isFullscreenAllowed != false

    private fun enter() {
        // Saved so exit can give the panel back the size it had in the page.
        pageLayoutParams = panel.layoutParams
        (panel.parent as? ViewGroup)?.removeView(panel)
        // android.R.id.content is the activity's content root, so the match-parent panel covers
        // the whole layout.
        activity.findViewById<ViewGroup>(android.R.id.content).addView(
            panel, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (needLandscapeFullScreen) {
            // The earlier orientation is saved only here, so exit restores it only when
            // needLandscapeFullScreen caused the change.
            pageOrientation = activity.requestedOrientation
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        // Iterating a copy lets a listener remove itself during the callback without a
        // ConcurrentModificationException.
        listeners.toList().forEach { it.onEnterFullscreen() }
    }

    private fun exit() {
        (panel.parent as? ViewGroup)?.removeView(panel)
        // Falls back to match-parent when the panel had no layout params before entering.
        parentView?.addView(panel, pageLayoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (needLandscapeFullScreen) {
            activity.requestedOrientation = pageOrientation
        }
        listeners.toList().forEach { it.onExitFullscreen() }
    }
}
