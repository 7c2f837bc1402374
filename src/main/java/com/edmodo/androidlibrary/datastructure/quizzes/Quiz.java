/*
 * Represents a quiz posted as a stream task item. It combines assignment settings with a
 * QuizContent, an optional QuizSubmission and an optional Grade. Instances come from the public
 * constructor or from a Parcel through CREATOR. After the TaskItem base fields, writeToParcel must
 * emit fields in exactly the order the Parcel constructor reads them. Title and time limit come
 * from the quiz content, and the creator falls back to the content's creator when the message meta
 * data has none. Supplying a non-null submission, at construction or through setSubmission, also
 * marks the base task as submitted at the submission's time.
 */
package com.edmodo.androidlibrary.datastructure.quizzes;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.ApiTypes;
import com.edmodo.androidlibrary.datastructure.grades.Grade;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.datastructure.stream.MessageMetaData;
import com.edmodo.androidlibrary.datastructure.stream.TaskItem;
import com.edmodo.androidlibrary.util.TypeUtil;

import java.util.Date;

public class Quiz extends TaskItem {

    /**
     * Some of the fields are duplicated here and in the quiz content
     */
    private final long mId;
    private final long mTimeLimit;
    private final boolean mRandomOrder;
    private final boolean mAutoGrade;
    private final boolean mSaveToGradeBook;
    private final boolean mShowResults;
    private final boolean mLocked;
    private final int mTurnedInCount;
    /**
     * Holds one of the STATUS_ constants below as a raw int; nothing here checks that it is in
     * range.
     */
    private final int mStatus;
    private final QuizContent mQuizContent;

    /**
     * Not final because it can be replaced through setSubmission()
     */
    private QuizSubmission mSubmission;
    /**
     * The public constructor doesn't set this, so it stays null until setGrade is called or a
     * parcel carries a grade.
     */
    private Grade mGrade;

    // Quiz status
    public static final int STATUS_ASSIGNED = 0;
    /**
     * These values differ from QuizSubmission's: here 3 means graded, but there 3 means not graded
     * and graded is 4, so the two statuses can't be compared directly.
     */
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_GRADED = 3;

    public Quiz(long id, MessageMetaData msgMetaData, Date createdTime,
                long timeLimit, boolean randomOrder, boolean autoGrade, boolean saveToGradeBook,
                boolean showResults, boolean locked, int turnedInCount, int status,
                QuizContent quizContent, QuizSubmission submission) {

        super(msgMetaData, createdTime, null);

        mId = id;
        mTimeLimit = timeLimit;
        mRandomOrder = randomOrder;
        mAutoGrade = autoGrade;
        mSaveToGradeBook = saveToGradeBook;
        mShowResults = showResults;
        mLocked = locked;
        mTurnedInCount = turnedInCount;
        mStatus = status;
        mQuizContent = quizContent;
        mSubmission = submission;

        // With a null submission, the base task's submitted state is left as the base constructor
        // set it.
        if (mSubmission != null) {
            setIsSubmitted(true);
            setSubmittedAt(mSubmission.getSubmittedAt());
        }
    }

    private Quiz(Parcel source) {

        // The base class reads its own fields first, so the reads below must follow the order
        // writeToParcel uses after super.writeToParcel.
        super(source);

        mId = source.readLong();
        mTimeLimit = source.readLong();
        // Booleans travel as ints and are turned back through TypeUtil, matching the toInt calls
        // in writeToParcel.
        mRandomOrder = TypeUtil.toBoolean(source.readInt());
        mAutoGrade = TypeUtil.toBoolean(source.readInt());
        mSaveToGradeBook = TypeUtil.toBoolean(source.readInt());
        mShowResults = TypeUtil.toBoolean(source.readInt());
        mLocked = TypeUtil.toBoolean(source.readInt());
        mTurnedInCount = source.readInt();
        mStatus = source.readInt();
        mQuizContent = source.readParcelable(QuizContent.class.getClassLoader());
        // Grade sits between content and submission in the stream, so moving any of these three
        // reads without moving the matching write would assign objects to the wrong fields.
        mGrade = source.readParcelable(Grade.class.getClassLoader());
        mSubmission = source.readParcelable(QuizSubmission.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Base fields must go first, because the Parcel constructor calls super(source) before
        // reading anything of its own.
        super.writeToParcel(dest, flags);

        dest.writeLong(mId);
        dest.writeLong(mTimeLimit);
        dest.writeInt(TypeUtil.toInt(mRandomOrder));
        dest.writeInt(TypeUtil.toInt(mAutoGrade));
        dest.writeInt(TypeUtil.toInt(mSaveToGradeBook));
        dest.writeInt(TypeUtil.toInt(mShowResults));
        dest.writeInt(TypeUtil.toInt(mLocked));
        dest.writeInt(mTurnedInCount);
        dest.writeInt(mStatus);
        // writeParcelable also handles null, so a quiz without content, grade or submission still
        // round-trips, and readParcelable gives back null for those.
        dest.writeParcelable(mQuizContent, flags);
        dest.writeParcelable(mGrade, flags);
        dest.writeParcelable(mSubmission, flags);
    }

    public static final Creator<Quiz> CREATOR = new Creator<Quiz>() {

        @Override
        public Quiz createFromParcel(Parcel source) {
            return new Quiz(source);
        }

        @Override
        public Quiz[] newArray(int size) {
            return new Quiz[size];
        }
    };

    @Override
    public String getContentText() {
        // This requires non-null quiz content; the text is QuizContent.getTitle.
        return mQuizContent.getTitle();
    }

    @Override
    public int getContentType() {
        return ApiTypes.QUIZ;
    }

    /**
     * Return the creator from the message meta data if there is one,
     * otherwise the creator of the quiz content.
     */
    @Override
    public User getCreator() {

        MessageMetaData metaData = getMessageMetaData();

        // When either the meta data or its creator is null, this dereferences mQuizContent, so the
        // content must be non-null on that path.
        if (metaData == null || metaData.getCreator() == null) {
            return mQuizContent.getCreator();
        }

        return metaData.getCreator();
    }

    // --------------------------------------------------
    // Accessors
    // --------------------------------------------------

    public long getId() {
        return mId;
    }

    public long getTimeLimit() {
        // Uses the time limit of the quiz content, not this quiz's own field
        return mQuizContent.getTimeLimit();
    }

    public boolean isRandomOrder() {
        return mRandomOrder;
    }

    public boolean isAutoGraded() {
        return mAutoGrade;
    }

    public boolean isSavedToGradeBook() {
        return mSaveToGradeBook;
    }

    public boolean shouldShowResults() {
        return mShowResults;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public int getTurnedInCount() {
        return mTurnedInCount;
    }

    public int getStatus() {
        return mStatus;
    }

    public QuizContent getQuizContent() {
        return mQuizContent;
    }

    public void setGrade(Grade grade) {
        mGrade = grade;
    }

    public Grade getGrade() {
        return mGrade;
    }

    public QuizSubmission getSubmission() {
        return mSubmission;
    }

    public void setSubmission(QuizSubmission submission) {

        // Unlike a non-null value, passing null clears the submission but leaves the base task's
        // submitted flag and time as they were.
        mSubmission = submission;

        if (mSubmission != null) {
            setIsSubmitted(true);
            setSubmittedAt(mSubmission.getSubmittedAt());
        }
    }
}
