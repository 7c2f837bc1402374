/*
 * Common type for parcelable attachment items, each exposing a title.
 */
package com.edmodo.androidlibrary.datastructure;

import android.os.Parcelable;

public interface Attachable extends Parcelable {

    String getTitle();

}
