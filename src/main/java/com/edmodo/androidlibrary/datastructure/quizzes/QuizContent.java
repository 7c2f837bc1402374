/*
 * Describes the quiz itself: title, url, description, created and modified times, time limit,
 * counts, flags, the ordered questions and their creator. Quiz reads its title, time limit and
 * fallback creator from here. The public constructor stores every value as given. The Parcel
 * constructor reads fields in the same order writeToParcel writes them. Questions nest further:
 * each QuizQuestion parcels its own QuizAnswer list through their CREATORs.
 */
package com.edmodo.androidlibrary.datastructure.quizzes;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.LongIdentifiable;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.util.TypeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuizContent implements Attachable, LongIdentifiable {

    private final long mId;
    private final String mUrl;
    private final String mTitle;
    private final String mDescription;
    private final Date mCreatedAt;
    // Last modified time
    private final Date mModifiedAt;
    private final long mTimeLimit;
    /**
     * This count is supplied by the caller and isn't checked against the size of mQuestions.
     */
    private final int mNumOfQuestions;
    private final int mTotalPoints;
    private final long mBaseQuizId;
    private final boolean mRandomOrder;
    private final boolean mAssignable;
    private final List<QuizQuestion> mQuestions;
    private final User mCreator;

    public QuizContent(long id, String url, String title, String desc,
                       Date createdAt, Date modifiedAt, long timeLimit,
                       int numOfQuestions, int totalPoints, long baseQuizId, boolean randomOrder,
                       boolean assignable, List<QuizQuestion> questions, User creator) {

        mId = id;
        mUrl = url;
        mTitle = title;
        mDescription = desc;
        mCreatedAt = createdAt;
        mModifiedAt = modifiedAt;
        mTimeLimit = timeLimit;
        mNumOfQuestions = numOfQuestions;
        mTotalPoints = totalPoints;
        mBaseQuizId = baseQuizId;
        mRandomOrder = randomOrder;
        mAssignable = assignable;
        // The question list is kept by reference, not copied.
        mQuestions = questions;
        mCreator = creator;
    }

    private QuizContent(Parcel source) {

        mId = source.readLong();
        mUrl = source.readString();
        mTitle = source.readString();
        mDescription = source.readString();
        // Dates travel as Serializable objects and are cast back, in the same
        // created-then-modified order that writeToParcel uses.
        mCreatedAt = (Date) source.readSerializable();
        mModifiedAt = (Date) source.readSerializable();
        mTimeLimit = source.readLong();
        mNumOfQuestions = source.readInt();
        mTotalPoints = source.readInt();
        mBaseQuizId = source.readLong();
        mRandomOrder = TypeUtil.toBoolean(source.readInt());
        mAssignable = TypeUtil.toBoolean(source.readInt());
        mQuestions = new ArrayList<QuizQuestion>();
        // This reads the list written by writeTypedList, rebuilding each question with
        // QuizQuestion.CREATOR, which in turn rebuilds that question's answers.
        source.readTypedList(mQuestions, QuizQuestion.CREATOR);
        // The creator is read last with User's class loader, matching the final writeParcelable.
        mCreator = source.readParcelable(User.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(mId);
        dest.writeString(mUrl);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeSerializable(mCreatedAt);
        dest.writeSerializable(mModifiedAt);
        dest.writeLong(mTimeLimit);
        dest.writeInt(mNumOfQuestions);
        dest.writeInt(mTotalPoints);
        dest.writeLong(mBaseQuizId);
        dest.writeInt(TypeUtil.toInt(mRandomOrder));
        dest.writeInt(TypeUtil.toInt(mAssignable));
        dest.writeTypedList(mQuestions);
        dest.writeParcelable(mCreator, flags);
    }

    public static final Creator<QuizContent> CREATOR = new Creator<QuizContent>() {

        @Override
        public QuizContent createFromParcel(Parcel source) {
            return new QuizContent(source);
        }

        @Override
        public QuizContent[] newArray(int size) {
            return new QuizContent[size];
        }
    };

    @Override
    public int hashCode() {
        // The hash is the low 32 bits of the id, so ids 1 and 4294967297 hash alike.
        return (int) mId;
    }

    @Override
    public String getTitle() {
        // This satisfies Attachable and supplies the text that Quiz.getContentText returns.
        return mTitle;
    }

    // --------------------------------------------------
    // Accessors
    // --------------------------------------------------

    @Override
    public long getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public Date getModifiedAt() {
        return mModifiedAt;
    }

    public long getTimeLimit() {
        return mTimeLimit;
    }

    public int getNumOfQuestions() {
        return mNumOfQuestions;
    }

    public int getTotalPoints() {
        return mTotalPoints;
    }

    public long getBaseQuizId() {
        return mBaseQuizId;
    }

    public boolean isRandomOrder() {
        return mRandomOrder;
    }

    public boolean isAssignable() {
        return mAssignable;
    }

    public List<QuizQuestion> getQuestions() {
        return mQuestions;
    }

    public User getCreator() {
        return mCreator;
    }
}
