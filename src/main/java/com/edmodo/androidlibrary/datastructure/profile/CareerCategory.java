/*
 * Groups career goals under one category with an id, title and image path, and carries them as a
 * Parcelable. The goal list is written as a typed list after the scalar fields, and the Parcel
 * constructor reads it back in the same position with CareerGoal.CREATOR.
 */
package com.edmodo.androidlibrary.datastructure.profile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CareerCategory implements Parcelable {
    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<CareerCategory> CREATOR = new Creator<CareerCategory>() {
        @Override
        public CareerCategory createFromParcel(Parcel source) {
            return new CareerCategory(source);
        }

        @Override
        public CareerCategory[] newArray(int size) {
            return new CareerCategory[size];
        }
    };

    private final long mId;
    private final String mTitle;
    private final String mImageUrl;

    /**
     * Created at declaration so it already exists when the Parcel constructor calls readTypedList,
     * which fills a list rather than returning one.
     */
    private final List<CareerGoal> mCareerGoals = new ArrayList<>();

    public CareerCategory(long id, String title, String imagePath, List<CareerGoal> careerGoals) {
        mId = id;
        mTitle = title;
        mImageUrl = imagePath;
        // Copies the caller's goals into the owned list; a null list makes addAll throw
        // NullPointerException.
        mCareerGoals.addAll(careerGoals);
    }

    private CareerCategory(Parcel source) {
        mId = source.readLong();
        mTitle = source.readString();
        mImageUrl = source.readString();
        source.readTypedList(mCareerGoals, CareerGoal.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mTitle);
        dest.writeString(mImageUrl);
        dest.writeTypedList(mCareerGoals);
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImagePath() {
        return mImageUrl;
    }

    /**
     * Returns the internal list itself, so changes made by a caller show up here and in later
     * parcels.
     */
    public List<CareerGoal> getCareerGoals() {
        return mCareerGoals;
    }
}
