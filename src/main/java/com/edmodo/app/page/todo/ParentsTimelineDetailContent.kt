/*
 * Holds the parents' version of the post detail views and adds the submission link and grade row
 * to what the base content provides. setGrade always shows the submission row, then shows the
 * grade only when a grade exists and showScore is true.
 */
package com.edmodo.app.page.todo

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.grades.Grade

/**
 * View for parents feed post detail
 */
class ParentsTimelineDetailContent(view: View) : TimelineDetailContent(view) {
    /**
     * These two lookups must find their views, or construction fails, because they are declared
     * non-null; the grade layout may be absent.
     */
    private val mLlSubmission: LinearLayout = view.findViewById(R.id.llSubmission)
    private val mTvViewSubmission: TextView = view.findViewById(R.id.tvViewSubmission)
    private val mLlGrade: LinearLayout? = view.findViewById(R.id.llGrade)

    fun setGrade(showScore: Boolean,
                 grade: Grade?,
                 listener: ClickViewSubmissionListener?) {
        mLlSubmission.visibility = View.VISIBLE
        // A null listener leaves the link clickable but makes the click do nothing.
        mTvViewSubmission.setOnClickListener { listener?.onClick() }

        // Score section
        mLlGrade?.visibility = if (grade != null && showScore) View.VISIBLE else View.GONE

        if (grade != null && showScore) {
            mGradeTextView?.visibility = View.VISIBLE
            mGradeTitleTextView?.visibility = View.VISIBLE
            mGradeTitleTextView?.setText(R.string.grade_title)
            // The grade text fills the x_by_y string with the score, then the total; both views
            // come from the base class and may be null.
            mGradeTextView?.text = Edmodo.getStringById(R.string.x_by_y,
                    grade.gradeScore,
                    grade.gradeTotal)
        } else {
            mGradeTextView?.visibility = View.GONE
            mGradeTitleTextView?.visibility = View.GONE
        }
    }

    interface ClickViewSubmissionListener {
        fun onClick()
    }
}
