/*
 * Ties one Community to one User under a string id and carries that pairing between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor handle the same
 * three fields in the same order: id, community, user. CREATOR routes unparcelling to that
 * constructor.
 */
package com.edmodo.androidlibrary.datastructure.communities;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.recipients.Community;
import com.edmodo.androidlibrary.datastructure.recipients.User;

/**
 * This class represents a Community User. It relates a
 * {@link com.edmodo.androidlibrary.datastructure.recipients.Community}
 * with a {@link com.edmodo.androidlibrary.datastructure.recipients.User}.
 */
public class CommunityMembership implements Parcelable {

    private String mId;
    private Community mCommunity;
    private User mUser;

    public CommunityMembership(String id, Community community, User user) {
        mId = id;
        mCommunity = community;
        mUser = user;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing the order in only
     * one of the two methods breaks unparcelling.
     */
    private CommunityMembership(Parcel source) {
        mId = source.readString();
        mCommunity = source.readParcelable(Community.class.getClassLoader());
        mUser = source.readParcelable(User.class.getClassLoader());
    }
    public static final Creator<CommunityMembership> CREATOR = new Creator<CommunityMembership>() {
        @Override
        public CommunityMembership createFromParcel(Parcel source) {
            return new CommunityMembership(source);
        }

        @Override
        public CommunityMembership[] newArray(int size) {
            return new CommunityMembership[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeParcelable(mCommunity, flags);
        dest.writeParcelable(mUser, flags);
    }

    /**
     * Hashes only the id, so the id must be non-null when this is called or it throws
     * NullPointerException; the community and user do not affect the hash.
     */
    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    public String getId() {
        return mId;
    }

    public Community getCommunity() {
        return mCommunity;
    }
    public User getUser() {
        return mUser;
    }
}
