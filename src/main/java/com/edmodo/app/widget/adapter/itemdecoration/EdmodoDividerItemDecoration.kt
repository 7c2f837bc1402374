package com.edmodo.app.widget.adapter.itemdecoration

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.edmodo.androidlibrary.R

/*
* In a class where you want to use this, you have to add below code to apply the divider for the RecyclerView
*
*     myRecyclerView.addItemDecoration(
*               EdmodoDividerItemDecoration(context, DividerItemDecoration.VERTICAL))
* */
class EdmodoDividerItemDecoration : DividerItemDecoration {

    /**
     * With a null context the divider drawable set by DividerItemDecoration itself is kept, and a
     * missing resource leaves it unchanged too.
     */
    constructor(context: Context?, orientation: Int) : super(context, orientation) {
        if (context != null) {
            // Set the default divider
            ContextCompat.getDrawable(context, R.drawable.gray_horizontal_divider)?.let {
                setDrawable(it)
            }
        }
    }

    constructor(context: Context?, orientation: Int, dividerDrawable: Int) :
            super(context, orientation) {
        if (context != null) {
            // If the given dividerDrawable is 0, set the default divider
            val drawableRes = if (dividerDrawable == 0) R.drawable.gray_horizontal_divider else dividerDrawable
            ContextCompat.getDrawable(context, drawableRes)?.let {
                setDrawable(it)
            }
        }
    }
}
