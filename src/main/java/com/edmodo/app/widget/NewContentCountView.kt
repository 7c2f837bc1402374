/*
 * Inflates a layout holding an icon, a label and a count into this LinearLayout. Setters fill
 * these from resource IDs or a number, and counts above 99 show a fixed string resource instead of
 * digits.
 */
package com.edmodo.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.edmodo.androidlibrary.R
import com.edmodo.library.core.LogUtil

class NewContentCountView @JvmOverloads constructor(context: Context?, attr: AttributeSet? = null) : LinearLayout(context, attr) {
    private var mIvIcon: ImageView? = null
    private var mTvContent: TextView? = null
    private var mTvCount: TextView? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.lib_view_new_content_count, this)
        mIvIcon = view.findViewById(R.id.ivIcon) as ImageView?
        mTvContent = view.findViewById(R.id.tvContent) as TextView?
        mTvCount = view.findViewById(R.id.tvCount) as TextView?
    }

    fun setIcon(@DrawableRes resId: Int) {
        mIvIcon?.setImageResource(resId)
    }

    fun setContent(@StringRes resId: Int) {
        mTvContent?.setText(resId)
    }

    /**
     * Negative counts are logged and ignored, which keeps the previous text. Counts from 0 through
     * 99 show as digits, while 100 or more shows the more_than_99 string.
     */
    fun setCount(count: Int) {
        if (count < 0) {
            LogUtil.e { "count argument must greater than 0" }
            return
        }

        if (count > 99) {
            mTvCount?.setText(R.string.more_than_99)
        } else {
            mTvCount?.text = count.toString()
        }
    }
}
