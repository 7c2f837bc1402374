/*
 * Drives the visibility of one controls container view. Playback state and errors arrive through
 * onStateChanged and onError, and taps through toggleVisibility; all of them go through
 * setVisible. setVisible reschedules a single delayed hide posted on the container itself, and it
 * animates and notifies listeners only when visibility actually changes.
 */
package com.edmodo.library.ui.videoplayer.controller

import android.view.View
import com.edmodo.library.ui.videoplayer.callback.EdmPlayerControlBarVisibilityListener
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerError
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerState

/**
 * Shows and hides the player's controls: a tap toggles them, and while the video plays they fade
 * out after a few seconds; in any other state, or on an error, they stay.
 */
class EdmPlayerControlBarFadeHelper(private val controlsContainer: View) {

    private val listeners = mutableSetOf<EdmPlayerControlBarVisibilityListener>()
    /**
     * Set from the last state or error; only while it is true does showing the controls schedule
     * the auto-hide.
     */
    private var isPlaying = false
    /**
     * One shared instance, so removeCallbacks can find and cancel the hide that is pending.
     */
    private val hideRunnable = Runnable { setVisible(false) }

    fun addEdmPlayerControlBarVisibilityListener(listener: EdmPlayerControlBarVisibilityListener) {
        listeners.add(listener)
    }

    fun removeEdmPlayerControlBarVisibilityListener(listener: EdmPlayerControlBarVisibilityListener) {
        listeners.remove(listener)
    }

    fun toggleVisibility() {
        // A container that is INVISIBLE or GONE counts as hidden, so a tap shows it.
        setVisible(controlsContainer.visibility != View.VISIBLE)
    }

    fun onStateChanged(state: EdmPlayerState) {
        // Any state but PLAYING stops the auto-hide, and every state change brings the controls
        // back.
        isPlaying = state == EdmPlayerState.PLAYING
        setVisible(true)
    }

    fun onError(error: EdmPlayerError) {
        isPlaying = false
        setVisible(true)
    }

    private fun setVisible(visible: Boolean) {
        // Any earlier pending hide is dropped first, so each tap or state change while playing
        // restarts the 3000 ms countdown; when not playing, nothing is posted and the controls
        // stay up.
        controlsContainer.removeCallbacks(hideRunnable)
        if (visible && isPlaying) {
            controlsContainer.postDelayed(hideRunnable, HIDE_DELAY_MILLIS)
        }
        val wasVisible = controlsContainer.visibility == View.VISIBLE
        // Repeated calls with the value already shown neither restart the fade nor notify
        // listeners.
        if (visible == wasVisible) {
            return
        }
        // Stops a fade still running in the other direction before the new one starts.
        controlsContainer.animate().cancel()
        if (visible) {
            // Alpha starts at 0 so a newly shown container fades in from transparent over 200 ms.
            controlsContainer.alpha = 0f
            controlsContainer.visibility = View.VISIBLE
            controlsContainer.animate().alpha(1f).setDuration(FADE_MILLIS).start()
        } else {
            // Visibility becomes GONE only when the fade ends normally, so until then the
            // container still counts as visible.
            controlsContainer.animate().alpha(0f).setDuration(FADE_MILLIS)
                .withEndAction { controlsContainer.visibility = View.GONE }.start()
        }
        // For a hide, listeners hear of it when the fade starts, before the container is GONE.
        listeners.forEach { it.onControlBarVisibilityChanged(visible) }
    }

    private companion object {
        const val HIDE_DELAY_MILLIS = 3000L
        const val FADE_MILLIS = 200L
    }
}
