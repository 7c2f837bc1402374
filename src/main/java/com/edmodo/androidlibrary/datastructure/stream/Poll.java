/*
 * Holds a poll as MessageContent of type ApiTypes.POLL: its question text, the answer list and the
 * id of the answer the user picked. The two-argument constructor sets both ids to zero, while the
 * other constructor takes all four values. In the parcel, answers sit as typed PollAnswer entries
 * between the text and the user answer id. The vote total is not stored but summed from the
 * answers on each call.
 */
package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcel;

import com.edmodo.androidlibrary.datastructure.ApiTypes;

import java.util.ArrayList;
import java.util.List;

public class Poll implements MessageContent {

    private final long mId;
    private final String mText;
    private final List<PollAnswer> mAnswers;
    private long mUserAnswerId;

    public Poll(String text, List<PollAnswer> answers) {
        mId = 0;
        mText = text;
        mAnswers = answers;
        mUserAnswerId = 0;
    }

    public Poll(long id, String text, List<PollAnswer> answers, long userAnswerId) {
        mId = id;
        mText = text;
        mAnswers = answers;
        mUserAnswerId = userAnswerId;
    }

    private Poll(Parcel in) {
        mId = in.readLong();
        mText = in.readString();
        // readTypedList fills the list it is given, so an empty one is created first, and an
        // answer list written as null reads back empty.
        mAnswers = new ArrayList<>();
        in.readTypedList(mAnswers, PollAnswer.CREATOR);
        mUserAnswerId = in.readLong();
    }

    public static final Creator<Poll> CREATOR = new Creator<Poll>() {
        @Override
        public Poll createFromParcel(Parcel in) {
            return new Poll(in);
        }

        @Override
        public Poll[] newArray(int size) {
            return new Poll[size];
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
        dest.writeTypedList(mAnswers);
        dest.writeLong(mUserAnswerId);
    }

    @Override
    public int getContentType() {
        return ApiTypes.POLL;
    }

    @Override
    public String getContentText() {
        return mText;
    }

    public long getId() {
        return mId;
    }

    public List<PollAnswer> getAnswers() {
        return mAnswers;
    }

    public long getUserAnswerId() {
        return mUserAnswerId;
    }

    /**
     * Sums the vote counts across all answers on every call; for example, answers with 3, 5 and 0
     * votes give 8. An empty list gives 0, and the answer list must not be null or the loop throws
     * NullPointerException.
     */
    public int getTotalVoteCount() {
        int totalCount = 0;
        for (PollAnswer answer:mAnswers) {
            totalCount += answer.getVoteCount();
        }
        return totalCount;
    }
}
