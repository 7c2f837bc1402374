/*
 * Base for every question view holder: it binds the shared header views (question number and type,
 * prompt, points and a "not answered" label) and leaves the answer area to subclasses. Subclasses
 * either call setAnswer through super for answer-key mode, or call setResultViews from their
 * setLimitedResult and setFullResult overrides, before filling their own views. Both paths share
 * setViews for the number, type label and prompt. Point values are formatted with one
 * DecimalFormat, and the maximum points always come from the question's first answer.
 */
package com.edmodo.androidlibrary.quizzes;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.library.EdmodoLibraryItem;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizAnswer;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizContent;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizQuestion;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizUserAnswer;

import java.text.DecimalFormat;

public abstract class QuestionBaseViewHolder {

    public static final int LAYOUT_ID = R.layout.quiz_question_item_header;

    /**
     * Colour resource ids, not colour values; subclasses resolve them with ContextCompat.getColor
     * against a view's context.
     */
    protected static final int COLOR_GREEN = R.color.button_green_normal;

    protected static final int COLOR_BLACK = R.color.black;

    protected static final int COLOR_BLUE = R.color.core_blue;

    protected static final int COLOR_RED = R.color.core_red;

    private final TextView mQuestionNumberAndTypeTextView;

    private final TextView mTotalPointsTextView;

    private final TextView mNotAnsweredTextView;

    protected final TextView mQuestionPromptTextView;

    /**
     * Formats point values with at most two fraction digits, e.g. 2.5 becomes "2.5", 4.0 becomes
     * "4" and 1.256 becomes "1.26".
     */
    private final DecimalFormat mDecimalFormat;

    public QuestionBaseViewHolder(View quizQuestionItemView) {
        mQuestionNumberAndTypeTextView = (TextView) quizQuestionItemView
                .findViewById(R.id.textview_question_number_and_type);

        mTotalPointsTextView = (TextView) quizQuestionItemView
                .findViewById(R.id.textview_total_points);

        mNotAnsweredTextView = (TextView) quizQuestionItemView
                .findViewById(R.id.textview_not_answered);

        mQuestionPromptTextView = (TextView) quizQuestionItemView
                .findViewById(R.id.textview_question_prompt);

        mDecimalFormat = new DecimalFormat("##.##");
        // Keeps whole numbers free of a trailing separator, so 4.0 prints as "4" rather than "4.".
        mDecimalFormat.setDecimalSeparatorAlwaysShown(false);
    }

    /**
     * position indexes quizContent.getQuestions(); quizUserAnswer is null when no answer was
     * recorded for that question.
     */
    public abstract void setLimitedResult(
            int position, QuizContent quizContent, QuizUserAnswer quizUserAnswer);

    public abstract void setFullResult(
            int position, QuizContent quizContent, QuizUserAnswer quizUserAnswer);

    /**
     * Answer-key mode: shows the first answer's points as the question's worth, so the question
     * must have at least one answer.
     */
    public void setAnswer(int position, QuizContent quizContent) {
        final QuizQuestion quizQuestion = quizContent.getQuestions().get(position);
        setViews(position, quizQuestion);

        final String totalPoints = mDecimalFormat.format(quizQuestion
                .getAnswers().get(0).getPoints());
        Context context = mTotalPointsTextView.getContext();
        mTotalPointsTextView.setText(
                context.getString(R.string.points_colon_x, totalPoints));
    }

    /**
     * Result mode: shows the user's points out of the maximum, e.g. a user answer worth 0 and a
     * first answer worth 2 give "0" out of "2".
     */
    protected void setResultViews(
            int position, QuizContent quizContent, QuizUserAnswer quizUserAnswer) {

        final QuizQuestion quizQuestion = quizContent.getQuestions().get(position);
        setViews(position, quizQuestion);

        String totalPoints;
        Context context = mTotalPointsTextView.getContext();
        // A null answer means the question was not answered, so the label is shown and the score
        // is the literal "0".
        if (quizUserAnswer == null) {
            mNotAnsweredTextView.setVisibility(View.VISIBLE);
            totalPoints = "0";
        } else {
            mNotAnsweredTextView.setVisibility(View.GONE);
            totalPoints = mDecimalFormat.format(quizUserAnswer.getQuizAnswer().getPoints());
        }

        // With no answers the maximum cannot be read from a first answer, so the localized
        // "unknown" text is used instead.
        final String maxPoints = (quizQuestion.getAnswers().isEmpty() ?
                context.getString(R.string.unknown)
                : String.valueOf(mDecimalFormat.format(
                quizQuestion.getAnswers().get(0).getPoints())));

        mTotalPointsTextView.setText(
                context.getString(R.string.points_x_out_of_y, totalPoints, maxPoints));
    }

    /**
     * Shows the question number as position + 1, so position 0 is displayed as question 1.
     */
    private void setViews(int position, QuizQuestion quizQuestion) {
        Context context = mQuestionNumberAndTypeTextView.getContext();
    mQuestionNumberAndTypeTextView.setText(
            context.getString(R.string.question_x_colon_y, position + 1, getQuestionTypeString(quizQuestion)));

    // Matching questions show their instructions instead of the text.
    if (quizQuestion.getQuestionType() != QuizQuestion.TYPE_MATCHING) {
        mQuestionPromptTextView.setText(quizQuestion.getText());
    } else {
        mQuestionPromptTextView.setText(quizQuestion.getInstructions());
    }
    }

    /**
     * Maps the question type code to its localized label for the header.
     */
    private String getQuestionTypeString(QuizQuestion quizQuestion) {
        Context context = mQuestionNumberAndTypeTextView.getContext();
    // The type codes must match QuizContentAdapter.getItemViewType. Any other code throws
    // here.
    switch (quizQuestion.getQuestionType()) {
        case QuizQuestion.TYPE_MATCHING:
            return context.getString(R.string.matching);
        case QuizQuestion.TYPE_MULTI_CHOICE:
            return context.getString(R.string.multiple_choice);
        case QuizQuestion.TYPE_FILL_IN_BLANK:
            return context.getString(R.string.fill_in_the_blank);
        case QuizQuestion.TYPE_TRUE_FALSE:
            return context.getString(R.string.true_false);
        case QuizQuestion.TYPE_SHORT_ANSWER:
            return context.getString(R.string.short_answer);
        default:
            throw new IllegalArgumentException("Invalid question type.");
    }
  }

    /**
     * Callback through which a holder can look up a library item by attachment id.
     */
    public interface QuestionBaseViewHolderListener {
        public EdmodoLibraryItem getAttachment(long attachmentId);
    }

}
