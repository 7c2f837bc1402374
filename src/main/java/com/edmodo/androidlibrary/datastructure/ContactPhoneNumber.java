/*
 * Parcelable phone number with a label and a primary flag. The flag is sent through the parcel as
 * an int using TypeUtil conversions. The Parcel constructor reads flag, number and label in the
 * same order that writeToParcel writes them.
 */
package com.edmodo.androidlibrary.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.util.TypeUtil;

public class ContactPhoneNumber implements Parcelable {

    private final boolean mIsPrimary;
    private final String mNumber;
    private final String mLabel;

    public ContactPhoneNumber(boolean isPrimary, String number, String label) {
        mIsPrimary = isPrimary;
        mNumber = number;
        mLabel = label;
    }

    private ContactPhoneNumber(Parcel in) {
        // Uses the inverse of the TypeUtil.toInt call in writeToParcel, so the flag comes back as
        // it was written.
        mIsPrimary = TypeUtil.toBoolean(in.readInt());
        mNumber = in.readString();
        mLabel  = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(TypeUtil.toInt(mIsPrimary));
        dest.writeString(mNumber);
        dest.writeString(mLabel);
    }

    /**
     * Parcel uses this to rebuild instances through the private Parcel constructor and to size
     * arrays of them.
     */
    public static final Creator<ContactPhoneNumber> CREATOR = new Creator<ContactPhoneNumber>() {
        @Override
        public ContactPhoneNumber createFromParcel(Parcel in) {
            return new ContactPhoneNumber(in);
        }

        @Override
        public ContactPhoneNumber[] newArray(int size) {
            return new ContactPhoneNumber[size];
        }
    };

    public boolean getIsPrimary() {
        return mIsPrimary;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getLabel() {
        return mLabel;
    }
}
