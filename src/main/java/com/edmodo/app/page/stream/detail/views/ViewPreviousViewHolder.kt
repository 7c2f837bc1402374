/*
 * Shows or collapses a "view previous" row inside a RecyclerView list, and forwards taps on its
 * label to a listener. The click listener is attached once at construction, so it stays in place
 * when the holder is rebound. Each call to setButton rebuilds the row from its arguments: the type
 * picks the label and the start padding, and a separate flag shows or hides the loading indicator.
 * Hiding the row sets its height to zero as well as making it GONE.
 */
package com.edmodo.app.page.stream.detail.views

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R

class ViewPreviousViewHolder(
    itemView: View,
    listener: ViewPreviousViewHolderListener
) : RecyclerView.ViewHolder(itemView) {
    private val mRootView = itemView.findViewById<View>(R.id.rootView)
    private val mViewPreviousTextView: TextView = itemView.findViewById(R.id.textViewViewPrevious)
    private val mLoadingView: View = itemView.findViewById(R.id.loadingView)

    init {
        mViewPreviousTextView.setOnClickListener { listener.onViewPreviousButtonClick() }
    }

    fun setButton(type: Int, shouldShow: Boolean, isLoading: Boolean) {
        // The cast requires the root view's layout params to be RecyclerView.LayoutParams,
        // otherwise it throws ClassCastException. The height is then changed on that same params
        // object.
        val layoutParams = mRootView.layoutParams as RecyclerView.LayoutParams

        if (shouldShow) {
            // Holders are reused, so this undoes a zero height left by an earlier call that hid
            // the row.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            mRootView.visibility = View.VISIBLE

            val context = mRootView.context
            val resources = context.resources
            val marginVertical = resources.getDimensionPixelSize(R.dimen.guide_spacing_8)
            val marginHorizontal = resources.getDimensionPixelSize(R.dimen.guide_spacing_16)

            val stringId: Int
            // Comments get the same 16-step padding at start and end, while replies start at
            // comment_reply_margin_start. Any type other than the two constants falls to the else
            // branch and is laid out as a reply.
            when (type) {
                ViewPreviousViewHolder.TYPE_COMMENT -> {
                    stringId = R.string.lib_view_previous_comments
                    mRootView.setPaddingRelative(
                        marginHorizontal,
                        marginVertical,
                        marginHorizontal,
                        marginVertical
                    )
                }

                ViewPreviousViewHolder.TYPE_REPLY -> {
                    stringId = R.string.lib_view_previous_replies
                    val startMargin = resources.getDimensionPixelSize(R.dimen.comment_reply_margin_start)
                    mRootView.setPaddingRelative(
                        startMargin,
                        marginVertical,
                        marginHorizontal,
                        marginVertical
                    )
                }

                else -> {
                    stringId = R.string.lib_view_previous_replies
                    val startMargin = resources.getDimensionPixelSize(R.dimen.comment_reply_margin_start)
                    mRootView.setPaddingRelative(
                        startMargin,
                        marginVertical,
                        marginHorizontal,
                        marginVertical
                    )
                }
            }
            mViewPreviousTextView.setText(stringId)

            // The label stays visible while loading, and only the indicator is toggled.
            if (isLoading) {
                mLoadingView.visibility = View.VISIBLE
            } else {
                mLoadingView.visibility = View.GONE
            }
        } else {
            // The height goes to zero as well as GONE so the reused row takes no space. Padding,
            // label and loading state are left as they were until the next call that shows the
            // row.
            layoutParams.height = 0
            mRootView.visibility = View.GONE
        }
    }

    /**
     * Gets an event for taps on the label text only, not on the whole row.
     */
    interface ViewPreviousViewHolderListener {
        fun onViewPreviousButtonClick()
    }

    companion object {
        val LAYOUT_ID: Int = R.layout.view_previous_item

        /**
         * These are the values setButton's type expects, and any other value is treated like
         * TYPE_REPLY.
         */
        const val TYPE_COMMENT = 0
        const val TYPE_REPLY = 1
    }
}
