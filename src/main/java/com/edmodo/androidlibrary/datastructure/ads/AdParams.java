/*
 * Holds the targeting values for one ad request (an ad unit id, audience type, country, grade and
 * subject lists, district and time of day) and carries them across a Parcel. writeToParcel and the
 * private Parcel constructor must list the seven fields in the same order, because the parcel
 * holds no field names. CREATOR is the entry point Android uses to rebuild an instance from that
 * stream.
 */
package com.edmodo.androidlibrary.datastructure.ads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Ad Unit ID             <String>
 * Audience Type          <String>
 * Country                <String>
 * Grade(s)               <String>
 * Subject(s)             <String>
 * District               <String>
 * Time of day            <String>
 */

public class AdParams implements Parcelable
{

    private final String mAdUnitId;
    private final String mAudienceType;
    private final String mCountry;
    private final ArrayList<String> mGrades;
    private final ArrayList<String> mSubjects;
    private final String mDistrict;
    private final String mTimeOfDay;

    public AdParams(String adUnitId, String audienceType, String country, ArrayList<String> grades, ArrayList<String> subjects, String district, String timeOfDay)
    {

        mAdUnitId = adUnitId;
        mAudienceType = audienceType;
        mCountry = country;
        // The lists are stored as passed, not copied, so later changes by the caller show through
        // here and through getGrades and getSubjects; final fixes only the reference.
        mGrades = grades;
        mSubjects = subjects;
        mDistrict = district;
        mTimeOfDay = timeOfDay;
    }

    private AdParams(Parcel in)
    {

        mAdUnitId = in.readString();
        mAudienceType = in.readString();
        mCountry = in.readString();
        // createStringArrayList pairs with writeStringList below: a list written as null reads
        // back as null, and an empty one reads back as an empty ArrayList.
        mGrades = in.createStringArrayList();
        mSubjects = in.createStringArrayList();
        mDistrict = in.readString();
        mTimeOfDay = in.readString();
    }

    @Override
    public int describeContents()
    {

        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

        dest.writeString(mAdUnitId);
        dest.writeString(mAudienceType);
        dest.writeString(mCountry);
        dest.writeStringList(mGrades);
        dest.writeStringList(mSubjects);
        dest.writeString(mDistrict);
        dest.writeString(mTimeOfDay);
    }

    public static final Creator<AdParams> CREATOR = new Creator<AdParams>()
    {

        @Override
        public AdParams createFromParcel(Parcel in)
        {

            return new AdParams(in);
        }

        @Override
        public AdParams[] newArray(int size)
        {

            return new AdParams[size];
        }
    };

    public String getAdUnitId()
    {

        return mAdUnitId;
    }

    public String getAudienceType()
    {

        return mAudienceType;
    }

    public String getCountry()
    {

        return mCountry;
    }

    public ArrayList<String> getGrades()
    {

        return mGrades;
    }

    public ArrayList<String> getSubjects()
    {

        return mSubjects;
    }

    public String getDistrict()
    {

        return mDistrict;
    }

    public String getTimeOfDay()
    {

        return mTimeOfDay;
    }
}
