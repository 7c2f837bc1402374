/*
 * Shows a short-answer question: the base class fills the header, and this holder manages the
 * user's answer text, a status view and a "teacher graded" label. Answer-key mode only makes the
 * label visible. Limited-result mode clears the text and hides the label and the status.
 * Full-result mode shows the user's text and status, and the label's visibility depends on the
 * answer's status.
 */
package com.edmodo.androidlibrary.quizzes;

import android.view.View;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizAnswer;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizContent;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizUserAnswer;
import com.edmodo.androidlibrary.widget.QuizAnswerTextView;

public class ShortAnswerViewHolder extends QuestionBaseViewHolder {
  public static final int LAYOUT_ID = R.layout.quiz_short_answer_item;

  private final TextView mTeacherGradedTextView;
  private final QuizAnswerTextView mQuizAnswerTextView;
  private final TextView mShortAnswerTextView;

  public ShortAnswerViewHolder(View quizShortAnswerItemView) {
    super(quizShortAnswerItemView);

    mTeacherGradedTextView = (TextView) quizShortAnswerItemView.findViewById(R.id.textview_teacher_graded);

    mQuizAnswerTextView = (QuizAnswerTextView) quizShortAnswerItemView
        .findViewById(R.id.answer_text_view);

    mShortAnswerTextView = (TextView) quizShortAnswerItemView
        .findViewById(R.id.textview_short_answer);
  }

  @Override
  public void setAnswer(int position, QuizContent quizContent) {
    super.setAnswer(position, quizContent);

    // Only the label is touched here; the answer text and status views keep whatever they already
    // hold.
    mTeacherGradedTextView.setVisibility(View.VISIBLE);
  }

  @Override
  public void setLimitedResult(int position, QuizContent quizContent, QuizUserAnswer quizUserAnswer) {
    setResultViews(position, quizContent, quizUserAnswer);

    // Cleared because the view may be recycled from another question's results.
    mShortAnswerTextView.setText(null);

    mTeacherGradedTextView.setVisibility(View.GONE);
    mQuizAnswerTextView.hide();
  }

  @Override
  public void setFullResult(int position, QuizContent quizContent, QuizUserAnswer quizUserAnswer) {
    setResultViews(position, quizContent, quizUserAnswer);

    // No recorded answer: empty text and no status, but the label stays visible.
    if (quizUserAnswer == null) {
      mShortAnswerTextView.setText(null);

      mTeacherGradedTextView.setVisibility(View.VISIBLE);
      mQuizAnswerTextView.hide();

    } else {
      QuizAnswer userQuizAnswer = quizUserAnswer.getQuizAnswer();
      mShortAnswerTextView.setText(userQuizAnswer.getText());
      // The same status value drives both the status view and the label visibility below.
      mQuizAnswerTextView.setStatus(quizUserAnswer.getStatus());

      // The "teacher graded" label is shown only for an ungraded answer.
      if (quizUserAnswer.getStatus() != QuizUserAnswer.STATUS_UNGRADED) {
        mTeacherGradedTextView.setVisibility(View.GONE);

      } else {
        mTeacherGradedTextView.setVisibility(View.VISIBLE);
      }

    }

  }

}
