/*
 * A stateless stream item that is not a message; it writes nothing to a parcel, and its creator
 * reads nothing and returns a fresh instance.
 */
package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.ApiTypes;

public class CreateMessageItem implements StreamItem {

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, so createFromParcel must read nothing to keep the parcel position in
     * step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public boolean isMessage() {
        return false;
    }

    @Override
    public int getNestedItemType() {
        // Matches the create-message case in BaseMessage's class loader switch.
        return ApiTypes.CREATE_MESSAGE;
    }

    public static final Parcelable.Creator<CreateMessageItem> CREATOR = new Parcelable.Creator<CreateMessageItem>() {
        @Override
        public CreateMessageItem createFromParcel(Parcel in) {
            return new CreateMessageItem();
        }

        @Override
        public CreateMessageItem[] newArray(int size) {
            return new CreateMessageItem[size];
        }
    };
}
