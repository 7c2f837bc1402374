/*
 * A parcelable option row: only the checked flag can change after construction, while position,
 * key and text stay fixed.
 */
package com.edmodo.app.model.datastructure.planner;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One selectable row of an option list (event settings, week days, institution types): its
 * position or type code, an optional key sent to the server, the text shown and whether it is
 * checked. Written in Java because callers use both the getters ({@code getKey()},
 * {@code isSelect()}, {@code setSelect()}) and the property forms ({@code key},
 * {@code isSelect = }).
 */
public class EventOptionItem implements Parcelable {
    /**
     * Rebuilds items from a parcel through the parcel constructor, as Android requires of every
     * Parcelable.
     */
    public static final Creator<EventOptionItem> CREATOR = new Creator<EventOptionItem>() {
        @Override
        public EventOptionItem createFromParcel(Parcel in) {
            return new EventOptionItem(in);
        }

        @Override
        public EventOptionItem[] newArray(int size) {
            return new EventOptionItem[size];
        }
    };

    private final int mIndex;
    private final String mKey;
    private final String mValue;
    private boolean mSelect;

    /**
     * The shorter constructors leave the key null and the row unchecked.
     */
    public EventOptionItem(int index, String value) {
        this(index, null, value, false);
    }

    public EventOptionItem(int index, String key, String value) {
        this(index, key, value, false);
    }

    public EventOptionItem(int index, String key, String value, boolean select) {
        mIndex = index;
        mKey = key;
        mValue = value;
        mSelect = select;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (int, string, string, int);
     * changing one side without the other shifts every later field.
     */
    protected EventOptionItem(Parcel in) {
        mIndex = in.readInt();
        mKey = in.readString();
        mValue = in.readString();
        mSelect = in.readInt() != 0;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }

    public boolean isSelect() {
        return mSelect;
    }

    public void setSelect(boolean select) {
        mSelect = select;
    }

    /**
     * No file descriptors are written, so the contents flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mIndex);
        dest.writeString(mKey);
        dest.writeString(mValue);
        // The flag is written as 1 or 0 because the reader turns it back into a boolean with a
        // nonzero test.
        dest.writeInt(mSelect ? 1 : 0);
    }
}
