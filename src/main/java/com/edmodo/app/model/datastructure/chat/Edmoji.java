/*
 * Pairs an emoji code string with a large and a small resource id; toString returns the code.
 */
package com.edmodo.app.model.datastructure.chat;

public class Edmoji {

    private final int          mLargeResId;
    private final int          mSmallResId;
    private final String       mEdmojiCode;

    /**
     * Arguments come in the order code, large, small, while the assignments run small before
     * large, so callers must keep to the parameter order.
     */
    public Edmoji(String edmojiCode, int largeResId, int smallResId){
        mEdmojiCode = edmojiCode;
        mSmallResId = smallResId;
        mLargeResId = largeResId;
    }

    @Override
    public String toString () {
        // Throws NullPointerException if the code is null.
        return mEdmojiCode.toString();
    }

    public String getEdmojiCode () {
        return mEdmojiCode;
    }

    public int getSmallResId () {
        return mSmallResId;
    }

    public int getLargeResId () {
        return mLargeResId;
    }
}
