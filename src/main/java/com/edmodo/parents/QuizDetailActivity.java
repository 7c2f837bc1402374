package com.edmodo.parents;

import android.view.View;

import com.edmodo.androidlibrary.datastructure.grades.Grade;
import com.edmodo.androidlibrary.datastructure.quizzes.Quiz;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizContent;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizSubmission;
import com.edmodo.androidlibrary.datastructure.stream.TimelineItem;
import com.edmodo.parents.library.DateUtil;
import com.edmodo.parents.quizzes.QuizContentPreviewActivity;

/**
 * Detail screen of a child's quiz: its content, grade and state; once the child has turned it in,
 * a button opens the child's answers.
 */
public class QuizDetailActivity extends BaseTimelineItemDetailActivity {

    @Override
    protected void initDetailView(TimelineItem item) {
        final Quiz quiz = (Quiz) item.getContent();
        QuizContent quizContent = quiz.getQuizContent();
        addDetailView(initHeaderView(quizContent.getTitle()));
        addDetailView(initItemOrSubmissionViews(R.layout.detail_item_layout,
                item.getCreator(),
                DateUtil.getDateString(item.getCreatedAt()),
                quizContent.getDescription(),
                item.getAttachments(),
                true,
                item.getRecipientsString(),
                DateUtil.getDateString(item.getDate())));

        final QuizSubmission submission = quiz.getSubmission();
        if (submission != null && submission.getSubmittedAt() != null) {
            updateItemExtraStatusTextView(getString(R.string.submitted));
            View answersView = getLayoutInflater().inflate(R.layout.quiz_detail_answers_button, null);
            answersView.findViewById(R.id.quiz_detail_answers).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(QuizContentPreviewActivity.createIntent(
                                    QuizDetailActivity.this, quiz, submission,
                                    submission.getCreator().getId()));
                        }
                    });
            addBottomView(answersView);
        } else {
            updateItemExtraStatusTextView(DateUtil.getDateString(item.getDate()));
        }

        Grade grade = quiz.getGrade();
        updateItemGradeStatusTextView(grade == null ? getString(R.string.awaiting_grade)
                : getString(R.string.grade, grade.getScore(), grade.getTotal()));
    }
}
