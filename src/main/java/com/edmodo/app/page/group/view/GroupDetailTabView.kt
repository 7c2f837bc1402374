/*
 * A tab label with an optional count badge, inflated from group_detail_tab_item into this
 * FrameLayout. Changing selection through setSelected switches the name between the active and
 * inactive colors and toggles fake bold. The badge count is stored so that incrementBadgeCount can
 * add to it, and each change rewrites the badge text and visibility.
 */
package com.edmodo.app.page.group.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.edmodo.androidlibrary.R

class GroupDetailTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Last count passed to setBadgeCount; incrementBadgeCount adds to it.
     */
    private var mBadgeCount: Int = 0
    private val mNameTextView: TextView
    private val mBadgeTextView: TextView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.group_detail_tab_item, this, true)
        mBadgeTextView = view.findViewById(R.id.textViewBadge)
        mNameTextView = view.findViewById(R.id.textViewTabName)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        // Every selection change restyles the name, so callers of setSelected need not also call
        // onTabSelected or onTabUnselected.
        if (selected) {
            onTabSelected()
        } else {
            onTabUnselected()
        }
    }

    fun onTabSelected() {
        setNameTextColor(GroupDetailTabView.COLOR_ACTIVE)
        setNameTextBold(true)
    }

    fun onTabUnselected() {
        setNameTextColor(GroupDetailTabView.COLOR_INACTIVE)
        setNameTextBold(false)
    }

    fun setLabel(stringResId: Int) {
        mNameTextView.setText(stringResId)
    }

    fun setBadgeCount(count: Int) {
        mBadgeCount = count
        // Zero or negative counts hide the badge, but its text is still updated.
        setBadgeVisible(count > 0)
        mBadgeTextView.text = badgeCountString
    }

    fun setBadgeVisible(visible: Boolean) {
        mBadgeTextView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun incrementBadgeCount(increment: Int) {
        setBadgeCount(mBadgeCount + increment)
    }

    private fun setNameTextColor(colorResId: Int) {
        mNameTextView.setTextColor(ContextCompat.getColor(getContext(), colorResId))
    }

    private fun setNameTextBold(bold: Boolean) {
        val paint = mNameTextView.paint
        // Fake bold thickens the stroke on the existing paint without changing the typeface.
        paint.isFakeBoldText = bold
    }

    private val badgeCountString: String
        get() = if (mBadgeCount > 99) "99+" else mBadgeCount.toString()

    companion object {

        private val COLOR_ACTIVE = R.color.black
        private val COLOR_INACTIVE = R.color.navigation_tab_text_inactive
    }
}
