package com.edmodo.androidlibrary.datastructure;

import android.os.Parcelable;

/**
 * Allows representation of a group that a parent can see
 */
public interface ParentStreamSource extends Parcelable {

    /**
     * Type, id and name together identify a stream source.
     */
    public String getStreamSourceType();
    public long getStreamSourceId();
    public String getStreamSourceName();

}
