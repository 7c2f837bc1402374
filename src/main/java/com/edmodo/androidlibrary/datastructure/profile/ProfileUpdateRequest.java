/*
 * Records a request against a profile: its own id, the profile id, the requester's id, and the
 * section and status as strings. It is an immutable Parcelable; writeToParcel emits the three
 * longs and then the two strings, and the private Parcel constructor reads them back in that same
 * order.
 */
package com.edmodo.androidlibrary.datastructure.profile;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileUpdateRequest implements Parcelable {
    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<ProfileUpdateRequest> CREATOR =
            new Creator<ProfileUpdateRequest>() {
                @Override
                public ProfileUpdateRequest createFromParcel(Parcel source) {
                    return new ProfileUpdateRequest(source);
                }

                @Override
                public ProfileUpdateRequest[] newArray(int size) {
                    return new ProfileUpdateRequest[size];
                }
            };

    private final long mId;
    private final long mProfileId;
    private final long mRequesterId;
    /**
     * Section and status stay as raw strings; nothing here checks them against fixed values,
     * unlike Connection's int status.
     */
    private final String mSection;
    private final String mStatus;

    public ProfileUpdateRequest(long id, long profileId, long requesterId, String section,
                         String status) {
        mId = id;
        mProfileId = profileId;
        mRequesterId = requesterId;
        mSection = section;
        mStatus = status;
    }

    private ProfileUpdateRequest(Parcel in) {
        mId = in.readLong();
        mProfileId = in.readLong();
        mRequesterId = in.readLong();
        mSection = in.readString();
        mStatus = in.readString();
    }

    public long getId() {
        return mId;
    }

    public long getProfileId() {
        return mProfileId;
    }

    public long getRequesterId() {
        return mRequesterId;
    }

    public String getSection() {
        return mSection;
    }

    public String getStatus() {
        return mStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three ids share one type, so reordering these writes without matching the reader
        // would not fail; a request with profile 3 and requester 8 would come back with those two
        // ids swapped.
        dest.writeLong(mId);
        dest.writeLong(mProfileId);
        dest.writeLong(mRequesterId);
        dest.writeString(mSection);
        dest.writeString(mStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
