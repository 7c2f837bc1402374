/*
 * Fades use the view's property animator. Slides use the older Animation framework, which moves
 * only the drawing, not the view's layout position.
 */
package com.edmodo.app.util

import android.view.View
import android.view.animation.TranslateAnimation
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/*
 * Small show and hide animations of views.
 */

/** Shows the view, fading it in over [animDuration] milliseconds. */
fun View.fadeIn(animDuration: Long) {
    // Cancelling first stops a running fade-out, whose end action would otherwise hide the view
    // after this fade-in.
    animate().cancel()
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(animDuration).setListener(null)
}

/** Fades the view out over [animDuration] milliseconds, then removes it from the layout. */
fun View.fadeOut(animDuration: Long) {
    animate().cancel()
    // Alpha is reset to 1 only once the view is hidden, so a later plain visibility change shows
    // it opaque; a cancelled fade skips this action.
    animate().alpha(0f).setDuration(animDuration).withEndAction {
        visibility = View.GONE
        alpha = 1f
    }
}

/** Slides [view] in from below its own height. */
fun slideUp(view: View) {
    // Before the first layout the view's height is 0, so the slide then moves no distance.
    view.startAnimation(TranslateAnimation(0f, 0f, view.height.toFloat(), 0f).apply { duration = SLIDE_DURATION })
}

/** Slides [view] down by its own height. */
fun slideDown(view: View) {
    view.startAnimation(TranslateAnimation(0f, 0f, 0f, view.height.toFloat()).apply { duration = SLIDE_DURATION })
}

/** Turns the cross-fade of changed items on or off. */
fun RecyclerView.setSupportsChangeAnimations(supports: Boolean) {
    (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = supports
}

private const val SLIDE_DURATION = 250L
