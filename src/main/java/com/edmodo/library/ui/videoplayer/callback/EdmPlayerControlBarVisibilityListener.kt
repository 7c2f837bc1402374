/*
 * Callback that EdmPlayerControlBarFadeHelper calls after each real change in the controls'
 * visibility.
 */
package com.edmodo.library.ui.videoplayer.callback

/**
 * Told when the player's controls are shown or hidden.
 */
interface EdmPlayerControlBarVisibilityListener {
    fun onControlBarVisibilityChanged(isVisible: Boolean)
}
