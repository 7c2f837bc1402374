/*
 * Holds one quiz question: a type code, text, instructions, choice strings, the list of QuizAnswer
 * objects, and a library item id. It is immutable and Parcelable. The Parcel constructor reads
 * fields in the exact order writeToParcel writes them, and the answers are nested through
 * QuizAnswer.CREATOR. QuizContent carries a typed list of these.
 */
package com.edmodo.androidlibrary.datastructure.quizzes;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.LongIdentifiable;

import java.util.ArrayList;
import java.util.List;

public class QuizQuestion implements Parcelable, LongIdentifiable {

    /**
     * These are the values for mQuestionType; the field stores a raw int, and nothing here checks
     * it against these five.
     */
    public static final int TYPE_MULTI_CHOICE = 0;
    public static final int TYPE_SHORT_ANSWER = 1;
    public static final int TYPE_FILL_IN_BLANK = 2;
    public static final int TYPE_TRUE_FALSE = 3;
    public static final int TYPE_MATCHING = 4;

    private final long mId;
    private final int mQuestionType;
    private final String mText;
    // Some questions may have special instructions
    private final String mInstructions;
    private final List<String> mChoices;
    private final List<QuizAnswer> mAnswers;
    private final long mLibraryItemId;

    public QuizQuestion(long id, int questionType, String text, String instructions,
                        List<String> choices, List<QuizAnswer> answers,
                        long libraryItemId) {

        mId = id;
        mQuestionType = questionType;
        mText = text;
        mInstructions = instructions;
        mChoices = choices;
        // Both lists are kept by reference, not copied.
        mAnswers = answers;
        mLibraryItemId = libraryItemId;
    }

    private QuizQuestion(Parcel source) {

        mId = source.readLong();
        mQuestionType = source.readInt();
        mText = source.readString();
        mInstructions = source.readString();

        // Each list is created empty first because readStringList and readTypedList fill an
        // existing list in place.
        mChoices = new ArrayList<String>();
        source.readStringList(mChoices);

        mAnswers = new ArrayList<QuizAnswer>();
        // This must mirror writeTypedList(mAnswers) below; each answer reads its own nested choice
        // lists.
        source.readTypedList(mAnswers, QuizAnswer.CREATOR);

        mLibraryItemId = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(mId);
        dest.writeInt(mQuestionType);
        dest.writeString(mText);
        dest.writeString(mInstructions);
        dest.writeStringList(mChoices);
        // Each answer is written through its own writeToParcel, so changes to QuizAnswer's parcel
        // layout stay inside that class.
        dest.writeTypedList(mAnswers);
        dest.writeLong(mLibraryItemId);
    }

    public static final Creator<QuizQuestion> CREATOR = new Creator<QuizQuestion>() {

        @Override
        public QuizQuestion createFromParcel(Parcel source) {
            return new QuizQuestion(source);
        }

        @Override
        public QuizQuestion[] newArray(int size) {
            return new QuizQuestion[size];
        }
    };

    // --------------------------------------------------
    // Accessors
    // --------------------------------------------------

    @Override
    public long getId() {
        return mId;
    }

    public int getQuestionType() {
        return mQuestionType;
    }

    public String getText() {
        return mText;
    }

    public String getInstructions() {
        return mInstructions;
    }

    public List<String> getChoices() {
        return mChoices;
    }

    public List<QuizAnswer> getAnswers() {
        return mAnswers;
    }

    public long getLibraryItemId() {
        return mLibraryItemId;
    }
}
