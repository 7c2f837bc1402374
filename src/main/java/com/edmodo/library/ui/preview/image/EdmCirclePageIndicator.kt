/*
 * A custom view that draws one circle per pager page, fills the selected one and sizes itself to
 * fit the row. setViewPager registers it as the pager's page listener, and the page count is read
 * from the pager's adapter at each measure and draw. Every pager event goes on to an optional
 * second listener after the selected page is updated here.
 */
package com.edmodo.library.ui.preview.image

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A row of dots, one per page of a [ViewPager]; the current page's dot is filled. Page changes
 * are passed on to the listener set with [setOnPageChangeListener].
 */
class EdmCirclePageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    /**
     * pagePaint fills the other dots and fillPaint the current one; strokePaint outlines every dot
     * while its width is above zero.
     */
    private val pagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    /**
     * Starts at 4dp converted to pixels; setRadius takes raw pixels.
     */
    private var radius = 4 * resources.displayMetrics.density
    private var viewPager: ViewPager? = null
    private var listener: ViewPager.OnPageChangeListener? = null
    private var currentPage = 0

    fun setStrokeWidth(width: Float) {
        strokePaint.strokeWidth = width
        invalidate()
    }

    fun setStrokeColor(color: Int) {
        strokePaint.color = color
        invalidate()
    }

    fun setFillColor(color: Int) {
        fillPaint.color = color
        invalidate()
    }

    fun setPageColor(color: Int) {
        pagePaint.color = color
        invalidate()
    }

    fun setRadius(radius: Int) {
        this.radius = radius.toFloat()
        // Layout is requested, not just a redraw, since the radius sets the measured size.
        requestLayout()
    }

    fun setViewPager(pager: ViewPager) {
        // Leaves the previous pager first, so the dots follow only one pager.
        viewPager?.removeOnPageChangeListener(this)
        viewPager = pager
        pager.addOnPageChangeListener(this)
        currentPage = pager.currentItem
        requestLayout()
    }

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener?) {
        this.listener = listener
    }

    fun setCurrentItem(item: Int) {
        // With a pager attached, the change also returns through onPageSelected; setting
        // currentPage here covers the case without one.
        viewPager?.currentItem = item
        currentPage = item
        invalidate()
    }

    /**
     * Shows the pager's current page count.
     */
    fun notifyDataSetChanged() {
        requestLayout()
        invalidate()
    }

    private val pageCount: Int
        get() = viewPager?.adapter?.count ?: 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = pageCount
        // Each dot takes a diameter plus the stroke width and each gap one radius: radius 4,
        // stroke 1 and 3 pages give 3*9 + 2*4 = 35 px plus padding.
        val dot = 2 * radius + strokePaint.strokeWidth
        val width = paddingLeft + paddingRight + count * dot + (count - 1).coerceAtLeast(0) * radius
        val height = paddingTop + paddingBottom + dot
        setMeasuredDimension(
            resolveSize(Math.ceil(width.toDouble()).toInt(), widthMeasureSpec),
            resolveSize(Math.ceil(height.toDouble()).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val count = pageCount
        if (count == 0) {
            return
        }
        val step = 3 * radius + strokePaint.strokeWidth
        // step is one dot and one gap, so the row is count steps less the trailing gap, the same
        // width onMeasure gives.
        val rowWidth = count * step - radius
        // The first centre lies half the spare width in, plus a radius and half the stroke.
        var x = (width - rowWidth) / 2 + radius + strokePaint.strokeWidth / 2
        val y = height / 2f
        for (page in 0 until count) {
            canvas.drawCircle(x, y, radius, if (page == currentPage) fillPaint else pagePaint)
            if (strokePaint.strokeWidth > 0) {
                canvas.drawCircle(x, y, radius, strokePaint)
            }
            x += step
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        listener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        currentPage = position
        invalidate()
        listener?.onPageSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        listener?.onPageScrollStateChanged(state)
    }
}
