/*
 * Lets a pager keep its pages but stop following the user's drags.
 */
package com.edmodo.app.widget.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * [ViewPager] whose swiping between pages can be turned off; pages can then still be changed in
 * code or by tabs.
 */
class FlexibleSwipeableViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /**
     * Swiping is on until setSwipeEnabled(false).
     */
    private var swipeEnabled = true

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    /**
     * When disabled, the pager neither steals touches from its pages nor handles them, so drags
     * reach the page's own views and the current page does not move.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = swipeEnabled && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = swipeEnabled && super.onTouchEvent(ev)
}
