/*
 * Adapts a quiz's questions to a BaseAdapter, choosing one of five view holders for each row by
 * question type. The one-argument constructor gives answer-key mode. The three-argument
 * constructor indexes the user's answers by question id and turns on result mode, full or limited
 * by isExpanded. getView inflates a layout and tags it with a new holder on first use, reuses the
 * tagged holder on recycled views, and then setQuestion sends the row to setAnswer, setFullResult
 * or setLimitedResult. Holders read questions from the quiz content by the same position used for
 * the adapter's copied list, so the two must keep the same order.
 */
package com.edmodo.androidlibrary.quizzes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.edmodo.androidlibrary.datastructure.quizzes.QuizContent;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizQuestion;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizUserAnswer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuizContentAdapter extends BaseAdapter {

    /**
     * View type numbers must stay within 0 to getViewTypeCount() - 1, as BaseAdapter requires,
     * which is why they run 0 to 4.
     */
    protected static final int TYPE_MULTI_CHOICE = 0;
    protected static final int TYPE_TRUE_FALSE = 1;
    protected static final int TYPE_SHORT_ANSWER = 2;
    protected static final int TYPE_FILL_IN_THE_BLANK = 3;
    protected static final int TYPE_MATCHING = 4;

    private final QuizContent mQuizContent;
    private final List<QuizQuestion> mQuestions;
    /**
     * Both flags stay false after the one-argument constructor, which selects answer-key mode.
     */
    private boolean mShowResult;
    private boolean mShowFullResult;

    /**
     * User answers keyed by question id; null in answer-key mode and read only when mShowResult is
     * true.
     */
    private final Map<Long, QuizUserAnswer> mUserAnswers;

    public QuizContentAdapter(QuizContent quizContent) {
        mQuestions = new ArrayList<>();

        mQuizContent = quizContent;
        mQuestions.addAll(mQuizContent.getQuestions());
        // Left null because setQuestion never reads the map unless mShowResult is true, which this
        // constructor does not set.
        mUserAnswers = null;
    }

    public QuizContentAdapter(QuizContent quizContent,
                              List<QuizUserAnswer> userAnswers, boolean isExpanded) {
        mQuestions = new ArrayList<>();

        mQuizContent = quizContent;
    mQuestions.addAll(mQuizContent.getQuestions());

        mUserAnswers = new HashMap<>();
        // userAnswers must not be null; when two answers share a question id, the later one
        // replaces the earlier.
        for (QuizUserAnswer userAnswer : userAnswers) {
            mUserAnswers.put(userAnswer.getQuizQuestion().getId(), userAnswer);
        }

        // Result mode is always on for this constructor; isExpanded chooses full over limited
        // results.
        mShowResult = true;
        mShowFullResult = isExpanded;
    }

    @Override
    public int getCount() {
        return mQuestions.size();
    }

    @Override
    public QuizQuestion getItem(int position) {
        return mQuestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the question's own id, not its position.
        return getItem(position).getId();
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct TYPE_ constants returned by getItemViewType.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        final QuizQuestion quizQuestion = getItem(position);
        int viewType;
        // Translates the question's type code into this adapter's view type; an unknown code
        // throws instead of returning an out-of-range type.
        switch (quizQuestion.getQuestionType()) {
            case QuizQuestion.TYPE_MULTI_CHOICE:
                viewType = TYPE_MULTI_CHOICE;
                break;
            case QuizQuestion.TYPE_TRUE_FALSE:
                viewType = TYPE_TRUE_FALSE;
                break;
            case QuizQuestion.TYPE_SHORT_ANSWER:
                viewType = TYPE_SHORT_ANSWER;
                break;
            case QuizQuestion.TYPE_FILL_IN_BLANK:
                viewType = TYPE_FILL_IN_THE_BLANK;
                break;
            case QuizQuestion.TYPE_MATCHING:
                viewType = TYPE_MATCHING;
                break;
            default:
                throw new IllegalArgumentException("Invalid question type.");
        }

        return viewType;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // A recycled view is only handed back for the same view type, so each case can safely cast
        // the tag to its own holder class.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_MULTI_CHOICE:
                MultiChoiceViewHolder multiChoiceQuestionHolder;
                // First use of this row: inflate the layout, build the holder and store it as the
                // tag so later binds skip the view lookups.
                if (contentView == null) {
                    contentView = inflater.inflate(MultiChoiceViewHolder.LAYOUT_ID, parent, false);
                    multiChoiceQuestionHolder = new MultiChoiceViewHolder(contentView);
                    contentView.setTag(multiChoiceQuestionHolder);
                } else {
                    multiChoiceQuestionHolder = (MultiChoiceViewHolder) contentView.getTag();
                }
                setQuestion(multiChoiceQuestionHolder, position);
                break;

      case TYPE_TRUE_FALSE:
        TrueFalseViewHolder trueFalseQuestionHolder;
        if (contentView == null) {
          contentView = inflater.inflate(TrueFalseViewHolder.LAYOUT_ID, parent, false);
          trueFalseQuestionHolder = new TrueFalseViewHolder(contentView);
          contentView.setTag(trueFalseQuestionHolder);
        } else {
          trueFalseQuestionHolder = (TrueFalseViewHolder) contentView.getTag();
        }
        setQuestion(trueFalseQuestionHolder, position);
        break;

      case TYPE_SHORT_ANSWER:
        ShortAnswerViewHolder shortAnswerViewHolder;

                if (contentView == null) {
          contentView = inflater.inflate(ShortAnswerViewHolder.LAYOUT_ID, parent, false);
          shortAnswerViewHolder = new ShortAnswerViewHolder(contentView);
          contentView.setTag(shortAnswerViewHolder);
                } else {
          shortAnswerViewHolder = (ShortAnswerViewHolder) contentView.getTag();
                }

        setQuestion(shortAnswerViewHolder, position);
        break;

            case TYPE_FILL_IN_THE_BLANK:
        FillInTheBlankViewHolder fillInTheBlankViewHolder;

                if (contentView == null) {
          contentView = inflater.inflate(FillInTheBlankViewHolder.LAYOUT_ID, parent, false);
          fillInTheBlankViewHolder = new FillInTheBlankViewHolder(contentView);

          contentView.setTag(fillInTheBlankViewHolder);
                } else {
          fillInTheBlankViewHolder = (FillInTheBlankViewHolder) contentView.getTag();
        }

        setQuestion(fillInTheBlankViewHolder, position);
                break;

      case TYPE_MATCHING:
        MatchingViewHolder matchingViewHolder;

        if (contentView == null) {
          contentView = inflater.inflate(MatchingViewHolder.LAYOUT_ID, parent, false);
          matchingViewHolder = new MatchingViewHolder(contentView);

          contentView.setTag(matchingViewHolder);
      } else {
          matchingViewHolder = (MatchingViewHolder) contentView.getTag();
      }

      setQuestion(matchingViewHolder, position);
      break;

            default:
        throw new IllegalArgumentException("Invalid question type.");
        }

        return contentView;
    }

  /**
   * Picks the binding mode from the two flags; a question with no entry in the map gets a null
   * answer, e.g. question id 42 with no user answer shows "not answered" and scores "0".
   */
  protected void setQuestion(QuestionBaseViewHolder questionBaseViewHolder, int position) {
    if (mShowResult) {
        QuizUserAnswer quizUserAnswer = mUserAnswers.get(mQuestions.get(position).getId());
      if (mShowFullResult) {
        questionBaseViewHolder.setFullResult(position, mQuizContent, quizUserAnswer);
      } else {
        questionBaseViewHolder.setLimitedResult(position, mQuizContent, quizUserAnswer);
      }
    } else {
      questionBaseViewHolder.setAnswer(position, mQuizContent);
    }
  }

}
