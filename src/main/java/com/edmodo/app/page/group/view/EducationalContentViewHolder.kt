/*
 * Fills an empty-state row with a heading, body text, a call-to-action button and a list of
 * checked text lines. setEmptyState shows each view only when its string is non-null and hides it
 * with GONE otherwise, so missing parts take no space. setCheckedText keeps the container's
 * CheckedTextView children in step with the given strings, reusing them when the counts match.
 */
package com.edmodo.app.page.group.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R

class EducationalContentViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {

    private val mHeadingTextView: TextView = layout.findViewById(R.id.textviewNoData)

    private val mBodyTextView: TextView = layout.findViewById(R.id.textviewNoDataDescription)

    private val mCallToActionButton: Button = layout.findViewById(R.id.buttonNoDataCta)

    private val mCheckedContainer: LinearLayout = layout.findViewById(R.id.noDataCheckedContainer)

    fun setEmptyState(
        headingString: String?,
        bodyString: String?,
        callToActionString: String?,
        callToActionOnClickListener: View.OnClickListener?
    ) {
        // Text is cleared as well as hidden, so no text from an earlier bind remains.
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

        // This is set even when null, which replaces any listener from an earlier bind.
        mCallToActionButton.setOnClickListener(callToActionOnClickListener)
    }

    fun setCheckedText(checkedTextList: List<String?>?) {
        if (checkedTextList == null || checkedTextList.isEmpty()) {
            mCheckedContainer.removeAllViews()
            mCheckedContainer.visibility = View.GONE
            return
        }

        mCheckedContainer.visibility = View.VISIBLE
        // When the counts match, the existing children are reused in place. For example, three
        // strings with three children just get new text, but three strings with two children
        // remove both and inflate three new views. The cast expects every child to be a
        // CheckedTextView.
        if (checkedTextList.size == mCheckedContainer.childCount) {
            for (i in checkedTextList.indices) {
                val checkedTextView = mCheckedContainer.getChildAt(i) as CheckedTextView
                checkedTextView.text = checkedTextList[i]
                checkedTextView.visibility = View.VISIBLE
            }
        } else {
            mCheckedContainer.removeAllViews()
            for (checkedText in checkedTextList) {
                // The view is inflated with the container as parent but not attached, so its
                // layout params suit the LinearLayout before addView.
                val checkedTextView = LayoutInflater.from(mCheckedContainer.context).inflate(
                    R.layout.educational_content_checked_textview, mCheckedContainer, false
                ) as CheckedTextView
                checkedTextView.text = checkedText
                checkedTextView.visibility = View.VISIBLE
                mCheckedContainer.addView(checkedTextView)
            }
        }
    }

    companion object {

        val LAYOUT_ID = R.layout.educational_content_no_refresh_view
    }
}
