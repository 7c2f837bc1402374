/*
 * Stand-in for the JW Player video SDK (com.longtailvideo.jwplayer, which no registry serves): a
 * plain player with no playback of its own that keeps its state and fires the listeners the app
 * registers.
 */
package com.longtailvideo.jwplayer.fullscreen;

import android.app.Activity;
import android.view.WindowManager;

import com.longtailvideo.jwplayer.JWPlayerView;

/**
 * Full screen by hiding the activity's status bar.
 */
public class DefaultFullscreenHandler implements FullscreenHandler {
    private final Activity mActivity;

    /**
     * playerView is ignored here, unlike the SDK's handler, which also resizes that view.
     */
    public DefaultFullscreenHandler(Activity activity, JWPlayerView playerView) {
        mActivity = activity;
    }

    @Override
    public void onFullscreenRequested() {
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onFullscreenExitRequested() {
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
