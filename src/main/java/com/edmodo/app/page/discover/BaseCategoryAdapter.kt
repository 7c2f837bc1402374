/*
 * Sets up a horizontal row of category cards. Each row starts with an empty spacer cell as wide as
 * the guide_spacing_16 dimension. Cards get one shared width, computed from the first item sized
 * and reused for every later item. The width is the shorter screen side minus the spacer and the
 * card margin on both sides, scaled by a ratio of at least 0.8 and capped at
 * discover_card_max_width.
 */
package com.edmodo.app.page.discover

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * base adapter supports a header placeholder and resources.
 */
@Deprecated(message = "If Discover v2 is available, this can be deleted")
abstract class BaseCategoryAdapter<T>(
        protected var mViewHolderListener: DiscoverResourceViewHolderListener?
) : BaseRecyclerAdapter<T>() {

    /**
     * Cached card width in pixels. 0 means it has not been computed yet, and any value of 0 or
     * less is recomputed on the next call.
     */
    private var mItemWidth: Int = 0

    override fun getHeaderPlaceholderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // empty spacer before the first item
        val itemView = View(parent.context)

        itemView.minimumHeight = 1
        // The spacer takes its width from the same dimension that getItemViewWidth subtracts on
        // each side, so the spacing stays consistent.
        itemView.minimumWidth = getHeaderPlaceholderWidth(parent)
        return object : RecyclerView.ViewHolder(itemView) {}
    }

    /**
     * card width is decided depending on the device.
     *
     * @param screenRatio width ratio to set the item to.
     */
    protected fun setItemViewWidth(itemView: View, screenRatio: Float) {
        // Once a width is cached, the screenRatio of later calls is ignored, so a row that mixes
        // ratios (0.9 and 0.8) gets whichever ratio came first.
        if (mItemWidth <= 0) {
            mItemWidth = getItemViewWidth(itemView, screenRatio)
        }

        val layoutParams = itemView.layoutParams
        layoutParams.width = mItemWidth
        itemView.layoutParams = layoutParams
    }

    private fun getHeaderPlaceholderWidth(view: View): Int {
        return view.resources.getDimensionPixelSize(
                R.dimen.guide_spacing_16)
    }

    private fun getItemViewWidth(itemView: View?, defaultScreenRatio: Float): Int {
        if (itemView == null) {
            return 0
        }

        // Clamps the ratio upward. A requested 0.5 becomes 0.8, and 0.9 stays 0.9.
        val screenRatio = Math.max(defaultScreenRatio, MIN_SCREEN_RATIO)

        //get margin for item view
        val resources = itemView.resources
        val layoutParams = itemView.layoutParams
        val margin: Int
        if (layoutParams is RecyclerView.LayoutParams) {
            // Uses the start margin when it is set. If it is 0 or less, falls back to the left
            // margin.
            margin = if (layoutParams.getMarginStart() > 0)
                layoutParams.getMarginStart()
            else
                layoutParams.leftMargin
        } else {
            margin = resources.getDimensionPixelSize(R.dimen.guide_spacing_4)
        }

        //get width height from device
        val displayMetrics = resources.displayMetrics
        // Uses the shorter screen side, so the width is the same in portrait and landscape.
        val minLength = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)
        // Example: shorter side 1080, spacer 48, margin 12, ratio 0.9 gives (1080 - 120) * 0.9 =
        // 864.
        val itemWidth = ((minLength - (getHeaderPlaceholderWidth(itemView) + margin) * 2) * screenRatio).toInt()

        //card max width
        val maxCardWidth = resources.getDimensionPixelSize(R.dimen.discover_card_max_width)
        return Math.min(itemWidth, maxCardWidth)
    }

    companion object {

        const val DEFAULT_SCREEN_RATIO = 0.9f

        const val VIDEO_SCREEN_RATIO = 0.8f

        const val WEBLINK_SCREEN_RATIO = 0.8f

        private const val MIN_SCREEN_RATIO = 0.8f
    }
}
