/*
 * Describes a grade entry with its own id, title, owning group id, default total kept as a string,
 * and creation date, and moves it across Android component boundaries as a Parcelable. The private
 * Parcel constructor reads long, string, long, string and serialized Date in exactly the order
 * writeToParcel writes them, and CREATOR routes unparcelling to it.
 */
package com.edmodo.androidlibrary.datastructure.grades;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class StandaloneGrade implements Parcelable {

    private final long mId;
    private final String mTitle;
    private final long mGroupId;
    private final String mDefaultTotal;
    private final Date mCreationDate;

    public StandaloneGrade(long id, String title, long groupId, String defaultTotal, Date creationDate) {
        mId = id;
        mTitle = title;
        mGroupId = groupId;
        mDefaultTotal = defaultTotal;
        mCreationDate = creationDate;
    }

    private StandaloneGrade(Parcel parcel) {
        mId = parcel.readLong();
        mTitle = parcel.readString();
        mGroupId = parcel.readLong();
        mDefaultTotal = parcel.readString();
        // The date travels through Java serialization rather than as a long timestamp. The cast
        // back to Date relies on writeToParcel having written a Date in this last slot.
        mCreationDate = (Date) parcel.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mTitle);
        dest.writeLong(mGroupId);
        dest.writeString(mDefaultTotal);
        dest.writeSerializable(mCreationDate);
    }

    public static final Creator<StandaloneGrade> CREATOR = new Creator<StandaloneGrade>() {
        @Override
        public StandaloneGrade createFromParcel(Parcel source) {
            return new StandaloneGrade(source);
        }

        @Override
        public StandaloneGrade[] newArray(int size) {
            return new StandaloneGrade[size];
        }
    };

    // Getters
    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public String getDefaultTotal() {
        return mDefaultTotal;
    }

    public Date getCreationDate() {
        return mCreationDate;
    }
}
