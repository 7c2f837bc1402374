/*
 * Fills the detail screen for an assignment timeline item: a title header, the item's body and
 * attachments, a reply button for teacher-created assignments, the submission when there is one,
 * and the grade line. Status text and the submission icon depend on whether the assignment was
 * submitted and whether submittedAt falls on or before dueAt. The flags set in initSubmission are
 * read by setSubmissionLayoutView, so submission state is decided before the submission view is
 * built.
 */
package com.edmodo.parents;

import android.view.View;
import android.widget.ImageView;

import com.edmodo.androidlibrary.chat.ChatActivity;
import com.edmodo.androidlibrary.datastructure.assignments.Assignment;
import com.edmodo.androidlibrary.datastructure.assignments.AssignmentSubmission;
import com.edmodo.androidlibrary.datastructure.grades.Grade;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.datastructure.stream.TimelineItem;
import com.edmodo.parents.library.DateUtil;

import java.util.Collections;
import java.util.List;

public class AssignmentDetailActivity extends BaseTimelineItemDetailActivity {

    /**
     * Set by initSubmissionViews and read by setSubmissionLayoutView, which needs it non-null.
     */
    private View mSubmissionView;
    private boolean mSubmissionOnTime;
    private boolean mUnSubmitted;

    @Override
    protected void initDetailView(TimelineItem item) {
        Assignment assignment = (Assignment) item.getContent();
        View headerView = initHeaderView(assignment);
        addDetailView(headerView);

        View attachmentView = initAttachmentViews(item, assignment);
        addDetailView(attachmentView);

        // Add "Reply to Teacher" button
        View replyToTeacherView = initSendToTeacherView(assignment);
        // initSendToTeacherView returns null when the creator is not a teacher, and that value is
        // passed on as is.
        addBottomView(replyToTeacherView);

        // Add submission
        initSubmission(assignment);

        // Add grade
        initGradeStatus(assignment.getGrade());
    }

    /**
     * Runs before initGradeStatus. Both write the grade status line, so for an unsubmitted
     * assignment the unsubmitted text written here is followed by the grade or awaiting-grade
     * text.
     */
    private void initSubmission(Assignment assignment) {
        AssignmentSubmission submission = assignment.getSubmission();
        // When this is true, the submission, its submittedAt and dueAt must all be non-null, or
        // the date comparison throws NullPointerException.
        if (assignment.isSubmitted()) {
            // check that submission.submittedAt is before due
            mSubmissionOnTime = submission.getSubmittedAt().getTime() <= assignment.getDueAt().getTime();
            // The comparison is in epoch milliseconds and inclusive: due at 1000 and submitted at
            // 1000 counts as on time, while submitted at 1001 counts as late.
            updateItemSubmittedStatusTextView(mSubmissionOnTime);
            View submissionView = initSubmissionViews(submission);
            addDetailView(submissionView);
            updateItemExtraStatusTextView(getString(R.string.submitted));
        } else { // is unsubmitted
            mUnSubmitted = true;
            updateItemGradeStatusTextView(getString(R.string.unsubmitted));
            updateItemExtraStatusTextView(DateUtil.getDateString(assignment.getDueAt()));
        }
    }

    private void initGradeStatus(Grade grade) {
        String gradeStatus;
        if (grade == null) {
            gradeStatus = getString(R.string.awaiting_grade);
        } else {
            // The score and total fill the two format arguments of the grade string.
            gradeStatus = getString(R.string.grade, grade.getScore(), grade.getTotal());
        }
        // You may have no grade if not submitted so be sure to override status without grade
        updateItemGradeStatusTextView(gradeStatus);
    }

    private View initHeaderView(Assignment assignment) {
        return initHeaderView(assignment.getTitle());
    }

    private View initAttachmentViews(TimelineItem item, Assignment assignment) {
        // The item variant passes true with the recipients string and item date. The submission
        // variant passes false with two nulls.
        return initItemOrSubmissionViews(R.layout.detail_item_layout,
                item.getCreator(),
                DateUtil.getDateString(item.getCreatedAt()),
                assignment.getContentText(),
                item.getAttachments(),
                true,
                item.getRecipientsString(),
                DateUtil.getDateString(item.getDate()));
    }

    private View initSubmissionViews(AssignmentSubmission submission) {
        mSubmissionView = initItemOrSubmissionViews(R.layout.submission_layout,
                submission.getCreator(),
                DateUtil.getDateString(submission.getSubmittedAt()),
                submission.getContent(),
                submission.getAttachmentsSet(),
                false,
                null,
                null);
        // This call must follow the assignment above because it reads mSubmissionView.
        setSubmissionLayoutView();
        return mSubmissionView;
    }

    private void setSubmissionLayoutView() {
        ImageView statusImageView = (ImageView) mSubmissionView.findViewById(R.id.detail_view_submit_status);
        // On time is checked first, so an on-time submission always gets the turned-in icon. Any
        // other case gets the late icon unless mUnSubmitted is set.
        if (mSubmissionOnTime) {
            statusImageView.setImageResource(R.drawable.status_icon_turnedin);
        } else if (mUnSubmitted) {
            statusImageView.setImageResource(R.drawable.status_icon_unsubmitted);
        } else {
            statusImageView.setImageResource(R.drawable.status_icon_late);
        }
    }

    private View initSendToTeacherView(final Assignment assignment) {
        if (assignment.getCreator() != null && assignment.getCreator().getUserType() == User.TYPE_TEACHER) {
            // Inflated without a parent, so the caller decides where it is attached.
            final View bottomView = getLayoutInflater().inflate(R.layout.activity_detail_layout_send_to_teacher_button, null);
            bottomView.findViewById(R.id.activity_detail_send_to_teacher).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat goes to a single recipient, the assignment's creator, with a
                    // message prefilled from the assignment title.
                    List recipientIds = Collections.singletonList(assignment.getCreator().getId());
                    String message = getString(R.string.assignment_reply_message, assignment.getTitle());
                    ChatActivity.start(AssignmentDetailActivity.this, recipientIds, message);
                }
            });
            return bottomView;
        }
        return null;
    }
}
