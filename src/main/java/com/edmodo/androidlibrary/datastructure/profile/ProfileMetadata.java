/*
 * Bundles a list of learning styles and a list of career categories and makes both Parcelable.
 * writeToParcel emits the learning-style list first and the category list second, and the Parcel
 * constructor reads them in that order into fresh ArrayLists using each element type's CREATOR.
 */
package com.edmodo.androidlibrary.datastructure.profile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ProfileMetadata implements Parcelable {
    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<ProfileMetadata> CREATOR = new Creator<ProfileMetadata>() {
        @Override
        public ProfileMetadata createFromParcel(Parcel source) {
            return new ProfileMetadata(source);
        }

        @Override
        public ProfileMetadata[] newArray(int size) {
            return new ProfileMetadata[size];
        }
    };

    private List<LearningStyle> mLearningStyles;
    private List<CareerCategory> mCareerCategories;

    /**
     * Keeps the caller's lists by reference, with no copy, so later changes to them appear here.
     */
    public ProfileMetadata(List<LearningStyle> learningStyles, List<CareerCategory> careerCategories) {
        mLearningStyles = learningStyles;
        mCareerCategories = careerCategories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mLearningStyles);
        dest.writeTypedList(mCareerCategories);
    }

    /**
     * Each list is created before readTypedList because that call fills an existing list rather
     * than returning one.
     */
    protected ProfileMetadata(Parcel in) {
        mLearningStyles = new ArrayList<>();
        in.readTypedList(mLearningStyles, LearningStyle.CREATOR);
        mCareerCategories = new ArrayList<>();
        in.readTypedList(mCareerCategories, CareerCategory.CREATOR);
    }

    public List<LearningStyle> getLearningStyles() {
        return mLearningStyles;
    }

    public List<CareerCategory> getCareerCategories() {
        return mCareerCategories;
    }
}
