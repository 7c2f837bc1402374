/*
 * Stand-in for the JW Player video SDK (com.longtailvideo.jwplayer, which no registry serves): a
 * plain player with no playback of its own that keeps its state and fires the listeners the app
 * registers.
 */
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.core.PlayerState;

/**
 * The player paused; it was in the old state before.
 */
public class PauseEvent {
    private final PlayerState mOldState;

    public PauseEvent(PlayerState oldState) {
        mOldState = oldState;
    }

    public PlayerState getOldState() {
        return mOldState;
    }
}
