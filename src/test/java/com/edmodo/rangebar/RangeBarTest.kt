/*
 * Checks RangeBar inside a parent view under Robolectric: setting the tick count reports the full
 * range, reversed or out-of-range indices are ignored, and a touch drag moves a thumb. The test
 * records every change the listener reports.
 */
package com.edmodo.rangebar

import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RangeBarTest {

    @Test fun theThumbsSelectARangeOfTicksAndReportIt() {
        val context = RuntimeEnvironment.getApplication()
        val bar = RangeBar(context).also { FrameLayout(context).addView(it) }
        val reported = mutableListOf<Pair<Int, Int>>()
        bar.setOnRangeBarChangeListener(object : RangeBar.OnRangeBarChangeListener {
            override fun onIndexChangeListener(rangeBar: RangeBar, leftThumbIndex: Int, rightThumbIndex: Int) {
                reported.add(leftThumbIndex to rightThumbIndex)
            }
        })
        bar.tickCount = 5
        assertEquals(listOf(0 to 4), reported)

        // Five ticks give indices 0 to 4, so (3, 1) is reversed and (1, 5) is out of range.
        // Neither call moves the thumbs or reports anything.
        bar.setThumbIndices(3, 1)
        bar.setThumbIndices(1, 5)
        assertEquals(0 to 4, bar.leftIndex to bar.rightIndex)
        bar.setThumbIndices(1, 3)

        // Dragging the right thumb past the left one stops it on the left thumb's tick.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.UNSPECIFIED))
        // Measured and laid out 1000 px wide so that the touch x values fall on tick positions.
        bar.layout(0, 0, 1000, bar.measuredHeight)
        val y = bar.measuredHeight / 2f
        // Three quarters across is near tick 3, where the right thumb sits, so the drag takes that
        // thumb.
        touch(bar, MotionEvent.ACTION_DOWN, bar.width * 0.75f, y)
        touch(bar, MotionEvent.ACTION_MOVE, 0f, y)
        touch(bar, MotionEvent.ACTION_UP, 0f, y)
        assertEquals(1 to 1, bar.leftIndex to bar.rightIndex)
        // Only three changes are reported: the ignored calls added nothing.
        assertEquals(listOf(0 to 4, 1 to 3, 1 to 1), reported)
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        MotionEvent.obtain(now, now, action, x, y, 0).also {
            view.onTouchEvent(it)
            it.recycle()
        }
    }
}
