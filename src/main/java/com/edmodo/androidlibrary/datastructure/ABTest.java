/*
 * Parcelable pair of an experiment name and an assigned group, plus string constants for known
 * test names and groups. writeToParcel and the Parcel constructor both use the order name then
 * group, because a parcel carries no field tags.
 */
package com.edmodo.androidlibrary.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

public class ABTest implements Parcelable {

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mGroup);
    }

    /**
     * Group values are exact strings: WITH_SCHOOL's value is upper case while the others are lower
     * case.
     */
    public static class TestGroup {
        public static final String FAB_ENABLED = "fab_enabled";
        public static final String WITH_SCHOOL = "WITH_SCHOOL";
        public static final String SHARE_NUDGE_SHOW_DAY_TIME = "show_day_time";
        public static final String SHARE_NUDGE_SHOW_AFTER_HOURS = "show_after_hours";
        public static final String CONTROL = "control";
    }

    public static class TestName {
        public static final String ANDROID_FAB = "android_fab";
        public static final String MOBILE_ONBOARDING_SCHOOL_STEP =
                "mobile_onboarding_school_step";
        public static final String T2T_SHARE_RESOURCE_PROMPT = "t2t_share_resource_prompt";
    }

    public static final Creator<ABTest> CREATOR = new Creator<ABTest>() {
        @Override
        public ABTest createFromParcel(Parcel in) {
            return new ABTest(in);
        }

        @Override
        public ABTest[] newArray(int size) {
            return new ABTest[size];
        }
    };

    private final String mName;
    private final String mGroup;

    public ABTest(String name, String group) {
        mName = name;
        mGroup = group;
    }

    /**
     * Reads name and then group, mirroring writeToParcel; changing one order without the other
     * swaps the two fields.
     */
    public ABTest(Parcel in) {
        mName = in.readString();
        mGroup = in.readString();
    }

    /**
     * Only the group has a getter; the name is used here only for parceling.
     */
    public String getGroup() {
        return mGroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
