/*
 * Renders a matching quiz question as a vertical list of numbered pairs, one row per question
 * choice. Each bind clears the container and inflates a fresh row for every pair, and a small
 * inner holder fills each row. When answers are shown, row i pairs question choice i with choice i
 * of the first answer; for full results it pairs it with the user's choice at i, grades it and
 * totals correct and incorrect rows into the count views. Limited results hide both the rows and
 * the counts.
 */
package com.edmodo.androidlibrary.quizzes;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizContent;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizQuestion;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizUserAnswer;
import com.edmodo.androidlibrary.widget.QuizAnswerTextView;

import java.util.List;

/**
 * ViewHolder for a matching question.
 */
public class MatchingViewHolder extends QuestionBaseViewHolder {
    public static final int LAYOUT_ID = R.layout.quiz_answer_container_item;

    /**
     * Holds the inflated pair rows; it is emptied at the start of each bind so rows from an
     * earlier bind do not remain.
     */
    private final LinearLayout mAnswerContainer;
    private final LinearLayout mAnswerCountContainer;
    private final QuizAnswerTextView mCorrectQuizAnswerTextView;
    private final QuizAnswerTextView mIncorrectQuizAnswerTextView;

    public MatchingViewHolder(View itemView) {
        super(itemView);

        mAnswerContainer = (LinearLayout) itemView.findViewById(R.id.answer_container);
        mAnswerCountContainer = (LinearLayout) itemView.findViewById(R.id.answer_count_container);
        mCorrectQuizAnswerTextView = (QuizAnswerTextView) itemView
                .findViewById(R.id.answer_text_view_correct);
        mIncorrectQuizAnswerTextView = (QuizAnswerTextView) itemView
                .findViewById(R.id.answer_text_view_incorrect);
    }

    @Override
    public void setAnswer(int position, QuizContent quizContent) {
        super.setAnswer(position, quizContent);

        mAnswerContainer.removeAllViews();

        QuizQuestion quizQuestion = quizContent.getQuestions().get(position);
        List<String> questionChoices = quizQuestion.getChoices();
        // Answer choices pair with question choices by index, so the first answer needs at least
        // as many choices as the question has.
        List<String> answerChoices = quizQuestion.getAnswers().get(0).getChoices();

        LayoutInflater inflater = LayoutInflater.from(mAnswerContainer.getContext());

        for (int i = 0; i < questionChoices.size(); i++) {
            // Each row is inflated without a parent and then added, so rows are rebuilt on every
            // bind rather than recycled.
            View itemView = inflater.inflate(MatchingItemViewHolder.LAYOUT_ID, null);
            // Every row also gets the holder's correct-count view, and a row's setAnswer hides it.
            MatchingItemViewHolder matchingItemViewHolder = new MatchingItemViewHolder(itemView,
                    mCorrectQuizAnswerTextView);
            matchingItemViewHolder.setAnswer(i, questionChoices.get(i), answerChoices.get(i));
            mAnswerContainer.addView(itemView);
        }

        mAnswerCountContainer.setVisibility(View.GONE);
    }

    @Override
    public void setLimitedResult(int position, QuizContent quizContent, QuizUserAnswer userAnswer) {
        setResultViews(position, quizContent, userAnswer);
        // Neither the pair rows nor the counts are shown for limited results.
        mAnswerContainer.setVisibility(View.GONE);
        mAnswerCountContainer.setVisibility(View.GONE);
    }

    @Override
    public void setFullResult(int position, QuizContent quizContent, QuizUserAnswer userQuizAnswer) {
        setResultViews(position, quizContent, userQuizAnswer);

        mAnswerContainer.removeAllViews();

        QuizQuestion quizQuestion = quizContent.getQuestions().get(position);
        List<String> questionChoices = quizQuestion.getChoices();
        List<String> answerChoices = quizQuestion.getAnswers().get(0).getChoices();

        LayoutInflater inflater = LayoutInflater.from(mAnswerContainer.getContext());

        int correctCount = 0;
        int incorrectCount = 0;
        for (int i = 0; i < questionChoices.size(); i++) {
            View itemView = inflater.inflate(MatchingItemViewHolder.LAYOUT_ID, null);
            MatchingItemViewHolder matchingItemViewHolder = new MatchingItemViewHolder(itemView,
                    mCorrectQuizAnswerTextView);

            String answerChoice = answerChoices.get(i);

            boolean isCorrect = false;
            String userAnswerChoice = null;
            // Without a submission userAnswerChoice stays null and isCorrect false, so every row
            // counts as incorrect and shows no answer; otherwise a row is correct only on a
            // case-insensitive match with the answer choice at the same index.
            if (userQuizAnswer != null) {
                List<String> userAnswerChoices = userQuizAnswer.getQuizAnswer().getChoices();
                userAnswerChoice = userAnswerChoices.get(i);
                isCorrect = userAnswerChoice.equalsIgnoreCase(answerChoice);
            }

            matchingItemViewHolder.setResult(i, questionChoices.get(i), userAnswerChoice, isCorrect);
            mAnswerContainer.addView(itemView);

            // Every row adds to exactly one count, so the totals sum to the number of question
            // choices: 3 pairs with 2 matched show 2 correct and 1 incorrect.
            if (isCorrect) {
                correctCount += 1;
            } else {
                incorrectCount += 1;
            }
        }

        // The counts are shown even without a submission, in which case all rows are incorrect.
        mAnswerCountContainer.setVisibility(View.VISIBLE);

        Context context = mAnswerCountContainer.getContext();

        mCorrectQuizAnswerTextView.setStatus(QuizUserAnswer.STATUS_CORRECT);
        mCorrectQuizAnswerTextView.setText(context.getString(R.string.correct_x, correctCount));

        mIncorrectQuizAnswerTextView.setStatus(QuizUserAnswer.STATUS_INCORRECT);
        mIncorrectQuizAnswerTextView.setText(context.getString(R.string.incorrect_x, incorrectCount));
    }

    /**
     * Matching item ViewHolder. Used in the list inside {@link MatchingViewHolder}.
     */
    private static class MatchingItemViewHolder {
        private static final int LAYOUT_ID = R.layout.quiz_matching_answer_item;

        private final TextView mAnswerNumberTextView;
        private final TextView mQuestionChoiceTextView;
        private final View mConnectingLineView;
        private final TextView mAnswerChoiceTextView;
        private final QuizAnswerTextView mQuizAnswerTextView;
        /**
         * Shared with the outer holder and every other row; it is not part of this row's layout.
         */
        private final QuizAnswerTextView mCorrectQuizAnswerTextView;

        private MatchingItemViewHolder(View itemView, QuizAnswerTextView correctQuizAnswerTextView) {
            mAnswerNumberTextView = (TextView) itemView.findViewById(R.id.textview_answer_number);
            mQuestionChoiceTextView = (TextView) itemView.findViewById(R.id.textview_question_choice);
            mConnectingLineView = itemView.findViewById(R.id.connecting_line);
            mAnswerChoiceTextView = (TextView) itemView.findViewById(R.id.textview_answer_choice);
            mQuizAnswerTextView = (QuizAnswerTextView) itemView.findViewById(R.id.answer_text_view);
            mCorrectQuizAnswerTextView = correctQuizAnswerTextView;
        }

        /**
         * Shows a pair in answer-key form, with number, question choice and correct answer, and
         * hides both status views.
         */
        private void setAnswer(int index, String questionChoiceText, String answerChoiceText) {
            Context context = mAnswerNumberTextView.getContext();

            // The label receives index + 1, so the first row gets 1.
            mAnswerNumberTextView.setText(context.getString(R.string.number_dot, index + 1));
            mQuestionChoiceTextView.setText(questionChoiceText);
            mAnswerChoiceTextView.setText(answerChoiceText);

            mQuizAnswerTextView.hide();
            mCorrectQuizAnswerTextView.hide();
        }

        /**
         * Shows a graded pair: the row's status view follows isCorrect, while the answer text and
         * connecting line depend only on whether the user chose something.
         */
        private void setResult(int index, String questionChoice, String userAnswerChoice,
                boolean isCorrect) {
            Context context = mAnswerNumberTextView.getContext();

            mAnswerNumberTextView.setText(context.getString(R.string.number_dot, index + 1));
            mQuestionChoiceTextView.setText(questionChoice);

            // A null or empty choice hides the line but keeps its space (INVISIBLE, not GONE),
            // clears the text and removes the answer background so the slot looks empty.
            if (!TextUtils.isEmpty(userAnswerChoice)) {
                mConnectingLineView.setVisibility(View.VISIBLE);
                mAnswerChoiceTextView.setText(userAnswerChoice);
            } else {
                mConnectingLineView.setVisibility(View.INVISIBLE);
                mAnswerChoiceTextView.setText(null);
                mAnswerChoiceTextView.setBackgroundResource(0);
            }

            if (isCorrect) {
                mQuizAnswerTextView.setStatus(QuizUserAnswer.STATUS_CORRECT);
            } else {
                mQuizAnswerTextView.setStatus(QuizUserAnswer.STATUS_INCORRECT);
            }
        }
    }
}
