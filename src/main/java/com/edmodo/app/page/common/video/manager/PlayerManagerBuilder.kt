/*
 * Collects player options for `StandardPlayerManager` through chained setters, each of which
 * returns the builder itself. Construction requires a host activity or fragment, because the
 * lifecycle is taken from it. A null host throws immediately. `buildStandardPlayerManager` passes
 * the builder itself to the manager.
 */
package com.edmodo.app.page.common.video.manager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents

class PlayerManagerBuilder {
    var playNextVideo: Boolean
    val lifecycle: Lifecycle
    var autoStart: Boolean
    var needMuteCheckBox: Boolean
    var autoPlay: Boolean
    var onPlaylistItemListener: VideoPlayerEvents.OnPlaylistItemListener? = null
    var activity: FragmentActivity? = null

    /**
     * Holds the defaults: next video not auto-played, no auto start, mute checkbox shown and list
     * auto-play on.
     */
    private constructor(
        lifecycle: Lifecycle,
        playNextVideo : Boolean = false,
        autoStart: Boolean = false,
        needMuteCheckBox: Boolean = true,
        autoPlay: Boolean = true,
        onPlaylistItemListener: VideoPlayerEvents.OnPlaylistItemListener? = null
    ) {
        this.lifecycle = lifecycle
        this.playNextVideo = playNextVideo
        this.autoStart = autoStart
        this.needMuteCheckBox = needMuteCheckBox
        this.autoPlay = autoPlay
        this.onPlaylistItemListener = onPlaylistItemListener
    }

    /**
     * A null activity throws `IllegalArgumentException` before any field is set.
     */
    constructor(activity: FragmentActivity?) : this(
        activity?.lifecycle
            ?: throw IllegalArgumentException("please call this method after super.onCreate()")
    ) {
        this.activity = activity
    }

    constructor(fragment: Fragment?) : this(
        fragment?.lifecycle
            ?: throw IllegalArgumentException("please call this method after super.onCreateView()")
    ) {
        // The activity is null when the fragment is not attached, even though its lifecycle was
        // present.
        this.activity = fragment?.activity
    }

    fun playNextVideoAutomatically(playNextVideo: Boolean): PlayerManagerBuilder = apply {
        this.playNextVideo = playNextVideo
    }

    fun autoStart(autoStart: Boolean): PlayerManagerBuilder = apply {
        this.autoStart = autoStart
    }

    fun needMuteCheckBox(need: Boolean) : PlayerManagerBuilder = apply {
        needMuteCheckBox = need
    }

    fun listAutoPlay(autoPlay: Boolean) : PlayerManagerBuilder = apply {
        this.autoPlay = autoPlay
    }

    fun onPlaylistItemListener(listener: VideoPlayerEvents.OnPlaylistItemListener?): PlayerManagerBuilder = apply {
        onPlaylistItemListener = listener
    }

    /**
     * The manager receives this builder object, not a copy of its values.
     */
    fun buildStandardPlayerManager(): StandardPlayerManager =
        StandardPlayerManager(this)
}
