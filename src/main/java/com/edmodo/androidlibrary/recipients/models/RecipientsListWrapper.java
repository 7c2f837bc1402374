/*
 * Immutable row model for the all-recipients list: the Type says which kind of row it is, and only
 * the field that kind needs is filled, the other left null. The public constructors fix which
 * field goes with which call, and the Parcelable methods let rows travel in a Parcel, reading the
 * three fields back in the order they were written.
 */
package com.edmodo.androidlibrary.recipients.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.groups.GroupMembership;

/**
 * One row of the all-recipients list: the students button, a section header or a (small) group,
 * so the adapter knows what to display.
 */
public class RecipientsListWrapper implements Parcelable {

    public enum Type {
        STUDENTS_BUTTON, SECTION_HEADER, MAIN_GROUP, SMALL_GROUP
    }

    private final Type mType;
    /** Only for SECTION_HEADER rows. */
    private final String mSectionHeaderName;
    /** Only for MAIN_GROUP and SMALL_GROUP rows. */
    private final GroupMembership mGroupMembership;

    /**
     * For a row that needs neither a header name nor a group, such as the students button.
     */
    public RecipientsListWrapper(Type type) {
        this(type, null, null);
    }

    public RecipientsListWrapper(Type type, String sectionHeaderName) {
        this(type, sectionHeaderName, null);
    }

    public RecipientsListWrapper(Type type, GroupMembership groupMembership) {
        this(type, null, groupMembership);
    }

    /**
     * All public constructors route here, passing null for the field their row type does not use.
     */
    private RecipientsListWrapper(Type type, String sectionHeaderName,
            GroupMembership groupMembership) {
        mType = type;
        mSectionHeaderName = sectionHeaderName;
        mGroupMembership = groupMembership;
    }

    private RecipientsListWrapper(Parcel source) {
        // Same order as writeToParcel: type, header name, membership.
        mType = (Type) source.readSerializable();
        mSectionHeaderName = source.readString();
        mGroupMembership = source.readParcelable(GroupMembership.class.getClassLoader());
    }

    public Type getType() {
        return mType;
    }

    public String getSectionHeaderName() {
        return mSectionHeaderName;
    }

    public GroupMembership getGroupMembership() {
        return mGroupMembership;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type goes in as a Serializable enum, and the header name and membership are written
        // even when null, so every row type has the same three-field layout.
        dest.writeSerializable(mType);
        dest.writeString(mSectionHeaderName);
        dest.writeParcelable(mGroupMembership, flags);
    }

    /**
     * Required by Parcelable: rebuilds a row through the Parcel constructor, and makes typed
     * arrays when a list of rows is read back.
     */
    public static final Creator<RecipientsListWrapper> CREATOR =
            new Creator<RecipientsListWrapper>() {
                @Override
                public RecipientsListWrapper createFromParcel(Parcel source) {
                    return new RecipientsListWrapper(source);
                }

                @Override
                public RecipientsListWrapper[] newArray(int size) {
                    return new RecipientsListWrapper[size];
                }
            };
}
