/*
 * Holds one page of a Google Drive file listing: the token for the next page and this page's
 * items. It parcels them in the order token, then typed item list, which the private constructor
 * reads back in the same order.
 */
package com.edmodo.androidlibrary.datastructure.library;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GoogleDriveFilesResponse implements Parcelable {

    public static final Creator<GoogleDriveFilesResponse> CREATOR = new Creator<GoogleDriveFilesResponse>() {
        @Override
        public GoogleDriveFilesResponse createFromParcel(Parcel source) {
            return new GoogleDriveFilesResponse(source);
        }

        @Override
        public GoogleDriveFilesResponse[] newArray(int size) {
            return new GoogleDriveFilesResponse[size];
        }
    };

    private final String mNextPageToken;
    private final List<GoogleDriveLibraryItem> mItems = new ArrayList<>();

    private GoogleDriveFilesResponse(Parcel source) {
        mNextPageToken = source.readString();
        mItems.clear();
        source.readTypedList(mItems, GoogleDriveLibraryItem.CREATOR);
    }

    /**
     * Copies the given items into this object's own list, so later changes to the caller's list
     * are not seen; items must not be null, since addAll is called on it.
     */
    public GoogleDriveFilesResponse(String nextPageToken, List<GoogleDriveLibraryItem> items) {
        mNextPageToken = nextPageToken;
        mItems.addAll(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNextPageToken);
        dest.writeTypedList(mItems);
    }

    public String getNextPageToken() {
        return mNextPageToken;
    }

    /**
     * Returns the internal list itself, not a copy, so a caller that changes it changes this
     * response.
     */
    public List<GoogleDriveLibraryItem> getItems() {
        return mItems;
    }
}
