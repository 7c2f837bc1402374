/*
 * Shows a text label beside a count badge, both inflated from one layout. Setters change their
 * text, their colors and the level of the badge's background drawable.
 */
package com.edmodo.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.StringRes

import com.edmodo.androidlibrary.R
import com.edmodo.library.core.LogUtil

class ContentCountView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var mRootView: View? = null
    private var mTvContent: TextView? = null
    private var mTvCount: TextView? = null

    constructor(context: Context) : this(context, null)

    init {
        mRootView = LayoutInflater.from(context).inflate(R.layout.lib_view_content_count, this)
        mTvContent = mRootView?.findViewById(R.id.tvContent)
        mTvCount = mRootView?.findViewById(R.id.tvCount)
    }

    fun setContent(@StringRes stringResId: Int) {
        mTvContent?.setText(stringResId)
    }

    fun setContentColor(@ColorRes colorResId: Int) {
        mTvContent?.setTextColor(resources.getColor(colorResId))
    }

    fun setCountColor(@ColorRes colorResId: Int) {
        mTvCount?.setTextColor(resources.getColor(colorResId))
    }

    /**
     * Sets the level on the count's background drawable; pass one of the CIRCLE_DOT_LEVEL
     * constants. Nothing happens if the count has no background.
     */
    fun setCircleDotLevel(level: Int) {
        mTvCount?.background?.level = level
    }

    /**
     * Negative counts are logged and ignored, and the previous text stays. Above 99 a fixed string
     * replaces the number: 99 shows "99", while 100 shows more_than_99.
     */
    fun setCount(count: Int) {
        if (count < 0) {
            LogUtil.e({ "count argument must greater than 0" })
            return
        }

        if (count > 99) {
            mTvCount?.setText(R.string.more_than_99)
        } else {
            mTvCount?.text = count.toString()
        }
    }

    companion object {
        // Circle Dot Level
        const val CIRCLE_DOT_LEVEL_BLUE = 0
        const val CIRCLE_DOT_LEVEL_RED = 1
    }
}
