/*
 * Records one user's membership in a group: an id, an integer role code, a display colour, a
 * small-group flag, and the group and user. Through GenericClass it also acts as a class entry,
 * taking its name and class id from the wrapped group and reporting a fixed "Group" class type.
 * getTypeString maps role codes 0 to 4 to their strings. Equality and hashing use only the id.
 */
package com.edmodo.androidlibrary.datastructure.groups;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.LongIdentifiable;
import com.edmodo.androidlibrary.datastructure.planner.GenericClass;
import com.edmodo.androidlibrary.datastructure.recipients.Group;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.util.TypeUtil;

public class GroupMembership implements LongIdentifiable, Parcelable, GenericClass {
    public static final String DEFAULT_BLUE = "#276bb0";

    private static final String CLASS_TYPE = "Group";

    /**
     * Each role has a string and an int code. getTypeString converts a code to its string and
     * accepts only these five codes.
     */
    public static final String CO_TEACHER = "co_teacher";
    public static final int TYPE_CO_TEACHER = 1;
    public static final String OWNER = "owner";
    public static final int TYPE_OWNER = 0;
    public static final String READ_ONLY_MEMBER = "read_only_member";
    public static final int TYPE_READ_ONLY_MEMBER = 3;
    public static final String READ_WRITE_MEMBER = "read_write_member";
    public static final int TYPE_READ_WRITE_MEMBER = 2;
    public static final String PENDING_MEMBER = "pending_member";
    public static final int TYPE_PENDING_MEMBER = 4;

    private final long mId;
    /**
     * The only mutable field, changed by setType. Any int is accepted here, and a code outside 0
     * to 4 only fails later, in getTypeString.
     */
    private int mType;
    private final String mHexColor;
    private final boolean mIsSmallGroup;
    private final Group mGroup;
    private final User mUser;

    public GroupMembership(long id, int type, String hexColor, boolean isSmallGroup, Group group, User user) {
        mId = id;
        mType = type;
        mHexColor = hexColor;
        mIsSmallGroup = isSmallGroup;
        mGroup = group;
        mUser = user;
    }

    private GroupMembership(Parcel parcel) {
        mId = parcel.readLong();
        mType = parcel.readInt();
        mHexColor = parcel.readString();
        // The small-group flag is written as an int and converted back by TypeUtil, so both sides
        // must use the matching TypeUtil conversions.
        mIsSmallGroup = TypeUtil.toBoolean(parcel.readInt());
        mGroup = parcel.readParcelable(Group.class.getClassLoader());
        mUser = parcel.readParcelable(User.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeInt(mType);
        dest.writeString(mHexColor);
        dest.writeInt(TypeUtil.toInt(mIsSmallGroup));
        dest.writeParcelable(mGroup, flags);
        dest.writeParcelable(mUser, flags);
    }

    public static final Creator<GroupMembership> CREATOR = new Creator<GroupMembership>() {
        @Override
        public GroupMembership createFromParcel(Parcel source) {
            return new GroupMembership(source);
        }

        @Override
        public GroupMembership[] newArray(int size) {
            return new GroupMembership[size];
        }
    };

    @Override
    public boolean equals(Object object) {
        // instanceof is false for null, so null returns false. Two memberships with the same id
        // are equal even if their type or group differ.
        if (!(object instanceof GroupMembership)) {
            return false;
        }
        GroupMembership that = (GroupMembership) object;
        return this.getId() == that.getId();
    }

    @Override
    public int hashCode() {
        // The cast keeps the low 32 bits, so ids 1 and 4294967297 get the same hash. Equal ids
        // still give equal hashes, which keeps this consistent with equals.
        return (int) mId;
    }

    @Override
    public long getId() {
        return mId;
    }

    public String getTypeString() {
        switch (mType) {
        case TYPE_OWNER:
            return OWNER;

        case TYPE_CO_TEACHER:
            return CO_TEACHER;

        case TYPE_READ_WRITE_MEMBER:
            return READ_WRITE_MEMBER;

        case TYPE_READ_ONLY_MEMBER:
            return READ_ONLY_MEMBER;

        case TYPE_PENDING_MEMBER:
            return PENDING_MEMBER;

        default:
            // A code from the constructor, the parcel or setType that is outside the five known
            // codes, such as 7, ends here as an IllegalArgumentException.
            throw new IllegalArgumentException("Invalid membership type: " + mType);
        }
    }

    public int getType() {
        return mType;
    }

    @Override
    public String getName() {
        return mGroup != null ? mGroup.getName() : null;
    }

    @Override
    public String getHexColor() {
        return mHexColor;
    }

    @Override
    public long getClassId() {
        // Returns -1 when no group is attached, so callers get a sentinel rather than a
        // NullPointerException. getName likewise returns null in that case.
        return mGroup != null ? mGroup.getId() : -1;
    }

    @Override
    public String getClassType() {
        return CLASS_TYPE;
    }

    public boolean isSmallGroup() {
        return mIsSmallGroup;
    }

    public Group getGroup() {
        return mGroup;
    }

    public User getUser() {
        return mUser;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Owners (0) and co-teachers (1) count as admins. Read-write, read-only and pending members do
     * not.
     */
    public boolean isAdmin() {
        return mType == TYPE_OWNER || mType == TYPE_CO_TEACHER;
    }
}
