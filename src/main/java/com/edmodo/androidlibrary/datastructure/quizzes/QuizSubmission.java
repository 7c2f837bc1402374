/*
 * Records one user's attempt at a quiz: its id and quiz id, status, score and total points,
 * graded-question and correct-answer counts, start, finish and submit times, and the submitting
 * user. Quiz copies getSubmittedAt into its base task whenever it is given a non-null submission.
 * Parcelling writes fields in a fixed order that the Parcel constructor reads back. Dates travel
 * as Serializable objects and the creator as a nested Parcelable.
 */
package com.edmodo.androidlibrary.datastructure.quizzes;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.LongIdentifiable;
import com.edmodo.androidlibrary.datastructure.recipients.User;

import java.util.Date;

public class QuizSubmission implements LongIdentifiable, Parcelable {

    private final long mId;
    /**
     * This links back to a quiz id; nothing here checks that it matches the getId of the Quiz
     * holding this submission.
     */
    private final long mQuizId;
    private final int mStatus;
    /**
     * The score is in whole points, unlike QuizAnswer's fractional points.
     */
    private final int mScore;
    private final int mTotalPoints;
    private final int mNumOfGradedQuestions;
    private final int mNumOfCorrectAnswers;
    private final Date mSubmittedAt;
    private final Date mStartedAt;
    private final Date mFinishedAt;
    private final User mCreator;

    // Submission status
    public static final int STATUS_ASSIGNED = 0;
    /**
     * There are five states here against four in Quiz: NOT_GRADED takes 3 and GRADED is 4, so a
     * submission status of 3 would look graded if tested against Quiz.STATUS_GRADED.
     */
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_NOT_GRADED = 3;
    public static final int STATUS_GRADED = 4;

    public QuizSubmission(long id, long quizId, int status, int score, int totalPoints,
                          int numOfGradedQuestions, int numOfCorrectAnswers,
                          Date submittedAt, Date startedAt,
                          Date finishedAt, User creator) {

        mId = id;
        mQuizId = quizId;
        mStatus = status;
        mScore = score;
        mTotalPoints = totalPoints;
        mNumOfGradedQuestions = numOfGradedQuestions;
        mNumOfCorrectAnswers = numOfCorrectAnswers;
        // Quiz's constructor and Quiz.setSubmission pass this time on as the task's submitted
        // time.
        mSubmittedAt = submittedAt;
        mStartedAt = startedAt;
        mFinishedAt = finishedAt;
        mCreator = creator;
    }

    private QuizSubmission(Parcel source) {

        mId = source.readLong();
        mQuizId = source.readLong();
        mStatus = source.readInt();
        mScore = source.readInt();
        mTotalPoints = source.readInt();
        mNumOfGradedQuestions = source.readInt();
        mNumOfCorrectAnswers = source.readInt();
        // The dates are read as Serializable objects and cast back, in the submitted, started,
        // finished order that writeToParcel uses.
        mSubmittedAt = (Date) source.readSerializable();
        mStartedAt = (Date) source.readSerializable();
        mFinishedAt = (Date) source.readSerializable();
        mCreator = source.readParcelable(User.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(mId);
        dest.writeLong(mQuizId);
        dest.writeInt(mStatus);
        dest.writeInt(mScore);
        dest.writeInt(mTotalPoints);
        dest.writeInt(mNumOfGradedQuestions);
        dest.writeInt(mNumOfCorrectAnswers);
        dest.writeSerializable(mSubmittedAt);
        dest.writeSerializable(mStartedAt);
        dest.writeSerializable(mFinishedAt);
        // The creator goes last, and the Parcel constructor reads it back with User's class
        // loader.
        dest.writeParcelable(mCreator, flags);
    }

    public static final Creator<QuizSubmission> CREATOR = new Creator<QuizSubmission>() {

        @Override
        public QuizSubmission createFromParcel(Parcel source) {
            return new QuizSubmission(source);
        }

        @Override
        public QuizSubmission[] newArray(int size) {
            return new QuizSubmission[size];
        }
    };

    // --------------------------------------------------
    // Accessors
    // --------------------------------------------------

    @Override
    public long getId() {
        return mId;
    }

    public long getQuizId() {
        return mQuizId;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getScore() {
        return mScore;
    }

    public int getTotalPoints() {
        return mTotalPoints;
    }

    public int getNumOfGradedQuestions() {
        return mNumOfGradedQuestions;
    }

    public int getNumOfCorrectAnswers() {
        return mNumOfCorrectAnswers;
    }

    public Date getSubmittedAt() {
        return mSubmittedAt;
    }

    public Date getStartedAt() {
        return mStartedAt;
    }

    public Date getFinishedAt() {
        return mFinishedAt;
    }

    public User getCreator() {
        return mCreator;
    }
}
