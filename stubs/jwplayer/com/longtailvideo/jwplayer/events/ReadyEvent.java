/*
 * Stand-in for the JW Player video SDK (com.longtailvideo.jwplayer, which no registry serves): a
 * plain player with no playback of its own that keeps its state and fires the listeners the app
 * registers.
 */
package com.longtailvideo.jwplayer.events;

/**
 * The player is set up, after mSetupTime milliseconds.
 */
public class ReadyEvent {
    public final int mSetupTime;

    public ReadyEvent(int setupTime) {
        mSetupTime = setupTime;
    }
}
