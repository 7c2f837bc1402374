/*
 * Immutable folder record (id, title, description) that can be passed between components as a
 * Parcelable. CREATOR rebuilds it by reading the fields in the same order writeToParcel wrote
 * them.
 */
package com.edmodo.androidlibrary.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A folder of a user's library; it can be the content of a library item.
 */
public class Folder implements Attachable, LongIdentifiable {

    private final long mId;
    private final String mTitle;
    private final String mDescription;

    public Folder(long id, String title, String description) {
        mId = id;
        mTitle = title;
        mDescription = description;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering only one side
     * would misread the data.
     */
    private Folder(Parcel in) {
        mId = in.readLong();
        mTitle = in.readString();
        mDescription = in.readString();
    }

    @Override
    public int describeContents() {
        // 0, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor: id, title, description.
        dest.writeLong(mId);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
    }

    /**
     * Android looks up this static field by its name to rebuild Folder objects from a parcel.
     */
    public static final Parcelable.Creator<Folder> CREATOR = new Parcelable.Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
