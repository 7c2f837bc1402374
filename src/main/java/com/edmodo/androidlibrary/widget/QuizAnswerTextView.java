/*
 * A text view that shows how a quiz answer was graded. setStatus chooses an icon, a text colour
 * and an optional label from a QuizUserAnswer status, and its two-argument form puts a string
 * resource on top. hide takes the view out of the layout and setStatus makes it visible again, so
 * a reused view can be switched either way.
 */
package com.edmodo.androidlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizUserAnswer;

/**
 * Marks a quiz answer as correct or incorrect in a quiz result: a status icon and colour beside the
 * answer, with optional text (for example the number of correct blanks).
 */
public class QuizAnswerTextView extends AppCompatTextView {

    public QuizAnswerTextView(Context context) {
        super(context);
    }

    public QuizAnswerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuizAnswerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the view for a {@link QuizUserAnswer} STATUS_ value: correct and incorrect answers get
     * their icon and colour; partially correct ones the incorrect colour without an icon; ungraded
     * ones the "ungraded" label. Any earlier text is cleared, so set a text after this call.
     */
    public void setStatus(int status) {
        setVisibility(View.VISIBLE);
        // 0 means no drawable, so partially correct and ungraded answers show no icon, and the
        // call below removes any icon left from an earlier status.
        int iconRes = 0;
        int colorRes;
        // A null label clears the text, so after this method only the ungraded case shows words.
        CharSequence label = null;
        switch (status) {
            case QuizUserAnswer.STATUS_CORRECT:
                iconRes = R.drawable.quiz_radio_button_correct;
                colorRes = R.color.quiz_answer_correct;
                break;
            case QuizUserAnswer.STATUS_INCORRECT:
                iconRes = R.drawable.quiz_radio_button_incorrect;
                colorRes = R.color.quiz_answer_incorrect;
                break;
            case QuizUserAnswer.STATUS_PARTIALLY_CORRECT:
                colorRes = R.color.quiz_answer_incorrect;
                break;
            // Every status other than the three graded ones, including unknown codes, is shown as
            // ungraded.
            default:
                colorRes = R.color.secondary_text;
                label = getContext().getString(R.string.ungraded);
                break;
        }
        setText(label);
        // Relative start position: the icon sits on the left in left-to-right layouts and on the
        // right in right-to-left ones.
        setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
        setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * Like {@link #setStatus(int)}, with the given text.
     */
    public void setStatus(int status, @StringRes int textResId) {
        setStatus(status);
        // Must come after setStatus, which resets the text. For an ungraded status this text
        // replaces the "ungraded" label.
        setText(textResId);
    }

    /**
     * Hides the view, as for a question without an answer to mark.
     */
    public void hide() {
        // GONE rather than INVISIBLE, so the view takes up no space.
        setVisibility(View.GONE);
    }
}
