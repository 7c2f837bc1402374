package com.edmodo.androidlibrary.datastructure;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to implement a stack that will be Parcelable for storage in state objects.
 */
public class Stack implements Parcelable {

    /**
     * The end of the list is the top of the stack.
     */
    private List<String> mItems = new ArrayList<String>();

    public Stack() {

    }

    private Stack(Parcel parcel) {
        // Fills the list that the field initializer already created, so it is never null after
        // unparcelling.
        parcel.readStringList(mItems);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mItems);
    }

    public void clear() {
        mItems.clear();
    }

    /**
     * Add an item to the stack.
     */
    public void push(String item) {
        // Empty, null and duplicate items are dropped, so each value appears at most once.
        if (!TextUtils.isEmpty(item) && !mItems.contains(item)) {
            mItems.add(item);
        }
    }

    /**
     * Add an item with a long id to the stack.
     */
    public void push(long id) {
        // A long is stored as its decimal string.
        push(String.valueOf(id));
    }

    /**
     * Removes the top item from the stack as a string. Returns null if the stack is empty.
     */
    public String popString() {
        if (!mItems.isEmpty()) {
            return mItems.remove(mItems.size()-1);
        }
        return null;
    }

    /**
     * Removes the top item from the stack as a long id. Returns -1 if the stack is empty.
     */
    public long popLong() {
        if (!mItems.isEmpty()) {
            // Throws NumberFormatException if the top item was pushed as a string that is not a
            // number.
            return Long.parseLong(mItems.remove(mItems.size()-1));
        }
        // -1 cannot be told apart from an actual pushed id of -1.
        return -1;
    }

    /**
     * Peeks at the top item on the stack as a string. Returns null if the stack is empty.
     */
    public String getTopString() {
        if (!mItems.isEmpty()) {
            return mItems.get(mItems.size()-1);
        }
        return null;
    }

    /**
     * Peeks at the top item on the stack as a long id. Returns -1 if the stack is empty.
     */
    public long getTopLong() {
        if (!mItems.isEmpty()) {
            // Like popLong, this throws NumberFormatException on a non-numeric top item and does
            // not remove it.
            return Long.parseLong(mItems.get(mItems.size()-1));
        }
        return -1;
    }

    /**
     * Checks if the stack is empty.
     */
    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Stack> CREATOR = new Parcelable.Creator<Stack>() {
        @Override
        public Stack createFromParcel(Parcel source) {
            return new Stack(source);
        }

        @Override
        public Stack[] newArray(int size) {
            return new Stack[size];
        }
    };
}
