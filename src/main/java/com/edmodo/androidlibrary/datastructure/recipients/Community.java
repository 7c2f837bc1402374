/*
 * Describes a community recipient such as a school or district, identified by a string id plus a
 * numeric entity id and classified by one of the TYPE constants. Every field is fixed at
 * construction except the membership id, which is set later; its presence marks the community as
 * joined. Instances are Parcelable. BaseRecipient writes the recipient type first, then this class
 * writes its fields, including the membership id, in an order the Parcel constructor mirrors. City
 * and state are combined into a display string through a localized resource.
 */
package com.edmodo.androidlibrary.datastructure.recipients;

import android.os.Parcel;
import android.text.TextUtils;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.StringIdentifiable;
import com.edmodo.androidlibrary.util.TypeUtil;

public class Community extends BaseRecipient implements StringIdentifiable {

    /**
     * Community type codes kept in mType: TYPE_UNKNOWN is -1 and the rest run from 0 to 7.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_PUBLISHER_COMMUNITY = 0;
    public static final int TYPE_SUBJECT_COMMUNITY = 1;
    public static final int TYPE_DISTRICT = 2;
    public static final int TYPE_PUBLIC_DISTRICT = 3;
    public static final int TYPE_PARENT_DISTRICT = 4;
    public static final int TYPE_SCHOOL = 5;
    public static final int TYPE_PUBLIC_SCHOOL = 6;
    public static final int TYPE_PARENT_SCHOOL = 7;

    private final String mId;
    private final int mType;
    private final long mEntityId;
    private final String mName;
    private final String mSmallAvatarUrl;
    private final String mLargeAvatarUrl;
    private final boolean mPremium;
    private final String mCity;
    private final String mState;
    private final long mMemberCount;
    /**
     * This is the only mutable field. No constructor sets it, so it starts null and isJoined stays
     * false until setMembershipId gives it a non-null value.
     */
    private String mMembershipId;

    /**
     * Minimal constructor: name, avatars, city and state are null, premium is false and the member
     * count is 0.
     */
    public Community(int type, String id, long entityId) {
        super(BaseRecipient.COMMUNITY);

        mId = id;
        mType = type;
        mEntityId = entityId;
        mName = null;
        mSmallAvatarUrl = null;
        mLargeAvatarUrl = null;
        mPremium = false;
        mCity = null;
        mState = null;
        mMemberCount = 0;
    }

    public Community(
            int type,
            String id,
            long entityId,
            String name,
            String smallAvatarUrl,
            String largeAvatarUrl,
            boolean isPremium,
            long numMembers,
            String city,
            String state) {
        super(BaseRecipient.COMMUNITY);

        mId = id;
        mType = type;
        mEntityId = entityId;
        mName = name;
        mSmallAvatarUrl = smallAvatarUrl;
        mLargeAvatarUrl = largeAvatarUrl;
        mPremium = isPremium;
        mMemberCount = numMembers;
        mCity = city;
        mState = state;
    }

    /**
     * Field order must match writeToParcel exactly. The membership id sits between the member
     * count and the city, unlike the order of the constructor arguments. The premium flag travels
     * as an int converted by TypeUtil.
     */
    private Community(Parcel in) {
        super(in);

        mId = in.readString();
        mType = in.readInt();
        mEntityId = in.readLong();
        mName = in.readString();
        mSmallAvatarUrl = in.readString();
        mLargeAvatarUrl = in.readString();
        mPremium = TypeUtil.toBoolean(in.readInt());
        mMemberCount = in.readLong();
        mMembershipId = in.readString();
        mCity = in.readString();
        mState = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(mId);
        dest.writeInt(mType);
        dest.writeLong(mEntityId);
        dest.writeString(mName);
        dest.writeString(mSmallAvatarUrl);
        dest.writeString(mLargeAvatarUrl);
        dest.writeInt(TypeUtil.toInt(mPremium));
        dest.writeLong(mMemberCount);
        dest.writeString(mMembershipId);
        dest.writeString(mCity);
        dest.writeString(mState);
    }

    @Override
    public int hashCode() {
        // Hashes the entity id, not the string id, truncated to an int. With BaseRecipient.equals,
        // two communities are therefore equal when their names match and their truncated entity
        // ids match.
        return (int) mEntityId;
    }

    @Override
    public String getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public long getEntityId() {
        return mEntityId;
    }

    @Override
    public String getName() {
        return mName;
    }

    public String getSmallAvatar() {
        return mSmallAvatarUrl;
    }

    public String getLargeAvatar() {
        return mLargeAvatarUrl;
    }

    public boolean isPremium() {
        return mPremium;
    }

    public long getMemberCount() {
        return mMemberCount;
    }

    public boolean isJoined() {
        return mMembershipId != null;
    }

    public void setMembershipId(String membershipId) {
        mMembershipId = membershipId;
    }

    public String getMembershipId() {
        return mMembershipId;
    }

    public String getCity() {
        return mCity;
    }

    public String getState() {
        return mState;
    }

    /**
     * Uses the formatted city_state resource when both parts are non-empty. Otherwise it returns
     * the city alone if that is non-empty, and otherwise the state as stored, which may be null or
     * empty. For example, city "Austin" with state "" returns "Austin".
     */
    public String getCityStateString() {
        if (!TextUtils.isEmpty(mCity) && !TextUtils.isEmpty(mState)) {
            return BaseEdmodoContext.getStringById(R.string.city_state, mCity, mState);
        } else if (!TextUtils.isEmpty(mCity)) {
            return mCity;
        } else {
            return mState;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Community> CREATOR = new Creator<Community>() {
        @Override
        public Community createFromParcel(Parcel in) {
            return new Community(in);
        }

        @Override
        public Community[] newArray(int size) {
            return new Community[size];
        }
    };
}
