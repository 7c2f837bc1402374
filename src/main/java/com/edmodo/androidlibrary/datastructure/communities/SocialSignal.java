package com.edmodo.androidlibrary.datastructure.communities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class representing a social signal.
 * Each signal has information about count of activities and also
 * has activity types information.
 */
public class SocialSignal implements Parcelable {

    /** The id of the social signal. */
    private long mId;
    /** The total amount of activities done by user. */
    private final int mTotalCount;
    /** The amount of activities done by user for category 'posts'. */
    private final int mPostsCount;
    /** The amount of activities done by user for category 'replies'. */
    private final int mRepliesCount;
    /** The amount of activities done by user for category 'likes'. */
    private final int mLikesCount;

    /**
     * Constructor
     *
     * @param id                The id of social signal.
     * @param totalCount        The total count of activities.
     * @param postsCount        The amount of activities from category 'posts'.
     * @param repliesCount      The amount of activities from category 'replies'.
     * @param likesCount        The amount of activities from category 'likes'.
     */
    public SocialSignal(long id, int totalCount, int postsCount, int repliesCount, int likesCount) {
        // The total is stored as given and is not checked against posts + replies + likes; for
        // example 5, 2, 1, 1 is accepted.
        mId = id;
        mTotalCount = totalCount;
        mPostsCount = postsCount;
        mRepliesCount = repliesCount;
        mLikesCount = likesCount;
    }

    /* Parcelable methods */
    public static final Creator<SocialSignal> CREATOR = new Creator<SocialSignal>() {
        @Override
        public SocialSignal createFromParcel(Parcel in) {
            return new SocialSignal(in);
        }

        @Override
        public SocialSignal[] newArray(int size) {
            return new SocialSignal[size];
        }
    };

    /**
     * Constructor with parcel.
     *
     * @param parcel The received parcel.
     */
    protected SocialSignal(Parcel parcel) {
        // Reads must follow writeToParcel's order: one long, then four ints for total, posts,
        // replies and likes.
        mId = parcel.readLong();
        mTotalCount = parcel.readInt();
        mPostsCount = parcel.readInt();
        mRepliesCount = parcel.readInt();
        mLikesCount = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written first as a long; the four counts follow as ints in the same order the
        // parcel constructor reads them.
        dest.writeLong(mId);
        dest.writeInt(mTotalCount);
        dest.writeInt(mPostsCount);
        dest.writeInt(mRepliesCount);
        dest.writeInt(mLikesCount);
    }

    /* Getters */
    public int getTotalCount() {
        return mTotalCount;
    }

    public int getPostsCount() {
        return mPostsCount;
    }

    public int getRepliesCount() {
        return mRepliesCount;
    }

    public int getLikesCount() {
        return mLikesCount;
    }
}
