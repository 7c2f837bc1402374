/*
 * Common base for message recipients such as users, groups, communities, topics and all
 * connections. It stores a recipient-type code, writes it as the first Parcel value, and defines
 * equality from the name and hash code that subclasses supply. Subclasses must call
 * super.writeToParcel before writing their own fields, and super(in) before reading them.
 */
package com.edmodo.androidlibrary.datastructure.recipients;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public abstract class BaseRecipient implements Parcelable {
    /**
     * Recipient-type codes kept in mRecipientType and written first to every Parcel.
     */
    public final static int USER = 0;
    public final static int GROUP = 1;
    public final static int COMMUNITY = 2;
    public final static int TOPIC = 3;
    public final static int ALL_CONNECTIONS = 4;

    private final int mRecipientType;

    public BaseRecipient(int type) {
        mRecipientType = type;
    }

    protected BaseRecipient(Parcel in) {
        mRecipientType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRecipientType);
    }

    /**
     * Two recipients are equal when the names match and the hash codes match, regardless of
     * subclass. Null names are compared safely.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof BaseRecipient) {
            BaseRecipient recipient = (BaseRecipient) object;
            return TextUtils.equals(getName(), recipient.getName())
                    && hashCode() == recipient.hashCode();
        }

        return false;
    }

    public int getRecipientType() {
        return mRecipientType;
    }

    abstract public String getName();
}
