/*
 * Routes each ACTION_DOWN on this layout to the child with id edmTooltipView when that child is a
 * ViewTooltip.TooltipView. checkIfNeedToHandleEvent combines the tooltip's two flags with whether
 * the touch lands inside the tooltip's visible rectangle, and both touch methods act on its
 * answer. Interception is then left to the tooltip's isNeedIntercept, while onTouchEvent removes
 * the tooltip and consumes the event. Other actions, and a layout with no children, fall through
 * to FrameLayout.
 */
package com.edmodo.app.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.edmodo.androidlibrary.R

/**
 * Root layout hosting a tooltip view. Decides whether a touch is intercepted by the tooltip
 * or dismisses it, depending on the tooltip's click-to-hide and cancel-on-touch-outside settings.
 */
class TooltipLayout : FrameLayout {

    constructor(context: Context) : super(context)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context,
        attrs, defStyleAttr) {
        // Only this constructor makes the layout focusable; the context-only constructor keeps
        // FrameLayout's defaults.
        isFocusable = true
        isFocusableInTouchMode = true
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        val childCount = childCount

        // Only the start of a gesture is examined, and only when the layout has children.
        if (action == MotionEvent.ACTION_DOWN && childCount > 0) {
            val x = ev.x.toInt()
            val y = ev.y.toInt()

            // A missing child gives null here, which checkIfNeedToHandleEvent treats as no
            // tooltip.
            val childView = findViewById<View>(R.id.edmTooltipView)
            if (checkIfNeedToHandleEvent(childView, x, y)) {
                if (childView is ViewTooltip.TooltipView) {
                    // The tooltip decides whether this layout steals the gesture from its
                    // children.
                    return childView.isNeedIntercept()
                } else {
                    return true
                }
            }
        }

        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val childCount = childCount

        if (action == MotionEvent.ACTION_DOWN && childCount > 0) {
            val x = event.x.toInt()
            val y = event.y.toInt()
            val childView = findViewById<View>(R.id.edmTooltipView)
            if (checkIfNeedToHandleEvent(childView, x, y)) {
                // A touch that should dismiss the tooltip.
                val tooltipView = childView as ViewTooltip.TooltipView
                // The tooltip is removed and the down event consumed, so it goes no further.
                tooltipView.remove()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun checkIfNeedToHandleEvent(childView: View?, x: Int, y: Int): Boolean {
        var hasTooltip = childView is ViewTooltip.TooltipView
        if (hasTooltip) {
            val tooltipView = childView as ViewTooltip.TooltipView

            val clickToHide = tooltipView.isClickToHide()
            val cancelableOnTouchOutside = tooltipView.isCanceledOnTouchOutside()

            // Both flags handle any touch; click-to-hide alone handles touches inside the tooltip;
            // cancel-outside alone handles touches outside it; neither handles none.
            if (clickToHide && cancelableOnTouchOutside) {
                hasTooltip = true
            } else if (clickToHide) {
                val containTooltip = checkIfNotClickOnView(tooltipView, x, y)
                hasTooltip = !containTooltip
            } else if (cancelableOnTouchOutside) {
                val containTooltip = checkIfNotClickOnView(tooltipView, x, y)
                hasTooltip = containTooltip
            } else {
                hasTooltip = false
            }
        }

        return hasTooltip
    }

    /**
     * Returns true when the point lies outside the rectangle; edges count as inside, so with left
     * 100 and right 300, x=300 is inside and x=301 is outside.
     */
    private fun checkIfNotClickOnView(childView: View, x: Int, y: Int): Boolean {
        val rect = Rect()
        childView.getGlobalVisibleRect(rect)
        return (rect.left > x || rect.right < x || rect.top > y || rect.bottom < y)
    }
}
