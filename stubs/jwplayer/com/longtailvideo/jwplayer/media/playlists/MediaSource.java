/*
 * Stand-in for the JW Player video SDK (com.longtailvideo.jwplayer, which no registry serves): a
 * plain player with no playback of its own that keeps its state and fires the listeners the app
 * registers.
 */
package com.longtailvideo.jwplayer.media.playlists;

/**
 * One file of a playlist item, in one format and quality.
 */
public class MediaSource {
    private final String mFile;
    private final MediaType mType;
    private final String mLabel;

    private MediaSource(Builder builder) {
        mFile = builder.mFile;
        mType = builder.mType;
        mLabel = builder.mLabel;
    }

    public static class Builder {
        private String mFile;
        private MediaType mType;
        private String mLabel;

        public Builder file(String file) {
            mFile = file;
            return this;
        }

        public Builder type(MediaType type) {
            mType = type;
            return this;
        }

        public Builder label(String label) {
            mLabel = label;
            return this;
        }

        public MediaSource build() {
            return new MediaSource(this);
        }
    }
}
