/*
 * Runs short view animations: fades through the view's property animator over 300 ms with a caller
 * listener, and slide and pop effects by loading XML animation resources from the view's context.
 */
package com.edmodo.androidlibrary.util;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.edmodo.androidlibrary.R;

public class AnimUtil {

    private static final long DURATION_FADE = 300;

    /**
     * Only alpha changes, so visibility is untouched; the view's property animator keeps its
     * listener, so passing null clears one left by an earlier call.
     */
    public static void fadeIn(View view, Animator.AnimatorListener listener) {
        view.animate()
                .alpha(1.0f)
                .setDuration(DURATION_FADE)
                .setListener(listener)
                .start();
    }

    public static void fadeOut(View view, Animator.AnimatorListener listener) {
        view.animate()
                .alpha(0.0f)
                .setDuration(DURATION_FADE)
                .setListener(listener)
                .start();
    }

    /**
     * Starting a new Animation replaces any one already running on the view.
     */
    public static void slideUp(View view) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_up);
        view.startAnimation(animation);
    }

    public static void slideDown(View view) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_down);
        view.startAnimation(animation);
    }

    public static void popIn(View view) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.pop_in);
        view.startAnimation(animation);
    }

    public static void popOut(View view) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.pop_out);
        view.startAnimation(animation);
    }

}
