/*
 * A topic recipient with an id, a name, a follower count and the only mutable field, a followed
 * flag. The base class data is parceled first, then this class's fields. Equality compares every
 * field plus the base class's equality, while the hash uses only the id.
 */
package com.edmodo.androidlibrary.datastructure.recipients;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.LongIdentifiable;
import com.edmodo.androidlibrary.util.HashtagUtil;
import com.edmodo.androidlibrary.util.TypeUtil;

/**
 * Represents a topic.
 *
 */
public class Topic extends BaseRecipient implements LongIdentifiable {
    private final long mId;
    private final String mName;
    private final long mFollowerCount;
    private boolean mFollowed;

    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    public Topic(long id, String name, long followerCount, boolean followed) {
        super(BaseRecipient.TOPIC);
        mId = id;
        mName = name;
        mFollowerCount = followerCount;
        mFollowed = followed;
    }

    /**
     * Reads the fields after the base class's data, in the same order writeToParcel writes them;
     * the followed flag travels as an int converted through TypeUtil.
     */
    private Topic(Parcel parcel) {
        super(parcel);
        mId = parcel.readLong();
        mName = parcel.readString();
        mFollowerCount = parcel.readLong();
        mFollowed = TypeUtil.toBoolean(parcel.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeLong(mFollowerCount);
        dest.writeInt(TypeUtil.toInt(mFollowed));
    }

    /**
     * Casting the long id to int keeps only its low 32 bits, so ids that differ only in their high
     * bits share a hash; equal topics always have equal ids, so this stays consistent with equals.
     */
    @Override
    public int hashCode() {
        return (int) mId;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof Topic)) {
            return false;
        }

        // Also requires the base class's notion of equality before any field of this class is
        // compared.
        if (!super.equals(object)) {
            return false;
        }

        Topic topicObject = (Topic)object;
        // All four fields must match, so a topic whose followed flag has been changed no longer
        // equals an otherwise identical copy.
        return (mId == topicObject.mId && mFollowerCount == topicObject.mFollowerCount
                && mFollowed == topicObject.mFollowed && mName.equals(topicObject.mName));
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    public long getFollowerCount() {
        return mFollowerCount;
    }

    public boolean isFollowed() {
        return mFollowed;
    }

    /**
     * The followed flag is left out of hashCode, so changing it keeps the hash stable even though
     * it changes equals.
     */
    public void setFollowed(boolean followed) {
        mFollowed = followed;
    }

    /**
     * Converts the name through HashtagUtil again on every call; the result is not cached.
     */
    public String getHashtagName() {
        return HashtagUtil.topicNameToHashtag(mName);
    }
}
