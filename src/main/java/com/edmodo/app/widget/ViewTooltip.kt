/*
 * Builds and places a tooltip bubble. The builder fields set through on and the chained setters
 * are handed to a TooltipView, which reads them when it is set up, placed and removed. show
 * inflates the bubble invisibly and adds it to the container. It then posts place, which measures
 * the bubble, picks the side above or below the anchor, positions it, fades it in and arms the
 * auto-hide timer. remove clears the bubble's config before detaching, so a tap and the timer
 * together hide it only once, and the hide listener runs after the bubble leaves its container.
 */
package com.edmodo.app.widget

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.edmodo.androidlibrary.R

/**
 * A tooltip: a bubble of text next to an anchor view, built with [on] and shown with [show].
 * The bubble goes into the nearest [TooltipLayout] around the anchor, which also decides which
 * touches hide it; without one it goes into the activity's content view.
 */
class ViewTooltip private constructor(private val anchor: View) {

    /**
     * The side of the anchor the bubble is placed on; place may swap it when
     * adjustPositionAutomatically is on.
     */
    enum class Position { TOP, BOTTOM }

    /**
     * Called after the bubble has been taken out of its container, with the bubble as view.
     */
    interface ListenerHide {
        fun onHide(view: View?)
    }

    /** How the bubble appears and goes away. */
    interface TooltipAnimation {
        fun animateEnter(view: View)
        fun animateExit(view: View, onEnd: () -> Unit)
    }

    /**
     * Fades the bubble in from transparent over duration milliseconds. On exit it fades it out and
     * runs onEnd only after the fade, so the view stays attached until it is invisible.
     */
    class FadeTooltipAnimation(private val duration: Long) : TooltipAnimation {
        override fun animateEnter(view: View) {
            view.alpha = 0f
            view.animate().alpha(1f).setDuration(duration).start()
        }

        override fun animateExit(view: View, onEnd: () -> Unit) {
            view.animate().alpha(0f).setDuration(duration).withEndAction(onEnd).start()
        }
    }

    /**
     * Used only when textRes is 0; a non-zero textRes takes precedence in setup.
     */
    private var text: CharSequence? = null
    private var textRes = 0
    private var color = DEFAULT_COLOR
    private var textSizeUnit = TypedValue.COMPLEX_UNIT_SP
    private var textSize = 14f
    /**
     * For example, 0.5 in a container 1080 px wide limits the text view to 540 px.
     */
    private var maxWidthFraction = 0f
    private var position = Position.BOTTOM
    private var adjustPosition = false
    private var clickToHide = true
    /**
     * Only read through isCanceledOnTouchOutside.
     */
    private var canceledOnTouchOutside = false
    private var autoHide = true
    private var autoHideMillis = 3000L
    /**
     * When null, the bubble appears and is detached at once, with no animation.
     */
    private var animation: TooltipAnimation? = null
    private var listenerHide: ListenerHide? = null

    fun text(text: CharSequence?) = apply { this.text = text }

    fun text(@StringRes textRes: Int) = apply { this.textRes = textRes }

    fun color(color: Int) = apply { this.color = color }

    fun textSize(unit: Int, size: Float) = apply {
        textSizeUnit = unit
        textSize = size
    }

    /** The widest the bubble may be, as a part of its container's width; 0 for no limit. */
    fun maxWidth(fraction: Float) = apply { maxWidthFraction = fraction }

    fun position(position: Position) = apply { this.position = position }

    /** Puts the bubble on the other side of the anchor when it does not fit on its own side. */
    fun adjustPositionAutomatically(adjust: Boolean) = apply { adjustPosition = adjust }

    /** Whether a tap on the bubble hides it. */
    fun clickToHide(clickToHide: Boolean) = apply { this.clickToHide = clickToHide }

    /** Whether a tap beside the bubble hides it. */
    fun canceledOnTouchOutside(cancel: Boolean) = apply { canceledOnTouchOutside = cancel }

    /** Hides the bubble [millis] after it is shown, when [autoHide]. */
    fun autoHide(autoHide: Boolean, millis: Long) = apply {
        this.autoHide = autoHide
        autoHideMillis = millis
    }

    fun animation(animation: TooltipAnimation?) = apply { this.animation = animation }

    fun onHide(listener: ListenerHide?) = apply { listenerHide = listener }

    /**
     * Shows the bubble once the anchor is laid out; null when the anchor has no container to show
     * it in.
     */
    fun show(): TooltipView? {
        // Any bubble already in this container is removed first, so a container holds at most one
        // bubble from show.
        val container = findContainer(anchor) ?: return null
        (container.findViewById<View>(R.id.edmTooltipView) as? TooltipView)?.remove()
        // Inflated against the container for its layout params, but not attached yet, so setup can
        // run before it is added.
        val tooltip = LayoutInflater.from(anchor.context).inflate(R.layout.view_tooltip, container, false) as TooltipView
        tooltip.setup(this)
        // Kept invisible until place has moved it to its final spot, so it is never seen at the
        // container's origin.
        tooltip.visibility = View.INVISIBLE
        container.addView(tooltip)
        // Posted so that the container and the anchor have been laid out and their sizes are known
        // when place measures.
        container.post { tooltip.place(anchor, container) }
        return tooltip
    }

    /**
     * Walks up the anchor's parents and takes the first TooltipLayout. Failing that, it uses the
     * content view of the activity; the result is null when the anchor's context is not an
     * Activity.
     */
    private fun findContainer(view: View): ViewGroup? {
        var parent: ViewParent? = view.parent
        while (parent != null) {
            if (parent is TooltipLayout) return parent
            parent = parent.parent
        }
        return (anchor.context as? Activity)?.findViewById(android.R.id.content)
    }

    /** The bubble itself. */
    class TooltipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        FrameLayout(context, attrs) {

        /**
         * The builder this bubble was made from. Set to null by remove, which turns later calls to
         * place and remove into no-ops.
         */
        private var config: ViewTooltip? = null

        private val textView: TextView?
            get() = findViewById(R.id.edmTooltipText)

        internal fun setup(tooltip: ViewTooltip) {
            config = tooltip
            textView?.let {
                it.text = if (tooltip.textRes != 0) context.getString(tooltip.textRes) else tooltip.text
                it.setTextSize(tooltip.textSizeUnit, tooltip.textSize)
            }
            background = GradientDrawable().apply {
                setColor(tooltip.color)
                // 4 dp in pixels: on a screen of density 2.75 that is 11 px.
                cornerRadius = CORNER_RADIUS_DP * resources.displayMetrics.density
            }
            // clickToHide is read when the tap happens, not when the bubble is set up.
            setOnClickListener { if (tooltip.clickToHide) remove() }
        }

        internal fun place(anchor: View, container: ViewGroup) {
            val tooltip = config ?: return
            if (tooltip.maxWidthFraction > 0) {
                textView?.maxWidth = (container.width * tooltip.maxWidthFraction).toInt()
            }
            // AT_MOST lets the bubble take its natural size but never more than the container.
            measure(
                MeasureSpec.makeMeasureSpec(container.width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(container.height, MeasureSpec.AT_MOST)
            )
            val anchorRect = Rect()
            anchor.getDrawingRect(anchorRect)
            // The anchor's bounds are moved into the container's coordinates so they can be
            // compared with the container's size and with the bubble's x and y.
            container.offsetDescendantRectToMyCoords(anchor, anchorRect)
            val below = anchorRect.bottom
            // above is the top the bubble needs so that its bottom meets the anchor's top; below
            // puts its top at the anchor's bottom.
            val above = anchorRect.top - measuredHeight
            var onTop = tooltip.position == Position.TOP
            // TOP moves below whenever it would go past the container's top. BOTTOM moves above
            // only when it overflows the bottom and fits on top. Example: container 1000 high,
            // anchor top 850 and bottom 900, bubble 150: 900 + 150 > 1000 and 850 - 150 = 700 >=
            // 0, so it goes on top.
            if (tooltip.adjustPosition) {
                if (onTop && above < 0) onTop = false
                else if (!onTop && below + measuredHeight > container.height && above >= 0) onTop = true
            }
            // Centres the bubble on the anchor, then clamps it inside the container. An anchor
            // centred at 100 with a 300-px bubble gives -50, clamped to 0. A bubble wider than its
            // container gets 0.
            x = (anchorRect.centerX() - measuredWidth / 2).coerceIn(0, (container.width - measuredWidth).coerceAtLeast(0)).toFloat()
            y = (if (onTop) above else below).toFloat()
            visibility = View.VISIBLE
            tooltip.animation?.animateEnter(this)
            if (tooltip.autoHide) {
                // The timer is posted on the bubble, and remove returns at once if the bubble is
                // already gone.
                postDelayed({ remove() }, tooltip.autoHideMillis)
            }
        }

        /**
         * Both checks answer false once the bubble is removed, because config is then null.
         */
        fun isClickToHide(): Boolean = config?.clickToHide == true

        fun isCanceledOnTouchOutside(): Boolean = config?.canceledOnTouchOutside == true

        /** Whether a touch on the bubble is taken from the views under it, to hide the bubble. */
        fun isNeedIntercept(): Boolean = isClickToHide()

        /** Hides the bubble and takes it out of its container. */
        fun remove() {
            val tooltip = config ?: return
            // Cleared before any animation runs, so a second call during the exit fade returns
            // early.
            config = null
            val detach: () -> Unit = {
                (parent as? ViewGroup)?.removeView(this)
                tooltip.listenerHide?.onHide(this)
            }
            // With an animation, detaching and the hide listener wait for the exit to end; without
            // one they happen now.
            tooltip.animation?.animateExit(this, detach) ?: detach()
        }
    }

    companion object {
        /**
         * Opaque black in ARGB.
         */
        private const val DEFAULT_COLOR = 0xFF000000.toInt()
        private const val CORNER_RADIUS_DP = 4

        /**
         * Starts a builder for a bubble next to view; nothing is shown until show.
         */
        @JvmStatic
        fun on(view: View): ViewTooltip = ViewTooltip(view)
    }
}
