/*
 * Describes one entry of a OneDrive listing (a folder, a file or an up-one-level row) with its
 * size, dates, parent id and path. Every field is fixed at construction except the share link,
 * which starts null and is attached later through setShareLink. Parcelling writes and reads the
 * fields in one fixed order, with the share link last as a nested parcelable.
 */
package com.edmodo.androidlibrary.datastructure.library;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.StringIdentifiable;
import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;
import com.edmodo.androidlibrary.util.FileUtil;

import java.util.Date;

public class OneDriveLibraryItem implements ChatMessage.ChatMessageAttachment, StringIdentifiable {

    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_UP_ONE_LEVEL = 2;

    public static final Parcelable.Creator<OneDriveLibraryItem> CREATOR = new Parcelable.Creator<OneDriveLibraryItem>() {
        @Override
        public OneDriveLibraryItem createFromParcel(Parcel source) {
            return new OneDriveLibraryItem(source);
        }

        @Override
        public OneDriveLibraryItem[] newArray(int size) {
            return new OneDriveLibraryItem[size];
        }
    };

    private final int mType;
    private final String mId;
    private final String mName;
    private final long mSize;
    private final Date mCreatedDate;
    private final Date mLastModifiedDate;
    private final String mParentId;
    private final String mPath;
    /**
     * Attached after construction, once a share link has been obtained; null until then.
     */
    private OneDriveShareLink mShareLink;

    public OneDriveLibraryItem(int type,
                               String id,
                               String name,
                               long size,
                               Date createdDate,
                               Date lastModifiedDate,
                               String parentId,
                               String path) {
        this.mType = type;
        this.mId = id;
        this.mName = name;
        this.mSize = size;
        this.mCreatedDate = createdDate;
        this.mLastModifiedDate = lastModifiedDate;
        this.mParentId = parentId;
        this.mPath = path;
        mShareLink = null;
    }

    /**
     * Builds an item known only by type and name; the id, dates, parent and path are null and the
     * size is 0.
     */
    public OneDriveLibraryItem(int type, String name) {
        mType = type;
        mId = null;
        mName = name;
        mSize = 0;
        mCreatedDate = null;
        mLastModifiedDate = null;
        mParentId = null;
        mPath = null;
        mShareLink = null;
    }

    /**
     * Must read in the same order writeToParcel writes; the share link is rebuilt with its own
     * class's loader.
     */
    private OneDriveLibraryItem(Parcel source) {
        mType = source.readInt();
        mId = source.readString();
        mName = source.readString();
        mSize = source.readLong();
        mCreatedDate = (Date) source.readSerializable();
        mLastModifiedDate = (Date) source.readSerializable();
        mParentId = source.readString();
        mPath = source.readString();
        mShareLink = source.readParcelable(OneDriveShareLink.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeLong(mSize);
        dest.writeSerializable(mCreatedDate);
        dest.writeSerializable(mLastModifiedDate);
        dest.writeString(mParentId);
        dest.writeString(mPath);
        dest.writeParcelable(mShareLink, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Hashes the id string, so the id must be non-null.
        return mId.hashCode();
    }

    @Override
    public String getTitle() {
        return mName;
    }

    @Override
    public String getThumbUrl() {
        // Always null, so these attachments never offer a thumbnail URL.
        return null;
    }

    @Override
    public String getFileTypeDisplayString() {
        // Derived from the name through FileUtil for every type, folders included.
        return FileUtil.getFileTypeString(mName);
    }

    @Override
    public String getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public long getSize() {
        return mSize;
    }

    public Date getCreatedDate() {
        return mCreatedDate;
    }

    public Date getLastModifiedDate() {
        return mLastModifiedDate;
    }

    public String getParentId() {
        return mParentId;
    }

    public String getPath() {
        return mPath;
    }

    public OneDriveShareLink getShareLink() {
        return mShareLink;
    }

    public void setShareLink(OneDriveShareLink shareLink) {
        mShareLink = shareLink;
    }

    /**
     * Needs a share link set through setShareLink first, because both public constructors leave it
     * null.
     */
    public String getShareLinkUrl() {

        return mShareLink.getShareUrl();
    }
}
