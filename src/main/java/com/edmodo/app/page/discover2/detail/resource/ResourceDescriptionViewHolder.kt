/*
 * Fills the description section of a resource detail page with the title, an expandable
 * description, the grade and the subject. Each one is shown only when its text is non-empty and
 * hidden otherwise. setItem runs the four setters first and sets the shared label last, because
 * the label reads the visibility those setters just wrote.
 */
package com.edmodo.app.page.discover2.detail.resource

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.util.Check
import com.edmodo.app.widget.ExpandableTextView

class ResourceDescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mTvResourceName: TextView?           = itemView.findViewById(R.id.tvResourceName)
    private val mTvDescriptionLabel: TextView?       = itemView.findViewById(R.id.tvDescriptionLabel)
    private val mTvDescription: ExpandableTextView?  = itemView.findViewById(R.id.tvDescription)
    private val mTvGrade: TextView?                  = itemView.findViewById(R.id.tvGrade)
    private val mTvSubject: TextView?                = itemView.findViewById(R.id.tvSubject)

    init {
        // initially collapse the description
        mTvDescription?.maxLines = 4
    }

    fun setItem(resource: DiscoverSingleResource?) {
        resource ?: return

        val resourceContent = resource.content
        // Title and description both come from content, so with no content only grade and subject
        // are updated here.
        if (resourceContent != null) {
            setResourceName(resourceContent.title)
            setDescription(resourceContent.description)
        }
        setGrade(resource.gradeStr)
        setSubject(resource.subjectStr)

        // This must stay after the setters above; calling it earlier would base the label on the
        // previous item's visibility.
        setDescriptionLabelVisible()
    }

    private fun setResourceName(resourceName: String?) {
        if (!Check.isNullOrEmpty(resourceName)) {
            mTvResourceName?.visibility = View.VISIBLE
            mTvResourceName?.text = resourceName
        } else {
            mTvResourceName?.visibility = View.GONE
        }
    }

    private fun setDescription(description: String?) {
        if (!Check.isNullOrEmpty(description)) {
            mTvDescription?.visibility = View.VISIBLE
            mTvDescription?.text = description
        } else {
            mTvDescription?.visibility = View.GONE
        }
    }

    private fun setGrade(grade: String?) {
        if (!Check.isNullOrEmpty(grade)) {
            mTvGrade?.visibility = View.VISIBLE
            mTvGrade?.text = grade
        } else {
            mTvGrade?.visibility = View.GONE
        }
    }

    private fun setSubject(subject: String?) {
        if (!Check.isNullOrEmpty(subject)) {
            mTvSubject?.visibility = View.VISIBLE
            mTvSubject?.text = subject
        } else {
            mTvSubject?.visibility = View.GONE
        }
    }

    /**
     * The label heads description, grade and subject, so it shows when at least one of them is
     * visible; the resource name is not counted. For example, a resource whose only value is a
     * grade of "Grade 5" still shows the label.
     */
    private fun setDescriptionLabelVisible() {
        if (mTvDescription?.visibility == View.VISIBLE
            || mTvGrade?.visibility == View.VISIBLE
            || mTvSubject?.visibility == View.VISIBLE) {
            mTvDescriptionLabel?.visibility = View.VISIBLE
        } else {
            mTvDescriptionLabel?.visibility = View.GONE
        }
    }

}
