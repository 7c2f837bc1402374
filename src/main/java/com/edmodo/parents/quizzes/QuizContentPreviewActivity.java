/*
 * Shows a read-only preview of a quiz for a parent, with a header (title, question count, time
 * limit, points and a not-graded notice) above a list of questions and the student's answers.
 * onCreate takes the quiz, submission and creator id from the intent or from saved state, then
 * initViews builds the header and either redraws saved content or calls downloadContent.
 * downloadContent runs three requests as one bundle, and their callbacks fill mQuizUserAnswers,
 * mQuizContent and the quiz grade. When the bundle finishes, showQuizContent reads those fields to
 * fill the header and the adapter, and mContentLoaded is saved so a recreated activity does not
 * download again.
 */
package com.edmodo.parents.quizzes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.edmodo.androidlibrary.datastructure.grades.Grade;
import com.edmodo.androidlibrary.datastructure.quizzes.Quiz;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizContent;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizSubmission;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizUserAnswer;
import com.edmodo.androidlibrary.network.BundleRequest;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.androidlibrary.quizzes.QuizContentAdapter;
import com.edmodo.app.util.DateUtil;
import com.edmodo.library.core.LogUtil;
import com.edmodo.androidlibrary.widget.QuizAnswerTextView;
import com.edmodo.parents.BaseParentsActivity;
import com.edmodo.parents.R;
import com.edmodo.androidlibrary.widget.ViewStateManager;
import com.edmodo.parents.network.GetGradesRequest;
import com.edmodo.parents.network.GetQuizContentRequest;
import com.edmodo.parents.network.GetQuizUserAnswersRequest;
import com.edmodo.androidlibrary.network.post.CreateActionTrackingRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class QuizContentPreviewActivity extends BaseParentsActivity {

    /**
     * Tag handed to LogUtil.e so errors from the download callbacks are logged against this
     * activity.
     */
    private static final Class CLASS = QuizContentPreviewActivity.class;

    /**
     * The three child views that ViewStateManager switches between: the question list, the loading
     * spinner and the network error view.
     */
    private static final int NORMAL_VIEW_ID = R.id.listview_quiz_content;
    private static final int LOADING_VIEW_ID = R.id.loadingIndicator;
    private static final int ERROR_VIEW_ID = R.id.networkError;

    private Quiz mQuiz;
    private QuizSubmission mQuizSubmission;
    private QuizContent mQuizContent;
    private long mCreatorId;
    private List<QuizUserAnswer> mQuizUserAnswers;
    /**
     * Set to true only when the download bundle finishes with no cancelled request, and saved with
     * the instance state so recreation redraws from the saved fields instead of fetching again.
     */
    private boolean mContentLoaded = false;

    private ViewStateManager mViewStateManager;
    private ListView mListView;
    private TextView mQuizTitleTextView;
    private TextView mQuestionCountTextView;
    private TextView mTimeLimitTextView;
    private TextView mTotalPointsTextView;
    private QuizAnswerTextView mNotGradedAnswerTextView;

    /**
     * The extra keys used here must match the ones read in onCreate; creatorId is the user whose
     * answers are later requested.
     */
    public static Intent createIntent(Context context, Quiz quiz, QuizSubmission submission, long creatorId) {
        Intent intent = new Intent(context, QuizContentPreviewActivity.class);
        intent.putExtra("quiz", quiz);
        intent.putExtra("quiz_submission", submission);
        intent.putExtra("creator_id", creatorId);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_quiz_content_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDisplayHomeAsUpEnabled(true);

        // A null bundle means a fresh start, so fields come from the intent and the open is
        // tracked once; after recreation the saved fields are used and no tracking event is sent
        // again.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mQuiz = intent.getParcelableExtra("quiz");
            mQuizSubmission = intent.getParcelableExtra("quiz_submission");
            // Falls back to -1 when the caller left out the creator id.
            mCreatorId = intent.getLongExtra("creator_id", -1);
            new CreateActionTrackingRequest("parents", "parent_opens_quizzes", "display").addToQueue();
        } else {
            mQuiz = savedInstanceState.getParcelable("quiz");
            mQuizSubmission = savedInstanceState.getParcelable("quiz_submission");
            mCreatorId = savedInstanceState.getLong("creator_id");
            mQuizUserAnswers = savedInstanceState.getParcelableArrayList("quiz_user_answer");
            mQuizContent = savedInstanceState.getParcelable("quiz_content");
            mContentLoaded = savedInstanceState.getBoolean("content_loaded");
        }

        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("quiz", mQuiz);
        outState.putParcelable("quiz_submission", mQuizSubmission);
        outState.putLong("creator_id", mCreatorId);
        // The cast requires mQuizUserAnswers to be an ArrayList or null, since the list stored by
        // the user-answers callback is put here as is.
        outState.putParcelableArrayList("quiz_user_answer", (ArrayList<QuizUserAnswer>) mQuizUserAnswers);
        outState.putParcelable("quiz_content", mQuizContent);
        outState.putBoolean("content_loaded", mContentLoaded);

        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        View root = findViewById(R.id.rootview);
        mViewStateManager = new ViewStateManager(root, LOADING_VIEW_ID, ERROR_VIEW_ID, NORMAL_VIEW_ID);
        mListView = (ListView) findViewById(R.id.listview_quiz_content);

        // Inflated with the list as parent but not attached, so its layout params fit the list; it
        // is added as a header before any adapter is set, which ListView requires on older
        // platform versions.
        View headerView = LayoutInflater.from(this).inflate(R.layout.quiz_preview_header, mListView, false);
        mQuizTitleTextView = (TextView) headerView.findViewById(R.id.textview_title);
        mQuestionCountTextView = (TextView) headerView.findViewById(R.id.textview_question_count);
        mTotalPointsTextView = (TextView) headerView.findViewById(R.id.textview_total_points);
        mNotGradedAnswerTextView = (QuizAnswerTextView) headerView.findViewById(R.id.answer_text_view_not_graded);
        mTimeLimitTextView = (TextView) headerView.findViewById(R.id.textview_time_limit);
        mListView.addHeaderView(headerView);

        // After recreation with content already loaded, the saved content and answers are drawn at
        // once; otherwise all three downloads start again.
        if (mContentLoaded) {
            showQuizContent();
        } else {
            downloadContent();
        }
    }

    private void downloadContent() {

        mViewStateManager.show(LOADING_VIEW_ID);

        // Download QuizUserAnswer, QuizContent and grade info.
        BundleRequest requests = new BundleRequest(new BundleRequest.BundleRequestCallback() {
            @Override
            public void onAllRequestsFinished(Bundle allResults, boolean hasCancelledRequests) {
                // Runs after every request added below is done. Only cancellation shows the error
                // view, while a request that fails just logs and leaves its field as it was.
                if (hasCancelledRequests) {
                    mContentLoaded = false;
                    mViewStateManager.show(ERROR_VIEW_ID);
                } else {
                    mContentLoaded = true;
                    showQuizContent();
                }
            }
        });

        // Fetches the answers mCreatorId gave on this quiz, and the result replaces
        // mQuizUserAnswers as a whole.
        GetQuizUserAnswersRequest getQuizUserAnswersRequest = new GetQuizUserAnswersRequest(mCreatorId, mQuiz.getId(), 0, new NetworkCallback<List<QuizUserAnswer>>() {
            @Override
            public void onSuccess(List<QuizUserAnswer> quizUserAnswers) {
                mQuizUserAnswers = quizUserAnswers;
            }

            @Override
            public void onError(NetworkError error) {
                LogUtil.e(CLASS, "error downloading QuizUserAnswers", error);
            }
        });
        requests.addRequest(getQuizUserAnswersRequest);

        GetQuizContentRequest getQuizContentRequest =
                new GetQuizContentRequest(mQuiz.getQuizContent().getId(), new NetworkCallback<QuizContent>() {
                    @Override
                    public void onSuccess(QuizContent quizContent) {
                        mQuizContent = quizContent;
                    }

                    @Override
                    public void onError(NetworkError error) {
                        LogUtil.e(CLASS, "error downloading QuizContent", error);
                    }
                });
        requests.addRequest(getQuizContentRequest);

        // Grades are fetched for the submission's creator, not for mCreatorId. Only the first
        // grade is kept, and an empty list leaves the quiz grade unchanged, so the header then
        // shows ? as the score.
        GetGradesRequest getGradesRequest = new GetGradesRequest(
                mQuiz.getId(),
                mQuizSubmission.getCreator().getId(),
                new NetworkCallback<List<Grade>>() {
                    @Override
                    public void onSuccess(List<Grade> grades) {
                        if (grades.size() > 0) {
                            mQuiz.setGrade(grades.get(0));
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        LogUtil.e(CLASS, "Could not retrieve grade.", error);
                    }
                });
        requests.addRequest(getGradesRequest);

        requests.addToQueue();
    }

    /**
     * Reads mQuizContent, mQuizUserAnswers and the quiz grade, so it must run only after the
     * download bundle finished or after those fields were restored from saved state.
     */
    private void showQuizContent() {
        mQuizTitleTextView.setText(mQuizContent.getTitle());
        mQuestionCountTextView.setText(getString(R.string.questions_colon_x, mQuizContent.getNumOfQuestions()));
        mTimeLimitTextView.setText(DateUtil.getHoursMinutesString(mQuizContent.getTimeLimit()));

        // With a grade, the parsed score is shown against the submission's total points; without
        // one, ? is shown against the quiz content's total points.
        if (mQuiz.getGrade() != null) {
            // The ##.## pattern keeps at most two decimals and drops trailing zeros, so a score of
            // "8.0" shows as 8 and "9.50" as 9.5; integer digits are never cut, so 100 stays 100.
            DecimalFormat format = new DecimalFormat("##.##");
            format.setDecimalSeparatorAlwaysShown(false);
            mTotalPointsTextView.setText(getString(R.string.points_x_out_of_y,
                    format.format(Double.parseDouble(mQuiz.getGrade().getScore())),
                    String.valueOf(mQuizSubmission.getTotalPoints())));
        } else {
            mTotalPointsTextView.setText(getString(R.string.points_x_out_of_y, "?", String.valueOf(mQuizContent.getTotalPoints())));
        }

        // A not-graded submission shows the not-fully-graded notice as ungraded. Any other status,
        // or no submission, hides it.
        if (mQuizSubmission != null && mQuizSubmission.getStatus() == QuizSubmission.STATUS_NOT_GRADED) {
            mNotGradedAnswerTextView.setStatus(QuizUserAnswer.STATUS_UNGRADED, R.string.not_fully_graded);
        } else {
            mNotGradedAnswerTextView.hide();
        }

        // The adapter gets the content, the answers (still null on a fresh start if that request
        // failed) and the quiz's shouldShowResults flag.
        mListView.setAdapter(new QuizContentAdapter(mQuizContent, mQuizUserAnswers, mQuiz.shouldShowResults()));
        // Switches from the spinner to the list only after the adapter is set.
        mViewStateManager.show(NORMAL_VIEW_ID);
    }
}
