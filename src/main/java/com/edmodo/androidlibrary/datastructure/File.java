/*
 * Holds a file's metadata so it can be shown as a chat message attachment and passed between
 * Android components as a Parcelable. Four public constructors cover different amounts of known
 * data, and each leaves the fields it does not take null, 0 or -1. Only the thumbnail URL can
 * change after construction. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must be edited together or every later field shifts.
 */
package com.edmodo.androidlibrary.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;
import com.edmodo.androidlibrary.util.FileUtil;

public class File implements ChatMessage.ChatMessageAttachment, LongIdentifiable {
    /**
     * Zero when built through the constructor that takes an upload file name, which has no id.
     */
    private final long mId;
    private final String mFileName;
    private final long mSize;
    private final String mDownloadUrl;
    private final String mFileType;
    private final String mCrocadocUuid;
    private       String mThumbUrl;
    /**
     * Set only by the (filename, s3Filename, size, thumbUrl) constructor or from a parcel; the
     * other constructors leave it null.
     */
    private       String mS3FileName;
    /**
     * Boxed so it can be null; only the eight-argument constructor can set a value.
     */
    private final Long   mAttachmentId;

    public File(
            long id,
            String fileName,
            long size,
            String downloadUrl,
            String fileType,
            String crocadocUuid,
            String thumbUrl) {
        mId = id;
        mFileName = fileName;
        mSize = size;
        mDownloadUrl = downloadUrl;
        mFileType = fileType;
        mCrocadocUuid = crocadocUuid;
        mThumbUrl = thumbUrl;
        mAttachmentId = null;
    }

    public File(
            long id,
            String fileName,
            long size,
            String downloadUrl,
            String fileType,
            String crocadocUuid,
            String thumbUrl,
            Long attachmentId) {
        mId = id;
        mFileName = fileName;
        mSize = size;
        mDownloadUrl = downloadUrl;
        mFileType = fileType;
        mCrocadocUuid = crocadocUuid;
        mThumbUrl = thumbUrl;
        mAttachmentId = attachmentId;
    }

    /**
     * Size is set to -1 here to mark it as unknown, so callers of getSize must allow for a
     * negative value.
     */
    public File(long id, String fileName, String downloadUrl, String thumbUrl) {
        mId = id;
        mFileName = fileName;
        mSize = -1;
        mDownloadUrl = downloadUrl;
        mFileType = null;
        mCrocadocUuid = null;
        mThumbUrl = thumbUrl;
        mAttachmentId = null;
    }

    /**
     * Builds an entry with no server id (0) and no download URL, only the local and upload names,
     * size and thumbnail.
     */
    public File(String filename, String s3Filename, long size, String thumbUrl) {
        mId = 0;
        mFileName = filename;
        mS3FileName = s3Filename;
        mSize = size;
        mDownloadUrl = null;
        mFileType = null;
        mCrocadocUuid = null;
        mThumbUrl = thumbUrl;
        mAttachmentId = null;
    }

    private File(Parcel in) {
        mId = in.readLong();
        mFileName = in.readString();
        mS3FileName = in.readString();
        mSize = in.readLong();
        mDownloadUrl = in.readString();
        mFileType = in.readString();
        mCrocadocUuid = in.readString();
        mThumbUrl = in.readString();
        // readValue pairs with writeValue, which writes a type tag first, so a null attachment id
        // survives the round trip.
        mAttachmentId = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Parcelable.Creator<File> CREATOR = new Parcelable.Creator<File>() {
        @Override
        public File createFromParcel(Parcel in) {
            return new File(in);
        }

        @Override
        public File[] newArray(int size) {
            return new File[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mId);
        out.writeString(mFileName);
        out.writeString(mS3FileName);
        out.writeLong(mSize);
        out.writeString(mDownloadUrl);
        out.writeString(mFileType);
        out.writeString(mCrocadocUuid);
        out.writeString(mThumbUrl);
        out.writeValue(mAttachmentId);
    }

    @Override
    public int hashCode() {
        // Casting keeps only the low 32 bits of the id, so id 4294967297 (2^32 + 1) hashes to 1,
        // the same as id 1.
        return (int) mId;
    }

    @Override
    public String getTitle() {
        return mFileName;
    }

    @Override
    public long getId() {
        return mId;
    }

    public long getSize() {
        return mSize;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getFileType() {
        return mFileType;
    }

    @Override
    public String getThumbUrl() {
        return mThumbUrl;
    }

    @Override
    public String getFileTypeDisplayString() {
        // The label is derived from the file name through FileUtil, not from mFileType, so the two
        // can disagree.
        return FileUtil.getFileTypeString(mFileName);
    }

    public void setThumbUrl(String thumbUrl) {
        mThumbUrl = thumbUrl;
    }

    public String getS3FileName() {
        return mS3FileName;
    }

    public Long getAttachmentId() {
        return mAttachmentId;
    }
}
