/*
 * Holds a sponsor's name, link and avatar link as three immutable strings, which are parceled and
 * read back in that order.
 */
package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcel;
import android.os.Parcelable;

public class Sponsor implements Parcelable {

    private final String mName;
    private final String mUrl;
    private final String mAvatarUrl;

    public Sponsor(String name, String url, String avatarUrl){
        mName = name;
        mUrl = url;
        mAvatarUrl = avatarUrl;
    }

    /**
     * Unlike the private Parcel constructors of the other types here, this one is protected, so a
     * subclass can read the same three strings before its own.
     */
    protected Sponsor(Parcel in) {
        mName = in.readString();
        mUrl = in.readString();
        mAvatarUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of name, url and avatar url must match the Parcel constructor, because
        // swapping two writes would swap those values on read.
        dest.writeString(mName);
        dest.writeString(mUrl);
        dest.writeString(mAvatarUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public static final Creator<Sponsor> CREATOR = new Creator<Sponsor>() {
        @Override
        public Sponsor createFromParcel(Parcel in) {
            return new Sponsor(in);
        }

        @Override
        public Sponsor[] newArray(int size) {
            return new Sponsor[size];
        }
    };
}
