/*
 * Binds a text button row drawn in red, using the same layout as the neutral and positive button
 * rows.
 */
package com.edmodo.app.page.common.view

import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R

class TextButtonNegativeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        val LAYOUT_ID = R.layout.list_item_text_button
    }

    private val mTextButtonTextView: TextView = itemView.findViewById(R.id.textViewTextButton)

    fun setViews(@StringRes stringResId: Int, onClickListener: View.OnClickListener) {
        // Zero is never a valid resource id, so it stands for no label and the text is blanked.
        if (stringResId != 0) {
            mTextButtonTextView.setText(stringResId)
        } else {
            mTextButtonTextView.text = ""
        }
        // The colour is set again on every bind.
        mTextButtonTextView.setTextColor(ContextCompat.getColor(mTextButtonTextView.context, R.color.core_red))
        mTextButtonTextView.setOnClickListener(onClickListener)
    }
}
