/*
 * Holds one link from a parent to a school, district or group, and exposes the linked entity's
 * type, id and name as a stream source. ParentAssociationParser builds instances from JSON. The
 * Parcel constructor and writeToParcel must handle the four fields in the same order: id, type,
 * entity id, then entity.
 */
package com.edmodo.androidlibrary.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

public class ParentAssociation implements ParentStreamSource {

    private final long mId;
    private final String mEntityType;
    private final long mEntityId;
    private final ParentAssociationEntity mEntity;

    public ParentAssociation(long id, String entityType, long entityId, ParentAssociationEntity entity) {
        mId = id;
        mEntityType = entityType;
        mEntityId = entityId;
        mEntity = entity;
    }

    @Override
    public String getStreamSourceType() {
        return mEntityType;
    }

    @Override
    public long getStreamSourceId() {
        return mEntityId;
    }

    @Override
    public String getStreamSourceName() {
        // The name comes from the nested entity, not a stored field, so a School with a sentinel
        // id answers with its localized label.
        return mEntity.getName();
    }

    public ParentAssociation(Parcel parcel) {
        mId = parcel.readLong();
        mEntityType = parcel.readString();
        mEntityId = parcel.readLong();
        // writeParcelable records the entity's concrete class, and this class loader is used to
        // find that class again when reading.
        mEntity = parcel.readParcelable(ParentAssociationEntity.class.getClassLoader());
    }

    public static final Parcelable.Creator<ParentAssociation> CREATOR = new Parcelable.Creator<ParentAssociation>() {

        @Override
        public ParentAssociation createFromParcel(Parcel source) {
            return new ParentAssociation(source);
        }

        @Override
        public ParentAssociation[] newArray(int size) {
            return new ParentAssociation[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mEntityType);
        dest.writeLong(mEntityId);
        dest.writeParcelable(mEntity, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public interface ParentAssociationEntity extends Parcelable {
        String getName();
    }
}
