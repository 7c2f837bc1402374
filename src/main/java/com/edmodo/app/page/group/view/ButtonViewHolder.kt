/*
 * Binds one action button in a RecyclerView row: callers inflate LAYOUT_ID, then call setViews on
 * each bind with resource ids and a click listener. A resource id of 0 means the value is not
 * given.
 */
package com.edmodo.app.page.group.view

import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.library.core.kotlin.setOnClickListener

class ButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mActionButton: Button = itemView.findViewById(R.id.buttonAction)

    fun setViews(
        buttonTextResId: Int,
        buttonBgResId: Int,
        buttonTextColorResId: Int,
        buttonOnClickListener: View.OnClickListener
    ) {
        // With 0 the text is cleared, but a background or color of 0 leaves whatever an earlier
        // bind set, so a recycled holder keeps its old styling.
        if (buttonTextResId != 0) {
            mActionButton.setText(buttonTextResId)
        } else {
            mActionButton.text = ""
        }
        if (buttonBgResId != 0) {
            mActionButton.setBackgroundResource(buttonBgResId)
        }
        if (buttonTextColorResId != 0) {
            mActionButton.setTextColor(ContextCompat.getColor(mActionButton.context, buttonTextColorResId))
        }
        mActionButton.setOnClickListener(2000L) {
            buttonOnClickListener.onClick(it)
        }
    }

    companion object {

        val LAYOUT_ID = R.layout.list_item_button
    }
}
