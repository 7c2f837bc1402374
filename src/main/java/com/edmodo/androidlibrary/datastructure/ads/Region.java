/*
 * Describes an ad region by id, provider, name and key, together with its AdPositions, and passes
 * all of it through a Parcel with the nested positions object written last. getId also makes it
 * usable as a LongIdentifiable.
 */
package com.edmodo.androidlibrary.datastructure.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.LongIdentifiable;

public class Region implements Parcelable, LongIdentifiable
{

    private final long mId;
    /**
     * Provider and name have no getter in this class; they are only carried through the
     * constructor and the parcel.
     */
    private final String mProvider;
    private final String mName;
    private final String mKey;
    private final AdPositions mAdPositions;

    public Region(long id, String provider, String name, String key, AdPositions adPositions)
    {

        mId = id;
        mProvider = provider;
        mName = name;
        mKey = key;
        mAdPositions = adPositions;
    }

    private Region(Parcel in)
    {

        mId = in.readLong();
        mProvider = in.readString();
        mName = in.readString();
        mKey = in.readString();
        // AdPositions' class loader is passed so the nested object can be found when unparceling;
        // a null written by writeToParcel reads back as null.
        mAdPositions = in.readParcelable(AdPositions.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

        dest.writeLong(mId);
        dest.writeString(mProvider);
        dest.writeString(mName);
        dest.writeString(mKey);
        // writeParcelable records the object's class name before its fields, which is why the
        // reading side needs a class loader; a null mAdPositions is written as a null marker
        // rather than failing.
        dest.writeParcelable(mAdPositions, flags);
    }

    public static final Creator<Region> CREATOR = new Creator<Region>()
    {

        @Override
        public Region createFromParcel(Parcel in)
        {

            return new Region(in);
        }

        @Override
        public Region[] newArray(int size)
        {

            return new Region[size];
        }
    };

    @Override
    public long getId()
    {

        return mId;
    }

    public String getKey()
    {

        return mKey;
    }

    public AdPositions getAdPositions()
    {

        return mAdPositions;
    }
}
