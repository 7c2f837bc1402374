/*
 * Holds one education entry of a profile: its own id, the owning profile's id, and year, field of
 * study, institution and degree as strings. It is an immutable Parcelable whose writeToParcel and
 * private Parcel constructor agree on the sequence long, long, then four strings. UserProfile
 * keeps a list of these and parcels it as a typed list.
 */
package com.edmodo.androidlibrary.datastructure.profile;

import android.os.Parcel;
import android.os.Parcelable;

public class Education implements Parcelable {
    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<Education> CREATOR =
            new Creator<Education>() {
                @Override
                public Education createFromParcel(Parcel source) {
                    return new Education(source);
                }

                @Override
                public Education[] newArray(int size) {
                    return new Education[size];
                }
            };

    private final long mId;
    private final long mProfileId;
    /**
     * The year is kept as a string, so whatever text the source supplied is held unchanged.
     */
    private final String mYear;
    private final String mStudyField;
    private final String mInstitutionName;
    private final String mDegreeName;

    public Education(long id, long profileId, String year, String studyField, String institutionName,
                     String degreeName) {

        mId = id;
        mProfileId = profileId;
        mYear = year;
        mStudyField = studyField;
        mInstitutionName = institutionName;
        mDegreeName = degreeName;
    }

    public long getId() {
        return mId;
    }

    public long getProfileId() {
        return mProfileId;
    }

    public String getYear() {
        return mYear;
    }

    public String getStudyField() {
        return mStudyField;
    }

    public String getInstitutionName() {
        return mInstitutionName;
    }

    public String getDegreeName() {
        return mDegreeName;
    }

    /**
     * Reads in the exact sequence written by writeToParcel; since the last four fields are all
     * strings, swapping two writes, say institution and degree, would not fail but would return
     * each value in the other's field.
     */
    private Education(Parcel in) {
        mId = in.readLong();
        mProfileId = in.readLong();
        mYear = in.readString();
        mStudyField = in.readString();
        mInstitutionName = in.readString();
        mDegreeName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mProfileId);
        dest.writeString(mYear);
        dest.writeString(mStudyField);
        dest.writeString(mInstitutionName);
        dest.writeString(mDegreeName);
    }
}
