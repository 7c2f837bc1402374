/*
 * Binds a text button row drawn in black, using the same layout as the negative and positive rows.
 */
package com.edmodo.app.page.common.view

import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R

class TextButtonNeutralViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        val LAYOUT_ID = R.layout.list_item_text_button
    }

    private val mTextButtonTextView: TextView = itemView.findViewById(R.id.textViewTextButton)

    fun setViews(@StringRes stringResId: Int, onClickListener: View.OnClickListener) {
        // Label, colour and listener are all reset on each bind, so a recycled row keeps nothing
        // from an earlier item.
        mTextButtonTextView.setText(stringResId)
        mTextButtonTextView.setTextColor(ContextCompat.getColor(mTextButtonTextView.context, R.color.black))
        mTextButtonTextView.setOnClickListener(onClickListener)
    }
}
