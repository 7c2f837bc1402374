/*
 * Creates a JWPlayerView on the first load, uses a texture view with autostart off, and subscribes
 * itself to the player's ready, play, pause, idle, error and seek events. Each event becomes a
 * state, error or position call on playerListener. Later loads reuse the view and replace its
 * playlist with one item built from the attachment. release unsubscribes, destroys and detaches
 * the view, so the next load starts over; every lifecycle call passes straight to the view.
 */
package com.edmodo.app.page.common.video

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.edmodo.androidlibrary.R
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerError
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerState
import com.edmodo.library.ui.videoplayer.delegate.BasePlayerDelegate
import com.longtailvideo.jwplayer.JWPlayerView
import com.longtailvideo.jwplayer.configuration.PlayerConfig
import com.longtailvideo.jwplayer.events.ErrorEvent
import com.longtailvideo.jwplayer.events.IdleEvent
import com.longtailvideo.jwplayer.events.PauseEvent
import com.longtailvideo.jwplayer.events.PlayEvent
import com.longtailvideo.jwplayer.events.ReadyEvent
import com.longtailvideo.jwplayer.events.SeekedEvent
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents
import com.longtailvideo.jwplayer.media.playlists.MediaSource
import com.longtailvideo.jwplayer.media.playlists.MediaType
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem

/**
 * Plays the videos hosted by JW Player (sources on its jwplayer/jwplatform hosts) in a
 * [JWPlayerView], reporting the player's events to playerListener.
 */
class JWPlayerDelegate(activity: FragmentActivity) : BasePlayerDelegate(activity),
    VideoPlayerEvents.OnReadyListener, VideoPlayerEvents.OnPlayListener,
    VideoPlayerEvents.OnPauseListener, VideoPlayerEvents.OnIdleListener,
    VideoPlayerEvents.OnErrorListener, VideoPlayerEvents.OnSeekedListener {

    private var playerView: JWPlayerView? = null

    override var mute: Boolean = false
        set(value) {
            field = value
            // Stored even when no view exists yet; load applies it to each new view.
            playerView?.setMute(value)
        }

    /**
     * In seconds as the view reports it; 0.0 when there is no view.
     */
    override val duration: Double
        get() = playerView?.duration ?: 0.0

    /**
     * Matches a substring anywhere in the URL, so any source whose URL contains either word
     * qualifies; null sources or URLs count as no match.
     */
    override fun supportToPlayVideo(playItem: VideoAttachment): Boolean =
        playItem.videoSources?.any { source ->
            source.videoUrl?.let { it.contains("jwplayer") || it.contains("jwplatform") } == true
        } == true

    /** The manager hands the lifecycle events on through the onVideo* calls. */
    override fun registerLifecycle(lifecycle: Lifecycle) {
    }

    override fun initializeSurface() {
    }

    override fun isPlayerAvailable(): Boolean = playerView != null

    /**
     * The player reports itself ready on its first load only; a player already set up is ready
     * for the new video at once.
     */
    override fun load(videoPlayItem: VideoAttachment) {
        // Read before the view is created, because the READY report below depends on whether this
        // load built the view.
        val wasAvailable = isPlayerAvailable()
        // Autostart is off, so playback begins only when play is called.
        val view = playerView ?: JWPlayerView(activity, PlayerConfig.Builder()
            .useTextureView(true)
            .autostart(false)
            .build()).also {
            it.id = R.id.edmVideoPlayer
            it.addOnReadyListener(this)
            it.addOnPlayListener(this)
            it.addOnPauseListener(this)
            it.addOnIdleListener(this)
            it.addOnErrorListener(this)
            it.addOnSeekedListener(this)
            playerView = it
        }
        // Applies the stored mute to the view, which matters when the view was only just created.
        view.setMute(mute)
        playerListener?.onStateChanged(EdmPlayerState.INITIAL)
        view.load(listOf(toPlaylistItem(videoPlayItem)))
        if (wasAvailable) {
            playerListener?.onStateChanged(EdmPlayerState.READY)
        }
        // Reads the view's duration at this moment, right after the new playlist is loaded.
        playerListener?.onVideoDuration(view.duration)
    }

    /** The player's own controls stay as they are; the library's control bar is drawn over it. */
    override fun enableControlBar(enable: Boolean) {
    }

    override fun play() {
        playerView?.play()
    }

    override fun pause() {
        playerView?.pause()
    }

    override fun seekTo(position: Double) {
        playerView?.seek(position)
    }

    /**
     * Removes the listeners after onDestroy and before the view is dropped, so the view no longer
     * holds this delegate.
     */
    override fun release() {
        playerView?.let {
            it.onDestroy()
            it.removeOnReadyListener(this)
            it.removeOnPlayListener(this)
            it.removeOnPauseListener(this)
            it.removeOnIdleListener(this)
            it.removeOnErrorListener(this)
            it.removeOnSeekedListener(this)
        }
        removeFromParent()
        playerView = null
    }

    override fun destroySurface() {
        playerView?.destroySurface()
    }

    override fun onParentRefresh() {
        release()
    }

    override fun addToParent(parent: ViewGroup) {
        playerView?.let {
            // Added with the parent's default layout parameters, not the centered frame parameters
            // of the device player.
            parent.addView(it)
        }
    }

    override fun removeFromParent() {
        playerView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
        }
    }

    override fun onVideoStart() {
        playerView?.onStart()
    }

    override fun onVideoResume() {
        playerView?.onResume()
    }

    override fun onVideoPause() {
        playerView?.onPause()
    }

    override fun onVideoStop() {
        playerView?.onStop()
    }

    override fun onVideoDestroy() {
        release()
    }

    override fun onReady(readyEvent: ReadyEvent) {
        playerListener?.onStateChanged(EdmPlayerState.READY)
    }

    override fun onPlay(playEvent: PlayEvent) {
        playerListener?.onStateChanged(EdmPlayerState.PLAYING)
    }

    override fun onPause(pauseEvent: PauseEvent) {
        playerListener?.onStateChanged(EdmPlayerState.PAUSED)
    }

    override fun onIdle(idleEvent: IdleEvent) {
        // An idle player is reported as INITIAL, the same state load reports before a video is
        // set.
        playerListener?.onStateChanged(EdmPlayerState.INITIAL)
    }

    override fun onError(errorEvent: ErrorEvent) {
        // Every player error maps to NOT_SUPPORT, whatever its cause.
        playerListener?.onError(EdmPlayerError.NOT_SUPPORT)
    }

    override fun onSeeked(seekedEvent: SeekedEvent) {
        // Reports the position the seek landed on.
        playerListener?.onCurrentSecond(seekedEvent.position)
    }

    /**
     * Sources without a URL are dropped. A media type that ends in mp4 marks the source as MP4,
     * and any other type is passed as null.
     */
    private fun toPlaylistItem(video: VideoAttachment): PlaylistItem =
        PlaylistItem.Builder()
            .title(video.fileTitle)
            .description(video.fileSubtitle)
            .image(video.thumbnailUrl)
            .sources(video.videoSources.orEmpty().mapNotNull { source ->
                source.videoUrl?.let {
                    MediaSource.Builder()
                        .file(it)
                        .type(if (source.mediaType?.endsWith("mp4") == true) MediaType.MP4 else null)
                        .build()
                }
            })
            .build()
}
