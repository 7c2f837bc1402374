/*
 * Renders a multiple-choice question: the base class fills the header (number, type, prompt,
 * points), then one answer row per QuizAnswer is inflated into the answer container. Each public
 * entry point picks a mode by passing two flags to showQuestionOrResult. That method rebuilds
 * every row from scratch on each call and hands each row to a MultiChoiceItemViewHolder.
 * Answer-key mode checks correct answers in green, full-result mode checks only the user's pick in
 * blue with its status, and limited-result mode hides the checkbox area. Subclasses can supply
 * their own row holder or a per-answer attachment through the two protected hooks.
 */
package com.edmodo.androidlibrary.quizzes;

import android.content.Context;
import android.graphics.Typeface;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.library.EdmodoLibraryItem;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizAnswer;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizContent;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizQuestion;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizUserAnswer;
import com.edmodo.androidlibrary.widget.QuizAnswerTextView;

import java.util.List;

public class MultiChoiceViewHolder extends QuestionBaseViewHolder {

  /**
   * Layout that QuizContentAdapter inflates for multiple-choice rows before building this holder
   * on it.
   */
  public static final int LAYOUT_ID = R.layout.quiz_answer_container_item;

  /**
   * Holds one inflated row per answer of the bound question; it is emptied and refilled on every
   * bind.
   */
  protected final LinearLayout mAnswerContainer;

  public MultiChoiceViewHolder(View quizMultiChoiceItemView) {
    super(quizMultiChoiceItemView);
    mAnswerContainer = (LinearLayout) quizMultiChoiceItemView.findViewById(R.id.answer_container);
  }

  @Override
  public void setAnswer(int position, QuizContent quizContent) {
    super.setAnswer(position, quizContent);
    // The base call sets the header and the points of the first answer; both flags false then
    // select answer-key rows.
    showQuestionOrResult(position, quizContent, null, false, false);
  }

  @Override
  public void setLimitedResult(int position, QuizContent quizContent, QuizUserAnswer quizUserAnswer) {
    // setResultViews must run first so the header shows scored points and the "not answered" label
    // before the rows are rebuilt.
    setResultViews(position, quizContent, quizUserAnswer);
    showQuestionOrResult(position, quizContent, quizUserAnswer, true, false);
  }

  @Override
  public void setFullResult(int position, QuizContent quizContent, QuizUserAnswer quizUserAnswer) {
    setResultViews(position, quizContent, quizUserAnswer);
    showQuestionOrResult(position, quizContent, quizUserAnswer, true, true);
  }

  private void showQuestionOrResult(
      int position, QuizContent quizContent, QuizUserAnswer quizUserAnswer,
      boolean showResult, boolean showFullResult) {

    // Only three flag pairs are meaningful: (false, false) for the answer key, (true, false) for
    // limited results and (true, true) for full results; full without result is rejected.
    if (showResult == false && showFullResult == true) {
      throw new IllegalArgumentException("Explain me how showResult == false and showFullResult == true");
    }

    // The holder sits on a recycled list view, so rows left over from the question it last showed
    // must go before new ones are added.
    mAnswerContainer.removeAllViews();

    LayoutInflater inflater = LayoutInflater.from(mAnswerContainer.getContext());

    QuizQuestion quizQuestion = quizContent.getQuestions().get(position);
    List<QuizAnswer> quizAnswers = quizQuestion.getAnswers();

    for (QuizAnswer quizAnswer : quizAnswers) {
      // Inflated with no parent; the addView call at the end of the loop attaches it to the
      // container.
      View quizMultiChoiceAnswerItem =
          inflater.inflate(MultiChoiceItemViewHolder.LAYOUT_ID, null);

      MultiChoiceItemViewHolder multiChoiceItemViewHolder =
          getMultiChoiceItemViewHolder(quizMultiChoiceAnswerItem);

      // Full is tested before limited because full mode always has showResult true as well, so the
      // order decides which branch wins.
      if (showFullResult) {
        multiChoiceItemViewHolder.setFullResult(quizAnswer, quizUserAnswer);
      } else if (showResult) {
        multiChoiceItemViewHolder.setLimitedResult();
      } else {
        multiChoiceItemViewHolder.setAnswer(quizAnswer, getAnswerAttachment(quizAnswer));
      }

      mAnswerContainer.addView(quizMultiChoiceAnswerItem);
    }

  }

  /**
   * Hook for subclasses to use a different row holder; by default each row gets a new
   * MultiChoiceItemViewHolder, with nothing cached between binds.
   */
  protected MultiChoiceItemViewHolder getMultiChoiceItemViewHolder(View quizMultiChoiceItemView) {
    return new MultiChoiceItemViewHolder(quizMultiChoiceItemView);
  }

  /**
   * Returns no attachment here; subclasses may override it, and the result is passed to the row's
   * setAnswer only in answer-key mode.
   */
  protected EdmodoLibraryItem getAnswerAttachment(QuizAnswer quizAnswer) {
    return null;
  }

  /**
   * Binds a single answer row, looking up its checkbox container, checkbox and status view once in
   * the constructor.
   */
  protected static class MultiChoiceItemViewHolder {

    private static final int LAYOUT_ID = R.layout.quiz_multi_choice_answer_item;

    private final RelativeLayout mCheckBoxContainer;
    private final CheckBox mCheckboxItem;
    private final QuizAnswerTextView mQuizAnswerTextView;

    protected MultiChoiceItemViewHolder(View quizMultiChoiceAnswerItem) {
      mCheckBoxContainer = (RelativeLayout) quizMultiChoiceAnswerItem
          .findViewById(R.id.relativelayout_checkbox_container);

      mCheckboxItem = (CheckBox) quizMultiChoiceAnswerItem
          .findViewById(R.id.checkbox_answer);

      mQuizAnswerTextView = (QuizAnswerTextView) quizMultiChoiceAnswerItem
          .findViewById(R.id.answer_text_view);
    }

    /**
     * Every answer flagged correct is checked in green bold, so a question with two correct
     * answers shows two checked rows; the rest are unchecked in black, and the status view is
     * always hidden.
     */
    protected void setAnswer(QuizAnswer quizAnswer, EdmodoLibraryItem edmodoLibraryItem) {
          mCheckboxItem.setText(quizAnswer.getText());

      final Context context = mCheckboxItem.getContext();
      if (quizAnswer.isCorrect()) {
        setCheckboxChecked(ContextCompat.getColor(context, COLOR_GREEN));
          } else {
        setCheckboxUnchecked();
          }

      mQuizAnswerTextView.hide();
        }

    /**
     * Hides the whole checkbox container, so no answer text or check state shows in limited mode.
     */
    protected void setLimitedResult() {
      mCheckBoxContainer.setVisibility(View.GONE);
      mQuizAnswerTextView.hide();
    }

    protected void setFullResult(
        QuizAnswer quizAnswer, QuizUserAnswer quizUserAnswer) {

      mCheckboxItem.setText(quizAnswer.getText());

      // No recorded answer: every row is unchecked and shows no status.
      if (quizUserAnswer == null) {
        setCheckboxUnchecked();
        mQuizAnswerTextView.hide();

      } else {
        QuizAnswer userQuizAnswer = quizUserAnswer.getQuizAnswer();

        final Context context = mCheckboxItem.getContext();
        // Only the row whose answer id equals the user's answer id is marked; for rows with ids 5,
        // 7 and 9 and a user pick of 7, only row 7 is checked in blue and shows the status.
        if (userQuizAnswer.getId() == quizAnswer.getId()) {
          setCheckboxChecked(ContextCompat.getColor(context, COLOR_BLUE));
          mQuizAnswerTextView.setStatus(quizUserAnswer.getStatus());

      } else {
        setCheckboxUnchecked();
          mQuizAnswerTextView.hide();
        }
      }
    }

    /**
     * Sets check state, colour and bold weight together so a row's look always matches whether it
     * is checked.
     */
    private void setCheckboxChecked(int checkedColor) {
      mCheckboxItem.setChecked(true);
      mCheckboxItem.setTextColor(checkedColor);
      mCheckboxItem.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * Unchecked rows are always black with normal weight, whatever colour a checked row would use.
     */
    private void setCheckboxUnchecked() {
      mCheckboxItem.setChecked(false);
      mCheckboxItem.setTextColor(ContextCompat.getColor(mCheckboxItem.getContext(), COLOR_BLACK));
      mCheckboxItem.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

  }

}
