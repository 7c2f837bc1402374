/*
 * Reads the embed once in onCreate. In onViewCreated it builds a StandardPlayerManager and hands
 * it the layout's player container and the playlist made from that embed. The playlist listener is
 * copied into the builder at that moment, so it has to be set before the view exists. The back key
 * reaches the manager through OnKeyDownListener.
 */
package com.edmodo.app.page.common.video

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.OnKeyDownListener
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.common.video.manager.StandardPlayerManager
import com.edmodo.app.util.VideoUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents

/**
 * Plays the JW Player playlist of an embed, one video after another from the start; the back key
 * first leaves full screen.
 */
class EdmodoJWPlayerFragment : BaseFragment(), OnKeyDownListener {
    private var embed: Embed? = null
    private var playerManager: StandardPlayerManager? = null
    private var onPlaylistItemListener: VideoPlayerEvents.OnPlaylistItemListener? = null

    override fun getLayoutId(): Int = R.layout.fragment_edmodo_jwplayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        embed = arguments?.getParcelable(KEY_EMBED)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new manager is built each time the view is created, so a recreated view gets a fresh
        // player.
        playerManager = StandardPlayerManager.builder(this)
            .autoStart(true)
            .playNextVideoAutomatically(true)
            .onPlaylistItemListener(onPlaylistItemListener)
            .buildStandardPlayerManager()
            .apply {
                // A null embed gives an empty list rather than a list that holds null.
                prepare(view.findViewById<FrameLayout>(R.id.framelayoutPlayer), VideoUtil.getPlaylistItems(listOfNotNull(embed)))
            }
    }

    /** Told which playlist video plays; set it before the fragment's view is created. */
    fun setOnPlayListItemListener(listener: VideoPlayerEvents.OnPlaylistItemListener?) {
        onPlaylistItemListener = listener
    }

    /**
     * Consumes the key only when it is back and the manager handled it; any other key, or no
     * manager yet, returns false so the host handles it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        keyCode == KeyEvent.KEYCODE_BACK && playerManager?.onBackPressed() == true

    companion object {
        private const val KEY_EMBED = "embed"

        /** Plays the first embed of [message]. */
        fun newInstance(message: Message?): EdmodoJWPlayerFragment = newInstance(VideoUtil.getEmbed(message, 0))

        fun newInstance(embed: Embed?): EdmodoJWPlayerFragment =
            EdmodoJWPlayerFragment().applyArguments {
                putParcelable(KEY_EMBED, embed)
            }
    }
}
