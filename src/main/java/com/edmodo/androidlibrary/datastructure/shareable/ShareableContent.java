/*
 * Holds one shareable resource as an id, an integer type code, creation and update times and any
 * Parcelable payload, and carries it across Parcels. The type code links the parts:
 * getType(String) turns text into a code, writeToParcel puts the code ahead of the payload, and on
 * reading the code picks the class loader that rebuilds the payload.
 */
package com.edmodo.androidlibrary.datastructure.shareable;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.Embed;
import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.datastructure.Link;
import com.edmodo.androidlibrary.datastructure.assignments.Assignment;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizContent;

import java.util.Date;

/**
 * Wrapper on shareable resources (quizzes, assignments, links, embeds, uploaded files, etc)
 */

public class ShareableContent implements Parcelable {

    private final long mContentId;
    private final int mType;
    private final Date mCreatedAt;
    private final Date mUpdatedAt;
    /**
     * Its class must be loadable by the loader getClassLoader picks for mType, or reading the
     * parcel back fails.
     */
    private final Parcelable mContent;

    public ShareableContent(long contentId, int type, Date createdAt, Date updatedAt,
                            Parcelable content) {
        mContentId = contentId;
        mType = type;
        mCreatedAt = createdAt;
        mUpdatedAt = updatedAt;
        mContent = content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, type, created, updated, then payload; the parcel constructor reads in this
        // same order, and the type must come before the payload because reading needs it first.
        dest.writeLong(mContentId);
        dest.writeInt(mType);
        // Dates travel as epoch milliseconds, so both must be non-null when writing.
        dest.writeLong(mCreatedAt.getTime());
        dest.writeLong(mUpdatedAt.getTime());
        dest.writeParcelable(mContent, flags);
    }

    /**
     * Parses a text type into its code. Matching is case-sensitive, a null argument throws from
     * the string switch, and any other unknown text throws IllegalArgumentException.
     */
    public static int getType(String type) {
        switch (type) {
            case "link":
                return TYPE_LINK;
            case "embed":
                return TYPE_EMBED;
            case "video":
                return TYPE_VIDEO;
            case "photo":
                // Photos are handled as videos
                return TYPE_VIDEO;
            case "file":
                return TYPE_FILE;
            case "quiz_content":
                return TYPE_QUIZ_CONTENT;
            case "assignment_content":
                return TYPE_ASSIGNMENT_CONTENT;
        }
        throw new IllegalArgumentException("Unrecognized type: " + type);
    }

    /**
     * Not the exact inverse of the other overload: "photo" parses to TYPE_VIDEO (2), which formats
     * as "video", so only a TYPE_PHOTO set directly gives "photo".
     */
    public static String getType(int type) {
        switch (type) {
            case TYPE_LINK:
                return "link";
            case TYPE_EMBED:
                return "embed";
            case TYPE_VIDEO:
                return "video";
            case TYPE_PHOTO:
                return "photo";
            case TYPE_FILE:
                return "file";
            case TYPE_QUIZ_CONTENT:
                return "quiz_content";
            case TYPE_ASSIGNMENT_CONTENT:
                return "assignment_content";
        }
        throw new IllegalArgumentException("Unrecognized type: " + type);
    }

    public long getContentId() {
        return mContentId;
    }

    public int getType() {
        return mType;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    public Parcelable getContent() {
        return mContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * These codes are written into parcels and switched on when reading, so each must stay
     * distinct and unchanged for a write and its read to agree.
     */
    public static final int TYPE_LINK = 0;
    public static final int TYPE_EMBED = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_PHOTO = 3;
    public static final int TYPE_FILE = 4;
    public static final int TYPE_QUIZ_CONTENT = 5;
    public static final int TYPE_ASSIGNMENT_CONTENT = 6;

    /**
     * Private constructor, for parcelling
     * @param parcel The parcel itself
     */
    private ShareableContent(Parcel parcel) {
        mContentId = parcel.readLong();
        mType = parcel.readInt();
        mCreatedAt = new Date(parcel.readLong());
        mUpdatedAt = new Date(parcel.readLong());
        // mType is already read here because it selects the loader for the payload.
        mContent = parcel.readParcelable(getClassLoader(mType));
    }

    /**
     * The file, photo and video codes share the File loader. An unknown code throws, so a parcel
     * carrying it cannot be rebuilt.
     */
    private ClassLoader getClassLoader(int type) {
        switch (type) {
            case TYPE_ASSIGNMENT_CONTENT:
                return Assignment.class.getClassLoader();
            case TYPE_QUIZ_CONTENT:
                return QuizContent.class.getClassLoader();
            case TYPE_EMBED:
                return Embed.class.getClassLoader();
            case TYPE_FILE:
            case TYPE_PHOTO:
            case TYPE_VIDEO:
                return File.class.getClassLoader();
            case TYPE_LINK:
                return Link.class.getClassLoader();
            default:
                throw new IllegalArgumentException("Unrecognized sharable-content: " + type);
        }
    }

    public static final Creator<ShareableContent> CREATOR = new Creator<ShareableContent>() {

        @Override
        public ShareableContent createFromParcel(Parcel source) {
            return new ShareableContent(source);
        }

        @Override
        public ShareableContent[] newArray(int size) {
            return new ShareableContent[size];
        }
    };

}
