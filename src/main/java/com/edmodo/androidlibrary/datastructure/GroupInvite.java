/*
 * Carries a group invite's id and a mutable accepted flag, parcelable so it can pass between
 * Android components. The flag is stored in the parcel as an int through TypeUtil and read back
 * the same way.
 */
package com.edmodo.androidlibrary.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.util.TypeUtil;

public class GroupInvite implements Parcelable {
    private long mId;
    private boolean mAccepted;

    public GroupInvite(long id, boolean accepted) {
        mId = id;
        mAccepted = accepted;
    }

    protected GroupInvite(Parcel in) {
        mId = in.readLong();
        // Reads in the order writeToParcel writes (id, then the flag as an int); changing one side
        // alone breaks the other.
        mAccepted = TypeUtil.toBoolean(in.readInt());
    }

    public static final Creator<GroupInvite> CREATOR = new Creator<GroupInvite>() {
        @Override
        public GroupInvite createFromParcel(Parcel in) {
            return new GroupInvite(in);
        }

        @Override
        public GroupInvite[] newArray(int size) {
            return new GroupInvite[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeInt(TypeUtil.toInt(mAccepted));
    }

    public long getId() {
        return mId;
    }

    public boolean isAccepted() {
        return mAccepted;
    }

    public void setAccepted(boolean accepted) {
        mAccepted = accepted;
    }
}
