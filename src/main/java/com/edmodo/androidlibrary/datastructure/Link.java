/*
 * Describes a web link attached to a chat message: id, title, URL, an optional document type and a
 * replaceable thumbnail with a flag for whether it is a default one. The two constructors without
 * an id use 0 and a null document type. getFileTypeDisplayString picks a label from the URL's
 * host. The Parcel constructor must read fields in the order writeToParcel writes them.
 */
package com.edmodo.androidlibrary.datastructure;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;
import com.edmodo.androidlibrary.util.FileUtil;
import com.edmodo.androidlibrary.util.TypeUtil;

public class Link implements ChatMessage.ChatMessageAttachment, LongIdentifiable {
    private final long   mId;
    private final String mTitle;
    private final String mUrl;
    private final String mGoogleDocType;
    private       String mThumbnailUrl;
    /**
     * Stored in the parcel as an int through TypeUtil.
     */
    private       boolean mDefaultThumb;

    /**
     * No thumbnail, and the default-thumbnail flag starts false.
     */
    public Link(String title, String url) {
        mId = 0;
        mTitle = title;
        mUrl = url;
        mThumbnailUrl = null;
        mGoogleDocType = null;
        mDefaultThumb = false;
    }

    public Link(String title, String url, String thumbnailUrl, boolean isDefaultThumb) {
        mId = 0;
        mTitle = title;
        mUrl = url;
        mThumbnailUrl = thumbnailUrl;
        mGoogleDocType = null;
        mDefaultThumb = isDefaultThumb;
    }

    public Link(long id, String title, String url, String thumbnailUrl, String googleDocType,
            boolean isDefaultThumb) {
        mId = id;
        mTitle = title;
        mUrl = url;
        mThumbnailUrl = thumbnailUrl;
        mGoogleDocType = googleDocType;
        mDefaultThumb = isDefaultThumb;
    }

    private Link(Parcel in) {
        mId = in.readLong();
        mTitle = in.readString();
        mUrl = in.readString();
        mThumbnailUrl = in.readString();
        mGoogleDocType = in.readString();
        // Reads fields in the same order writeToParcel writes them, with the boolean recovered
        // from an int.
        mDefaultThumb = TypeUtil.toBoolean(in.readInt());
    }

    public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>() {
        @Override
        public Link createFromParcel(Parcel in) {
            return new Link(in);
        }

        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mId);
        out.writeString(mTitle);
        out.writeString(mUrl);
        out.writeString(mThumbnailUrl);
        out.writeString(mGoogleDocType);
        out.writeInt(TypeUtil.toInt(mDefaultThumb));
    }

    @Override
    public int hashCode() {
        // Truncates the long id to an int; every link built without an id hashes to 0.
        return (int) mId;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public long getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public String getThumbUrl() {
        return mThumbnailUrl;
    }

    @Override
    public String getFileTypeDisplayString() {
        final String host = Uri.parse(mUrl).getHost();
        // URLs without a scheme have no host
        if (host == null) {
            return BaseEdmodoContext.getStringById(R.string.link);
        }
        switch (host) {
            case "docs.google.com":
                // The label for this host is derived from the full URL through FileUtil.
                return FileUtil.getGoogleFileTypeDisplayStringFromUrl(mUrl);

            case "drive.google.com":
                // For this host the label comes from the title, the same way File derives it from
                // a file name.
                return FileUtil.getFileTypeString(mTitle);

            default:
                // Any other host gets the generic link string from resources, as do URLs with no
                // host.
                return BaseEdmodoContext.getStringById(R.string.link);
        }
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        mThumbnailUrl = thumbnailUrl;
    }

    public String getGoogleDocType() {
        return mGoogleDocType;
    }

    public boolean isDefaultThumb() {
        return mDefaultThumb;
    }

    public void setIsDefaultThumb(boolean isDefaultThumb) {
        mDefaultThumb = isDefaultThumb;
    }
}
