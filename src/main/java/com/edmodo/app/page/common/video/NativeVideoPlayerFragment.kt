/*
 * Plays one attachment through EdmPlayerManager, which is given JWPlayer, YouTube and Edm player
 * delegates and a FrameLayout to render into. The attachment travels from newInstance through the
 * fragment arguments to onCreate, and is turned into a VideoAttachment in onViewCreated. A Link
 * becomes a Default attachment with one mp4 source, while any other attachment is used only if it
 * already is a VideoAttachment, otherwise null is passed to prepare. Back key presses from the
 * host are first offered to the player manager.
 */
package com.edmodo.app.page.common.video

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.OnKeyDownListener
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Link
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment
import com.edmodo.library.ui.attachments.datastructure.VideoSource
import com.edmodo.library.ui.videoplayer.EdmPlayerManager
import com.edmodo.library.ui.videoplayer.core.IEdmPlayerDelegate

/**
 *
 * [BaseFragment] for playing the native video.
 */
class NativeVideoPlayerFragment : BaseFragment(), OnKeyDownListener {

    companion object {
        /**
         * Stores the attachment under "attachment", the same key onCreate reads, so it comes back
         * after the fragment is recreated from its arguments.
         */
        fun newInstance(attachment: Attachable?): NativeVideoPlayerFragment {
            return NativeVideoPlayerFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("attachment", attachment)
                }
            }
        }
    }

    /**
     * Built in onViewCreated, so it stays null until the view exists and onKeyDown treats that as
     * an unconsumed key.
     */
    private var playerManager: EdmPlayerManager? = null

    private var attachment: Attachable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments the attachment stays null, and prepare later receives a null video
        // attachment.
        arguments?.let {
            attachment = it.getParcelable("attachment")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val attachment = this.attachment
        val videoAttachment = when (attachment) {
            is Link -> {
                val title = attachment.fileTitle
                val description = attachment.fileSubtitle
                val thumbnailUrl = attachment.thumbnailUrl
                val videoUrl = attachment.linkUrl
                // The media type is fixed to "mp4" for every Link, whatever its URL actually
                // points at.
                val videoSource = VideoSource(
                    mediaType = "mp4",
                    translationAccess = null,
                    videoUrl = videoUrl
                )
                VideoAttachment.Default(
                    title = title,
                    description = description,
                    thumbnailUrl = thumbnailUrl,
                    isFullscreenAllowed = true,
                    videoSource = listOf(videoSource)
                )
            }
            else -> attachment as? VideoAttachment
        }

        // With no attached activity the method stops before any player manager is created.
        val activity = this.activity ?: return
        val lifecycle = this.lifecycle

        // The manager receives the fragment's lifecycle and a set of three delegates, all built
        // from the same host activity.
        playerManager = EdmPlayerManager(
            activity = activity,
            lifecycle = lifecycle,
            playerDelegates =
            mutableSetOf<IEdmPlayerDelegate>(
                JWPlayerDelegate(requireActivity()),
                YouTubePlayerDelegate(requireActivity()),
                EdmPlayerDelegate(requireActivity())
            )
        ).apply {
            // Looks up framelayoutPlayer in the fragment's own view, which requireView guarantees
            // exists here because onViewCreated is running.
            prepare(
                containerView = requireView().findViewById<FrameLayout>(R.id.framelayoutPlayer),
                videoAttachment = videoAttachment
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_edmodo_jwplayer

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A null manager or a false answer falls through, so the back press is left to the
            // host.
            if (playerManager?.onBackPressed() == true) {
                // The player has consumed the back key press.
                return true
            }
        }
        // Any other key, or an unconsumed back key, is reported as not handled.
        return false
    }
}
