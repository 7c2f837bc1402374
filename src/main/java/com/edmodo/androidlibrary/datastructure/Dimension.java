/*
 * Holds a pixel width and height that are fixed once in the constructor, with no check for
 * negative or zero values.
 */
package com.edmodo.androidlibrary.datastructure;

/**
 * Width and height of an image, in pixels.
 */
public class Dimension {

    private final int mWidth;
    private final int mHeight;

    public Dimension(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
