/*
 * EdmPlayerFullScreenHelper reads the current item from playItemList at playItemIndex to learn
 * whether full screen is allowed.
 */
package com.edmodo.library.ui.videoplayer.core

import com.edmodo.library.ui.attachments.datastructure.VideoAttachment

/**
 * Plays a list of videos in one place, through the player that can play each; the controls act
 * on it.
 */
interface IEdmPlayerManager {
    var mute: Boolean
    var fullScreen: Boolean
    val playItemList: List<VideoAttachment>?
    val playItemIndex: Int

    fun load(videoAttachment: VideoAttachment)

    fun loadNext()

    fun loadPrevious()

    fun play()

    fun pause()

    fun seekTo(position: Double)

    /**
     * Leaves full screen if the player is in it; true when the back press was used so.
     */
    fun onBackPressed(): Boolean
}
