/*
 * Immutable record of a fetched web page: its address, title and summary, a preview image with its
 * size, and three timestamps.
 */
package com.edmodo.androidlibrary.datastructure.webpages;

import java.util.Date;

/**
 * What the server read from a web page a post links to: its title, summary and preview image.
 */
public class Webpage {

    private final long mId;
    private final String mUri;
    private final String mTitle;
    private final String mSummary;
    /**
     * The preview image is kept as a string, separate from its width and height.
     */
    private final String mImage;
    private final int mImageWidth;
    private final int mImageHeight;
    /**
     * When the page was read, kept separate from when this record was created and when it was last
     * updated.
     */
    private final Date mFetchedAt;
    private final Date mCreatedAt;
    private final Date mUpdatedAt;

    public Webpage(long id, String uri, String title, String summary, String image,
            int imageWidth, int imageHeight, Date fetchedAt, Date createdAt, Date updatedAt) {
        // The dates are stored by reference, and Date is mutable, so a change to a caller's Date
        // also changes this object.
        mId = id;
        mUri = uri;
        mTitle = title;
        mSummary = summary;
        mImage = image;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        mFetchedAt = fetchedAt;
        mCreatedAt = createdAt;
        mUpdatedAt = updatedAt;
    }

    public long getId() {
        return mId;
    }

    public String getUri() {
        return mUri;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getImage() {
        return mImage;
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public int getImageHeight() {
        return mImageHeight;
    }

    public Date getFetchedAt() {
        return mFetchedAt;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public Date getUpdatedAt() {
        return mUpdatedAt;
    }
}
