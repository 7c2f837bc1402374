/*
 * Links a student with a family member and presents the student as a stream source that a parent
 * can follow. The stream source type is always the fixed string "relationship". The id and name
 * come from the student user, not from the relationship's own string id. Instances cross Parcels
 * with the two strings first and the two users after, and the reader and writer must keep that
 * order.
 */
package com.edmodo.androidlibrary.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.recipients.User;

/**
 * Represents a relationship between a student and a family member (typically a parent)
 */

public class Relationship implements ParentStreamSource {

    private String mId;
    private String mRelation;
    private User mStudent;
    private User mFamilyMember;

    public Relationship(String id, String relation, User student, User familyMember) {
        mId = id;
        mRelation = relation;
        mStudent = student;
        mFamilyMember = familyMember;
    }

    public String getStreamSourceName() {
        // The name here and the id below both come from mStudent; mFamilyMember plays no part in
        // the stream source view.
        return mStudent.getName();
    }

    public long getStreamSourceId() {
        return mStudent.getId();
    }

    public String getStreamSourceType() {
        // The type is a constant, unlike ParentAssociation, which returns the entity_type it was
        // given.
        return "relationship";
    }

    public String getId() {
        return mId;
    }

    public String getRelation() {
        return mRelation;
    }

    public User getStudent() {
        return mStudent;
    }

    public User getFamilyMember() {
        return mFamilyMember;
    }

    //===================================================
    // Parcelable
    //===================================================

    public Relationship(Parcel parcel) {
        mId = parcel.readString();
        mRelation = parcel.readString();
        // Both users are read with User's class loader, matching how writeToParcel stores them
        // with writeParcelable.
        mStudent = parcel.readParcelable(User.class.getClassLoader());
        mFamilyMember = parcel.readParcelable(User.class.getClassLoader());
    }

    public static final Parcelable.Creator<Relationship> CREATOR = new Parcelable.Creator<Relationship>() {

        @Override
        public Relationship createFromParcel(Parcel in) {
            return new Relationship(in);
        }

        @Override
        public Relationship[] newArray(int size) {
            return new Relationship[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mRelation);
        dest.writeParcelable(mStudent, flags);
        dest.writeParcelable(mFamilyMember, flags);
    }
}
