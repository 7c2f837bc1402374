/*
 * Holds one poll choice as an immutable id, text and vote count, parceled in that order as a long,
 * a string and an int. The text-only constructor sets both the id and the vote count to zero, and
 * the other constructor sets all three from its arguments.
 */
package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcel;
import android.os.Parcelable;

public class PollAnswer implements Parcelable {

    private final long mId;
    private final String mText;
    private final int mVoteCount;

    public PollAnswer(String text) {
        mId = 0;
        mText = text;
        mVoteCount = 0;
    }

    public PollAnswer(long id, String text, int voteCount) {
        mId = id;
        mText = text;
        mVoteCount = voteCount;
    }

    /**
     * Reads in the exact order writeToParcel writes, and Poll reads a list of these through
     * CREATOR.
     */
    private PollAnswer(Parcel in) {
        mId = in.readLong();
        mText = in.readString();
        mVoteCount = in.readInt();
    }

    public static final Parcelable.Creator<PollAnswer> CREATOR = new Parcelable.Creator<PollAnswer>() {
        @Override
        public PollAnswer createFromParcel(Parcel in) {
            return new PollAnswer(in);
        }

        @Override
        public PollAnswer[] newArray(int size) {
            return new PollAnswer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("boxing")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mText);
        dest.writeInt(mVoteCount);
    }

    public long getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }

    /**
     * Poll.getTotalVoteCount sums this value over its answers.
     */
    public int getVoteCount() {
        return mVoteCount;
    }
}
