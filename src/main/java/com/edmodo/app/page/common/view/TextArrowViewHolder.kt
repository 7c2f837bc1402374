/*
 * Binds a text row with an arrow, from a string or a string resource, with an optional click
 * handler on the whole row.
 */
package com.edmodo.app.page.common.view

import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R

open class TextArrowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        val LAYOUT_ID = R.layout.text_arrow_item
    }

    private val mRootView: View = itemView.findViewById(R.id.rootView)
    /**
     * Protected so subclasses can reach the label.
     */
    protected val mTextView: TextView = itemView.findViewById(R.id.textView)

    fun setText(@StringRes stringResId: Int?, onClickListener: View.OnClickListener?) {
        setText(mRootView.context.getString(stringResId ?: 0), onClickListener)
    }

    fun setText(text: String?, onClickListener: View.OnClickListener?) {
        mTextView.text = text
        // A null listener leaves whatever click listener the root already had.
        if (onClickListener != null) {
            mRootView.setOnClickListener(onClickListener)
        }
    }
}
