/*
 * Binds a text button row drawn in highlight blue, with a factory that inflates its layout into a
 * parent.
 */
package com.edmodo.app.page.common.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.util.ViewUtil

class TextButtonPositiveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        val LAYOUT_ID = R.layout.list_item_text_button

        /**
         * Inflates the shared text button layout into parent and wraps it, so callers need not
         * know the layout id.
         */
        fun inflate(parent: ViewGroup): TextButtonPositiveViewHolder {
            return TextButtonPositiveViewHolder(ViewUtil.inflateView(LAYOUT_ID, parent))
        }
    }

    private val mTextButtonTextView: TextView = itemView.findViewById(R.id.textViewTextButton)

    fun setViews(@StringRes stringResId: Int, onClickListener: View.OnClickListener) {
        // A zero id means no label, and the text is blanked so a recycled row does not show an
        // earlier item's label.
        if (stringResId != 0) {
            mTextButtonTextView.setText(stringResId)
        } else {
            mTextButtonTextView.text = ""
        }
        mTextButtonTextView.setTextColor(ContextCompat.getColor(mTextButtonTextView.context, R.color.highlight_blue))
        mTextButtonTextView.setOnClickListener(onClickListener)
    }
}
