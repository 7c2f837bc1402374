/*
 * Holds one user's recorded answer to a quiz question: its grading status, the question, the
 * chosen answer and the user who gave it. It can be passed between Android components as a
 * Parcelable. Instances never change once built. The public constructor takes values that are
 * already mapped, and statusToInt turns a status word into one of the STATUS constants. The Parcel
 * constructor and writeToParcel must keep the same field order, and CREATOR is how the platform
 * rebuilds an instance from a Parcel.
 */
package com.edmodo.androidlibrary.datastructure.quizzes;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.LongIdentifiable;
import com.edmodo.androidlibrary.datastructure.recipients.User;

public class QuizUserAnswer implements LongIdentifiable, Parcelable {

    /**
     * Status codes start at 1 and are produced by statusToInt from the matching lowercase word.
     */
    public static final int STATUS_CORRECT = 1;
    public static final int STATUS_PARTIALLY_CORRECT = 2;
    public static final int STATUS_INCORRECT = 3;
    public static final int STATUS_UNGRADED = 4;

    private final long mId;
    private final long mQuizId;
    private final int mStatus;
    private final QuizQuestion mQuizQuestion;
    private final QuizAnswer mQuizAnswer;
    private final User mCreator;

    public QuizUserAnswer(long id,
                          long quizId,
                          int status,
                          QuizQuestion quizQuestion,
                          QuizAnswer quizAnswer,
                          User creator) {
        mId = id;
        mQuizId = quizId;
        mStatus = status;
        mQuizQuestion = quizQuestion;
        mQuizAnswer = quizAnswer;
        mCreator = creator;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, quiz id, status, then the
     * three nested parcelables. Reordering either side would give wrong values on restore. Each
     * nested object is read with its own class loader so that its CREATOR can be found.
     */
    private QuizUserAnswer(Parcel in) {
        mId = in.readLong();
        mQuizId = in.readLong();
        mStatus = in.readInt();
        mQuizQuestion = in.readParcelable(QuizQuestion.class.getClassLoader());
        mQuizAnswer = in.readParcelable(QuizAnswer.class.getClassLoader());
        mCreator = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits of the id, so 4294967297 hashes to 1. Equality is
        // not overridden here, so it stays Object's identity comparison.
        return (int) mId;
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
        dest.writeParcelable(mQuizQuestion, flags);
        dest.writeParcelable(mQuizAnswer, flags);
        dest.writeParcelable(mCreator, flags);
    }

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

    public QuizQuestion getQuizQuestion() {
        return mQuizQuestion;
    }

    public QuizAnswer getQuizAnswer() {
        return mQuizAnswer;
    }

    public User getCreator() {
        return mCreator;
    }

    /**
     * Maps the lowercase status words to STATUS constants, so "partially_correct" gives 2. Any
     * other word, including one in different case, throws IllegalArgumentException, and a null
     * status throws NullPointerException from the string switch.
     */
    public static int statusToInt(String status) {
        switch (status) {
            case "correct":
                return STATUS_CORRECT;
            case "partially_correct":
                return STATUS_PARTIALLY_CORRECT;
            case "incorrect":
                return STATUS_INCORRECT;
            case "ungraded":
                return STATUS_UNGRADED;
            default:
                throw new IllegalArgumentException("Invalid QuizUserAnswer status.");
        }
    }

    public static final Creator<QuizUserAnswer> CREATOR =
            new Creator<QuizUserAnswer>() {
                @Override
                public QuizUserAnswer createFromParcel(Parcel in) {
                    return new QuizUserAnswer(in);
                }

                @Override
                public QuizUserAnswer[] newArray(int size) {
                    return new QuizUserAnswer[size];
                }
            };
}
