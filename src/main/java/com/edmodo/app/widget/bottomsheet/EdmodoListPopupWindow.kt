/*
 * Preconfigures a ListPopupWindow as a modal popup, centred on its anchor, with a rounded white
 * background and a rounded blue selector. The init block runs for every constructor, so this
 * styling is always applied before the secondary constructor sets the adapter and anchor.
 */
package com.edmodo.app.widget.bottomsheet

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ListAdapter
import androidx.appcompat.R
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat

/**
 * This class wrapper existing [ListPopupWindow]
 * to create custom style for popup
 */
class EdmodoListPopupWindow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.listPopupWindowStyle
) : ListPopupWindow(context, attrs, defStyleAttr) {

    /**
     * Delegates to the primary constructor, so the styling is already applied when the adapter and
     * anchor are set.
     */
    constructor(context: Context, listAdapter: ListAdapter?, anchorView: View?) : this(context) {
        setAdapter(listAdapter)
        setAnchorView(anchorView)
    }

    init {
        init(context)
    }

    private fun init(context: Context) {
        isModal = true
        setDropDownGravity(Gravity.CENTER)
        setBackgroundDrawable(
            ContextCompat.getDrawable(
                context,
                com.edmodo.androidlibrary.R.drawable.bg_white_rounded_corners_normal
            )
        )
        setListSelector(
            ContextCompat.getDrawable(context, com.edmodo.androidlibrary.R.drawable.bg_blue_highlight_rounded)
        )
    }
}
