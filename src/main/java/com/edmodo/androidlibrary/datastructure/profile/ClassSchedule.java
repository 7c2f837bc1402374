/*
 * Stores one entry of a user's class schedule as three strings, a class title, hours and a
 * location, and makes it Parcelable. Hours and location stay free text; nothing here parses or
 * checks them. UserProfile writes a list of these and reads it back through CREATOR.
 */
package com.edmodo.androidlibrary.datastructure.profile;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassSchedule implements Parcelable {
    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<ClassSchedule> CREATOR =
            new Creator<ClassSchedule>() {
                @Override
                public ClassSchedule createFromParcel(Parcel source) {
                    return new ClassSchedule(source);
                }

                @Override
                public ClassSchedule[] newArray(int size) {
                    return new ClassSchedule[size];
                }
            };

    private final String mClassTitle;
    private final String mHours;
    private final String mLocation;

    public ClassSchedule(String classTitle, String hours, String location) {
        mClassTitle = classTitle;
        mHours = hours;
        mLocation = location;
    }

    /**
     * Reads the three strings in the order writeToParcel writes them; because all three share one
     * type, a reordering would swap values silently rather than fail.
     */
    protected ClassSchedule(Parcel in) {
        mClassTitle = in.readString();
        mHours = in.readString();
        mLocation = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mClassTitle);
        dest.writeString(mHours);
        dest.writeString(mLocation);
    }

    public String getClassTitle() {
        return mClassTitle;
    }

    public String getHours() {
        return mHours;
    }

    public String getLocation() {
        return mLocation;
    }
}
