/*
 * Binds an empty-state row made of a heading, a body and a call-to-action button. Each part shows
 * its text when given and is hidden when null. Two layouts share this holder, so both must contain
 * the three ids the non-null fields look up at construction.
 */
package com.edmodo.app.page.common.view

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R

class NoDataViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
    companion object {
        val LAYOUT_ID = R.layout.no_data_view
        val NO_REFRESH_LAYOUT_ID = R.layout.no_data_no_refresh_view
    }

    private val mHeadingTextView: TextView = layout.findViewById(R.id.textviewNoData)
    private val mBodyTextView: TextView = layout.findViewById(R.id.textviewNoDataDescription)
    private val mCallToActionButton: Button = layout.findViewById(R.id.buttonNoDataCta)

    fun setEmptyState(
        headingString: String?,
        bodyString: String?,
        callToActionString: String?,
        callToActionOnClickListener: View.OnClickListener?
    ) {
        // A null argument empties the view and sets it to GONE, so a recycled row never keeps an
        // older message; for example ("No posts", null, null, l) shows only the heading.
        if (headingString != null) {
            mHeadingTextView.text = headingString
            mHeadingTextView.visibility = View.VISIBLE
        } else {
            mHeadingTextView.text = null
            mHeadingTextView.visibility = View.GONE
        }

        if (bodyString != null) {
            mBodyTextView.text = bodyString
            mBodyTextView.visibility = View.VISIBLE
        } else {
            mBodyTextView.text = null
            mBodyTextView.visibility = View.GONE
        }

        if (callToActionString != null) {
            mCallToActionButton.text = callToActionString
            mCallToActionButton.visibility = View.VISIBLE
        } else {
            mCallToActionButton.text = null
            mCallToActionButton.visibility = View.GONE
        }

        // Set even when null, which clears any listener left from an earlier bind.
        mCallToActionButton.setOnClickListener(callToActionOnClickListener)
    }
}
