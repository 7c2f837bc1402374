/*
 * Builds and drives the on-screen controls of a video player: it inflates a control layout, then
 * turns user input (taps, mute toggle, seek-bar drags) into calls on an IEdmPlayerManager, and
 * turns that manager's listener callbacks (state, position, buffer, duration, error) back into
 * view updates. Full-screen switching and fading of the bar are handed to two helper objects.
 * These helpers get the panel and the callbacks. Most callbacks do nothing until addToParent has
 * attached the panel, and removeFromParent turns them off again. The isPlaying and isCompleted
 * flags are set from state and error callbacks and decide what the centre button does when tapped.
 */
package com.edmodo.library.ui.videoplayer.controller

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.edmodo.library.core.LogUtil
import com.edmodo.library.ui.R
import com.edmodo.library.ui.util.VideoUtil
import com.edmodo.library.ui.videoplayer.callback.EdmPlayerControlBarVisibilityListener
import com.edmodo.library.ui.videoplayer.callback.EdmPlayerFullScreenListener
import com.edmodo.library.ui.videoplayer.callback.EdmPlayerListener
import com.edmodo.library.ui.videoplayer.constants.EdmErrorMsgMapper
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerError
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerState
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerState.BUFFERING
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerState.COMPLETED
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerState.INITIAL
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerState.PAUSED
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerState.PLAYING
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerState.READY
import com.edmodo.library.ui.videoplayer.constants.EdmPlayerState.UNKNOWN
import com.edmodo.library.ui.videoplayer.core.IEdmPlayerManager

/**
 * The three flags needMuteCheckBox, showVideoTitle and needLandscapeFullScreen are not kept as
 * fields: the first two only set initial visibility in init, and the last is passed straight to
 * the full-screen helper.
 */
class EdmPlayerControlBar(private val activity: FragmentActivity,
                          private val playerManager: IEdmPlayerManager,
                          private val errorMsgMapper: EdmErrorMsgMapper = EdmErrorMsgMapper.Default(),
                          needMuteCheckBox: Boolean = true,
                          showVideoTitle: Boolean = true,
                          needLandscapeFullScreen: Boolean = true) : EdmPlayerListener,
        EdmPlayerFullScreenListener,
        SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {

    /**
     * Inflated with no root, so nothing here is on screen until addToParent adds the panel to a
     * parent.
     */
    private val controlsView: View = View.inflate(activity, R.layout.edm_video_controller_layout, null)
    private val panel: View = controlsView.findViewById(R.id.edmFrameVideoPanel)
    private val videoContainer: FrameLayout = controlsView.findViewById(R.id.edmFrameVideoContainer)
    private val controlsContainer: View = controlsView.findViewById(R.id.edmRelativeVideoControlbar)
    private val panelReflect: View = controlsView.findViewById(R.id.edmFrameVideoPanelreflect)
    private val videoMuteCheckBox: CheckBox = controlsView.findViewById(R.id.edmCheckboxVideoMute)
    private val videoTitleTextView: TextView = controlsView.findViewById(R.id.edmTextviewVideoTitle)
    private val videoErrorMsgTextView: TextView = controlsView.findViewById(R.id.edmTextviewVideoErrorMsg)
    private val videoLoadProgressBar: ProgressBar = controlsView.findViewById(R.id.edmProgressbarVideo)
    private val videoBackImageView: ImageView = controlsView.findViewById(R.id.edmImageviewVideoBack)
    private val videoPlayButton: ImageView = controlsView.findViewById(R.id.edmImageviewVideoCenterPlay)
    private val videoPlayNextImageView: ImageView = controlsView.findViewById(R.id.edmImageviewVideoPlayNext)
    private val videoPlayPreviousImageView: ImageView = controlsView.findViewById(R.id.edmImageviewVideoPlayPrevious)
    private val videoPlaySeekBar: SeekBar = controlsView.findViewById(R.id.edmSeekbarVideoProgress)
    private val videoPositionTextView: TextView = controlsView.findViewById(R.id.edmTextviewVideoPosition)
    private val videoDurationTextView: TextView = controlsView.findViewById(R.id.edmTextviewVideoDuration)
    private val videoPlaylistImageView: ImageView = controlsView.findViewById(R.id.edmImageviewVideoPlayList)
    private val videoYouTubeImageView: ImageView = controlsView.findViewById(R.id.edmImageviewYoutubeButton)
    private val videoFullscreenImageView: ImageView = controlsView.findViewById(R.id.edmImageviewVideoFullscreen)

    /**
     * The helper is given the panel and the player manager; this bar learns of full-screen changes
     * through the listener registered in init.
     */
    private val fullScreenHelper = EdmPlayerFullScreenHelper(activity, panel, playerManager, needLandscapeFullScreen)
    private val fadeControlBarHelper = EdmPlayerControlBarFadeHelper(controlsContainer)

    /**
     * These two flags are written by updateState and onError and read only by the centre play
     * button in onClick.
     */
    private var isPlaying: Boolean = false
    private var isCompleted: Boolean = false

    /**
     * Non-null only between addToParent and removeFromParent; hasParent gates most callbacks so
     * views are not updated while detached.
     */
    private var parentView: ViewGroup? = null
    private val hasParent: Boolean
        get() = parentView != null

    /**
     * True while the user drags the seek bar, so onCurrentSecond stops moving the thumb under the
     * user's finger.
     */
    private var seekBarTouchStarted = false

    private var isYouTubeUrl = false

    /**
     * Reads and writes the helper's flag; the full-screen button in onClick toggles
     * playerManager.fullScreen instead.
     */
    var fullScreen: Boolean
        get() = fullScreenHelper.fullScreen
        set(value) {
            fullScreenHelper.fullScreen = value
        }

    init {
        // Registering itself lets onEnterFullscreen and onExitFullscreen swap the back button and
        // the full-screen icon.
        fullScreenHelper.addEdmPlayerFullScreenListener(this)

        // The box starts checked only if the manager is muted and the box is wanted, so a hidden
        // box is always unchecked.
        videoMuteCheckBox.isChecked = playerManager.mute && needMuteCheckBox
        videoTitleTextView.visibility = if (showVideoTitle) View.VISIBLE else View.GONE
        videoMuteCheckBox.visibility = if (needMuteCheckBox) View.VISIBLE else View.GONE

        initialClickListener()
    }

    private fun initialClickListener() {
        panelReflect.setOnClickListener(this)
        videoBackImageView.setOnClickListener(this)
        videoMuteCheckBox.setOnClickListener(this)
        videoPlayButton.setOnClickListener(this)
        videoPlayNextImageView.setOnClickListener(this)
        videoPlayPreviousImageView.setOnClickListener(this)
        videoFullscreenImageView.setOnClickListener(this)
        // This listener is replaced in initializeYouTubeAction once a READY state arrives; onClick
        // has no branch for this id, so taps before that do nothing.
        videoYouTubeImageView.setOnClickListener(this)

        videoPlaySeekBar.setOnSeekBarChangeListener(this)
    }

    override fun onClick(v: View?) {
        // Don't need to do anything if the panels don't show in the video view
        if (!hasParent) return

        // A null view or an unknown id matches no branch and is ignored.
        when (v?.id) {
            R.id.edmFrameVideoPanelreflect -> {
                LogUtil.d { "EdmPlayerControlBar toggles the control bar visibility" }
                fadeControlBarHelper.toggleVisibility()
            }
            R.id.edmImageviewVideoBack -> {
                LogUtil.d { "EdmPlayerControlBar back button clicked" }
                playerManager.onBackPressed()
            }
            R.id.edmCheckboxVideoMute -> playerManager.mute = videoMuteCheckBox.isChecked
            // isPlaying is checked first, so isCompleted only matters while not playing; after
            // COMPLETED or an error, isPlaying is false and isCompleted true, so a tap reloads the
            // current item instead of calling play.
            R.id.edmImageviewVideoCenterPlay -> when {
                isPlaying -> {
                    playerManager.pause()
                    LogUtil.d { "EdmPlayerControlBar pauses the video" }
                }
                isCompleted -> {
                    // getOrNull covers both a null list and an index out of range; in either case
                    // the tap does nothing.
                    val currentItem = playerManager.playItemList?.getOrNull(playerManager.playItemIndex)
                    if (currentItem != null) {
                        playerManager.load(currentItem)
                        LogUtil.d { "EdmPlayerControlBar reloads the current video" }
                    }
                }
                else -> {
                    playerManager.play()
                    LogUtil.d { "EdmPlayerControlBar plays the video" }
                }
            }
            R.id.edmImageviewVideoPlayNext -> {
                playerManager.loadNext()
                LogUtil.d { "EdmPlayerControlBar loads the next video" }
            }
            R.id.edmImageviewVideoPlayPrevious -> {
                playerManager.loadPrevious()
                LogUtil.d { "EdmPlayerControlBar loads the previous video" }
            }
            R.id.edmImageviewVideoFullscreen -> {
                val isFullScreen = playerManager.fullScreen
                // The toggle is applied only when a player view has been placed in the video
                // container.
                if (hasVideoPlayer()) {
                    LogUtil.d { "EdmPlayerControlBar changes the IEdmPlayerManager.fullScreen: ${playerManager.fullScreen}" }
                    playerManager.fullScreen = !isFullScreen
                }
            }
        }
    }

    private fun hasVideoPlayer(): Boolean {
        return videoContainer.childCount > 0
    }

    /**
     * Handles the [EdmPlayerListener] callbacks
     */
    override fun onStateChanged(state: EdmPlayerState) {
        // Don't need to handle the callback if the panels don't show in the video view
        if (!hasParent) return

        // Flags are updated before the icon is chosen; the error text is hidden on every state
        // change, so a message from onError lasts only until the next state arrives.
        updateState(state)
        updatePlayButtonIcon(state)
        videoErrorMsgTextView.visibility = View.GONE

        // COMPLETED and UNKNOWN fall to the empty branch and leave the spinner and button as they
        // were.
        when (state) {
            PLAYING, PAUSED -> {
                videoLoadProgressBar.visibility = View.GONE
                videoPlayButton.visibility = View.VISIBLE
                videoPlayButton.isEnabled = true
            }
            BUFFERING -> {
                videoLoadProgressBar.visibility = View.VISIBLE
                videoPlayButton.visibility = View.INVISIBLE
                videoPlayButton.isEnabled = false
            }
            READY -> {
                videoLoadProgressBar.visibility = View.VISIBLE
                videoPlayButton.visibility = View.INVISIBLE
                videoPlayButton.isEnabled = false

                // A READY state marks a newly loaded item, so its title, previous/next arrows,
                // YouTube button and seek bar are reset here.
                initializeVideoTitle()
                initializePreNextAction()
                initializeYouTubeAction()
                initializeVideoPosition()
            }
            INITIAL -> {
                videoLoadProgressBar.visibility = View.VISIBLE
                videoPlayButton.visibility = View.INVISIBLE
                videoPlayButton.isEnabled = false
            }
            else -> {
            }
        }

        // The fade helper is told of the state after this bar's own views are updated.
        fadeControlBarHelper.onStateChanged(state)
    }

    /**
     * BUFFERING and UNKNOWN change neither flag, and PLAYING and PAUSED change only isPlaying;
     * isCompleted is set only by COMPLETED, INITIAL, READY and onError.
     */
    private fun updateState(state: EdmPlayerState) {
        when (state) {
            PLAYING -> isPlaying = true
            PAUSED -> isPlaying = false
            COMPLETED, INITIAL, READY -> {
                isPlaying = false
                isCompleted = (state == COMPLETED)
            }
            else -> {
            }
        }
    }

    private fun initializeVideoTitle() {
        // With no list or an index out of range the title becomes null, which a TextView shows as
        // empty text.
        val videoFileName = playerManager.playItemList?.getOrNull(playerManager.playItemIndex)?.fileTitle
        videoTitleTextView.text = videoFileName
    }

    private fun initializePreNextAction() {
        val currentItemIndex = playerManager.playItemIndex

        // Previous is shown only when there is an earlier item, i.e. the index is above 0.
        videoPlayPreviousImageView.visibility = if (currentItemIndex > 0) View.VISIBLE else View.GONE

        val playItemList = playerManager.playItemList ?: emptyList()
        // With 3 items, index 2 gives 2 >= 2 and hides Next, while index 1 shows it; with an empty
        // list the bound is -1, so Next is hidden at index 0.
        videoPlayNextImageView.visibility = if (currentItemIndex >= playItemList.size - 1) View.GONE else View.VISIBLE
    }

    private fun initializeYouTubeAction() {
        val currentItemIndex = playerManager.playItemIndex
        // Takes the first video source of the current item; any missing step falls back to an
        // empty string.
        val videoUrl = playerManager.playItemList?.getOrNull(currentItemIndex)?.videoSources?.getOrNull(0)?.videoUrl ?: ""

        val videoId = VideoUtil.getYouTubeVideoId(videoUrl)
        // The button counts as YouTube only when a non-null, non-empty id was extracted.
        isYouTubeUrl = videoId.isNullOrEmpty().not()

        if (isYouTubeUrl) {
            videoYouTubeImageView.visibility = View.VISIBLE
            // Replaces the shared onClick listener set in initialClickListener, so the tap
            // launches an ACTION_VIEW intent for this id and skips onClick.
            videoYouTubeImageView.setOnClickListener {
                LogUtil.d { "EdmPlayerControlBar opens the YouTube video: $videoId" }

                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=$videoId")))
            }
        } else {
            videoYouTubeImageView.visibility = View.GONE
            // Clearing the listener means a hidden button from an earlier item does not open that
            // item's id.
            videoYouTubeImageView.setOnClickListener(null)
        }
    }

    private fun initializeVideoPosition() {
        videoPlaySeekBar.progress = 0
        videoPlaySeekBar.secondaryProgress = 0
        // Max stays 0 until onVideoDuration supplies the real length.
        videoPlaySeekBar.max = 0
        videoPositionTextView.text = VideoUtil.formatVideoTime(0.0)
        videoDurationTextView.text = VideoUtil.formatVideoTime(0.0)
    }

    private fun initializeVideoError(error: EdmPlayerError) {
        val errorMessageRes = errorMsgMapper.mapError(error)
        // The mapper returns a string resource id, with 0 meaning no message; the text view is
        // still made visible, but with empty text.
        val errorMessage = if (errorMessageRes != 0) activity.getString(errorMessageRes) else ""
        videoErrorMsgTextView.text = errorMessage
        videoErrorMsgTextView.visibility = View.VISIBLE
    }

    private fun updatePlayButtonIcon(state: EdmPlayerState) {
        // PLAYING shows pause, COMPLETED and UNKNOWN show replay, and every other state shows
        // play.
        val iconResId  = when (state) {
            PLAYING -> R.drawable.edm_svg_ic_pause_circle
            COMPLETED, UNKNOWN -> R.drawable.edm_svg_ic_replay_circle
            else -> R.drawable.edm_svg_ic_play_circle
        }

        videoPlayButton.setImageResource(iconResId)
    }

    /**
     * Unlike the other callbacks this one is not gated on hasParent, so views are updated even
     * while detached.
     */
    override fun onError(error: EdmPlayerError) {
        LogUtil.d { "EdmPlayerControlBar onError: $error" }

        isPlaying = false
        // Marking the item completed makes the next centre tap reload it through
        // playerManager.load.
        isCompleted = true

        initializeVideoTitle()
        initializeVideoPosition()
        initializeVideoError(error)

        videoPlayButton.isEnabled = true
        videoPlayButton.visibility = View.VISIBLE
        // UNKNOWN is passed only to get the replay icon; the player state itself is not changed.
        updatePlayButtonIcon(state = UNKNOWN)

        videoLoadProgressBar.visibility = View.GONE

        fadeControlBarHelper.onError(error)
    }

    /**
     * Handles the [EdmPlayerFullScreenListener] callbacks
     */
    override fun onEnterFullscreen() {
        // Don't need to handle the callback if the panels don't show in the video view
        if (!hasParent) return

        // The back button is shown only in full screen and hidden again in onExitFullscreen.
        videoBackImageView.visibility = View.VISIBLE
        videoFullscreenImageView.setImageResource(R.drawable.edm_svg_ic_fullscreen_exit_24dp)

        LogUtil.d { "EdmPlayerControlBar enters fullscreen" }
    }

    override fun onExitFullscreen() {
        // Don't need to handle the callback if the panels don't show in the video view
        if (!hasParent) return

        videoBackImageView.visibility = View.GONE
        videoFullscreenImageView.setImageResource(R.drawable.edm_svg_ic_fullscreen_24dp)

        LogUtil.d { "EdmPlayerControlBar exits fullscreen" }
    }

    override fun onCurrentSecond(second: Double) {
        if (!seekBarTouchStarted && hasParent) {
            // Fractions are truncated to whole seconds, matching the max set in onVideoDuration;
            // 12.9 becomes 12.
            videoPlaySeekBar.progress = second.toInt()
        }
    }

    override fun onBufferChanged(buffered: Double) {
        // Don't need to handle the callback if the panels don't show in the video view
        if (!hasParent) return

        // Truncated to an int and drawn as the lighter secondary progress against the same max.
        videoPlaySeekBar.secondaryProgress = buffered.toInt()
    }

    override fun onVideoDuration(duration: Double) {
        // Don't need to handle the callback if the panels don't show in the video view
        if (!hasParent) return

        videoDurationTextView.text = VideoUtil.formatVideoTime(duration)
        // A 95.7-second video gives max 95, so the thumb moves in one-second steps.
        videoPlaySeekBar.max = duration.toInt()
    }

    /**
     * Handles the [SeekBar.OnSeekBarChangeListener] callbacks
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Don't need to handle the callback if the panels don't show in the video view
        if (!hasParent) return

        // This fires for user drags and for progress set from onCurrentSecond, so the position
        // text follows both.
        videoPositionTextView.text = VideoUtil.formatVideoTime(progress.toDouble())
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // Set even while detached; only onStopTrackingTouch clears it.
        seekBarTouchStarted = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (seekBarTouchStarted && hasParent) {
            // Seeks to the thumb's position in the same whole-second units; a null seek bar seeks
            // to 0.0, and the flag is cleared so onCurrentSecond moves the thumb again.
            playerManager.seekTo(seekBar?.progress?.toDouble() ?: 0.0)
            seekBarTouchStarted = false
        }
    }

    /**
     * Adds a new listener which will receive notifications when the panels are visible or invisible
     */
    fun addPlayerControlBarVisibilityListener(listener: EdmPlayerControlBarVisibilityListener) {
        // Visibility events come from the fade helper, which toggles the bar on panel taps and
        // reacts to state and error callbacks.
        fadeControlBarHelper.addEdmPlayerControlBarVisibilityListener(listener)
    }

    /**
     * Removes the previous added [EdmPlayerControlBarVisibilityListener]
     */
    fun removePlayerControlBarVisibilityListener(listener: EdmPlayerControlBarVisibilityListener) {
        fadeControlBarHelper.removeEdmPlayerControlBarVisibilityListener(listener)
    }

    /**
     * Adds a new listener which will receive notifications when the video is full screen
     */
    fun addPlayerFullScreenListener(listener: EdmPlayerFullScreenListener) {
        // Listeners share the helper with this bar, which registered itself in init.
        fullScreenHelper.addEdmPlayerFullScreenListener(listener)
    }

    /**
     * Removes the previous added [EdmPlayerFullScreenListener]
     */
    fun removePlayerFullScreenListener(listener: EdmPlayerFullScreenListener) {
        fullScreenHelper.removeEdmPlayerFullScreenListener(listener)
    }

    /**
     * When calls this method, it will add panels to the parent view
     */
    fun addToParent(parent: ViewGroup) {
        parent.addView(panel)
        parentView = parent
        // The full-screen helper is given the same parent as this bar.
        fullScreenHelper.parentView = parent

        LogUtil.d { "EdmPlayerControlBar added to parent" }
    }

    /**
     * When calls this method, it will remove panels from the current parent view
     */
    fun removeFromParent() {
        (panel.parent as? ViewGroup)?.removeView(panel)
        // From here on, the callbacks gated on hasParent ignore player events again.
        parentView = null
        fullScreenHelper.parentView = null

        LogUtil.d { "EdmPlayerControlBar removed from parent" }
    }

    /**
     * Exposes the container that hasVideoPlayer checks; the full-screen button works only once a
     * child view has been added to it.
     */
    fun getVideoContainer() = videoContainer
}
