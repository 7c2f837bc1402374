/*
 * Parcelable school district record holding an id, a name, a cover image URL and address parts,
 * usable as a ParentAssociation entity. writeToParcel and the private Parcel constructor share one
 * field order: id, name, address, city, county, state, zip.
 */
package com.edmodo.androidlibrary.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

public class District implements ParentAssociation.ParentAssociationEntity {

    /**
     * The order of these writes is the contract with the Parcel constructor; adding a field means
     * adding it at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeString(mAddress);
        dest.writeString(mCity);
        dest.writeString(mCounty);
        dest.writeString(mState);
        dest.writeString(mZip);
    }

    /**
     * Parcel calls createFromParcel to rebuild a district through the private constructor and
     * calls newArray for typed arrays.
     */
    public static final Parcelable.Creator<District> CREATOR = new Parcelable.Creator<District>() {
        @Override
        public District createFromParcel(Parcel in) {
            return new District(in);
        }

        @Override
        public District[] newArray(int size) {
            return new District[size];
        }
    };

    private final long mId;
    private final String mName;
    private String mCoverImageUrl;
    private final String mAddress;
    private final String mCity;
    private final String mCounty;
    private final String mState;
    private final String mZip;

    public District(long id, String name, String coverImageUrl, String address, String city,
            String county, String state, String zip) {
        mId = id;
        mName = name;
        mCoverImageUrl = coverImageUrl;
        mAddress = address;
        mCity = city;
        mCounty = county;
        mState = state;
        mZip = zip;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, starting with the long id; a
     * mismatch would shift every later string into the wrong field.
     */
    private District(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        mAddress = in.readString();
        mCity = in.readString();
        mCounty = in.readString();
        mState = in.readString();
        mZip = in.readString();
    }

    /**
     * Supplies the name required by the ParentAssociationEntity interface.
     */
    @Override
    public String getName() {
        return mName;
    }

    public String getCoverImageUrl() {
        return mCoverImageUrl;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getCity() {
        return mCity;
    }

    public String getCounty() {
        return mCounty;
    }

    public String getState() {
        return mState;
    }

    public String getZip() {
        return mZip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
