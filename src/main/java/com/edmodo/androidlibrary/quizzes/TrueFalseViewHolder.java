/*
 * Shows a true/false question with one radio button and one status view for each of true and
 * false. Before marking buttons, setAnswer and setFullResult tag each button with its answer's id,
 * chosen by whether the answer text parses as true. Later steps compare answer ids against those
 * tags. Answer-key mode checks the correct answer's button in green, full-result mode checks the
 * user's pick in blue with its status, and limited-result mode hides both buttons.
 */
package com.edmodo.androidlibrary.quizzes;

import android.graphics.Typeface;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.RadioButton;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizAnswer;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizContent;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizQuestion;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizUserAnswer;
import com.edmodo.androidlibrary.widget.QuizAnswerTextView;

import java.util.List;

public class TrueFalseViewHolder extends QuestionBaseViewHolder {

  public static final int LAYOUT_ID = R.layout.quiz_true_false_item;

  private final RadioButton mTrueRadioButton;
  private final RadioButton mFalseRadioButton;

  private final QuizAnswerTextView mTrueQuizAnswerTextView;
  private final QuizAnswerTextView mFalseQuizAnswerTextView;

  public TrueFalseViewHolder(View quizTrueFalseItemView) {
    super(quizTrueFalseItemView);

    mTrueRadioButton = (RadioButton) quizTrueFalseItemView.findViewById(R.id.radiobutton_true);
    mFalseRadioButton = (RadioButton) quizTrueFalseItemView.findViewById(R.id.radiobutton_false);

    mTrueQuizAnswerTextView = (QuizAnswerTextView)
        quizTrueFalseItemView.findViewById(R.id.correct_textview_true);

    mFalseQuizAnswerTextView = (QuizAnswerTextView)
        quizTrueFalseItemView.findViewById(R.id.correct_textview_false);

  }

  @Override
  public void setAnswer(int position, QuizContent quizContent) {
    super.setAnswer(position, quizContent);

    final QuizQuestion quizQuestion = quizContent.getQuestions().get(position);
    final List<QuizAnswer> quizAnswers = quizQuestion.getAnswers();
    // Tags must be set before the id comparisons below, which unbox them as Long.
    setRadioButtonTags(quizAnswers);

    // Every answer is scanned, so if more than one is marked correct, the last one's button
    // colours are the ones left on screen.
    long trueQuizAnswerId;
    for (QuizAnswer quizAnswer : quizAnswers) {
      if (quizAnswer.isCorrect()) {
        trueQuizAnswerId = quizAnswer.getId();

        // The correct answer's button is checked in green and the other is reset to black, so
        // exactly one button ends up checked.
        if (trueQuizAnswerId == ((Long) mTrueRadioButton.getTag())) {
          setRadioButton(mTrueRadioButton, COLOR_GREEN, true);
          setRadioButton(mFalseRadioButton, COLOR_BLACK, false);
        } else if (trueQuizAnswerId == ((Long) mFalseRadioButton.getTag())) {
          setRadioButton(mFalseRadioButton, COLOR_GREEN, true);
          setRadioButton(mTrueRadioButton, COLOR_BLACK, false);
        }
      }
    }

    mTrueQuizAnswerTextView.hide();
    mFalseQuizAnswerTextView.hide();
  }

  @Override
  public void setLimitedResult(int position, QuizContent quizContent, QuizUserAnswer quizUserAnswer) {
    setResultViews(position, quizContent, quizUserAnswer);

    // Limited results hide both buttons entirely, together with both status views.
    mTrueRadioButton.setVisibility(View.GONE);
    mFalseRadioButton.setVisibility(View.GONE);

    mTrueQuizAnswerTextView.hide();
    mFalseQuizAnswerTextView.hide();
  }

  @Override
  public void setFullResult(int position, QuizContent quizContent, QuizUserAnswer quizUserAnswer) {
    setResultViews(position, quizContent, quizUserAnswer);

    QuizQuestion quizQuestion = quizContent.getQuestions().get(position);
    final List<QuizAnswer> quizAnswers = quizQuestion.getAnswers();
    // Tags are rebuilt on every bind because a recycled view may still carry ids from another
    // question.
    setRadioButtonTags(quizAnswers);

    if (quizUserAnswer == null) {
      setRadioButton(mTrueRadioButton, COLOR_BLACK, false);
      mTrueQuizAnswerTextView.hide();

      setRadioButton(mFalseRadioButton, COLOR_BLACK, false);
      mFalseQuizAnswerTextView.hide();

    } else {
      QuizAnswer userQuizAnswer = quizUserAnswer.getQuizAnswer();

      // Each button is judged on its own: with a true tag of 11 and a false tag of 12, a user pick
      // of 11 checks true in blue with its status and leaves false unchecked in black.
      if (userQuizAnswer.getId() == ((Long) mTrueRadioButton.getTag())) {
        setRadioButton(mTrueRadioButton, COLOR_BLUE, true);
        mTrueQuizAnswerTextView.setStatus(quizUserAnswer.getStatus());

      } else {
        setRadioButton(mTrueRadioButton, COLOR_BLACK, false);
        mTrueQuizAnswerTextView.hide();

      }

      if (userQuizAnswer.getId() == ((Long) mFalseRadioButton.getTag())) {
        setRadioButton(mFalseRadioButton, COLOR_BLUE, true);
        mFalseQuizAnswerTextView.setStatus(quizUserAnswer.getStatus());

      } else {
        setRadioButton(mFalseRadioButton, COLOR_BLACK, false);
        mFalseQuizAnswerTextView.hide();

      }
    }

  }

  private void setRadioButtonTags(List<QuizAnswer> quizAnswers) {
    long quizAnswerId;
    for (QuizAnswer quizAnswer : quizAnswers) {
      quizAnswerId = quizAnswer.getId();
      // Boolean.parseBoolean accepts "true" in any case and returns false for anything else,
      // including null, so "True" goes to the true button and every other text to the false one,
      // with a later answer replacing an earlier tag.
      if (Boolean.parseBoolean(quizAnswer.getText())) {
        // An answer whose text parses as "true" belongs to the true button.
        mTrueRadioButton.setTag(quizAnswerId);
      } else {
        mFalseRadioButton.setTag(quizAnswerId);
      }
    }
  }

  /**
   * The colour argument is a resource id resolved here; checked buttons are bold and unchecked
   * ones normal.
   */
  private void setRadioButton(RadioButton radioButton, int colorResourceId, boolean isChecked) {
    radioButton.setChecked(isChecked);

    radioButton.setTextColor(ContextCompat.getColor(radioButton.getContext(), colorResourceId));
    if (isChecked) {
      radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    } else {
      radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }
  }

}
