/*
 * Inflates navigation_tab_item into itself. It exposes the label text and a badge count that sets
 * the badge's visibility and text.
 */
package com.edmodo.app.page.launch.navigation.spinner

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.edmodo.androidlibrary.R

/**
 * Label of one main tab, with a badge counting what is new in it.
 */
class NavigationTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val labelView: TextView
    private val badgeView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.navigation_tab_item, this, true)
        labelView = findViewById(R.id.tvTabLabel)
        badgeView = findViewById(R.id.tvTabBadge)
    }

    var label: CharSequence?
        get() = labelView.text
        set(value) {
            labelView.text = value
        }

    /** Zero or less hides the badge; more than 99 shows "99+". */
    var badgeCount: Int = 0
        set(value) {
            field = value
            badgeView.visibility = if (value > 0) View.VISIBLE else View.GONE
            // Example: 150 shows "99+" and 7 shows "7". A count of 0 or below hides the badge,
            // though its text is still set to the number.
            badgeView.text = if (value > 99) "99+" else value.toString()
        }

    fun incrementBadgeCount(increment: Int) {
        // Goes through the setter, so a negative increment that takes the count to 0 or below
        // hides the badge.
        badgeCount += increment
    }
}
