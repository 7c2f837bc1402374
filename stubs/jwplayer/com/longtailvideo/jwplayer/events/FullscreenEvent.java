/*
 * Stand-in for the JW Player video SDK (com.longtailvideo.jwplayer, which no registry serves): a
 * plain player with no playback of its own that keeps its state and fires the listeners the app
 * registers.
 */
package com.longtailvideo.jwplayer.events;

/**
 * The player entered or left full screen.
 */
public class FullscreenEvent {
    private final boolean mFullscreen;

    public FullscreenEvent(boolean fullscreen) {
        mFullscreen = fullscreen;
    }

    public boolean getFullscreen() {
        return mFullscreen;
    }
}
