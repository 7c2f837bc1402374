/*
 * Parcelable message payload exposing its text and integer content type.
 */
package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcelable;

public interface MessageContent extends Parcelable {

    String getContentText();

    int getContentType();

}
