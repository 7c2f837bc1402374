/*
 * Tracks a file picked on the device while it is prepared for upload and shown as a chat
 * attachment. It keeps a string id, a Uri, the original and upload file names, the type, size,
 * thumbnail and an uploaded flag. The id, original name and type are fixed, and the rest can be
 * set later. equals and hashCode depend only on the id. The Parcel constructor must read fields in
 * the order writeToParcel writes them.
 */
package com.edmodo.androidlibrary.datastructure;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;
import com.edmodo.androidlibrary.util.FileUtil;
import com.edmodo.androidlibrary.util.TypeUtil;

public class LocalFile implements ChatMessage.ChatMessageAttachment {
    private final String mId;

    private Uri    mUri;                  // local path
    private String mS3Filename;           // upload file name
    private final String mOriginalFilename;
    private final String mFileType;
    private       long   mSize;           // file size

    private String mThumbUrl;
    /**
     * Written out in full because this package has its own File class.
     */
    private java.io.File mThumbnailFile;
    private boolean mUploaded;

    /**
     * The upload name starts null and is expected to come later through setS3FileName. The type is
     * derived from the original file name.
     */
    public LocalFile(String id, Uri uri, String originalFileName, long size) {
        mId = id;
        mUri = uri;
        mS3Filename = null;
        mOriginalFilename = originalFileName;
        mFileType = FileUtil.getFileTypeString(mOriginalFilename);
        mSize = size;
    }

    /**
     * Takes the file type as given instead of deriving it from the file name.
     */
    public LocalFile(String id, Uri uri, String s3Filename, String originalFilename, String fileType, long size) {
        mId = id;
        mUri = uri;
        mS3Filename = s3Filename;
        mOriginalFilename = originalFilename;
        mFileType = fileType;
        mSize = size;
    }

    private LocalFile(Parcel in) {
        mId = in.readString();
        // Pairs with writeParcelable using Uri's class loader; a null Uri is read back as null.
        mUri = in.readParcelable(Uri.class.getClassLoader()); // local path
        mS3Filename = in.readString();
        mOriginalFilename = in.readString();
        mFileType = in.readString();
        mSize = in.readLong();
        mThumbUrl = in.readString();
        // java.io.File is Serializable, so the thumbnail file travels by Java serialization; a
        // null field round-trips as null.
        mThumbnailFile = (java.io.File) in.readSerializable();
        // The uploaded flag is stored as an int through TypeUtil.
        mUploaded = TypeUtil.toBoolean(in.readInt());
    }

    public static final Parcelable.Creator<LocalFile> CREATOR = new Parcelable.Creator<LocalFile>() {
        @Override
        public LocalFile createFromParcel(Parcel in) {
            return new LocalFile(in);
        }

        @Override
        public LocalFile[] newArray(int size) {
            return new LocalFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeParcelable(mUri, flags);
        dest.writeString(mS3Filename);
        dest.writeString(mOriginalFilename);
        dest.writeString(mFileType);
        dest.writeLong(mSize);
        dest.writeString(mThumbUrl);
        dest.writeSerializable(mThumbnailFile);
        dest.writeInt(TypeUtil.toInt(mUploaded));
    }

    /**
     * Hashes by id, the same field that equals compares.
     */
    @Override
    public int hashCode() {
        return mId == null ? 0 : mId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Any LocalFile with an equal id counts as equal, whatever its Uri, size or upload state;
        // a non-LocalFile or null gives false.
        if (o instanceof LocalFile) {
            return ((LocalFile) o).getId().equals(mId);
        }

        return false;
    }

    @Override
    public String getTitle() {
        return mOriginalFilename;
    }

    public String getId() {
        return mId;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getOriginalFilename() {
        return mOriginalFilename;
    }

    public String getS3Filename() {
        return mS3Filename;
    }

    public void setS3FileName(String s3FileName) {
        mS3Filename = s3FileName;
    }

    public String getFileType() {
        return mFileType;
    }

    @Override
    public String getFileTypeDisplayString() {
        // Recomputed from the original name on each call, while mFileType was fixed at
        // construction and may have been passed in explicitly.
        return FileUtil.getFileTypeString(mOriginalFilename);
    }

    public long getSize() {
        return mSize;
    }

    @Override
    public String getThumbUrl() {
        return mThumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        mThumbUrl = thumbUrl;
    }

    /**
     * hashCode depends only on the id, so changing the Uri does not move a LocalFile within a
     * hash-based collection.
     */
    public void setUri(Uri uri) {
        mUri = uri;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public void setThumbnailFile(java.io.File file) {
        mThumbnailFile = file;
    }

    public java.io.File getThumbnailFile() {
        return mThumbnailFile;
    }

    /**
     * False until setIsUploaded(true) is called, because the field's default is never assigned by
     * either public constructor.
     */
    public boolean isUploaded() {
        return mUploaded;
    }

    public void setIsUploaded(boolean uploaded) {
        mUploaded = uploaded;
    }
}
