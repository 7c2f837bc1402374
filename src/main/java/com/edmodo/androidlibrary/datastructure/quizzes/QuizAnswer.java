/*
 * Holds one answer to a quiz question: its text, a list of choice strings, a list of choice lists,
 * whether it is correct, earned and total points, and a library item id. It is immutable after
 * construction. It crosses process boundaries as a Parcelable, so writeToParcel and the Parcel
 * constructor must agree field by field. QuizQuestion parcels a typed list of these through
 * CREATOR.
 */
package com.edmodo.androidlibrary.datastructure.quizzes;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.LongIdentifiable;
import com.edmodo.androidlibrary.util.TypeUtil;

import java.util.ArrayList;
import java.util.List;

public class QuizAnswer implements Parcelable, LongIdentifiable {

    private final long mId;
    private final String mText;
    private final List<String> mChoices;
    private final List<List<String>> mChoicesList;
    private final boolean mIsCorrect;
    /**
     * Earned points may be fractional, while the total is a whole number.
     */
    private final double mPoints;
    private final int mPointsTotal;
    private final long mLibraryItemId;

    public QuizAnswer(long id, String text, List<String> choices, List<List<String>> choicesList,
                      boolean isCorrect, double points, int pointsTotal,
                      long libraryItemId) {

        mId = id;
        mText = text;
        // The lists are kept by reference, not copied, so later changes made by the caller show
        // through the getters.
        mChoices = choices;
        mChoicesList = choicesList;
        mIsCorrect = isCorrect;
        mPoints = points;
        mPointsTotal = pointsTotal;
        mLibraryItemId = libraryItemId;
    }


    private QuizAnswer(Parcel source) {

        mId = source.readLong();
        mText = source.readString();

        // Read choices
        mChoices = new ArrayList<String>();
        // readStringList fills an existing list in place, so the empty list has to be created just
        // before it.
        source.readStringList(mChoices);

        // Read choices list
        int listSize = source.readInt();
        mChoicesList = new ArrayList<List<String>>(listSize);
        for (int i = 0; i < listSize; i++) {
            List<String> list = new ArrayList<String>();
            source.readStringList(list);
            mChoicesList.add(list);
        }

        mIsCorrect = TypeUtil.toBoolean(source.readInt());
        mPoints = source.readDouble();
        mPointsTotal = source.readInt();
        mLibraryItemId = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(mId);
        dest.writeString(mText);
        dest.writeStringList(mChoices);

        // mChoicesList must be non-null here because its size is taken directly; the count written
        // first tells the reader how many inner lists follow.
        int listSize = mChoicesList.size();
        dest.writeInt(listSize);
        for (int i = 0; i < listSize; i++) {
            dest.writeStringList(mChoicesList.get(i));
        }

        dest.writeInt(TypeUtil.toInt(mIsCorrect));
        dest.writeDouble(mPoints);
        dest.writeInt(mPointsTotal);
        dest.writeLong(mLibraryItemId);
    }

    public static final Creator<QuizAnswer> CREATOR = new Creator<QuizAnswer>() {

        @Override
        public QuizAnswer createFromParcel(Parcel source) {
            return new QuizAnswer(source);
        }

        @Override
        public QuizAnswer[] newArray(int size) {
            return new QuizAnswer[size];
        }
    };

    // --------------------------------------------------
    // Accessors
    // --------------------------------------------------

    @Override
    public long getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }

    public List<String> getChoices() {
        return mChoices;
    }

    public List<List<String>> getChoicesList() {
        return mChoicesList;
    }

    public boolean isCorrect() {
        return mIsCorrect;
    }

    public double getPoints() {
        return mPoints;
    }

    public int getPointsTotal() {
        return mPointsTotal;
    }

    public long getLibraryItemId() {
        return mLibraryItemId;
    }
}
