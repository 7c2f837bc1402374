/*
 * Stand-in for the JW Player video SDK (com.longtailvideo.jwplayer, which no registry serves): a
 * plain player with no playback of its own that keeps its state and fires the listeners the app
 * registers.
 */
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.ControlBarVisibilityEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.FullscreenEvent;
import com.longtailvideo.jwplayer.events.IdleEvent;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.PlaylistItemEvent;
import com.longtailvideo.jwplayer.events.ReadyEvent;
import com.longtailvideo.jwplayer.events.SeekedEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.fullscreen.FullscreenHandler;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The player view. It shows no video and plays no sound: it holds a playlist, a current item, a
 * state, a position (moved only by seeking), the mute setting and full screen, and reports every
 * change to its listeners. A tap on it shows or hides its (absent) controls.
 */
public class JWPlayerView extends FrameLayout {
    /**
     * Keeps a player's state in memory and reports each change to the listeners registered for
     * that event type. load copies the playlist and reports ready once, with the milliseconds
     * since construction. It then sets the index to -1 so that playlistItem(0) is not skipped as
     * the current item, and plays when the config asks for autostart. play, pause and stop move
     * the state between IDLE, PLAYING and PAUSED, and return early when nothing would change. Each
     * dispatch loops over a copy of its listener list, so a listener may add or remove listeners
     * while it is being called.
     */
    private final PlayerConfig mConfig;
    private final long mCreatedAt = SystemClock.elapsedRealtime();
    private boolean mReady;

    private List<PlaylistItem> mPlaylist = Collections.emptyList();
    private int mPlaylistIndex;
    private PlayerState mState = PlayerState.IDLE;
    private double mPosition;
    private boolean mMute;
    private boolean mFullscreen;
    private boolean mControlsVisible = true;
    private FullscreenHandler mFullscreenHandler;

    private final List<VideoPlayerEvents.OnReadyListener> mReadyListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnPlayListener> mPlayListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnPauseListener> mPauseListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnIdleListener> mIdleListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnErrorListener> mErrorListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnCompleteListener> mCompleteListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnSeekedListener> mSeekedListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnPlaylistItemListener> mPlaylistItemListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnFullscreenListener> mFullscreenListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnControlBarVisibilityListener> mControlBarListeners = new ArrayList<>();

    public JWPlayerView(Context context, PlayerConfig config) {
        super(context);
        mConfig = config;
        setOnClickListener(view -> {
            mControlsVisible = !mControlsVisible;
            for (VideoPlayerEvents.OnControlBarVisibilityListener listener : new ArrayList<>(mControlBarListeners)) {
                listener.onControlBarVisibilityChanged(new ControlBarVisibilityEvent(mControlsVisible));
            }
        });
    }

    /**
     * Takes a new playlist and turns to its first item; the first load also reports the player
     * ready. With autostart set, playing begins.
     */
    public void load(List<PlaylistItem> playlist) {
        mPlaylist = new ArrayList<>(playlist);
        mState = PlayerState.IDLE;
        if (!mReady) {
            mReady = true;
            int setupTime = (int) (SystemClock.elapsedRealtime() - mCreatedAt);
            for (VideoPlayerEvents.OnReadyListener listener : new ArrayList<>(mReadyListeners)) {
                listener.onReady(new ReadyEvent(setupTime));
            }
        }
        mPlaylistIndex = -1;
        playlistItem(0);
        if (mConfig.getAutostart()) {
            play();
        }
    }

    /**
     * Turns to the item at this index, from its start; an index outside the playlist is ignored.
     */
    public void playlistItem(int index) {
        if (index < 0 || index >= mPlaylist.size() || index == mPlaylistIndex) {
            return;
        }
        mPlaylistIndex = index;
        mPosition = 0;
        for (VideoPlayerEvents.OnPlaylistItemListener listener : new ArrayList<>(mPlaylistItemListeners)) {
            listener.onPlaylistItem(new PlaylistItemEvent(index));
        }
    }

    public void next() {
        playlistItem(mPlaylistIndex + 1);
    }

    public void play() {
        if (mPlaylist.isEmpty()) {
            for (VideoPlayerEvents.OnErrorListener listener : new ArrayList<>(mErrorListeners)) {
                listener.onError(new ErrorEvent("No playlist item to play"));
            }
            return;
        }
        if (mState == PlayerState.PLAYING) {
            return;
        }
        PlayerState oldState = mState;
        mState = PlayerState.PLAYING;
        for (VideoPlayerEvents.OnPlayListener listener : new ArrayList<>(mPlayListeners)) {
            listener.onPlay(new PlayEvent(oldState));
        }
    }

    public void pause() {
        if (mState != PlayerState.PLAYING && mState != PlayerState.BUFFERING) {
            return;
        }
        PlayerState oldState = mState;
        mState = PlayerState.PAUSED;
        for (VideoPlayerEvents.OnPauseListener listener : new ArrayList<>(mPauseListeners)) {
            listener.onPause(new PauseEvent(oldState));
        }
    }

    public void stop() {
        if (mState == PlayerState.IDLE) {
            return;
        }
        PlayerState oldState = mState;
        mState = PlayerState.IDLE;
        for (VideoPlayerEvents.OnIdleListener listener : new ArrayList<>(mIdleListeners)) {
            listener.onIdle(new IdleEvent(oldState));
        }
    }

    public void seek(double position) {
        mPosition = Math.max(0, position);
        for (VideoPlayerEvents.OnSeekedListener listener : new ArrayList<>(mSeekedListeners)) {
            listener.onSeeked(new SeekedEvent(mPosition));
        }
    }

    public void setFullscreen(boolean fullscreen, boolean allowRotation) {
        if (fullscreen == mFullscreen) {
            return;
        }
        mFullscreen = fullscreen;
        if (mFullscreenHandler != null) {
            if (fullscreen) {
                mFullscreenHandler.onFullscreenRequested();
            } else {
                mFullscreenHandler.onFullscreenExitRequested();
            }
        }
        for (VideoPlayerEvents.OnFullscreenListener listener : new ArrayList<>(mFullscreenListeners)) {
            listener.onFullscreen(new FullscreenEvent(fullscreen));
        }
    }

    public boolean getFullscreen() {
        return mFullscreen;
    }

    public void setFullscreenHandler(FullscreenHandler handler) {
        mFullscreenHandler = handler;
    }

    /**
     * Only stores the flag. The real player silences its audio, but this one has none to silence.
     */
    public void setMute(boolean mute) {
        mMute = mute;
    }

    public PlayerState getState() {
        return mState;
    }

    public double getPosition() {
        return mPosition;
    }

    /**
     * No media is read, so the length is unknown: 0.
     */
    public double getDuration() {
        return 0;
    }

    public int getPlaylistIndex() {
        return mPlaylistIndex;
    }

    public List<PlaylistItem> getPlaylist() {
        return mPlaylist;
    }

    /**
     * There is no rendering surface to release.
     */
    public void destroySurface() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
        pause();
    }

    public void onStop() {
    }

    public void onDestroy() {
        stop();
    }

    public void addOnReadyListener(VideoPlayerEvents.OnReadyListener listener) {
        mReadyListeners.add(listener);
    }

    public void removeOnReadyListener(VideoPlayerEvents.OnReadyListener listener) {
        mReadyListeners.remove(listener);
    }

    public void addOnPlayListener(VideoPlayerEvents.OnPlayListener listener) {
        mPlayListeners.add(listener);
    }

    public void removeOnPlayListener(VideoPlayerEvents.OnPlayListener listener) {
        mPlayListeners.remove(listener);
    }

    public void addOnPauseListener(VideoPlayerEvents.OnPauseListener listener) {
        mPauseListeners.add(listener);
    }

    public void removeOnPauseListener(VideoPlayerEvents.OnPauseListener listener) {
        mPauseListeners.remove(listener);
    }

    public void addOnIdleListener(VideoPlayerEvents.OnIdleListener listener) {
        mIdleListeners.add(listener);
    }

    public void removeOnIdleListener(VideoPlayerEvents.OnIdleListener listener) {
        mIdleListeners.remove(listener);
    }

    public void addOnErrorListener(VideoPlayerEvents.OnErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void removeOnErrorListener(VideoPlayerEvents.OnErrorListener listener) {
        mErrorListeners.remove(listener);
    }

    /**
     * Nothing plays, so no item ever completes and these listeners are kept but not called.
     */
    public void addOnCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
        mCompleteListeners.add(listener);
    }

    public void removeOnCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
        mCompleteListeners.remove(listener);
    }

    public void addOnSeekedListener(VideoPlayerEvents.OnSeekedListener listener) {
        mSeekedListeners.add(listener);
    }

    public void removeOnSeekedListener(VideoPlayerEvents.OnSeekedListener listener) {
        mSeekedListeners.remove(listener);
    }

    public void addOnPlaylistItemListener(VideoPlayerEvents.OnPlaylistItemListener listener) {
        mPlaylistItemListeners.add(listener);
    }

    public void removeOnPlaylistItemListener(VideoPlayerEvents.OnPlaylistItemListener listener) {
        mPlaylistItemListeners.remove(listener);
    }

    public void addOnFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener) {
        mFullscreenListeners.add(listener);
    }

    public void removeOnFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener) {
        mFullscreenListeners.remove(listener);
    }

    public void addOnControlBarVisibilityListener(VideoPlayerEvents.OnControlBarVisibilityListener listener) {
        mControlBarListeners.add(listener);
    }

    public void removeOnControlBarVisibilityListener(VideoPlayerEvents.OnControlBarVisibilityListener listener) {
        mControlBarListeners.remove(listener);
    }
}
