package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcelable;

/**
 * Object that can be displayed inside a stream.
 */
public interface StreamItem extends Parcelable {

    boolean isMessage();
    /**
     * Any class that implements this declares its own fixed type code, for example 10 for
     * NativeAd.
     */
    int getNestedItemType(); // Get the type of the item this StreamItem represents
}
