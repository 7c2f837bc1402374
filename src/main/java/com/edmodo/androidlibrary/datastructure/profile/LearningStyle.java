/*
 * Describes one learning style, with an int id, a type, a description and an image URL, as an
 * immutable Parcelable. ProfileMetadata carries a list of these, and UserProfile's constructor
 * passes a selected one on to its superclass.
 */
package com.edmodo.androidlibrary.datastructure.profile;

import android.os.Parcel;
import android.os.Parcelable;

public class LearningStyle implements Parcelable {
    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<LearningStyle> CREATOR =
            new Creator<LearningStyle>() {
                @Override
                public LearningStyle createFromParcel(Parcel source) {
                    return new LearningStyle(source);
                }

                @Override
                public LearningStyle[] newArray(int size) {
                    return new LearningStyle[size];
                }
            };

    private final int mId;
    private final String mType;
    private final String mDescription;
    private final String mImageUrl;

    public LearningStyle(int id, String type, String description, String imageUrl) {
        mId = id;
        mType = type;
        mDescription = description;
        mImageUrl = imageUrl;
    }

    public int getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // Writes an int then three strings in the order the private Parcel constructor reads them;
        // changing one side without the other would shift every later string into the wrong field.
        dest.writeInt(mId);
        dest.writeString(mType);
        dest.writeString(mDescription);
        dest.writeString(mImageUrl);
    }

    private LearningStyle(Parcel in) {
        mId = in.readInt();
        mType = in.readString();
        mDescription = in.readString();
        mImageUrl = in.readString();
    }
}
