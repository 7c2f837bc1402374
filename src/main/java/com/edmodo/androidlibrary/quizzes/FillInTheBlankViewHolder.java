/*
 * Renders a fill-in-the-blank quiz question in three modes. Before results, setAnswer writes the
 * question prompt with every blank replaced by its accepted answers in green; limited results
 * clear the answer text and hide the counts; full results rebuild the question with the user's own
 * answers inserted, color each green or red and show correct and incorrect totals. Every mode
 * first rewrites each run of underscores to one fixed marker, so the position of each inserted
 * answer can be found by searching for that marker.
 */
package com.edmodo.androidlibrary.quizzes;

import android.content.Context;
import android.graphics.Typeface;
import androidx.core.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizAnswer;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizContent;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizQuestion;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizUserAnswer;
import com.edmodo.androidlibrary.widget.QuizAnswerTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

/**
 * ViewHolder for a fill in the blank question.
 */
public class FillInTheBlankViewHolder extends QuestionBaseViewHolder {
    public static final int LAYOUT_ID = R.layout.quiz_fill_in_the_blank_item;

    /**
     * Canonical blank marker; getFormattedText rewrites every underscore run to it, and the
     * replacement loops search for exactly this text.
     */
    private static final String BLANK = "_____";

    /**
     * Size multiplier for inserted answers, so they render at 1.2 times the surrounding text.
     */
    private static final float BLANK_ANSWERS_PROPORTION = 1.2f;

    private final LinearLayout mAnswerCountContainer;
    private final QuizAnswerTextView mCorrectQuizAnswerTextView;
    private final QuizAnswerTextView mIncorrectQuizAnswerTextView;

    private final TextView mAnswersTextView;

    public FillInTheBlankViewHolder(View itemView) {
        super(itemView);

        mAnswersTextView = (TextView) itemView.findViewById(R.id.textview_answers);
        mAnswerCountContainer = (LinearLayout) itemView.findViewById(R.id.answer_count_container);
        mCorrectQuizAnswerTextView = (QuizAnswerTextView) itemView
                .findViewById(R.id.answer_text_view_correct);
        mIncorrectQuizAnswerTextView = (QuizAnswerTextView) itemView
                .findViewById(R.id.answer_text_view_incorrect);
    }

    @Override
    public void setAnswer(int position, QuizContent quizContent) {
        super.setAnswer(position, quizContent);
        setCorrectAnswers(position, quizContent);
        mAnswerCountContainer.setVisibility(View.GONE);
    }

    @Override
    public void setLimitedResult(int position, QuizContent quizContent, QuizUserAnswer studentAnswer) {
        setResultViews(position, quizContent, studentAnswer);
        // Limited results show no per-blank answers, so any text left from an earlier bind of this
        // holder is cleared.
        mAnswersTextView.setText(null);
        mAnswerCountContainer.setVisibility(View.GONE);
    }

    @Override
    public void setFullResult(int position, QuizContent quizContent, QuizUserAnswer userQuizAnswer) {
        setResultViews(position, quizContent, userQuizAnswer);

        List<QuizQuestion> quizQuestionList = quizContent.getQuestions();
        QuizQuestion quizQuestion = quizQuestionList.get(position);

        List<String> userAnswerChoices;
        // Without a submission every blank shows the marker: the blank count is the number of
        // choices in the first answer, and a question with no answers gets no blanks.
        if (userQuizAnswer != null) {
            userAnswerChoices = userQuizAnswer.getQuizAnswer().getChoices();
        } else {
            List<QuizAnswer> quizAnswers = quizQuestion.getAnswers();
            if (!quizAnswers.isEmpty()) {
                int blankCount = quizAnswers.get(0).getChoices().size();
                userAnswerChoices = new ArrayList<>(Collections.nCopies(blankCount, BLANK));
            } else {
                userAnswerChoices = new ArrayList<>(0);
            }
        }

        // Empty user entries become the marker, so an unanswered blank still has visible text to
        // color and underline.
        for (int i = 0; i < userAnswerChoices.size(); i++) {
            if (userAnswerChoices.get(i).isEmpty()) {
                userAnswerChoices.set(i, BLANK);
            }
        }

        String formattedText = getFormattedText(quizQuestion.getText());

        int[] userAnswersStartValues = new int[userAnswerChoices.size()];

        StringBuilder questionBuilder = new StringBuilder(formattedText);

        // Walks the blanks left to right, recording where each answer starts in the final text;
        // the next search begins after the inserted answer, so an answer that is itself the marker
        // is not found again. Example: "A _____ B _____" with ["x", "yy"] replaces at 2 giving "A
        // x B _____", searches from 3, finds 6 and ends as "A x B yy" with starts [2, 6].
        int curStartValue = questionBuilder.indexOf(BLANK);
        for (int i = 0; i < userAnswerChoices.size(); i++) {
            String userAnswerText = userAnswerChoices.get(i);

            userAnswersStartValues[i] = curStartValue;

            questionBuilder.replace(curStartValue, curStartValue + BLANK.length(), userAnswerText);
            curStartValue = questionBuilder.indexOf(BLANK, curStartValue + userAnswerText.length());
        }
        formattedText = questionBuilder.toString();

        SpannableString spannableStringQuestion = new SpannableString(formattedText);

        List<QuizAnswer> quizAnswerList = quizQuestion.getAnswers();
        // Grading needs the accepted answers, so without answer data the question text is shown
        // uncolored and the count views are left as they were.
        if (!quizAnswerList.isEmpty()) {
            QuizAnswer quizAnswer = quizAnswerList.get(0);

            List<List<String>> correctAnswers = getCorrectAnswers(quizAnswer);

            int correctCount = 0;
            int incorrectCount = 0;
            for (int i = 0; i < userAnswerChoices.size(); i++) {
                int spanStart = userAnswersStartValues[i];
                int spanEnd = userAnswersStartValues[i] + userAnswerChoices.get(i).length();

                // A blank is correct when the user's text matches any accepted answer for that
                // index, ignoring case; every blank adds to exactly one of the two counts.
                if (isUserAnswerCorrect(userAnswerChoices.get(i), correctAnswers.get(i))) {
                    setBlankWordSpan(spannableStringQuestion, spanStart, spanEnd, COLOR_GREEN);
                    correctCount += 1;
                } else {
                    setBlankWordSpan(spannableStringQuestion, spanStart, spanEnd, COLOR_RED);
                    incorrectCount += 1;
                }
            }

            Context context = mAnswerCountContainer.getContext();

            mAnswerCountContainer.setVisibility(View.VISIBLE);

            // The same correct and incorrect statuses the matching holder uses.
            mCorrectQuizAnswerTextView.setStatus(QuizUserAnswer.STATUS_CORRECT);
            mCorrectQuizAnswerTextView.setText(context.getString(R.string.correct_x, correctCount));

            mIncorrectQuizAnswerTextView.setStatus(QuizUserAnswer.STATUS_INCORRECT);
            mIncorrectQuizAnswerTextView.setText(context
                    .getString(R.string.incorrect_x, incorrectCount));
        }

        mAnswersTextView.setText(spannableStringQuestion);
    }

    /**
     * ======================================================================================
     * Private methods
     * ======================================================================================
     */

    private void setCorrectAnswers(int position, QuizContent quizContent) {
        // Builds the answer-key view: each blank is replaced by all its accepted answers joined
        // with " / ", and every replacement is colored green in the question prompt.
        List<QuizQuestion> quizQuestionList = quizContent.getQuestions();
        QuizQuestion quizQuestion = quizQuestionList.get(position);

        String formattedText = getFormattedText(quizQuestion.getText());

        List<QuizAnswer> quizAnswerList = quizQuestion.getAnswers();
        // The question must have at least one answer, since get(0) throws on an empty list; only
        // the first answer is used as the key.
        QuizAnswer quizAnswer = quizAnswerList.get(0);

        List<List<String>> correctAnswers = getCorrectAnswers(quizAnswer);

        int[] correctAnswersStartValues = new int[correctAnswers.size()];

        int nextStartValue = formattedText.indexOf(BLANK);
        int index = 0;
        // replaceFirst replaces the leftmost remaining marker, and quoteReplacement keeps $ and
        // backslashes in answers literal. Example: "2 + 2 = _____" with [["4", "four"]] becomes "2
        // + 2 = 4 / four", with the span running from 8 to 16.
        while (nextStartValue >= 0) {
            correctAnswersStartValues[index] = nextStartValue;
            formattedText = formattedText.replaceFirst(BLANK, Matcher.quoteReplacement(
                    getCorrectAnswersDisplayString(correctAnswers.get(index))));

            nextStartValue = formattedText.indexOf(BLANK, nextStartValue);
            index += 1;
        }
        SpannableString questionSpannableString = new SpannableString(formattedText);

        for (int i = 0; i < correctAnswers.size(); i++) {
            int spanStart = correctAnswersStartValues[i];
            int spanEnd = correctAnswersStartValues[i] +
                    getCorrectAnswersDisplayString(correctAnswers.get(i)).length();
            setBlankWordSpan(questionSpannableString, spanStart, spanEnd, COLOR_GREEN);
        }

        mQuestionPromptTextView.setText(questionSpannableString);
    }

    private String getFormattedText(String originalText) {
        // The pattern "_*_" matches one or more underscores, so "Fill __ and ________" becomes
        // "Fill _____ and _____".
        return originalText.replaceAll("_*_", BLANK);
    }

    private void setBlankWordSpan(SpannableString spannableString, int start, int end,
            int resourceColorId) {
        // resourceColorId is a color resource resolved against the answers view's context; color,
        // bold, underline and the enlarged size all cover the same range.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat
                .getColor(mAnswersTextView.getContext(), resourceColorId)), start, end, 0);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
        spannableString.setSpan(new UnderlineSpan(), start, end, 0);
        spannableString.setSpan(new RelativeSizeSpan(BLANK_ANSWERS_PROPORTION), start, end, 0);
    }

    private List<List<String>> getCorrectAnswers(QuizAnswer quizAnswer) {
        List<List<String>> choicesList = quizAnswer.getChoicesList();

        // Per-blank answer lists are preferred; otherwise each choice string holds one blank's
        // accepted answers separated by two backticks, so "red``crimson" yields ["red",
        // "crimson"].
        if (!choicesList.isEmpty()) {
            return choicesList;
        } else {
            return parseDelimitedChoices(quizAnswer.getChoices());
        }
    }

    private List<List<String>> parseDelimitedChoices(List<String> delimitedChoices) {
        int blankCount = delimitedChoices.size();
        List<List<String>> parsedChoices = new ArrayList<>(blankCount);

        for (int i = 0; i < blankCount; i++) {
            String choiceString = delimitedChoices.get(i);
            // A string without the separator gives a one-item list, and an empty string gives an
            // empty list.
            parsedChoices.add(Arrays.asList(TextUtils.split(choiceString, "``")));
        }

        return parsedChoices;
    }

    private String getCorrectAnswersDisplayString(List<String> correctAnswers) {
        StringBuilder builder = new StringBuilder();

        // Puts " / " only between items, so ["4"] gives "4", ["4", "four"] gives "4 / four" and an
        // empty list gives an empty string.
        Iterator<String> iterator = correctAnswers.iterator();
        if (iterator.hasNext()) {
            builder.append(iterator.next());

            while (iterator.hasNext()) {
                builder.append(" / ");
                builder.append(iterator.next());
            }
        }

        return builder.toString();
    }

    private boolean isUserAnswerCorrect(String userAnswer, List<String> correctAnswers) {
        // Linear scan with a case-insensitive comparison; an empty accepted list means the blank
        // is never correct.
        for (int i = 0; i < correctAnswers.size(); i++) {
            if (correctAnswers.get(i).equalsIgnoreCase(userAnswer)) {
                return true;
            }
        }

        return false;
    }
}
