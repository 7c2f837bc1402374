/*
 * Wraps a VideoView that is created on the first load and kept for later loads until release
 * clears it. The MediaPlayer arrives only through onPrepared; until then duration reads 0, and
 * play starts the view but reports no state and no progress. The progress Runnable reposts itself
 * every PROGRESS_INTERVAL_MILLIS while the view plays and stops once the view is no longer
 * playing. Lifecycle reaches it only through the onVideo* calls, and of these only pause and
 * destroy act.
 */
package com.edmodo.app.page.common.video

import android.media.MediaPlayer
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.VideoView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.edmodo.androidlibrary.R
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment
import com.edmodo.library.ui.attachments.datastructure.VideoSource
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerError
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerState
import com.edmodo.library.ui.videoplayer.delegate.BasePlayerDelegate

/**
 * The device's own player (a [VideoView]) for any video with a URL or a file on the device: the
 * player the others fall back to. It reports the playing second every half second while playing.
 */
class EdmPlayerDelegate(activity: FragmentActivity) : BasePlayerDelegate(activity),
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnBufferingUpdateListener {

    private var videoView: VideoView? = null

    /** Set once the video is prepared; volume and length are read from it. */
    private var mediaPlayer: MediaPlayer? = null

    override var mute: Boolean = false
        set(value) {
            field = value
            // Applied at once if the video is prepared; otherwise onPrepared applies the stored
            // value.
            applyVolume()
        }

    /**
     * In seconds: the view reports milliseconds, so 90500 gives 90.5. It is 0.0 until onPrepared
     * has stored the player.
     */
    override val duration: Double
        get() = if (mediaPlayer != null) (videoView?.duration ?: 0) / 1000.0 else 0.0

    private val progressReporter = object : Runnable {
        override fun run() {
            val view = videoView ?: return
            // Reports seconds, so 12345 ms becomes 12.345; the Runnable reposts only while
            // playing, so reports stop within one interval after a pause.
            playerListener?.onCurrentSecond(view.currentPosition / 1000.0)
            if (view.isPlaying) {
                view.postDelayed(this, PROGRESS_INTERVAL_MILLIS)
            }
        }
    }

    /**
     * True when at least one source has a non-empty URL or a URI; null sources give false.
     */
    override fun supportToPlayVideo(playItem: VideoAttachment): Boolean =
        playItem.videoSources?.any { it.isPlayable() } == true

    /** The manager hands the lifecycle events on through the onVideo* calls. */
    override fun registerLifecycle(lifecycle: Lifecycle) {
    }

    override fun initializeSurface() {
    }

    override fun isPlayerAvailable(): Boolean = videoView != null

    override fun load(videoPlayItem: VideoAttachment) {
        // The view is built once with this delegate as its listener, and later loads reuse it, so
        // the listeners are never added twice.
        val view = videoView ?: VideoView(activity).also {
            it.id = R.id.edmVideoPlayer
            it.setOnPreparedListener(this)
            it.setOnCompletionListener(this)
            it.setOnErrorListener(this)
            videoView = it
        }
        // Stops the previous video's progress reports and drops its MediaPlayer, so duration reads
        // 0 and play reports nothing until the new video is prepared.
        view.removeCallbacks(progressReporter)
        mediaPlayer = null
        playerListener?.onStateChanged(EdmPlayerState.INITIAL)
        // The first playable source is used, with its URI preferred over its URL.
        val source = videoPlayItem.videoSources?.firstOrNull { it.isPlayable() }
        val uri = source?.videoUri
        if (uri != null) {
            view.setVideoURI(uri)
        } else {
            view.setVideoPath(source?.videoUrl)
        }
    }

    override fun enableControlBar(enable: Boolean) {
        // Enabling makes a new MediaController each time; disabling removes it.
        videoView?.setMediaController(if (enable) MediaController(activity) else null)
    }

    override fun play() {
        val view = videoView ?: return
        view.start()
        // Only a prepared video reports PLAYING and starts progress reports; removing the Runnable
        // first keeps a single chain running when play is called twice.
        if (mediaPlayer != null) {
            playerListener?.onStateChanged(EdmPlayerState.PLAYING)
            view.removeCallbacks(progressReporter)
            view.post(progressReporter)
        }
    }

    override fun pause() {
        val view = videoView ?: return
        // PAUSED is reported only when playback was actually running.
        if (view.isPlaying) {
            view.pause()
            playerListener?.onStateChanged(EdmPlayerState.PAUSED)
        }
    }

    override fun seekTo(position: Double) {
        // The position is in seconds and is turned into milliseconds, so 2.5 becomes 2500; the new
        // second is reported at once instead of waiting for the next progress tick.
        videoView?.seekTo((position * 1000).toInt())
        playerListener?.onCurrentSecond(position)
    }

    /**
     * Returns the delegate to its state before the first load, so a later load builds a new
     * VideoView.
     */
    override fun release() {
        videoView?.let {
            it.removeCallbacks(progressReporter)
            it.stopPlayback()
        }
        removeFromParent()
        videoView = null
        mediaPlayer = null
    }

    override fun destroySurface() {
    }

    override fun onParentRefresh() {
        release()
    }

    override fun addToParent(parent: ViewGroup) {
        videoView?.let {
            parent.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    override fun removeFromParent() {
        videoView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
        }
    }

    override fun onVideoStart() {
    }

    override fun onVideoResume() {
    }

    override fun onVideoPause() {
        // Only pause and destroy reach this player; start, resume and stop do nothing, so playback
        // never resumes by itself.
        pause()
    }

    override fun onVideoStop() {
    }

    override fun onVideoDestroy() {
        release()
    }

    override fun onPrepared(mp: MediaPlayer) {
        // Volume, duration and PLAYING reports work from here on; the buffering listener is set on
        // the MediaPlayer, since it is only available once the video is prepared.
        mediaPlayer = mp
        mp.setOnBufferingUpdateListener(this)
        applyVolume()
        playerListener?.onVideoDuration(duration)
        playerListener?.onStateChanged(EdmPlayerState.READY)
    }

    override fun onCompletion(mp: MediaPlayer) {
        videoView?.removeCallbacks(progressReporter)
        playerListener?.onStateChanged(EdmPlayerState.COMPLETED)
    }

    /** Any error of the device's player means the video can't be played here. */
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        videoView?.removeCallbacks(progressReporter)
        playerListener?.onError(EdmPlayerError.NOT_SUPPORT)
        // Returning true marks the error as handled, so the platform does not go on to call
        // onCompletion.
        return true
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        // Turns a percentage into seconds of buffered video: 40 percent of a 120-second video
        // gives 48.0.
        playerListener?.onBufferChanged(duration * percent / 100)
    }

    private fun applyVolume() {
        val volume = if (mute) 0f else 1f
        mediaPlayer?.setVolume(volume, volume)
    }

    private fun VideoSource.isPlayable() = !videoUrl.isNullOrEmpty() || videoUri != null

    companion object {
        private const val PROGRESS_INTERVAL_MILLIS = 500L
    }
}
