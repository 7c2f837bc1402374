package com.edmodo.androidlibrary.datastructure.communities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Class representing the school and district social signals of a user.
 * Each social signal has information about amount of activities and its types.
 */
public class SocialSignals implements Parcelable {

    /** List of all school social signals for user. */
    private ArrayList<SocialSignal> mSchoolSocialSignals;
    /** List of all district social signals for user. */
    private ArrayList<SocialSignal> mDistrictSocialSignals;

    /**
     * Constructor.
     *
     * @param schooslSocialSignalList    The list of social signals from group school.
     * @param districtSocialSignalList   The list of social signals from group district.
     */
    public SocialSignals(
            ArrayList<SocialSignal> schooslSocialSignalList,
            ArrayList<SocialSignal> districtSocialSignalList) {
        mSchoolSocialSignals = schooslSocialSignalList;
        mDistrictSocialSignals = districtSocialSignalList;
    }

    /* Parcelable methods */
    public static final Creator<SocialSignals> CREATOR = new Creator<SocialSignals>() {
        @Override
        public SocialSignals createFromParcel(Parcel in) {
            return new SocialSignals(in);
        }

        @Override
        public SocialSignals[] newArray(int size) {
            return new SocialSignals[size];
        }
    };

    /**
     * Constructor with parcel.
     *
     * @param parcel The received parcel.
     */
    protected SocialSignals(Parcel parcel) {
        // School signals are read first, then district signals, matching writeToParcel.
        mSchoolSocialSignals = parcel.createTypedArrayList(SocialSignal.CREATOR);
        mDistrictSocialSignals = parcel.createTypedArrayList(SocialSignal.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a marker and read back as null, which makes the badge getters
        // throw.
        dest.writeTypedList(mSchoolSocialSignals);
        dest.writeTypedList(mDistrictSocialSignals);
    }


    /**
     * Return the total amount of social signal activities for school group.
     *
     * @return The number of activities for school.
     */
    public int getSchoolBadgeNumber() {
        // The sum is a plain int, so very large totals can overflow; for example, counts 3 and 4
        // give 7.
        int unreadActivitiesSum = 0;
        // The list must not be null; an empty list gives 0.
        for (int i = 0; i < mSchoolSocialSignals.size(); i++) {
            final SocialSignal socialSignal = mSchoolSocialSignals.get(i);
            unreadActivitiesSum = unreadActivitiesSum + socialSignal.getTotalCount();
        }
        return unreadActivitiesSum;
    }

    /**
     * Return the total amount of social signal activities for district group.
     *
     * @return The number of activities for district.
     */
    public int getDistrictBadgeNumber() {
        // Sums only the totals of district signals; the per-category counts are ignored.
        int unreadActivitiesSum = 0;
        for (int i = 0; i < mDistrictSocialSignals.size(); i++) {
            final SocialSignal socialSignal = mDistrictSocialSignals.get(i);
            unreadActivitiesSum = unreadActivitiesSum + socialSignal.getTotalCount();
        }

        return unreadActivitiesSum;
    }

    /**
     * Return the total amount of social signal activities for user.
     *
     * @return The number of activities for user.
     */
    public int getBadgeNumber() {
        // The badge number is the district sum plus the school sum; for example, 7 + 2 gives 9.
        return getDistrictBadgeNumber() + getSchoolBadgeNumber();
    }
}
