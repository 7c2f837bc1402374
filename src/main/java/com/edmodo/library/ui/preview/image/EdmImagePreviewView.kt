/*
 * A LinearLayout that inflates a page pager and a page indicator, reads styled attributes once at
 * construction to style the indicator, and then lets callers attach an adapter, move focus and
 * receive page events. The indicator is bound to the pager only inside setPreviewAdapter, so
 * paging and focus calls act on pages only after that call. Page events go through a forwarding
 * listener set on the indicator, which reads the stored caller listener each time an event fires,
 * so the caller may set it before or after the adapter.
 */
package com.edmodo.library.ui.preview.image

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.edmodo.library.ui.R
import com.edmodo.library.ui.databinding.EdmImagePreviewBinding

class EdmImagePreviewView
@JvmOverloads
constructor(context: Context?, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attributeSet, defStyleAttr) {

    // Inflated with this view as parent; property initializers run in declaration order before the
    // init block below, so binding already exists when init configures the indicator.
    private val binding = EdmImagePreviewBinding
        .inflate(LayoutInflater.from(context), this)

    // Held here rather than passed to the indicator so that it can be replaced at any time without
    // re-attaching the adapter.
    private var mPageChangeListener: ViewPager.OnPageChangeListener? = null

    init {
        init(context, attributeSet, defStyleAttr)
    }

    private fun init(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        // A null context leaves attributes null, so every value below falls back through its elvis
        // default.
        val attributes: TypedArray? = context?.obtainStyledAttributes(
            attrs,
            R.styleable.EdmImagePreviewView,
            defStyleAttr,
            0
        )

        val indicatorStartMargin: Int = attributes?.getDimensionPixelSize(
            R.styleable.EdmImagePreviewView_edm_preview_indicator_margin_start,
            0
        ) ?: 0

        val indicatorEndMargin: Int = attributes?.getDimensionPixelSize(
            R.styleable.EdmImagePreviewView_edm_preview_indicator_margin_end,
            0
        ) ?: 0

        val indicatorTopMargin: Int = attributes?.getDimensionPixelSize(
            R.styleable.EdmImagePreviewView_edm_preview_indicator_margin_top,
            0
        ) ?: 0

        val indicatorBottomMargin: Int = attributes?.getDimensionPixelSize(
            R.styleable.EdmImagePreviewView_edm_preview_indicator_margin_bottom,
            0
        ) ?: 0

        // Default comes from one dimen resource; if attributes is null this stays null and the
        // radius call further down falls back to a different dimen.
        val indicatorRadius: Int? = attributes?.getDimensionPixelSize(
            R.styleable.EdmImagePreviewView_edm_preview_indicator_radius,
            resources.getDimensionPixelSize(R.dimen.default_circle_indicator_radius)
        )

        val selectedColor: Int? =
            attributes?.getColor(
                R.styleable.EdmImagePreviewView_edm_preview_indicator_selected_color,
                0xFFFFFFFF.toInt()
            )

        val unSelectedColor: Int? =
            attributes?.getColor(
                R.styleable.EdmImagePreviewView_edm_preview_indicator_unselected_color,
                0xFF000000.toInt()
            )

        val strokeWidth: Int? =
            attributes?.getDimensionPixelSize(
                R.styleable.EdmImagePreviewView_edm_preview_indicator_stoke_width,
                resources.getDimensionPixelSize(R.dimen.default_circle_indicator_stroke_width)
            )

        //By default Stroke color matches the selected color.
        val strokeColor: Int? =
            attributes?.getColor(
                R.styleable.EdmImagePreviewView_edm_preview_indicator_stoke_color,
                selectedColor ?: 0
            )

        // Indicator styling and margins are applied only when the view's own context is non-null.
        if (getContext() != null) {
            binding.indicator.setStrokeWidth(strokeWidth?.toFloat() ?: 0f)
            binding.indicator.setStrokeColor(strokeColor ?: 0)
            binding.indicator.setFillColor(selectedColor ?: 0xFFFFFFFF.toInt())
            binding.indicator.setPageColor(unSelectedColor ?: 0xFF000000.toInt())

            binding.indicator.setRadius(
                indicatorRadius
                    ?: resources.getDimensionPixelOffset(R.dimen.edm_image_preview_indicator_default_radius)
            )

            setIndicatorMargin(
                indicatorStartMargin,
                indicatorTopMargin,
                indicatorEndMargin,
                indicatorBottomMargin
            )
        }

        // Recycled after every attribute has been read, since the TypedArray must not be used
        // afterwards.
        attributes?.recycle()
    }

    fun setIndicatorMargin(start: Int, top: Int, end: Int, bottom: Int) {
        // The cast requires the indicator's layout params to be LinearLayout.LayoutParams; any
        // other type throws ClassCastException.
        val layoutParams = binding.indicator.layoutParams as LinearLayout.LayoutParams
        layoutParams.setMarginStart(start)
        layoutParams.topMargin = top
        layoutParams.setMarginEnd(end)
        layoutParams.bottomMargin = bottom

        // Reassigning the params makes the view request a new layout so the margins take effect.
        binding.indicator.layoutParams = layoutParams
    }

    fun hideIndicator() {
        binding.indicator.visibility = GONE
    }

    fun <T> setPreviewAdapter(adapter: EdmImagePreviewAdapter<T>) {
        binding.viewpager.adapter = adapter
        // Bound after the adapter is set so the indicator sees the pager's pages.
        binding.indicator.setViewPager(binding.viewpager)
        // Each callback forwards to mPageChangeListener, which may be null, in which case the
        // event is dropped.
        binding.indicator.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    mPageChangeListener?.onPageSelected(position)
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    mPageChangeListener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    mPageChangeListener?.onPageScrollStateChanged(state)
                }
            }
        )
    }

    fun setOnPageChangeListener(pageChangeListener: ViewPager.OnPageChangeListener) {
        mPageChangeListener = pageChangeListener
    }

    fun setCurrentPreviewPosition(position: Int) {
        val totalItemCount = binding.viewpager.adapter?.count ?: 0
        // Positions greater than the count are replaced by the count: with 5 pages, 7 becomes 5
        // while 3 stays 3. With no adapter the count is 0, so any positive position becomes 0.
        val positionToFocus = if (totalItemCount < position) {
            binding.viewpager.adapter?.count ?: 0
        } else {
            position
        }
        // Pager and indicator get the same value so the highlighted dot matches the shown page.
        binding.viewpager.setCurrentItem(positionToFocus)
        binding.indicator.setCurrentItem(positionToFocus)
    }

    fun getCurrentPreviewPosition() = binding.viewpager.currentItem

    fun notifyPreviewDataSetChanged() {
        // Only the indicator is refreshed; the adapter's own data change notice is left to the
        // caller.
        binding.indicator.notifyDataSetChanged()
    }
}
