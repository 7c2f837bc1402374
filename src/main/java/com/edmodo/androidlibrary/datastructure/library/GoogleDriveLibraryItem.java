/*
 * Describes one entry of a Google Drive listing: a folder, a regular file, a Google-native file
 * told apart by MIME type, or a synthetic up-one-level row built by createUpOneLevelItem. Every
 * field is fixed at construction except the access token, which is set afterwards through
 * setAccessToken and still travels with the item when parcelled. The type code drives
 * getFileTypeDisplayString, which for Google-native files switches further on the MIME type
 * constants declared here. Hashing uses the id string.
 */
package com.edmodo.androidlibrary.datastructure.library;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.StringIdentifiable;
import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;
import com.edmodo.androidlibrary.util.FileUtil;
import com.edmodo.androidlibrary.util.TypeUtil;

import java.util.Date;

public class GoogleDriveLibraryItem implements ChatMessage.ChatMessageAttachment, StringIdentifiable {

    /**
     * Type codes for mType; a TYPE_GOOGLE_FILE item gets a display string only when its MIME type
     * matches one of the constants below.
     */
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_GOOGLE_FILE = 2;
    public static final int TYPE_UP_ONE_LEVEL = 3;

    /**
     * MIME types of Google-native files, compared by exact string equality in
     * getFileTypeDisplayString.
     */
    public static final String MIME_TYPE_FOLDER = "application/vnd.google-apps.folder";
    public static final String MIME_TYPE_SPREADSHEET = "application/vnd.google-apps.spreadsheet";
    public static final String MIME_TYPE_DOCUMENT = "application/vnd.google-apps.document";
    public static final String MIME_TYPE_PRESENTATION = "application/vnd.google-apps.presentation";
    public static final String MIME_TYPE_DRAWING = "application/vnd.google-apps.drawing";

    /**
     * Fixed id of the up-one-level row, so hashCode has a non-null id to hash for it.
     */
    private static final String ID_UP_ONE_LEVEL = "up_one_level";

    public static final String URL_HOST_GOOGLE_DRIVE_FILE = "drive.google.com";
    public static final String URL_HOST_GOOGLE_DOCS_FILE = "docs.google.com";
    public static final String URL_PATH_SPREADSHEET = "spreadsheets";
    public static final String URL_PATH_DOCUMENT = "document";
    public static final String URL_PATH_PRESENTATION = "presentation";
    public static final String URL_PATH_DRAWING = "drawings";

    public static final Creator<GoogleDriveLibraryItem> CREATOR = new Creator<GoogleDriveLibraryItem>() {

        @Override
        public GoogleDriveLibraryItem createFromParcel(Parcel source) {
            return new GoogleDriveLibraryItem(source);
        }

        @Override
        public GoogleDriveLibraryItem[] newArray(int size) {
            return new GoogleDriveLibraryItem[size];
        }
    };

    private final int mType;
    private final String mId;
    private final String mTitle;
    private final String mMimeType;
    private final String mSelfLink;
    private final String mAlternateLink;
    private final String mWebContentLink;
    private final String mThumbnailLink;
    private final long mFileSize;
    private final Date mCreatedDate;
    private final Date mModifiedDate;
    private final boolean mShared;
    /**
     * The only mutable field; it is not a constructor argument and stays null until setAccessToken
     * is called.
     */
    private String mAccessToken;

    public GoogleDriveLibraryItem(int type,
                                  String id,
                                  String title,
                                  String mimeType,
                                  String selfLink,
                                  String alternateLink,
                                  String webContentLink,
                                  String thumbnailLink,
                                  long fileSize,
                                  Date createdDate,
                                  Date modifiedDate,
                                  boolean shared) {
        mType = type;
        mId = id;
        mTitle = title;
        mMimeType = mimeType;
        mSelfLink = selfLink;
        mAlternateLink = alternateLink;
        mWebContentLink = webContentLink;
        mThumbnailLink = thumbnailLink;
        mFileSize = fileSize;
        mCreatedDate = createdDate;
        mModifiedDate = modifiedDate;
        mShared = shared;
    }

    /**
     * Builds the navigation row with a fixed id and the localized go-back title; the MIME type,
     * links and dates are null, the size is 0 and shared is false. getFileTypeDisplayString
     * returns null for this row.
     */
    public static GoogleDriveLibraryItem createUpOneLevelItem(Context context) {
        return new GoogleDriveLibraryItem(
                TYPE_UP_ONE_LEVEL,
                ID_UP_ONE_LEVEL,
                context.getString(R.string.go_back),
                null,
                null,
                null,
                null,
                null,
                0,
                null,
                null,
                false
        );
    }

    /**
     * Reads fields in the order writeToParcel writes them, ending with the access token; the two
     * methods must be changed together.
     */
    private GoogleDriveLibraryItem(Parcel source) {
        mType = source.readInt();
        mId = source.readString();
        mTitle = source.readString();
        mMimeType = source.readString();
        mSelfLink = source.readString();
        mAlternateLink = source.readString();
        mWebContentLink = source.readString();
        mThumbnailLink = source.readString();
        mFileSize = source.readLong();
        mCreatedDate = (Date) source.readSerializable();
        mModifiedDate = (Date) source.readSerializable();
        // The boolean travels as an int and is converted through TypeUtil on both sides.
        mShared = TypeUtil.toBoolean(source.readInt());
        mAccessToken = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mMimeType);
        dest.writeString(mSelfLink);
        dest.writeString(mAlternateLink);
        dest.writeString(mWebContentLink);
        dest.writeString(mThumbnailLink);
        dest.writeLong(mFileSize);
        dest.writeSerializable(mCreatedDate);
        dest.writeSerializable(mModifiedDate);
        dest.writeInt(TypeUtil.toInt(mShared));
        dest.writeString(mAccessToken);
    }

    @Override
    public int hashCode() {
        // Hashes the id string, so mId must be non-null; equals is not overridden, so equality
        // remains object identity.
        return mId.hashCode();
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    @Override
    public String getId() {
        return mId;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getSelfLink() {
        return mSelfLink;
    }

    public String getAlternateLink() {
        return mAlternateLink;
    }

    public String getWebContentLink() {
        return mWebContentLink;
    }

    @Override
    public String getThumbUrl() {
        return mThumbnailLink;
    }

    @Override
    public String getFileTypeDisplayString() {
        // Regular files get a string derived from the title and folders a fixed string.
        // Google-native files get one chosen by MIME type, the up-one-level row gets null, and any
        // other type code throws IllegalArgumentException.
        switch (mType) {
            case GoogleDriveLibraryItem.TYPE_FOLDER:
                return BaseEdmodoContext.getStringById(R.string.folder);

            case GoogleDriveLibraryItem.TYPE_FILE:
                return FileUtil.getFileTypeString(mTitle);

            case GoogleDriveLibraryItem.TYPE_GOOGLE_FILE:
                // mMimeType must be non-null here, because switching on a null String throws
                // NullPointerException; an unrecognised MIME type is logged and yields null
                // instead of throwing.
                switch (mMimeType) {
                    case GoogleDriveLibraryItem.MIME_TYPE_FOLDER:
                        return BaseEdmodoContext.getStringById(R.string.folder);
                    case GoogleDriveLibraryItem.MIME_TYPE_SPREADSHEET:
                        return BaseEdmodoContext.getStringById(R.string.google_drive_spreadsheet);
                    case GoogleDriveLibraryItem.MIME_TYPE_DOCUMENT:
                        return BaseEdmodoContext.getStringById(R.string.google_drive_document);
                    case GoogleDriveLibraryItem.MIME_TYPE_PRESENTATION:
                        return BaseEdmodoContext.getStringById(R.string.google_drive_presentation);
                    case GoogleDriveLibraryItem.MIME_TYPE_DRAWING:
                        return BaseEdmodoContext.getStringById(R.string.google_drive_drawing);
                    default:
                        BaseEdmodoContext.logException(new IllegalArgumentException("Unknown GoogleDriveLibraryItem Mime Type: " + mMimeType));
                        return null;
                }

            case GoogleDriveLibraryItem.TYPE_UP_ONE_LEVEL:
                return null;

            default:
                throw new IllegalArgumentException("Unexpected type: " + mType);

        }
    }

    public long getFileSize() {
        return mFileSize;
    }

    public Date getCreatedDate() {
        return mCreatedDate;
    }

    public Date getModifiedDate() {
        return mModifiedDate;
    }

    public boolean isShared() {
        return mShared;
    }

    /**
     * Stored after construction and carried through parcelling, so it must be set before the item
     * is passed on if the receiver needs it.
     */
    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
