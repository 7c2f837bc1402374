/*
 * Holds a row with no data to bind, built either from a ready view or by inflating its own layout.
 */
package com.edmodo.app.page.common.view

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.util.ViewUtil

class UnknownTypeViewHolder : RecyclerView.ViewHolder {
    companion object {
        val LAYOUT_ID = R.layout.unknown_type_item_layout
    }

    constructor(itemView: View) : super(itemView)

    /**
     * Inflates LAYOUT_ID into parent for callers that have no view yet.
     */
    constructor(parent: ViewGroup) : super(ViewUtil.inflateView(LAYOUT_ID, parent))
}
