package com.edmodo.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.LayoutToolbarBadgeMenuBinding

/**
 * Shared component for the display of the customized menu item in the toolbar.
 * Support 2 display modes: red dot mode and dynamic count mode.
 *
 * Red dot mode: only uses to indicate the visibility of the certain menu item,
 * and is not able to show the dynamic count on the top.
 *
 * Dynamic count mode: display the icon as well as the red dot containing the
 * dynamic number indicating the count for the certain situation.
 */
class ToolbarBadgeMenu @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = -1
) : FrameLayout(context, attrs, defStyle) {

    companion object {
        private const val MODE_BADGE_DOT = 1
        private const val MODE_BADGE_COUNT = 2
        private val BG_BADGE_BUBBLE_STYLE = R.drawable.unread_notification_bg
        private val BG_BADGE_DOT_STYLE = R.drawable.verification_bg
    }

    private var mode: Int = 0
    private val binding: LayoutToolbarBadgeMenuBinding

    init {
        // Attaching to this view puts the badge layout directly under the FrameLayout.
        binding = LayoutToolbarBadgeMenuBinding.inflate(LayoutInflater.from(context), this, true)

        mode = MODE_BADGE_DOT
        // The theme's borderless ripple is used as the click background so the view acts like a
        // toolbar action.
        val outValue = context.obtainStyledAttributes(
            intArrayOf(android.R.attr.selectableItemBackgroundBorderless)
        )
        val selectedBackground = outValue.getDrawable(0)
        outValue.recycle()
        isClickable = true
        isFocusable = true
        background = selectedBackground
    }

    private fun setMode(mode: Int) {
        this.mode = mode
        when (mode) {
            MODE_BADGE_DOT -> {
                // Dot mode clears any count text left over from count mode, since the same
                // TextView serves both.
                binding.tvToolbarBadge.text = ""
                binding.tvToolbarBadge.setBackgroundResource(BG_BADGE_DOT_STYLE)
            }
            MODE_BADGE_COUNT -> binding.tvToolbarBadge.setBackgroundResource(BG_BADGE_BUBBLE_STYLE)
        }
    }

    /**
     * Any assignment, even zero, switches to count mode; a value of 0 or below hides the badge.
     */
    var badgeCount: Int = -1
        set(value) {
            field = value

            setMode(MODE_BADGE_COUNT)
            binding.tvToolbarBadge.visibility = if (value > 0) View.VISIBLE else View.GONE
            binding.tvToolbarBadge.text = getBadgeCountStr()
        }

    /**
     * Counts over 99 are capped in the label, so 150 shows as "99+".
     */
    private fun getBadgeCountStr(): String =
            if (badgeCount > 99) "99+" else badgeCount.toString()

    fun setIcon(drawableResId: Int) {
        binding.ivToolbarBadgeIcon.setImageResource(drawableResId)
    }

    fun showBadgeDot(visible: Boolean) {
        setMode(MODE_BADGE_DOT)
        binding.tvToolbarBadge.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
