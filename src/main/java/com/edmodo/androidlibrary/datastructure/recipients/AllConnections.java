/*
 * Represents the "all connections" recipient for a given user id, optionally carrying that user's
 * type, names, title and avatar URLs. Its recipient type is always ALL_CONNECTIONS, and it is
 * immutable and Parcelable. The superclass writes the recipient type first, this class appends its
 * own fields, and the Parcel constructor reads them back through super(in) in the same order. Its
 * name is the first name and its hash is the truncated id, and together these drive
 * BaseRecipient.equals.
 */
package com.edmodo.androidlibrary.datastructure.recipients;

import android.os.Parcel;

import com.edmodo.androidlibrary.datastructure.LongIdentifiable;

public class AllConnections extends BaseRecipient implements LongIdentifiable {

    private final long mId;
    private final int mUserType;
    private final String mUsername;
    private final String mUserTitle;
    private final String mFirstName;
    private final String mLastName;
    private final String mSmallAvatar;
    private final String mLargeAvatar;

    /**
     * Builds an id-only instance: the user type is User.TYPE_UNKNOWN and every text field is null,
     * so getName returns null.
     */
    public AllConnections(long id) {
        super(BaseRecipient.ALL_CONNECTIONS);
        mId = id;
        mUserType = User.TYPE_UNKNOWN;
        mUsername = null;
        mUserTitle = null;
        mFirstName = null;
        mLastName = null;
        mSmallAvatar = null;
        mLargeAvatar = null;
    }

    public AllConnections(
            long id,
            int userType,
            String username,
            String userTitle,
            String firstName,
            String lastName,
            String smallAvatar,
            String largeAvatar) {
        super(BaseRecipient.ALL_CONNECTIONS);
        mId = id;
        mUserType = userType;
        mUsername = username;
        mUserTitle = userTitle;
        mFirstName = firstName;
        mLastName = lastName;
        mSmallAvatar = smallAvatar;
        mLargeAvatar = largeAvatar;
    }

    private AllConnections(Parcel in) {
        // super(in) must run first because BaseRecipient wrote the recipient type ahead of these
        // fields.
        super(in);
        mId = in.readLong();
        mUserType = in.readInt();
        mUsername = in.readString();
        mUserTitle = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mSmallAvatar = in.readString();
        mLargeAvatar = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Field order here must match the Parcel constructor exactly, after the recipient type
        // that super.writeToParcel has already written.
        dest.writeLong(mId);
        dest.writeInt(mUserType);
        dest.writeString(mUsername);
        dest.writeString(mUserTitle);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mSmallAvatar);
        dest.writeString(mLargeAvatar);
    }

    @Override
    public int hashCode() {
        return (int) mId;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public String getName() {
        // Only the first name is returned, so under BaseRecipient.equals two instances with the
        // same first name and the same low 32 bits of id count as equal.
        return mFirstName;
    }

    public static final Creator<AllConnections> CREATOR =
            new Creator<AllConnections>() {
                @Override
                public AllConnections createFromParcel(Parcel in) {
                    return new AllConnections(in);
                }

                @Override
                public AllConnections[] newArray(int size) {
                    return new AllConnections[size];
                }
            };
}
