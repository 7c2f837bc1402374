/*
 * Wraps a YouTube player view behind the base player delegate so callers can load, play and lay
 * out a YouTube video like any other player. `registerLifecycle` must run first, because `load`
 * uses that lifecycle to attach observers. `load` builds the view and registers this object as its
 * listener. The library then calls `onReady`, which stores the player and cues the item's video.
 * After that, library callbacks are turned into the base class's `playerListener` events. Host
 * `ON_PAUSE` pauses playback and `ON_DESTROY` releases the view.
 */
package com.edmodo.app.page.common.video

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.edmodo.androidlibrary.R
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment
import com.edmodo.library.ui.util.VideoUtil
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerError
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerState
import com.edmodo.library.ui.videoplayer.delegate.BasePlayerDelegate
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController

class YouTubePlayerDelegate(activity: FragmentActivity) : BasePlayerDelegate(activity),
    LifecycleObserver, YouTubePlayerListener {

    /**
     * Set only by `registerLifecycle`. `load` calls `addObserver` on it when building a view, so
     * loading before registration throws for an uninitialised lateinit.
     */
    private lateinit var lifecycle: Lifecycle
    private var playerView: YouTubePlayerView? = null
    /**
     * Filled in only by `onReady`, so `play`, `pause`, `seekTo` and mute changes do nothing until
     * the library reports the player ready.
     */
    private var player: YouTubePlayer? = null
    private var videoPlayItem: VideoAttachment? = null
    /**
     * In seconds and 0 until `onVideoDuration` arrives; `onVideoLoadedFraction` scales by it.
     */
    override var duration: Double = 0.0
    override var mute: Boolean = false
        set(value) {
            // The flag is kept even when no player exists yet; it reaches the player only when one
            // is present.
            field = value
            if (value) {
                player?.mute()
            } else {
                player?.unMute()
            }
        }

    /**
     * Only buffering, playing, paused and ended have matching states; every other library state is
     * reported as `UNKNOWN`.
     */
    private fun transformState(state: PlayerConstants.PlayerState): EdmPlayerState =
        when (state) {
            PlayerConstants.PlayerState.BUFFERING -> EdmPlayerState.BUFFERING
            PlayerConstants.PlayerState.PLAYING -> EdmPlayerState.PLAYING
            PlayerConstants.PlayerState.PAUSED -> EdmPlayerState.PAUSED
            PlayerConstants.PlayerState.ENDED -> EdmPlayerState.COMPLETED
            else -> EdmPlayerState.UNKNOWN
        }

    override fun initializeSurface() {

    }

    override fun registerLifecycle(lifecycle: Lifecycle) {
        this.lifecycle = lifecycle
    }

    /**
     * True only once a view exists and `onReady` has supplied its player.
     */
    override fun isPlayerAvailable(): Boolean = playerView != null && player != null

    override fun load(videoPlayItem: VideoAttachment) {
        this.videoPlayItem = videoPlayItem
        // Without a ready player a fresh view is built. With one, the stored item is cued on the
        // existing player.
        if (!isPlayerAvailable()) {
            // Tears down any earlier view whose player never became ready before replacing it.
            release()
            playerView = YouTubePlayerView(activity)
            playerView?.let {
                it.id = R.id.edmVideoPlayer
                it.addYouTubePlayerListener(this)
                // Observing the host lifecycle lets the annotated pause and destroy handlers and
                // the view itself follow the host.
                lifecycle.addObserver(this)
                lifecycle.addObserver(it)
                // `READY` follows later from `onReady`, once the library has set up the player.
                playerListener?.onStateChanged(EdmPlayerState.INITIAL)
            }
        } else {
            // Reuses `onReady` so the new item is cued and `READY` is emitted again without
            // rebuilding the view.
            player?.let { onReady(it) }
        }
    }

    override fun enableControlBar(enable: Boolean) {
        // The served player shows no controls of its own until a player UI is set on its view.
        val view = playerView ?: return
        player?.let { view.setCustomPlayerUi(DefaultPlayerUiController(view, it).apply { showUi(enable) }.rootView) }
    }

    override fun play() {
        player?.play()
    }

    override fun pause() {
        player?.pause()
    }

    override fun release() {
        // Observers and the listener are detached before the view is released, so no further
        // callbacks reach this object from it.
        playerView?.let {
            lifecycle.removeObserver(it)
            lifecycle.removeObserver(this)
            it.removeYouTubePlayerListener(this)
            it.release()
        }
        // Clearing both fields makes `isPlayerAvailable` false, so the next `load` builds a new
        // view.
        playerView = null
        player = null
    }

    override fun destroySurface() {
    }

    override fun seekTo(position: Double) {
        // The library takes the position in seconds as a `Float`, so precision beyond `Float` is
        // lost.
        player?.seekTo(position.toFloat())
    }

    override fun onParentRefresh() {
        release()
    }

    override fun addToParent(parent: ViewGroup) {
        // Does nothing until `load` has created a view.
        playerView?.let {
            parent.addView(it)
        }
    }

    override fun removeFromParent() {
        playerView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
        }
    }

    override fun onApiChange(youTubePlayer: YouTubePlayer) {

    }

    override fun onPlaybackQualityChange(
        youTubePlayer: YouTubePlayer,
        playbackQuality: PlayerConstants.PlaybackQuality
    ) {

    }

    override fun onPlaybackRateChange(
        youTubePlayer: YouTubePlayer,
        playbackRate: PlayerConstants.PlaybackRate
    ) {

    }

    override fun onReady(youTubePlayer: YouTubePlayer) {
        player = youTubePlayer
        // Cues rather than loads, so the video waits for `play`. Only the first source is used,
        // and an empty source list makes `get(0)` throw. A missing item, URL or unparseable id is
        // passed on as an empty id.
        youTubePlayer.cueVideo(
            VideoUtil.getYouTubeVideoId(
                videoPlayItem?.videoSources?.get(0)?.videoUrl ?: ""
            ) ?: "", 0f
        )
        playerListener?.onStateChanged(EdmPlayerState.READY)
    }

    override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
        // Every library error is reported as `NOT_SUPPORT`, whatever its kind.
        playerListener?.onError(EdmPlayerError.NOT_SUPPORT)
    }

    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
        playerListener?.onCurrentSecond(second.toDouble())
    }

    override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
        this.duration = duration.toDouble()
        playerListener?.onVideoDuration(this.duration)
    }

    override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {
        // For example, a duration of 120 s and a fraction of 0.25 give 30 s buffered.
        val loadedSecond = duration * loadedFraction
        playerListener?.onBufferChanged(loadedSecond)
    }

    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
        playerListener?.onStateChanged(transformState(state))
    }

    override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {
    }

    override fun onVideoStart() {
    }

    override fun onVideoResume() {
    }

    /**
     * Called by the library and also on host `ON_PAUSE` through the lifecycle observer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    override fun onVideoPause() {
        pause()
    }

    /**
     * Host `ON_DESTROY` releases the view, so a destroyed screen keeps no player.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun onVideoDestroy() {
        release()
    }

    override fun onVideoStop() {
    }

    /**
     * Judges by the first source's URL only; a missing list or URL is checked as an empty string.
     */
    override fun supportToPlayVideo(playItem: VideoAttachment): Boolean =
        VideoUtil.isYouTubeVideo(playItem.videoSources?.get(0)?.videoUrl ?: "")
}
