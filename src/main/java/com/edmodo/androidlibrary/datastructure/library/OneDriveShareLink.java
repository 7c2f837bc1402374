/*
 * Holds a OneDrive share link: its id, URL and a type code, TYPE_VIEW or TYPE_EDIT. The values are
 * fixed at construction and parcelled as id, URL, type, the same order the private Parcel
 * constructor reads them back.
 */
package com.edmodo.androidlibrary.datastructure.library;

import android.os.Parcel;
import android.os.Parcelable;

public class OneDriveShareLink implements Parcelable {

    public static final int TYPE_VIEW = 0;
    public static final int TYPE_EDIT = 1;

    public static final Creator<OneDriveShareLink> CREATOR = new Creator<OneDriveShareLink>() {
        @Override
        public OneDriveShareLink createFromParcel(Parcel in) {
            return new OneDriveShareLink(in);
        }

        @Override
        public OneDriveShareLink[] newArray(int size) {
            return new OneDriveShareLink[size];
        }
    };

    private final String mId;
    private final String mShareUrl;
    /**
     * Expected to be TYPE_VIEW or TYPE_EDIT, though the constructor does not check it.
     */
    private final int mType;

    public OneDriveShareLink (String id, String shareUrl, int type) {
        mId = id;
        mShareUrl = shareUrl;
        mType = type;
    }

    public String getId() {
        return mId;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public int getType() {
        return mType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mShareUrl);
        dest.writeInt(mType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads back in the order writeToParcel writes; both must change together.
     */
    private OneDriveShareLink (Parcel in) {
        mId = in.readString();
        mShareUrl = in.readString();
        mType = in.readInt();
    }
}
