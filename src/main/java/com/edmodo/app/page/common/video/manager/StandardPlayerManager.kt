/*
 * Embeds one JW Player view, with an inflated mute checkbox, a fullscreen close button and a
 * loading view, into a ViewGroup the caller supplies. A builder provides the activity, the
 * lifecycle and the behaviour flags, and the init block forwards that lifecycle's start, resume,
 * pause, stop and destroy events to the player. prepare creates the player and overlays on first
 * use, or stops and detaches the existing ones on later calls. It then re-registers this object
 * for every player event, loads the playlist and starts playback. Position and playlist index live
 * in fields that pause, stop, seek and playlist events update, and play reads them back to resume.
 */
package com.edmodo.app.page.common.video.manager

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.edmodo.androidlibrary.R
import com.edmodo.library.core.LogUtil
import com.longtailvideo.jwplayer.JWPlayerView
import com.longtailvideo.jwplayer.configuration.PlayerConfig
import com.longtailvideo.jwplayer.core.PlayerState
import com.longtailvideo.jwplayer.events.CompleteEvent
import com.longtailvideo.jwplayer.events.ControlBarVisibilityEvent
import com.longtailvideo.jwplayer.events.ErrorEvent
import com.longtailvideo.jwplayer.events.FullscreenEvent
import com.longtailvideo.jwplayer.events.IdleEvent
import com.longtailvideo.jwplayer.events.PauseEvent
import com.longtailvideo.jwplayer.events.PlayEvent
import com.longtailvideo.jwplayer.events.PlaylistItemEvent
import com.longtailvideo.jwplayer.events.ReadyEvent
import com.longtailvideo.jwplayer.events.SeekedEvent
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents
import com.longtailvideo.jwplayer.fullscreen.DefaultFullscreenHandler
import com.longtailvideo.jwplayer.fullscreen.FullscreenHandler
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem

/**
 * One instance acts as the click listener and as each of the ten player listener interfaces, so
 * registering and unregistering always pass this same object.
 */
class StandardPlayerManager internal constructor(builder: PlayerManagerBuilder) : JWPlayerLifecycleCallback, JWPlayerController,
    View.OnClickListener,
    VideoPlayerEvents.OnReadyListener,
    VideoPlayerEvents.OnPlayListener,
    VideoPlayerEvents.OnPauseListener,
    VideoPlayerEvents.OnIdleListener,
    VideoPlayerEvents.OnErrorListener,
    VideoPlayerEvents.OnCompleteListener,
    VideoPlayerEvents.OnSeekedListener,
    VideoPlayerEvents.OnPlaylistItemListener,
    VideoPlayerEvents.OnFullscreenListener,
    VideoPlayerEvents.OnControlBarVisibilityListener {
    companion object {

        fun builder(activity: FragmentActivity): PlayerManagerBuilder {
            return PlayerManagerBuilder(activity)
        }

        fun builder(fragment: Fragment): PlayerManagerBuilder {
            return PlayerManagerBuilder(fragment)
        }

        /**
         * The texture-view option and the builder's autostart flag are the only settings; every
         * prepare builds a fresh config.
         */
        private fun createPlayerConfig(autoStart: Boolean): PlayerConfig {
            return PlayerConfig.Builder()
                .useTextureView(true)
                .autostart(autoStart)
                .build()
        }
    }

    private var mActivity: FragmentActivity? = null
    /**
     * Stays null until the first prepare with a non-null activity; after that the same checkbox is
     * reused and moved between parents.
     */
    var mMuteCheckBox: CheckBox? = null
    var mCloseImageView: ImageView? = null
    private var mLoadingView: View? = null
    /**
     * Every control and lifecycle method returns without effect while this is null; destroy does
     * not reset it.
     */
    var mPlayer: JWPlayerView? = null
    /**
     * Compared by identity with a container's R.id.edmVideoPlayTag tag to decide whether that
     * container owns the player.
     */
    private var mPlayTag: Any? = null

    private val mOnPlaylistItemListener: VideoPlayerEvents.OnPlaylistItemListener?

    private var isMute = false
    private val isNeedMuteCheckBox: Boolean
    private val isPlayNextVideoAutomatically: Boolean
    private val autoStart: Boolean

    /**
     * -1.0 means no saved position; play seeks only when the value is above zero, so 0.0 also
     * starts from the item's beginning.
     */
    private var currentPosition = 0.0
    private var currentPlayItemIndex = 0

    init {
        this.mActivity = builder.activity
        mOnPlaylistItemListener = builder.onPlaylistItemListener
        // Starts muted, but the player is muted only when the mute checkbox is also wanted (see
        // prepareJWPlayer).
        isMute = true
        isNeedMuteCheckBox = builder.needMuteCheckBox
        isPlayNextVideoAutomatically = builder.playNextVideo
        this.autoStart = builder.autoStart
        currentPosition = -1.0

        // The observer holds a reference to this manager for as long as the lifecycle keeps it,
        // and forwards each event only when a player exists.
        builder.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onStart() {
                this@StandardPlayerManager.onVideoStart()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                this@StandardPlayerManager.onVideoResume()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                this@StandardPlayerManager.onVideoPause()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onStop() {
                this@StandardPlayerManager.onVideoStop()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                this@StandardPlayerManager.onVideoDestroy()
            }
        })
    }

    override fun getCurrentPosition(): Double {
        return currentPosition
    }

    override fun getCurrentPlayItemIndex(): Int {
        return currentPlayItemIndex
    }

    /**
     * Detaches listeners and views and clears position, index and tag, but keeps the player
     * instance so the next prepare takes the reuse path.
     */
    override fun onVideoRefresh() {
        mPlayer?.apply {
            removeAllVideoStatusListener(mPlayer)
            removeAllVideoViews()
            currentPosition = -1.0
            currentPlayItemIndex = 0
            setPlayTag(null)
            LogUtil.d { "invoke the onVideoRefresh() method" }
        }
    }

    override fun onVideoStart() {
        mPlayer?.apply {
            mPlayer?.onStart()
            LogUtil.d { "invoke the onVideoStart() method" }
        }
    }

    /**
     * Removing before adding keeps a repeated resume from registering this listener twice.
     */
    override fun onVideoResume() {
        mPlayer?.apply {
            removeAllVideoStatusListener(mPlayer)
            addAllVideoStatusListener(mPlayer)
            mPlayer?.onResume()
            LogUtil.d { "invoke the onVideoResume() method" }
        }
    }

    /**
     * Pausing first saves the current position. Listeners are then removed, so player events while
     * paused are not handled until onVideoResume re-adds them.
     */
    override fun onVideoPause() {
        if (mPlayer != null) {
            pause()
            removeAllVideoStatusListener(mPlayer)
            mPlayer?.onPause()
            LogUtil.d { "invoke the onVideoPause() method" }
        }
    }

    override fun onVideoStop() {
        mPlayer?.apply {
            mPlayer?.onStop()
            LogUtil.d { "invoke the onVideoStop() method" }
        }
    }

    override fun onVideoDestroy() {
        mPlayer?.apply {
            mPlayer?.onDestroy()
            LogUtil.d { "invoke the onVideoDestroy() method" }
        }
    }

    /**
     * A null item becomes an empty list through listOfNotNull.
     */
    override fun prepare(parent: ViewGroup, playlistItem: PlaylistItem?) {
        prepare(parent, listOfNotNull(playlistItem))
    }

    /**
     * Without an activity nothing is created. The loading view is added and removed within this
     * same call, around player setup and play.
     */
    override fun prepare(parent: ViewGroup, playlistItems: List<PlaylistItem>) {
        if (mActivity == null) {
            return
        }

        val config = createPlayerConfig(autoStart)
        showLoading(parent)
        prepareJWPlayer(parent, config, playlistItems)
        play()
        hideLoading()
        LogUtil.d { "invoke the prepare() method" }
    }

    /**
     * Seeks to the saved position, selects the saved playlist index, then plays. Example: after
     * pause at 12.5 s on item 1, play seeks to 12.5 and selects item 1.
     */
    override fun play() {
        if (mPlayer != null) {
            if (getCurrentPosition() > 0) {
                mPlayer?.seek(getCurrentPosition())
            }
            mPlayer?.playlistItem(getCurrentPlayItemIndex())
            mPlayer?.play()
            LogUtil.d { "invoke the play() method" }
        }
    }


    override fun pause() {
        if (mPlayer != null) {
            // Saves the position so a later play can seek back to it; the 0.0 fallback applies
            // only if position is unavailable.
            currentPosition = mPlayer?.position ?: 0.toDouble()
            mPlayer?.pause()
            LogUtil.d { "invoke the pause() method" }
        }
    }

    /**
     * Releases only the rendering surface; listeners, views and mPlayer are left as they are.
     */
    override fun destroy() {
        if (mPlayer != null) {
            mPlayer?.destroySurface()
            LogUtil.d { "invoke the destroy() method" }
        }
    }

    override fun stop() {
        if (mPlayer != null) {
            currentPosition = mPlayer?.position ?: 0.toDouble()
            mPlayer?.stop()
            LogUtil.d { "invoke the stop() method" }
        }
    }

    /**
     * Buffering counts as playing, so addPlayerToParentIfPassed will not move a player that is
     * loading mid-play.
     */
    override fun isPlaying(): Boolean {
        return mPlayer?.state == PlayerState.PLAYING || mPlayer?.state == PlayerState.BUFFERING
    }

    override fun isStop(): Boolean {
        return mPlayer?.state == PlayerState.IDLE
    }

    override fun getDuration(): Double {
        return mPlayer?.duration ?: 0.toDouble()
    }

    /**
     * False when there is no player or the player reports no fullscreen.
     */
    override fun isFullScreen(): Boolean {
        return mPlayer != null && mPlayer?.fullscreen ?: false
    }


    /**
     * Returns true when the back press was consumed by leaving fullscreen, false when the caller
     * should handle it.
     */
    override fun onBackPressed(): Boolean {
        return if (isFullScreen()) {
            mPlayer?.setFullscreen(false, false)
            LogUtil.d { "invoke the onBackPressed() method" }
            true
        } else {
            false
        }
    }

    override fun getPlayTag(): Any? {
        return mPlayTag
    }

    override fun setPlayTag(playTag: Any?) {
        // Logged at error level; a null tag prints as "null".
        LogUtil.e { playTag.toString() }
        mPlayTag = playTag
    }

    /**
     * Toggling flips the stored flag and applies it to the player. The close button reuses the
     * back logic to leave fullscreen, and clicks from any other id are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.checkBoxSoundMute -> {
                isMute = !isMute
                val isMute = isMute
                mPlayer?.setMute(isMute)
            }
            R.id.imageViewCloseBtn -> onBackPressed()
        }
    }


    override fun onReady(readyEvent: ReadyEvent) {
        LogUtil.d { "onReady: ${readyEvent.mSetupTime}" }
    }

    override fun onIdle(idleEvent: IdleEvent) {
        LogUtil.d { "onIdle: ${idleEvent.oldState.name}" }
    }

    override fun onPlay(playEvent: PlayEvent) {
        LogUtil.d { "onPlay: ${playEvent.oldState.name}" }
    }

    override fun onError(errorEvent: ErrorEvent) {
        LogUtil.d { "onError: ${errorEvent.message}" }
    }

    override fun onPause(pauseEvent: PauseEvent) {
        LogUtil.d { "onPause: ${pauseEvent.oldState.name}" }
    }

    /**
     * Advances only when the player is not on the last item. Example: with 3 items at index 2,
     * next is not called.
     */
    override fun onComplete(completeEvent: CompleteEvent) {
        if (isPlayNextVideoAutomatically) {
            mPlayer?.apply {
                if (playlistIndex < playlist.size - 1) {
                    next()
                }
            }
            LogUtil.d { "onComplete: $completeEvent" }
        }
    }

    /**
     * The mute checkbox follows the control bar only when the builder asked for it. The close
     * button needs both a visible control bar and fullscreen.
     */
    override fun onControlBarVisibilityChanged(controlBarVisibilityEvent: ControlBarVisibilityEvent) {
        mMuteCheckBox?.visibility = if (isNeedMuteCheckBox && controlBarVisibilityEvent.isVisible()) View.VISIBLE else View.GONE
        mCloseImageView?.visibility =
            if (controlBarVisibilityEvent.isVisible() && isFullScreen()) View.VISIBLE else View.GONE

        LogUtil.d { "invoke the onControlBarVisibilityChanged() method - isVisible:${controlBarVisibilityEvent.isVisible()}" }
    }

    /**
     * Keeps the saved position in step with user seeks, so play resumes from the seeked point.
     */
    override fun onSeeked(seekedEvent: SeekedEvent) {
        currentPosition = seekedEvent.position
        LogUtil.d { "invoke the onSeeked() method" }
    }

    /**
     * Records the new index before passing the event to the builder's listener, if one was given.
     */
    override fun onPlaylistItem(playlistItemEvent: PlaylistItemEvent) {
        currentPlayItemIndex = playlistItemEvent.index
        mOnPlaylistItemListener?.onPlaylistItem(playlistItemEvent)
    }

    /**
     * Reattaches only to a container tagged with the same object as the play tag, and only while
     * not playing; otherwise the player stays where it is.
     */
    fun addPlayerToParentIfPassed(parent: ViewGroup) {
        if (checkIsPlayerContainer(parent) && !isPlaying()) {
            addToParent(parent)
            LogUtil.d { "invoke the addPlayerToParentIfPassed() method" }
        }
    }

    /**
     * Builds the player and overlays once. In both paths it then resets index and position, so
     * even a reused player starts the new playlist from the first item.
     */
    private fun prepareJWPlayer(
        parent: ViewGroup,
        playerConfig: PlayerConfig,
        playlistItems: List<PlaylistItem>
    ) {
        // stop also overwrites currentPosition, but that value is reset below before play reads
        // it.
        if (mPlayer != null) {
            stop()
            removeAllVideoViews()
        } else {
            // prepare has already checked that mActivity is non-null before this runs.
            mPlayer = JWPlayerView(mActivity!!, playerConfig)
            mPlayer?.id = R.id.edmVideoPlayer

            val inflater = LayoutInflater.from(mActivity!!)
            mMuteCheckBox = inflater.inflate(
                R.layout.video_sound_mute_checkbox,
                parent, false
            ) as CheckBox
            mMuteCheckBox?.setOnClickListener(this)

            mCloseImageView = inflater.inflate(
                R.layout.video_fullscreen_close_imageview, parent, false
            ) as ImageView
            mCloseImageView?.setOnClickListener(this)
        }
        // Remove-then-add avoids duplicate registration when an existing player is reused.
        removeAllVideoStatusListener(mPlayer)
        addAllVideoStatusListener(mPlayer)

        currentPlayItemIndex = 0
        currentPosition = -1.0

        // Muted only when both the stored flag and the checkbox option are set.
        mPlayer?.setMute(isMute && isNeedMuteCheckBox)
        mPlayer?.load(playlistItems)
        // A new fullscreen handler is set on each prepare; the parent argument is not used by
        // getFullscreenHandler.
        mPlayer?.setFullscreenHandler(getFullscreenHandler(mActivity!!, parent, mPlayer!!))

        // Overlays start hidden and appear only through the control bar and fullscreen callbacks.
        mMuteCheckBox?.isChecked = isMute
        mMuteCheckBox?.visibility = View.GONE
        mCloseImageView?.visibility = View.GONE

        // Added after the player so the overlays, as later children, are drawn above it by
        // default.
        parent.addView(mPlayer)
        parent.addView(mMuteCheckBox)
        parent.addView(mCloseImageView)
        LogUtil.d { "invoke the prepareJWPlayer() method" }
    }

    /**
     * False when no player exists, whatever the container's tag.
     */
    private fun checkIsPlayerContainer(parent: ViewGroup): Boolean {
        if (mPlayer != null) {
            val playTag = getPlayTag()
            val parentTag = parent.getTag(R.id.edmVideoPlayTag)
            return checkIsSamePlayTag(playTag, parentTag)
        }
        return false
    }

    /**
     * A View can have only one parent, so a reused loading view is detached before being added to
     * the new parent.
     */
    protected fun showLoading(parent: ViewGroup) {
        if (mActivity == null) {
            return
        }

        if (mLoadingView == null) {
            mLoadingView = LayoutInflater.from(mActivity!!)
                .inflate(R.layout.video_loading_progressbar, parent, false)
            mLoadingView?.setOnClickListener(this)
        } else {
            removeFromParent(mLoadingView)
        }

        parent.addView(mLoadingView)
        LogUtil.d { "invoke the showLoading() method" }
    }

    /**
     * Safe to call when nothing was shown; removeFromParent ignores views without a ViewGroup
     * parent.
     */
    private fun hideLoading() {
        if (mActivity != null && mLoadingView != null) {
            removeFromParent(mLoadingView!!)
            LogUtil.d { "invoke the hideLoading() method" }
        }
    }

    private fun removeAllVideoStatusListener(jwPlayerView: JWPlayerView?) {
        jwPlayerView?.apply {
            removeOnReadyListener(this@StandardPlayerManager)
            removeOnPlayListener(this@StandardPlayerManager)
            removeOnPauseListener(this@StandardPlayerManager)
            removeOnIdleListener(this@StandardPlayerManager)
            removeOnErrorListener(this@StandardPlayerManager)
            removeOnCompleteListener(this@StandardPlayerManager)
            removeOnSeekedListener(this@StandardPlayerManager)
            removeOnControlBarVisibilityListener(this@StandardPlayerManager)
            removeOnPlaylistItemListener(this@StandardPlayerManager)
            removeOnFullscreenListener(this@StandardPlayerManager)
            LogUtil.d { "invoke the removeAllVideoStatusListener() method" }
        }
    }

    private fun addAllVideoStatusListener(jwPlayerView: JWPlayerView?) {
        jwPlayerView?.apply {
            this@apply?.addOnReadyListener(this@StandardPlayerManager)
            this@apply?.addOnPlayListener(this@StandardPlayerManager)
            this@apply?.addOnPauseListener(this@StandardPlayerManager)
            this@apply?.addOnIdleListener(this@StandardPlayerManager)
            this@apply?.addOnErrorListener(this@StandardPlayerManager)
            this@apply?.addOnCompleteListener(this@StandardPlayerManager)
            this@apply?.addOnSeekedListener(this@StandardPlayerManager)
            this@apply?.addOnControlBarVisibilityListener(this@StandardPlayerManager)
            this@apply?.addOnPlaylistItemListener(this@StandardPlayerManager)
            this@apply?.addOnFullscreenListener(this@StandardPlayerManager)
            LogUtil.d { "invoke the addAllVideoStatusListener() method" }
        }
    }

    private fun getFullscreenHandler(activity: Activity, parent: ViewGroup, jwPlayerView: JWPlayerView): FullscreenHandler {
        return DefaultFullscreenHandler(activity, jwPlayerView)
    }

    /**
     * Views are detached from their old container first, because addView rejects a child that
     * still has a parent.
     */
    private fun addToParent(parent: ViewGroup) {
        if (mPlayer != null) {
            removeAllVideoViews()

            parent.addView(mPlayer)
            parent.addView(mMuteCheckBox)
            parent.addView(mCloseImageView)
            LogUtil.d { "invoke the addToParent() method" }
        }
    }


    /**
     * Also removes the loading view, through hideLoading.
     */
    private fun removeAllVideoViews() {
        removeFromParent(mCloseImageView)
        removeFromParent(mMuteCheckBox)
        removeFromParent(mPlayer)
        hideLoading()
    }

    /**
     * Null views and views whose parent is not a ViewGroup are left untouched.
     */
    private fun removeFromParent(view: View?) {
        if (view != null && view.parent is ViewGroup) {
            LogUtil.d { "invoke the removeFromParent() method" }
            val parent = view.parent as ViewGroup
            parent.removeView(view)
        }
    }

    /**
     * Identity comparison; a null play tag never matches, so an untagged player is never
     * reattached.
     */
    private fun checkIsSamePlayTag(sourceTag: Any?, tag: Any?): Boolean {
        return sourceTag != null && sourceTag === tag
    }

    /**
     * The visibility change is posted with a 50 ms delay rather than applied inside the fullscreen
     * callback.
     */
    override fun onFullscreen(fullscreenEvent: FullscreenEvent) {
        mCloseImageView?.postDelayed({
            mCloseImageView?.visibility = if (fullscreenEvent.fullscreen) View.VISIBLE else View.GONE
        }, 50)
    }

}
