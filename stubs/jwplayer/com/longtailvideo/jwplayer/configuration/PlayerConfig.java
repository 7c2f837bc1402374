/*
 * Stand-in for the JW Player video SDK (com.longtailvideo.jwplayer, which no registry serves): a
 * plain player with no playback of its own that keeps its state and fires the listeners the app
 * registers.
 */
package com.longtailvideo.jwplayer.configuration;

/**
 * Settings a player is created with.
 */
public class PlayerConfig {
    /**
     * Kept but read by nothing, since no video is drawn on any surface.
     */
    private final boolean mUseTextureView;
    private final boolean mAutostart;

    private PlayerConfig(Builder builder) {
        mUseTextureView = builder.mUseTextureView;
        mAutostart = builder.mAutostart;
    }

    /**
     * Whether a loaded playlist starts playing by itself.
     */
    public boolean getAutostart() {
        return mAutostart;
    }

    public static class Builder {
        private boolean mUseTextureView;
        private boolean mAutostart;

        public Builder useTextureView(boolean useTextureView) {
            mUseTextureView = useTextureView;
            return this;
        }

        public Builder autostart(boolean autostart) {
            mAutostart = autostart;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
