/*
 * Describes one career goal, with an int id, the int id of its category, a title and a
 * description, as an immutable Parcelable. writeToParcel emits int, int, string, string, and the
 * private Parcel constructor reads that same sequence, which is how CareerCategory restores its
 * goal list.
 */
package com.edmodo.androidlibrary.datastructure.profile;

import android.os.Parcel;
import android.os.Parcelable;

public class CareerGoal implements Parcelable {
    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<CareerGoal> CREATOR =
            new Creator<CareerGoal>() {
                @Override
                public CareerGoal createFromParcel(Parcel source) {
                    return new CareerGoal(source);
                }

                @Override
                public CareerGoal[] newArray(int size) {
                    return new CareerGoal[size];
                }
            };

    private final int mId;
    private final int mCategoryId;
    private final String mTitle;
    private final String mDescription;

    public CareerGoal(int id, int categoryId, String title, String description) {
        mId = id;
        mCategoryId = categoryId;
        mTitle = title;
        mDescription = description;
    }

    public int getId() {
        return mId;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // Both ids are ints written first; swapping these two writes would still read without
        // error but exchange id and category id.
        dest.writeInt(mId);
        dest.writeInt(mCategoryId);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
    }

    private CareerGoal(Parcel in) {
        mId = in.readInt();
        mCategoryId = in.readInt();
        mTitle = in.readString();
        mDescription = in.readString();
    }
}
