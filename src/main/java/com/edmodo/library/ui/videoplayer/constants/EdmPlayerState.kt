/*
 * Playback states that delegates send to EdmPlayerListener.onStateChanged;
 * EdmPlayerControlBarFadeHelper treats only PLAYING as a reason to auto-hide.
 */
package com.edmodo.library.ui.videoplayer.constants

/**
 * Where a player is with its video: being set up, loaded, filling its buffer, playing, paused,
 * at the end, or in a state the player didn't name.
 */
enum class EdmPlayerState {
    INITIAL,
    READY,
    BUFFERING,
    PLAYING,
    PAUSED,
    COMPLETED,
    UNKNOWN
}
