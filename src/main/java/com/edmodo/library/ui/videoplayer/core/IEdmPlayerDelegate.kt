/*
 * Each delegate wraps one playback backend behind a single set of calls: a capability check,
 * lifecycle registration, surface setup and teardown, loading and transport control, attachment to
 * a container, and the onVideo lifecycle hooks. supportToPlayVideo tells whether this backend can
 * play a given item.
 */
package com.edmodo.library.ui.videoplayer.core

import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment
import com.edmodo.library.ui.videoplayer.callback.EdmPlayerListener

/**
 * One kind of video player (a video service's player, or the device's) as the player manager
 * drives it. It reports to [playerListener]; its view goes into the manager's container.
 */
interface IEdmPlayerDelegate {
    var playerListener: EdmPlayerListener?
    var mute: Boolean
    val duration: Double

    fun supportToPlayVideo(playItem: VideoAttachment): Boolean

    /**
     * Called once, before anything is loaded.
     */
    fun registerLifecycle(lifecycle: Lifecycle)

    fun initializeSurface()

    fun isPlayerAvailable(): Boolean

    fun load(videoPlayItem: VideoAttachment)

    /**
     * Shows or hides the player's own controls.
     */
    fun enableControlBar(enable: Boolean)

    fun play()

    fun pause()

    fun seekTo(position: Double)

    fun release()

    /**
     * Counterpart of initializeSurface.
     */
    fun destroySurface()

    /**
     * The list the player was in is being reloaded.
     */
    fun onParentRefresh()

    /**
     * Puts the player's view into the given container; removeFromParent takes it out again.
     */
    fun addToParent(parent: ViewGroup)

    fun removeFromParent()

    fun onVideoStart()

    fun onVideoResume()

    fun onVideoPause()

    fun onVideoStop()

    fun onVideoDestroy()
}
