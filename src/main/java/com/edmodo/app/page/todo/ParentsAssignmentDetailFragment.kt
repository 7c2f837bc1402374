/*
 * Shows an assignment timeline item to a parent, using the parents-specific detail content as its
 * view holder. After the base setup, an Assignment that has a submission gets its submission date
 * and grade shown, and its view-submission link opens TimelineItemDetailActivity for the same
 * item. The message-teacher row is then shown or hidden based on the item's creator. newInstance
 * places the item in the arguments under "timeline_item".
 */
package com.edmodo.app.page.todo

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.chat.ChatUtil
import com.edmodo.app.track.TrackParents
import com.edmodo.app.util.ActivityUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.setOnClickListener

class ParentsAssignmentDetailFragment : TimelineAssignmentDetailFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_parents_assignment_detail
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val assignment = mTimelineItem?.content

        if (assignment is Assignment && assignment.submission != null) {
            mTimelineDetailContent?.setSubmissionDate(assignment.submittedAt)

            // The safe cast turns the grade step into a no-op if the content holder is any other
            // type.
            val detailContent = mTimelineDetailContent as? ParentsTimelineDetailContent
            // Passing true for showScore means the grade row appears whenever the assignment has a
            // grade.
            detailContent?.setGrade(true,
                assignment.grade,
                object : ParentsTimelineDetailContent.ClickViewSubmissionListener {
                    override fun onClick() {
                        // Go to page showing submission status & detail.
                        startAssignmentDetailActivity()
                    }
                })
        }

        updateMsgTeacherBtn()
    }

    /**
     * The narrowed return type matches what onViewCreated casts the content holder to.
     */
    override fun createTimelineDetailContent(view: View): ParentsTimelineDetailContent {
        return ParentsTimelineDetailContent(view)
    }

    private fun updateMsgTeacherBtn() {
        val creator = mTimelineItem?.creator
        if (creator?.isTeacher == true) {
            // The non-null assertions require a created view, which holds because this runs only
            // from onViewCreated.
            val layout = view!!.findViewById<LinearLayout>(R.id.llMsgTeacher)
            layout?.visibility = View.VISIBLE

            val textView = view!!.findViewById<TextView>(R.id.tvMsgTeacher)
            textView?.setOnClickListener(2000) {
                // Content and creator are read again at click time, not captured when the button
                // is set up.
                val content = mTimelineItem?.content
                val title = (content as? Attachable)?.title

                TrackParents.TrackDueTeacherClick().send()

                // If the creator is null by then, id 0 is passed; title is null unless the content
                // is Attachable.
                ChatUtil.messageTeacher(activity,
                        mTimelineItem?.creator?.id ?: 0L,
                        R.string.lib_assignment_reply_message,
                        title)
            }
        } else {
            // This branch also runs when the item or its creator is null, so the row is always
            // hidden in that case.
            val layout = view!!.findViewById<LinearLayout>(R.id.llMsgTeacher)
            layout?.visibility = View.GONE
        }
    }

    private fun startAssignmentDetailActivity() {
        ActivityUtil.startActivity(this, TimelineItemDetailActivity.createIntent(mTimelineItem))
    }

    companion object {
        @JvmStatic
        fun newInstance(timelineItem: TimelineItem): ParentsAssignmentDetailFragment {
            return ParentsAssignmentDetailFragment().applyArguments { putParcelable("timeline_item", timelineItem) }
        }
    }
}
