/*
 * Parcelable embedded item with a long id, title, thumbnail URL, embed code and link URL, usable
 * as a chat message attachment. writeToParcel and the private Parcel constructor share the order
 * id, title, thumbnail, embed code, link URL.
 */
package com.edmodo.androidlibrary.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;

public class Embed implements ChatMessage.ChatMessageAttachment, LongIdentifiable {

    private final long mId;
    private final String mTitle;
    private final String mThumbnailUrl;
    private final String mEmbedCode;
    private final String mLinkUrl;

    public Embed(long id, String title, String thumbnailUrl, String embedCode, String linkUrl) {
        mId = id;
        mTitle = title;
        mThumbnailUrl = thumbnailUrl;
        mEmbedCode = embedCode;
        mLinkUrl = linkUrl;
    }

    private Embed(Parcel in) {
        mId = in.readLong();
        mTitle = in.readString();
        mThumbnailUrl = in.readString();
        mEmbedCode = in.readString();
        mLinkUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mTitle);
        dest.writeString(mThumbnailUrl);
        dest.writeString(mEmbedCode);
        dest.writeString(mLinkUrl);
    }

    /**
     * The cast keeps only the low 32 bits of the id, so ids 1 and 4294967297 (2^32 + 1) produce
     * the same hash.
     */
    @Override
    public int hashCode() {
        return (int) mId;
    }

    public static final Parcelable.Creator<Embed> CREATOR = new Parcelable.Creator<Embed>() {
        @Override
        public Embed createFromParcel(Parcel in) {
            return new Embed(in);
        }

        @Override
        public Embed[] newArray(int size) {
            return new Embed[size];
        }
    };

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public long getId() {
        return mId;
    }

    /**
     * Exposes the thumbnail URL under the name the attachment interface uses.
     */
    @Override
    public String getThumbUrl() {
        return mThumbnailUrl;
    }

    public String getEmbedCode() {
        return mEmbedCode;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    /**
     * An embed reports no file type string and always returns null.
     */
    @Override
    public String getFileTypeDisplayString() {
        return null;
    }
}
