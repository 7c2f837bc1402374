/*
 * Slides a view in a CoordinatorLayout by changing its translationY only, leaving its layout
 * position alone. onLayoutChild records the view and snaps it to the current state. Setting state
 * animates it from wherever it is to 0 (expanded) or minus its height (collapsed). Callbacks hear
 * onStateChanged as soon as the slide starts and onSlide on every frame. A state set before the
 * first layout only records the value, and that layout then places the sheet.
 */
package com.edmodo.app.widget.topsheet

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * Behavior of a sheet that slides down from the top of a [CoordinatorLayout]: collapsed it sits
 * above the top edge, expanded it is fully shown. Setting [state] slides it; callbacks hear the
 * slide (0 collapsed to 1 expanded) and the new state.
 */
class TopSheetBehavior<V : View> @JvmOverloads constructor(context: Context? = null, attrs: AttributeSet? = null) :
    CoordinatorLayout.Behavior<V>(context, attrs) {

    /**
     * Registered through addTopSheetCallback and never removed.
     */
    abstract class SheetCallback {
        abstract fun onStateChanged(topSheet: View, newState: Int)
        abstract fun onSlide(topSheet: View, slideOffset: Float)
    }

    private val callbacks = ArrayList<SheetCallback>()

    /**
     * Null until the first layout, so a state change before then does not animate.
     */
    private var sheet: V? = null

    /**
     * The slide in progress, if any; cancelled when a new slide starts.
     */
    private var animator: ValueAnimator? = null

    /**
     * Only the two state constants are accepted, any other value throws. Setting the current state
     * again does nothing.
     */
    var state: Int = STATE_COLLAPSED
        set(value) {
            if (value != STATE_COLLAPSED && value != STATE_EXPANDED) {
                throw IllegalArgumentException("Illegal state: $value")
            }
            if (field == value) return
            field = value
            sheet?.let { slideTo(it, value) }
        }

    fun addTopSheetCallback(callback: SheetCallback) {
        callbacks.add(callback)
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: V, layoutDirection: Int): Boolean {
        // The child is laid out as CoordinatorLayout normally would; the sheet is then moved only
        // by translation.
        parent.onLayoutChild(child, layoutDirection)
        sheet = child
        // A running slide is left alone so that a layout pass mid-animation does not make the
        // sheet jump to its end position.
        if (animator?.isRunning != true) {
            // Collapsed means translated up by its full height, so the sheet sits entirely above
            // the top edge.
            child.translationY = if (state == STATE_EXPANDED) 0f else -child.height.toFloat()
        }
        // Returning true tells CoordinatorLayout that the child has been laid out.
        return true
    }

    private fun slideTo(child: V, target: Int) {
        // Cancelling first and then starting from the current translation lets a reversed slide
        // turn round smoothly from where the sheet is.
        animator?.cancel()
        val end = if (target == STATE_EXPANDED) 0f else -child.height.toFloat()
        animator = ValueAnimator.ofFloat(child.translationY, end).apply {
            duration = SLIDE_DURATION
            addUpdateListener {
                child.translationY = it.animatedValue as Float
                // Example: a sheet 300 high at translationY -75 gives 1 - 0.25 = 0.75. A sheet of
                // height 0 reports 0.
                val offset = if (child.height > 0) 1f + child.translationY / child.height else 0f
                callbacks.forEach { callback -> callback.onSlide(child, offset) }
            }
            start()
        }
        // Called as soon as the slide starts, before it finishes.
        callbacks.forEach { it.onStateChanged(child, target) }
    }

    companion object {
        const val STATE_EXPANDED = 3
        const val STATE_COLLAPSED = 4

        private const val SLIDE_DURATION = 250L

        /** The behavior of [view], which must be a child of a CoordinatorLayout; one is set if it has none. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <V : View> from(view: V): TopSheetBehavior<V> {
            // A view outside a CoordinatorLayout throws. An existing TopSheetBehavior is returned
            // as it is; the cast does not check its type parameter.
            val params = view.layoutParams as? CoordinatorLayout.LayoutParams
                ?: throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
            (params.behavior as? TopSheetBehavior<V>)?.let { return it }
            return TopSheetBehavior<V>().also {
                params.behavior = it
                // The new layout pass runs onLayoutChild, which records the sheet and puts it in
                // its collapsed place.
                view.requestLayout()
            }
        }
    }
}
