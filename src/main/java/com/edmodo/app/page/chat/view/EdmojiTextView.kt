/*
 * Renders edmoji codes as images by passing every setText through EdmojiUtil.edmojify, and always
 * stores the text as SPANNABLE whatever buffer type the caller asked for.
 */
package com.edmodo.app.page.chat.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.edmodo.app.util.EdmojiUtil

class EdmojiTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        super.setText(EdmojiUtil.edmojify(getContext(), text, false), TextView.BufferType.SPANNABLE)
    }
}
