/*
 * Declares what a JW Player controller offers: preparing one or several playlist items inside a
 * parent view, playback control and state queries, back-press handling and teardown.
 */
package com.edmodo.app.page.common.video.manager

import android.view.ViewGroup
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem

interface JWPlayerController {
    fun onBackPressed() : Boolean
    fun destroy()
    fun prepare(parent: ViewGroup, playlistItem: PlaylistItem?)
    fun prepare(parent: ViewGroup, playlistItems: List<PlaylistItem>)
    fun play()
    fun pause()
    fun isPlaying(): Boolean
    fun stop()
    fun isStop(): Boolean
    fun getCurrentPlayItemIndex(): Int
    fun getDuration(): Double
    fun getCurrentPosition(): Double
    fun isFullScreen() : Boolean
}
