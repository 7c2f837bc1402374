/*
 * Describes a school with its location, grade range and flags, and serves both as a
 * ParentAssociation entity and as a long-identified item. Three public constructors fill different
 * subsets of fields and leave the rest null, false or zero. Static factories build the home-school
 * and higher-education entries under negative sentinel ids. getName swaps in localized resource
 * strings for those ids, and getSchoolInfo joins city, state and country into one line. The Parcel
 * constructor and writeToParcel must keep the same field order, with mNewlyAdded last.
 */
package com.edmodo.androidlibrary.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.util.TypeUtil;

public class School implements ParentAssociation.ParentAssociationEntity, LongIdentifiable {

    /**
     * Sentinel ids: the negative values mark the home-school and higher-education entries that
     * getName relabels, and 0 is the id the convenience constructor assigns.
     */
    public static final long ID_HOME_SCHOOL = -1;
    public static final long ID_HIGHER_ED = -2;
    public static final long ID_NO_SCHOOL = 0;

    /**
     * Resource ids for the labels, looked up through BaseEdmodoContext both when the sentinel
     * schools are built and on each getName call for a sentinel id.
     */
    private static final int STRING_HOME_SCHOOL = R.string.home_school;
    private static final int STRING_HIGHER_EDUCATION = R.string.higher_education;

    /**
     * Only the Parcel constructor sets this; every other constructor leaves it false, and it
     * travels last in the Parcel.
     */
    private boolean mNewlyAdded = false;
    private long mId;
    private final String mName;
    private final String mAddress;
    private final String mCity;
    private final String mCounty;
    private final String mState;
    private final String mZip;
    private final String mCountryId;
    private final String mSubdomain;
    private final String mStartGrade;
    private final String mEndGrade;
    private final boolean mUserCreated;
    private final boolean mIsSnapshotEnabled;
    private final int mOfficialId;
    private String mCoverImageUrl;
    private String mDistrictName;

    /**
     * Primary constructor
     */
    public School(long id, String name, String address, String city, String county, String state, String zip, String countryId,
                  String subdomain, String startGrade, String endGrade, boolean userCreated, boolean isSnapshotEnabled,
                  int officialId, String coverImageUrl, String districtName) {
        mId = id;
        mName = name;
        mAddress = address;
        mCity = city;
        mCounty = county;
        mState = state;
        mZip = zip;
        mCountryId = countryId;
        mSubdomain = subdomain;
        mStartGrade = startGrade;
        mEndGrade = endGrade;
        mUserCreated = userCreated;
        mIsSnapshotEnabled = isSnapshotEnabled;
        mOfficialId = officialId;
        mCoverImageUrl = coverImageUrl;
        mDistrictName = districtName;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Booleans arrive as ints through
     * TypeUtil, so a change in order shifts every later value.
     */
    private School(Parcel parcel) {
        mId = parcel.readLong();
        mName = parcel.readString();
        mAddress = parcel.readString();
        mCity = parcel.readString();
        mCounty = parcel.readString();
        mState = parcel.readString();
        mZip = parcel.readString();
        mCountryId = parcel.readString();
        mSubdomain = parcel.readString();
        mStartGrade = parcel.readString();
        mEndGrade = parcel.readString();
        mUserCreated = TypeUtil.toBoolean(parcel.readInt());
        mIsSnapshotEnabled = TypeUtil.toBoolean(parcel.readInt());
        mOfficialId = parcel.readInt();
        mCoverImageUrl = parcel.readString();
        mDistrictName = parcel.readString();

        mNewlyAdded = TypeUtil.toBoolean(parcel.readInt());
    }

    /**
     * Convenience constructor, does not include optional paramters and assumes a new school
     * should be created
     */
    public School(String name, String address, String city, String state, String zip, String countryId,
                  String startGrade, String endGrade, boolean userCreated) {
        // Id 0 equals ID_NO_SCHOOL, so the school carries no server id yet; county, subdomain,
        // cover image and district stay null.
        mId = 0;
        mName = name;
        mAddress = address;
        mCity = city;
        mCounty = null;
        mState = state;
        mZip = zip;
        mCountryId = countryId;
        mSubdomain = null;
        mStartGrade = startGrade;
        mEndGrade = endGrade;
        mUserCreated = userCreated;
        mIsSnapshotEnabled = false;
        mOfficialId = 0;
        mCoverImageUrl = null;
        mDistrictName = null;
    }

    /**
     * Simplified constructor with a primary key and name.
     */
    public School(long id, String name) {
        mId = id;
        mName = name;
        mAddress = null;
        mCity = null;
        mCounty = null;
        mState = null;
        mZip = null;
        mCountryId = null;
        mSubdomain = null;
        mStartGrade = null;
        mEndGrade = null;
        mUserCreated = false;
        mIsSnapshotEnabled = false;
        mOfficialId = 0;
        mCoverImageUrl = null;
        mDistrictName = null;
    }

    /**
     * Returns a representation of a home school
     */
    public static School getHomeSchool() {
        // The name is resolved now and stored, but getName resolves it again from the resource on
        // each call because the id is a sentinel.
        return new School(ID_HOME_SCHOOL, BaseEdmodoContext.getStringById(STRING_HOME_SCHOOL));
    }

    /**
     * Returns a representation of a Higher Education school (e.g., for college students)
     */
    public static School getHigherEdSchool() {
        return new School(ID_HIGHER_ED, BaseEdmodoContext.getStringById(STRING_HIGHER_EDUCATION));
    }

    public static final Parcelable.Creator<School> CREATOR = new Parcelable.Creator<School>() {
        public School createFromParcel(Parcel reader) {
            return new School(reader);
        }

        public School[] newArray(int size) {
            return new School[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeString(mAddress);
        dest.writeString(mCity);
        dest.writeString(mCounty);
        dest.writeString(mState);
        dest.writeString(mZip);
        dest.writeString(mCountryId);
        dest.writeString(mSubdomain);
        dest.writeString(mStartGrade);
        dest.writeString(mEndGrade);
        // Booleans are stored as ints via TypeUtil and converted back in the Parcel constructor.
        dest.writeInt(TypeUtil.toInt(mUserCreated));
        dest.writeInt(TypeUtil.toInt(mIsSnapshotEnabled));
        dest.writeInt(mOfficialId);
        dest.writeString(mCoverImageUrl);
        dest.writeString(mDistrictName);

        dest.writeInt(TypeUtil.toInt(mNewlyAdded));
    }

    public long getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        // For sentinel ids the stored mName is ignored and the string resource is read again, so
        // the label follows the current resources even after a Parcel round trip.
        if (mId == ID_HOME_SCHOOL) {
            return BaseEdmodoContext.getStringById(STRING_HOME_SCHOOL);
        }
        if (mId == ID_HIGHER_ED) {
            return BaseEdmodoContext.getStringById(STRING_HIGHER_EDUCATION);
        }
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getCity() {
        return mCity;
    }

    public String getCounty() {
        return mCounty;
    }

    public String getState() {
        return mState;
    }

    public String getZip() {
        return mZip;
    }

    public String getCountryId() {
        return mCountryId;
    }

    public String getSubdomain() {
        return mSubdomain;
    }

    public String getStartGrade() {
        return mStartGrade;
    }

    public String getEndGrade() {
        return mEndGrade;
    }

    public boolean isUserCreated() {
        return mUserCreated;
    }

    public boolean isSnapshotEnabled() {
        return mIsSnapshotEnabled;
    }

    public int getOfficialId() {
        return mOfficialId;
    }

    public String getCoverImageUrl() {
        return mCoverImageUrl;
    }

    public String getDistrictName() {
        return mDistrictName;
    }

    public String getSchoolInfo() {
        StringBuilder builder = new StringBuilder();

        if (mCity != null) {
            builder.append(mCity);
        }

        if (mState != null) {
            // The comma test uses the builder's length, so an empty-string city adds nothing and
            // the state follows without a leading comma.
            if (builder.length() == 0) {
                builder.append(mState);
            } else {
                builder.append(", ").append(mState);
            }
        }

        if (mCountryId != null) {
            if (builder.length() == 0) {
                builder.append(mCountryId);
            } else {
                builder.append(", ").append(mCountryId);
            }
        }

        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
