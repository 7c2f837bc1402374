/*
 * Drives one video player that moves between containers of a page. prepare clears the previous
 * container through detach, puts the control bar into the new one and calls load. load picks a
 * delegate, moves it into the control bar's video container and sets itself as its listener. The
 * delegate's callbacks come back through the EdmPlayerListener methods and are passed on to the
 * control bar. The state kept here (current delegate, playback state, container, list and index)
 * is reset by detach and by lifecycle events.
 */
package com.edmodo.library.ui.videoplayer

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment
import com.edmodo.library.ui.videoplayer.callback.EdmPlayerListener
import com.edmodo.library.ui.videoplayer.constants.EdmErrorMsgMapper
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerError
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerState
import com.edmodo.library.ui.videoplayer.controller.EdmPlayerControlBar
import com.edmodo.library.ui.videoplayer.core.IEdmPlayerDelegate
import com.edmodo.library.ui.videoplayer.core.IEdmPlayerManager

/**
 * Plays videos in a container of the page, with the library's controls over the player. Each
 * video goes to the first of [playerDelegates] that supports it; one container plays at a time.
 * The player follows [lifecycle]: it pauses with the page and is released with it.
 *
 * [isAutoPlay] starts a video as soon as it is ready. [isMuteLayoutShown] shows the mute box
 * (videos then start muted), [isVideoTitleShown] the title, [isAutoFullscreenChanged] turns full
 * screen to landscape, and [isFullScreenEnabled] allows full screen at all.
 */
class EdmPlayerManager(
    activity: FragmentActivity,
    lifecycle: Lifecycle,
    private val playerDelegates: MutableSet<IEdmPlayerDelegate>,
    private val isAutoPlay: Boolean = false,
    errorMsgMapper: EdmErrorMsgMapper = EdmErrorMsgMapper.Default(),
    isMuteLayoutShown: Boolean = true,
    isVideoTitleShown: Boolean = true,
    isAutoFullscreenChanged: Boolean = true,
    private val isFullScreenEnabled: Boolean = true
) : IEdmPlayerManager, EdmPlayerListener {

    /**
     * Starts muted only when the mute box is shown. Setting it reaches the current delegate at
     * once, and load copies it to each delegate it switches to.
     */
    override var mute: Boolean = isMuteLayoutShown
        set(value) {
            field = value
            currentDelegate?.mute = value
        }

    /**
     * The control bar receives this manager, so its buttons can call back into it.
     */
    private val controlBar = EdmPlayerControlBar(
        activity, this, errorMsgMapper, isMuteLayoutShown, isVideoTitleShown, isAutoFullscreenChanged
    )

    /**
     * Null before the first load, when no delegate supports the video, and after the page is
     * destroyed. Every call on it uses ?., so it then does nothing.
     */
    private var currentDelegate: IEdmPlayerDelegate? = null
    /**
     * Set only from delegate callbacks, errors and detach. UNKNOWN makes isPlaying false.
     */
    private var state = EdmPlayerState.UNKNOWN

    /**
     * The container the player is in, or null.
     */
    var containerView: ViewGroup? = null
        private set

    override var playItemList: List<VideoAttachment>? = null
        private set

    override var playItemIndex: Int = 0
        private set

    /**
     * Buffering counts as playing, so the autoplay helper also pauses a video that is still
     * buffering.
     */
    val isPlaying: Boolean
        get() = state == EdmPlayerState.PLAYING || state == EdmPlayerState.BUFFERING

    override var fullScreen: Boolean
        get() = controlBar.fullScreen
        set(value) {
            // Turning full screen on is ignored when it is disabled, but turning it off always
            // passes, which detach and onBackPressed rely on.
            if (isFullScreenEnabled || !value) {
                controlBar.fullScreen = value
            }
        }

    init {
        // Every delegate follows the lifecycle, not only the current one, so each can react to the
        // page on its own.
        playerDelegates.forEach { it.registerLifecycle(lifecycle) }
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> currentDelegate?.onVideoStart()
                Lifecycle.Event.ON_RESUME -> currentDelegate?.onVideoResume()
                // Playback is paused before the delegate hears of the pause.
                Lifecycle.Event.ON_PAUSE -> {
                    pause()
                    currentDelegate?.onVideoPause()
                }
                Lifecycle.Event.ON_STOP -> currentDelegate?.onVideoStop()
                // All delegates are released, and the current one is forgotten, so later calls on
                // the manager do nothing.
                Lifecycle.Event.ON_DESTROY -> {
                    currentDelegate?.onVideoDestroy()
                    playerDelegates.forEach { it.release() }
                    currentDelegate = null
                }
                else -> {
                }
            }
        })
    }

    /**
     * A null attachment becomes an empty list, which prepare reports as NOT_SUPPORT.
     */
    fun prepare(containerView: ViewGroup, videoAttachment: VideoAttachment?) {
        prepare(containerView, listOfNotNull(videoAttachment))
    }

    /**
     * Puts the player into the container and loads the first video. For the container and videos
     * the player already has, it only plays on.
     */
    fun prepare(parent: ViewGroup, videoAttachments: List<VideoAttachment>) {
        // Same container by identity and an equal list: nothing is rebuilt, and the paused video
        // resumes. The autoplay helper relies on this when scrolling stops on the row that already
        // has the player.
        if (parent === containerView && videoAttachments == playItemList) {
            play()
            return
        }
        // Detaching first pauses the old video and takes the control bar out of the old container
        // before the new one gets it.
        detach()
        containerView = parent
        playItemList = videoAttachments
        playItemIndex = 0
        controlBar.addToParent(parent)
        val first = videoAttachments.firstOrNull()
        // An empty list still puts the control bar in the container, showing the error.
        if (first == null) {
            onError(EdmPlayerError.NOT_SUPPORT)
        } else {
            load(first)
        }
    }

    override fun load(videoAttachment: VideoAttachment) {
        // indexOf uses equals and takes the first match. An attachment not in the list leaves the
        // index unchanged.
        playItemList?.indexOf(videoAttachment)?.takeIf { it >= 0 }?.let { playItemIndex = it }
        // The first delegate in the set's iteration order that supports the video wins.
        val delegate = playerDelegates.firstOrNull { it.supportToPlayVideo(videoAttachment) }
        if (delegate !== currentDelegate) {
            // The old delegate is paused, removed and unhooked, so its later callbacks no longer
            // reach the control bar.
            currentDelegate?.let {
                it.pause()
                it.removeFromParent()
                it.playerListener = null
            }
            currentDelegate = delegate
        }
        // With no delegate, currentDelegate is already null here, so play and pause do nothing
        // until another load.
        if (delegate == null) {
            onError(EdmPlayerError.NOT_SUPPORT)
            return
        }
        // Listener and mute are set before load, so state and time callbacks from loading already
        // reach the control bar. The delegate is removed before being added, since the same
        // delegate may already sit in another parent. Its own controls are turned off because the
        // control bar provides them.
        delegate.playerListener = this
        delegate.mute = mute
        delegate.removeFromParent()
        delegate.load(videoAttachment)
        delegate.enableControlBar(false)
        delegate.addToParent(controlBar.getVideoContainer())
    }

    override fun loadNext() {
        // getOrNull ends quietly at the list's end. At index 2 of 3 items, getOrNull(3) is null
        // and nothing loads.
        playItemList?.getOrNull(playItemIndex + 1)?.let { load(it) }
    }

    override fun loadPrevious() {
        // At index 0, getOrNull(-1) is null, so there is no wrap-around.
        playItemList?.getOrNull(playItemIndex - 1)?.let { load(it) }
    }

    override fun play() {
        currentDelegate?.play()
    }

    override fun pause() {
        currentDelegate?.pause()
    }

    override fun seekTo(position: Double) {
        currentDelegate?.seekTo(position)
    }

    /**
     * Back is consumed only to leave full screen; otherwise the caller handles it.
     */
    override fun onBackPressed(): Boolean {
        if (fullScreen) {
            fullScreen = false
            return true
        }
        return false
    }

    /**
     * The list holding the containers is being reloaded: the player leaves its container.
     */
    fun onParentRefresh() {
        // The delegate is told before detach removes it from its parent.
        currentDelegate?.onParentRefresh()
        detach()
    }

    private fun detach() {
        // Full screen is left first, so the control bar can then be removed from a normal
        // container.
        fullScreen = false
        // The delegate is paused and removed but kept as current, so load can reuse it without
        // switching.
        currentDelegate?.let {
            it.pause()
            it.removeFromParent()
        }
        controlBar.removeFromParent()
        containerView = null
        // The list is cleared, so the next prepare with the same container and list loads again
        // instead of only playing. The index is reset by prepare, not here.
        playItemList = null
        state = EdmPlayerState.UNKNOWN
    }

    override fun onStateChanged(state: EdmPlayerState) {
        this.state = state
        controlBar.onStateChanged(state)
        // Auto-play happens on READY, so a video starts as soon as the delegate can play it.
        if (state == EdmPlayerState.READY && isAutoPlay) {
            play()
        }
    }

    override fun onError(error: EdmPlayerError) {
        // An error clears the state, so isPlaying is false and scrolling no longer tries to pause.
        state = EdmPlayerState.UNKNOWN
        controlBar.onError(error)
    }

    override fun onCurrentSecond(second: Double) {
        controlBar.onCurrentSecond(second)
    }

    override fun onBufferChanged(buffered: Double) {
        controlBar.onBufferChanged(buffered)
    }

    override fun onVideoDuration(duration: Double) {
        controlBar.onVideoDuration(duration)
    }
}
