package com.edmodo.app.widget

import android.widget.TextView
import com.edmodo.androidlibrary.R

/*
 * The sort arrow after the label of a sortable column.
 */

/** Marks the column as sorted ascending: an up arrow after the label. */
fun TextView.setSortUp() = setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.svg_ic_arrow_up_gray, 0)

/** Marks the column as sorted descending: a down arrow after the label. */
fun TextView.setSortDown() = setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.svg_ic_arrow_down_gray, 0)

/** Marks the column as not sorted by: no arrow. */
fun TextView.clearSortStatus() = setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
