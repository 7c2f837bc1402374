/*
 * Stand-in for the JW Player video SDK (com.longtailvideo.jwplayer, which no registry serves): a
 * plain player with no playback of its own that keeps its state and fires the listeners the app
 * registers.
 */
package com.longtailvideo.jwplayer.media.playlists;

/**
 * Container format of a media source.
 */
public enum MediaType {
    /**
     * Only MP4 here; the SDK's enum also has HLS and DASH.
     */
    MP4
}
