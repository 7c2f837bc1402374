/*
 * Immutable pair of ints, fixed and interval, that can travel in a Parcel; Region carries one as
 * its nested positions object.
 */
package com.edmodo.androidlibrary.datastructure.ads;

import android.os.Parcel;
import android.os.Parcelable;

public class AdPositions implements Parcelable {

    private final int mFixed;
    private final int mInterval;

    public AdPositions(int fixed, int interval) {

        mFixed = fixed;
        mInterval = interval;
    }

    private AdPositions(Parcel in) {

        mFixed = in.readInt();
        mInterval = in.readInt();
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Written fixed first and then interval, and the Parcel constructor reads them in this
        // same order; swapping either side would silently exchange the two values rather than
        // fail.
        dest.writeInt(mFixed);
        dest.writeInt(mInterval);
    }

    public int getFixed() {

        return mFixed;
    }

    public int getInterval() {

        return mInterval;
    }

    public static final Parcelable.Creator<AdPositions> CREATOR = new Parcelable.Creator<AdPositions>() {

        @Override
        public AdPositions createFromParcel(Parcel in) {

            return new AdPositions(in);
        }

        @Override
        public AdPositions[] newArray(int size) {

            return new AdPositions[size];
        }
    };


}
