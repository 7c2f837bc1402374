/*
 * Parcelable pair of a title and a hex colour string belonging to a Task, written and read as two
 * strings in a fixed order.
 */
package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class associated with a {@link Task}.
 */
public class TaskClass implements Parcelable {

    private final String mTitle;
    private final String mHexColor;

    public TaskClass(String title, String hexColor) {
        mTitle = title;
        mHexColor = hexColor;
    }

    /**
     * Reads the title and then the colour, matching writeToParcel; swapping either side would swap
     * the two values after unparcelling.
     */
    protected TaskClass(Parcel in) {
        mTitle = in.readString();
        mHexColor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mTitle);
        out.writeString(mHexColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getHexColor() {
        return mHexColor;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, including a TaskClass
     * nested inside a Task parcel.
     */
    public static final Creator<TaskClass> CREATOR = new Creator<TaskClass>() {
        @Override
        public TaskClass createFromParcel(Parcel in) {
            return new TaskClass(in);
        }

        @Override
        public TaskClass[] newArray(int size) {
            return new TaskClass[size];
        }
    };
}
