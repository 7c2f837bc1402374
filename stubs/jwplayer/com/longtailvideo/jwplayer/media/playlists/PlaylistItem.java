/*
 * Stand-in for the JW Player video SDK (com.longtailvideo.jwplayer, which no registry serves): a
 * plain player with no playback of its own that keeps its state and fires the listeners the app
 * registers.
 */
package com.longtailvideo.jwplayer.media.playlists;

import java.util.ArrayList;
import java.util.List;

/**
 * One video of a playlist: a file or several sources, with its title, description, image and id.
 */
public class PlaylistItem {
    private final String mTitle;
    private final String mDescription;
    private final String mFile;
    private final String mImage;
    private final String mMediaId;
    private final List<MediaSource> mSources;

    private PlaylistItem(Builder builder) {
        mTitle = builder.mTitle;
        mDescription = builder.mDescription;
        mFile = builder.mFile;
        mImage = builder.mImage;
        mMediaId = builder.mMediaId;
        mSources = builder.mSources;
    }

    public static class Builder {
        private String mTitle;
        private String mDescription;
        private String mFile;
        private String mImage;
        private String mMediaId;
        private List<MediaSource> mSources = new ArrayList<>();

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder description(String description) {
            mDescription = description;
            return this;
        }

        public Builder file(String file) {
            mFile = file;
            return this;
        }

        public Builder image(String image) {
            mImage = image;
            return this;
        }

        public Builder mediaId(String mediaId) {
            mMediaId = mediaId;
            return this;
        }

        public Builder sources(List<MediaSource> sources) {
            mSources = new ArrayList<>(sources);
            return this;
        }

        public PlaylistItem build() {
            return new PlaylistItem(this);
        }
    }
}
