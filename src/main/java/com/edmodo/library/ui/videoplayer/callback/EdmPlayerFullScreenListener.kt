/*
 * Callback that EdmPlayerFullScreenHelper calls once after the panel moves into or out of the
 * window.
 */
package com.edmodo.library.ui.videoplayer.callback

/**
 * Told when the player enters and leaves full screen.
 */
interface EdmPlayerFullScreenListener {
    fun onEnterFullscreen()

    fun onExitFullscreen()
}
