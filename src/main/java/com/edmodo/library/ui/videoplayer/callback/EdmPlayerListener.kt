/*
 * Player delegates report through this via their playerListener property.
 * EdmPlayerControlBarFadeHelper has onStateChanged and onError methods with the same signatures,
 * so these events can be passed straight on to it.
 */
package com.edmodo.library.ui.videoplayer.callback

import com.edmodo.library.ui.videoplayer.constants.EdmPlayerError
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerState

/**
 * What a player reports while it plays; times are in seconds.
 */
interface EdmPlayerListener {
    fun onStateChanged(state: EdmPlayerState)

    fun onError(error: EdmPlayerError)

    fun onCurrentSecond(second: Double)

    /**
     * How far the video is loaded.
     */
    fun onBufferChanged(buffered: Double)

    fun onVideoDuration(duration: Double)
}
