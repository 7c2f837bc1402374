/*
 * A vertical card that shows progress across a horizontal list of items and switches between
 * collapsed, expanded and completed panels. An adapter that implements ICompletedCount drives the
 * "x of y" text and progress bar, first when it is set and then through a data observer. Tapping
 * either icon starts a delayed transition and then flips the collapsed property, so the transition
 * compares the layout before and after the flip. Collapsing uses CustomClipBounds, which paints a
 * bitmap snapshot as the background and shrinks the clip to the collapsed panel's size, with
 * RectEvaluator computing each frame's rectangle.
 */
package com.edmodo.app.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Property
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.transition.TransitionValues

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.WidgetLayoutExpandProgressBinding
import com.edmodo.app.widget.adapter.itemdecoration.NoBottomDividerItemDecoration

class ExpandableProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Inflating with this as the parent attaches the layout's views directly to this LinearLayout.
     */
    private val binding: WidgetLayoutExpandProgressBinding = WidgetLayoutExpandProgressBinding.inflate(
        LayoutInflater.from(
            context
        ), this
    )

    /**
     * Initializers run in declaration order, so binding already exists here; the tap on the
     * expanded icon collapses the card, and the tap on the collapsed icon expands it.
     */
    init {
        orientation = VERTICAL
        binding.ivExpanded.setOnClickListener {
            animatorCollapsed(true)
        }
        binding.ivCollapsed.setOnClickListener {
            animatorCollapsed(false)
        }
        binding.rvProgressItem.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val divider = NoBottomDividerItemDecoration(context, RecyclerView.HORIZONTAL)
        // The divider drawable is applied only when the resource resolves to a non-null drawable.
        ContextCompat.getDrawable(context, R.drawable.transparent_vertical_divider)?.apply {
            divider.setDrawable(this)
        }
        binding.rvProgressItem.addItemDecoration(divider)
    }

    /**
     * Only onChanged is overridden, so only whole-data-set notifications refresh the progress;
     * range notifications fall through to the empty defaults of AdapterDataObserver.
     */
    private val observer: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            binding.rvProgressItem.adapter?.apply {
                if (this is ICompletedCount) {
                    updateProgress(completedCount(), this.itemCount)
                }
            }
        }
    }

    /**
     * Reads true when either icon is visible; the setter always gives both icons the same
     * visibility.
     */
    var collapsible: Boolean
        get() {
            return binding.ivExpanded.visibility == VISIBLE || binding.ivCollapsed.visibility == VISIBLE
        }
        set(value) {
            binding.ivExpanded.visibility = if (value) VISIBLE else GONE
            binding.ivCollapsed.visibility = if (!value) GONE else VISIBLE
        }

    var collapsedTitle: String
        get() {
            return binding.tvTitleCollapsed.text.toString()
        }
        set(value) {
            binding.tvTitleCollapsed.text = value
        }

    var expandedTitle: String
        get() {
            return binding.tvTitleExpanded.text.toString()
        }
        set(value) {
            binding.tvTitleExpanded.text = value
        }

    var expandedContent: String
        get() {
            return binding.tvContentExpanded.text.toString()
        }
        set(value) {
            binding.tvContentExpanded.text = value
            binding.tvContentExpanded.visibility = if (value.isNotEmpty()) VISIBLE else GONE
        }

    /**
     * The collapsed and expanded panels are kept mutually exclusive, and the footer shows only
     * when expanded; while the completed panel shows, both are GONE, so this reads false.
     */
    var collapsed: Boolean
        get() {
            return binding.rootViewCollapsed.visibility == VISIBLE
        }
        set(value) {
            binding.rootViewCollapsed.visibility = if (value) VISIBLE else GONE
            binding.rootViewExpanded.visibility = if (!value) VISIBLE else GONE
            binding.footer.visibility = if (value) GONE else VISIBLE
        }

    /**
     * Runs after the property declarations above and sets the starting state: no icons, expanded
     * panel visible.
     */
    init {
        collapsible = false
        collapsed = false
    }

    var completedTitle: String
        get() {
            return binding.tvTitleCompleted.text.toString()
        }
        set(value) {
            binding.tvTitleCompleted.text = value
        }

    var completedContent: String
        get() {
            return binding.tvContentCompleted.text.toString()
        }
        set(value) {
            binding.tvContentCompleted.text = value
            binding.tvContentCompleted.visibility = if (value.isNotEmpty()) VISIBLE else GONE
        }

    /**
     * The observer is removed only from a previous adapter that implements ICompletedCount,
     * because only such adapters ever get it registered. A counting adapter also shows the
     * collapsed count text and bar and fills them at once; any other adapter hides both.
     */
    fun setAdapter(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
        binding.rvProgressItem.adapter?.apply {
            if (this is ICompletedCount) unregisterAdapterDataObserver(observer)
        }
        binding.rvProgressItem.adapter = adapter
        if (binding.rvProgressItem.adapter is ICompletedCount) {
            adapter.registerAdapterDataObserver(observer)
            binding.tvContentCollapsed.visibility = VISIBLE
            binding.pbProgress.visibility = VISIBLE
            (binding.rvProgressItem.adapter as ICompletedCount).apply {
                updateProgress(completedCount(), adapter.itemCount)
            }
        } else {
            binding.tvContentCollapsed.visibility = GONE
            binding.pbProgress.visibility = GONE
        }
    }

    fun setOnCloseClickListener(listener: OnClickListener) {
        binding.ivCompletedClose.setOnClickListener(listener)
    }

    private fun updateProgress(completedCount: Int, count: Int) {
        binding.tvContentCollapsed.text = context.getString(R.string.x_by_y_completed, completedCount, count)
        // Integer math: multiplying before dividing keeps precision, so with max 100, 3 of 4
        // completed gives 300 / 4 = 75. A count of zero, such as an adapter with no items in
        // setAdapter or onChanged, sets the progress to 0.
        binding.pbProgress.progress = if (count > 0) binding.pbProgress.max * completedCount / count else 0
        // Equal counts switch to the completed panel, which includes an empty adapter, where 0 ==
        // 0.
        showCompleted(completedCount == count)
    }

    /**
     * When not complete, setting collapsed to false forces the expanded panel and footer back into
     * view, so every unfinished progress update expands the card.
     */
    private fun showCompleted(completed: Boolean) {
        if (completed) {
            binding.rootViewCollapsed.visibility = GONE
            binding.rootViewExpanded.visibility = GONE
        } else {
            collapsed = false
        }
        binding.rootViewCompleted.visibility = if (completed) VISIBLE else GONE
    }

    /**
     * beginDelayedTransition must come before the collapsed change, so the transition records
     * start values now and end values after the next layout.
     */
    private fun animatorCollapsed(collapsed: Boolean) {
        val transitionSet = TransitionSet()
        if (collapsed) {
            transitionSet.ordering = TransitionSet.ORDERING_TOGETHER
            // The clip animation targets this whole view, and its end size comes from
            // rootViewCollapsed.
            transitionSet.addTransition(CustomClipBounds(binding.rootViewCollapsed).addTarget(this))
            transitionSet.addTransition(Fade(Fade.IN).addTarget(binding.rootViewCollapsed))
        } else {
            transitionSet.ordering = TransitionSet.ORDERING_TOGETHER
            // Expanding instead animates this view's bounds with ChangeBounds and fades panels out
            // and in.
            transitionSet.addTransition(ChangeBounds().addTarget(this))
            transitionSet.addTransition(Fade(Fade.OUT))
            transitionSet.addTransition(Fade(Fade.IN))
        }
        TransitionManager.beginDelayedTransition(this, transitionSet)
        this.collapsed = collapsed
    }

    /**
     * A transition that animates a view's clip rectangle from its full size down to the size
     * needed around endView.
     */
    class CustomClipBounds(private val endView: View) : Transition() {

        companion object {
            private const val PROPERTY_NAME_BOUNDS = "android:clipBounds:bounds"
            private val CLIP_BOUNDS: Property<View, Rect> = object : Property<View, Rect>(
                Rect::class.java, "clipBounds"
            ) {
                override fun get(view: View): Rect? {
                    return ViewCompat.getClipBounds(view)
                }

                override fun set(view: View, clipBounds: Rect) {
                    ViewCompat.setClipBounds(view, clipBounds)
                }
            }
        }

        /**
         * Holds the target's real background between captureStartValues and the end of the
         * animation, which restores it.
         */
        private var originBackground: Drawable? = null
        private val sTransitionProperties: Array<String> = arrayOf(PROPERTY_NAME_BOUNDS)

        override fun getTransitionProperties(): Array<String>? {
            return sTransitionProperties
        }

        /**
         * Start bounds are the view's full size; views that are GONE are not captured, so
         * createAnimator returns null for them.
         */
        override fun captureStartValues(transitionValues: TransitionValues) {
            val view = transitionValues.view
            if (view?.visibility == GONE) return
            val bounds = Rect(0, 0, view.width, view.height)
            transitionValues.values[PROPERTY_NAME_BOUNDS] = bounds
            // Keep a snapshot of the current look as background while the clip animates
            originBackground = view.background
            // Bitmap.createBitmap rejects zero width or height, so this needs a view that has
            // already been laid out.
            val bitmap: Bitmap =
                Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            view.background = BitmapDrawable(view.resources, bitmap)
        }

        /**
         * Runs after collapsed has changed, so endView reports its collapsed size. For example, a
         * 300x80 panel with 8 margins on each side and 16 padding on each side of the target gives
         * Rect(0, 0, 348, 128).
         */
        override fun captureEndValues(transitionValues: TransitionValues) {
            if (endView.visibility == GONE) return
            val view = transitionValues.view
            val paddingLeft = endView.width + (endView.layoutParams.let {
                if (it is MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(
                    it
                ) else 0
            }) + (endView.layoutParams.let {
                if (it is MarginLayoutParams) MarginLayoutParamsCompat.getMarginEnd(
                    it
                ) else 0
            }) + view?.paddingStart!! + view.paddingEnd
            val paddingTop = endView.height + (endView.layoutParams.let {
                if (it is MarginLayoutParams) it.topMargin else 0
            }) + (endView.layoutParams.let {
                if (it is MarginLayoutParams) it.bottomMargin else 0
            }) + view.paddingTop + view.paddingBottom
            val bounds = Rect(0, 0, paddingLeft, paddingTop)
            transitionValues.values[PROPERTY_NAME_BOUNDS] = bounds
        }

        /**
         * An animator is made only when both captures contain bounds that differ. The clip is set
         * to the start bounds at once so the view does not jump to its end layout before the first
         * frame.
         */
        override fun createAnimator(
            sceneRoot: ViewGroup,
            startValues: TransitionValues?,
            endValues: TransitionValues?
        ): Animator? {
            var changeBounds: Animator? = null
            if (startValues?.values?.containsKey(PROPERTY_NAME_BOUNDS) == true &&
                endValues?.values?.containsKey(PROPERTY_NAME_BOUNDS) == true
            ) {
                val startBounds = startValues.values[PROPERTY_NAME_BOUNDS] as Rect
                val endBounds = endValues.values[PROPERTY_NAME_BOUNDS] as Rect
                if (startBounds == endBounds) return null
                ViewCompat.setClipBounds(endValues.view, startBounds)
                // The evaluator reuses one Rect, so every frame returns the same mutated instance.
                val evaluator = RectEvaluator(Rect())
                changeBounds = ObjectAnimator.ofObject(
                    endValues.view,
                    CLIP_BOUNDS,
                    evaluator,
                    startBounds,
                    endBounds
                )
                var endView = endValues.view
                // On finish, the real background returns, the clip is cleared so the view draws
                // fully, and the snapshot reference is dropped.
                changeBounds.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        endView.background = originBackground
                        ViewCompat.setClipBounds(endView, null)
                        originBackground = null
                    }
                })
            }
            return changeBounds
        }
    }

    /**
     * Interpolates each edge linearly and truncates to Int. At fraction 0.5 from (0, 0, 400, 600)
     * to (0, 0, 348, 128), right is 400 + (-52 * 0.5) = 374 and bottom is 600 + (-472 * 0.5) =
     * 364.
     */
    class RectEvaluator(private var rect: Rect?) : TypeEvaluator<Rect> {
        override fun evaluate(fraction: Float, startValue: Rect, endValue: Rect): Rect {
            var left: Int = startValue.left + ((endValue.left - startValue.left) * fraction).toInt()
            var top: Int = startValue.top + ((endValue.top - startValue.top) * fraction).toInt()
            var right: Int =
                startValue.right + ((endValue.right - startValue.right) * fraction).toInt()
            var bottom: Int =
                startValue.bottom + ((endValue.bottom - startValue.bottom) * fraction).toInt()
            return if (rect != null) {
                // Kotlin's indexed-set operator calls Rect.set(left, top, right, bottom) on the
                // shared instance.
                rect!![left, top, right] = bottom
                rect!!
            } else {
                Rect(left, top, right, bottom)
            }
        }
    }

    /**
     * Adapters that implement this enable the progress text and bar; the value is compared against
     * the adapter's itemCount, so it should lie between 0 and itemCount.
     */
    interface ICompletedCount {
        fun completedCount(): Int
    }
}
