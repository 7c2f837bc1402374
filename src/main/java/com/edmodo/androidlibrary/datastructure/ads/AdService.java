/*
 * Wraps one flag saying whether the ad service is enabled and passes it through a Parcel.
 */
package com.edmodo.androidlibrary.datastructure.ads;

import android.os.Parcel;
import android.os.Parcelable;

public class AdService implements Parcelable {

    private final boolean mServiceEnabled;

    public AdService(boolean serviceEnabled) {

        mServiceEnabled = serviceEnabled;
    }

    /**
     * Unlike the other Parcel constructors shown here, this one is protected, so a subclass can
     * call it to read this flag back from a parcel.
     */
    protected AdService(Parcel in) {

        // Booleans travel as ints: writeToParcel writes 1 for true and 0 for false, and any
        // nonzero int reads back as true.
        mServiceEnabled = in.readInt() != 0;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(mServiceEnabled ? 1 : 0);
    }

    public boolean isServiceEnabled() {

        return mServiceEnabled;
    }

    public static final Creator<AdService> CREATOR = new Creator<AdService>() {

        @Override
        public AdService createFromParcel(Parcel in) {

            return new AdService(in);
        }

        @Override
        public AdService[] newArray(int size) {

            return new AdService[size];
        }
    };
}
