/*
 * Holds a user-defined planner class as an id, a name and a hex color string, and lets it move
 * between Android components as a Parcelable. CREATOR rebuilds an instance through the Parcel
 * constructor, which reads the three fields in the order writeToParcel writes them. Through
 * GenericClass it exposes name, color and id with a fixed type tag, so callers can tell it apart
 * from other implementations.
 */
package com.edmodo.androidlibrary.datastructure.planner;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomClass implements Parcelable, GenericClass {
    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<CustomClass> CREATOR =
            new Creator<CustomClass>() {
                @Override
                public CustomClass createFromParcel(Parcel in) {
                    return new CustomClass(in);
                }

                @Override
                public CustomClass[] newArray(int size) {
                    return new CustomClass[size];
                }
            };

    /**
     * Returned by getClassType for every instance; callers compare against it to recognise this
     * implementation.
     */
    private static final String CLASS_TYPE = "CustomClass";

    private final long mId;
    private String mClassName;
    private String mHexColor;

    public CustomClass(long classId, String className, String hexColor) {
        mId = classId;
        mClassName = className;
        mHexColor = hexColor;
    }

    /**
     * Reads long, string, string; this must match writeToParcel exactly, since a Parcel carries no
     * field names.
     */
    protected CustomClass(Parcel in) {
        mId = in.readLong();
        mClassName = in.readString();
        mHexColor = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mClassName);
        dest.writeString(mHexColor);
    }

    @Override
    public String getName() {
        return mClassName;
    }

    /**
     * The id is final but name and color may change after construction; a Parcel already written
     * keeps the old values.
     */
    public void setName(String name) {
        mClassName = name;
    }

    @Override
    public String getHexColor() {
        return mHexColor;
    }

    public void setHexColor(String hexColor) {
        mHexColor = hexColor;
    }

    @Override
    public long getClassId() {
        return mId;
    }

    @Override
    public String getClassType() {
        return CLASS_TYPE;
    }
}
