/*
 * Sizes discover cards. Horizontal cards get a width that is a fraction of the screen's shorter
 * side, with margins taken off and a cap from a dimension resource. Vertical cards fill the parent
 * and get fixed spacing margins. Both methods write the changed params back to the view so the new
 * size is applied.
 */
package com.edmodo.app.page.discover2.card

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.library.ui.util.UiUtil
import kotlin.math.min

object CardWidthHelper {

    const val DEFAULT_SCREEN_RATIO = 0.9f
    private const val MIN_SCREEN_RATIO = 0.8f

    fun setHorizontalCardWidth(itemView: View?, screenRatio: Float) {
        if (itemView == null) return
        // layoutParams must already be non-null here, otherwise the width assignment fails.
        val layoutParams = itemView.layoutParams
        layoutParams.width = getItemViewWidth(itemView, screenRatio)
        itemView.layoutParams = layoutParams
    }

    fun setVerticalCardWidth(itemView: View?) {
        if (itemView == null) return
        val layoutParams = itemView.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Margins are set only when the params are RecyclerView.LayoutParams. In order they are
        // start 16, top 8, end 16 and bottom 8 spacing.
        if (layoutParams is RecyclerView.LayoutParams) {
            val context = itemView.context
            layoutParams.setMargins(
                UiUtil.getDimenInPixels(context, R.dimen.guide_spacing_16), UiUtil.getDimenInPixels(
                    context,
                    R.dimen.guide_spacing_8
                ), UiUtil.getDimenInPixels(
                    context, R.dimen.guide_spacing_16
                ), UiUtil.getDimenInPixels(context, R.dimen.guide_spacing_8)
            )
        }
        itemView.layoutParams = layoutParams
    }

    private fun getItemViewWidth(itemView: View, screenRatio: Float): Int {
        // Ratios below 0.8 are raised to 0.8; a ratio of 0.5 gives the same width as 0.8.
        val coercedScreenRatio = screenRatio.coerceAtLeast(MIN_SCREEN_RATIO)
        val resources = itemView.resources
        val layoutParams = itemView.layoutParams
        val start: Int
        val end: Int

        if (layoutParams is RecyclerView.LayoutParams) {
            // A zero marginStart falls back to leftMargin, and a zero marginEnd likewise falls
            // back to rightMargin.
            start = if (layoutParams.marginStart > 0) layoutParams.marginStart else
                layoutParams.leftMargin
            end = if (layoutParams.marginEnd > 0) layoutParams.marginEnd else
                layoutParams.rightMargin
        } else {
            start = 0
            end = 0
        }

        val displayMetrics = resources.displayMetrics
        // Using the shorter side keeps the width the same in portrait and landscape. For example,
        // on 1080 by 2160 with margins of 32 and 32 and a ratio of 0.9, (1080 - 64) * 0.9 = 914.4,
        // which truncates to 914 before the cap applies.
        val width =
            ((min(displayMetrics.widthPixels, displayMetrics.heightPixels) - start - end) * coercedScreenRatio).toInt()

        val maxWidth = resources.getDimensionPixelSize(R.dimen.discover_card_max_width)

        return if (width > maxWidth) maxWidth else width
    }
}
