/*
 * Stand-in for the JW Player video SDK (com.longtailvideo.jwplayer, which no registry serves): a
 * plain player with no playback of its own that keeps its state and fires the listeners the app
 * registers.
 */
package com.longtailvideo.jwplayer.events;

/**
 * The player turned to another item of its playlist.
 */
public class PlaylistItemEvent {
    private final int mIndex;

    public PlaylistItemEvent(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }
}
