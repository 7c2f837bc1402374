/*
 * Holds one group listing record and lets Android pass it between components as a Parcel.
 * writeToParcel and CREATOR.createFromParcel form a matched pair: the second reads every field
 * back in exactly the order the first wrote it. Dates travel as Java-serialized objects, and the
 * boolean travels as an int.
 */
package com.edmodo.app.model.datastructure.groups

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.library.core.datastructure.LongIdentifiable
import java.util.Date

data class GroupListing(
        override val id: Long,
        val groupId: Long,
        val creatorId: Long,
        val listingType: String? = null,
        val listedInId: Long,
        val status: String? = null,
        val note: String? = null,
        val enterpriseAccountId: Long,
        val creationDate: Date? = null,
        val modifiedDate: Date? = null,
        val institutionName: String? = null,
        var anyoneCanJoin: Boolean = false
) : Parcelable, LongIdentifiable {

    override fun describeContents() = 0

    /**
     * The write order here is the layout of the Parcel, so adding, removing or reordering a field
     * means changing createFromParcel in the same way.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeLong(id)
        writeLong(groupId)
        writeLong(creatorId)
        writeString(listingType)
        writeLong(listedInId)
        writeString(status)
        writeString(note)
        writeLong(enterpriseAccountId)
        // writeSerializable also accepts null, so a missing date comes back as null.
        writeSerializable(creationDate)
        writeSerializable(modifiedDate)
        writeString(institutionName)
        // Parcel has no boolean write here, so true is stored as 1 and false as 0; the reader
        // treats any non-zero value as true.
        writeInt(if (anyoneCanJoin) 1 else 0)
        Unit
    }

    companion object CREATOR : Parcelable.Creator<GroupListing> {
        override fun createFromParcel(parcel: Parcel) = parcel.run {

            val id = readLong(); val groupId = readLong(); val creatorId = readLong()
            val listingType = readString(); val listedInId = readLong(); val status = readString()
            val note = readString(); val enterpriseAccountId = readLong()
            // readSerializable returns a Serializable?, so the value is cast back to Date?; null
            // passes through the cast unchanged.
            val creationData = readSerializable() as Date?; val modifiedData = readSerializable() as Date?
            val institutionName = readString(); val anyoneCanJoin = readInt() != 0

            GroupListing(id, groupId, creatorId, listingType, listedInId, status, note, enterpriseAccountId,
                    creationData, modifiedData, institutionName, anyoneCanJoin)
        }

        /**
         * Parcelable.Creator requires this; it returns an array of the requested size filled with
         * nulls.
         */
        override fun newArray(size: Int) = arrayOfNulls<GroupListing>(size)
    }
}
