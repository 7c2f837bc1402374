/*
 * Holds one reaction as an immutable string id plus the User who made it, parceled as the string
 * followed by the user as a nested Parcelable.
 */
package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.recipients.User;

public class Reaction implements Parcelable {

    private final String mId;
    private final User mReactionCreator;

    public Reaction(String id, User reactionCreator) {
        mId = id;
        mReactionCreator = reactionCreator;
    }

    private Reaction(Parcel in) {
        mId = in.readString();
        // The User class loader is passed so that readParcelable can find User's CREATOR, and this
        // read must follow the id string, as written.
        mReactionCreator = in.readParcelable(User.class.getClassLoader());
    }

    public static final Parcelable.Creator<Reaction> CREATOR = new Parcelable.Creator<Reaction>() {
        @Override
        public Reaction createFromParcel(Parcel in) {
            return new Reaction(in);
        }

        @Override
        public Reaction[] newArray(int size) {
            return new Reaction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null creator is written as null and read back as null.
        dest.writeString(mId);
        dest.writeParcelable(mReactionCreator, flags);
    }

    public String getId() {
        return mId;
    }

    public User getReactionCreator() {
        return mReactionCreator;
    }
}
