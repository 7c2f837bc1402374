package com.edmodo.library.ui.videoplayer.constants

/**
 * Why a video can't be played.
 */
enum class EdmPlayerError {
    /**
     * No player can play this video.
     */
    NOT_SUPPORT
}
