/*
 * Stand-in for the JW Player video SDK (com.longtailvideo.jwplayer, which no registry serves): a
 * plain player with no playback of its own that keeps its state and fires the listeners the app
 * registers.
 */
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

/**
 * The player turned to another item of its playlist.
 */
public class PlaylistItemEvent {
    private final int mIndex;
    private final PlaylistItem mPlaylistItem;

    public PlaylistItemEvent(int index, PlaylistItem playlistItem) {
        mIndex = index;
        mPlaylistItem = playlistItem;
    }

    public int getIndex() {
        return mIndex;
    }

    public PlaylistItem getPlaylistItem() {
        return mPlaylistItem;
    }
}
