/*
 * Parcels the two id lists by hand instead of through @Parcelize.
 */
package com.edmodo.app.model.datastructure.stream

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * The ids of the groups and users a timeline item was given to.
 */
@JsonDeserialize
data class RecipientIds(
        val groupIds: List<Long>? = null,
        val userIds: List<Long>? = null
) : Parcelable {

    override fun describeContents() = 0

    /**
     * groupIds is written before userIds, and createFromParcel reads them in that same order. A
     * null list comes back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeList(groupIds)
        dest.writeList(userIds)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RecipientIds> {
            // The casts are unchecked: the elements are whatever writeList stored, read back with
            // the Long class loader.
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel) = RecipientIds(
                    source.readArrayList(Long::class.java.classLoader) as List<Long>?,
                    source.readArrayList(Long::class.java.classLoader) as List<Long>?)

            override fun newArray(size: Int): Array<RecipientIds?> = arrayOfNulls(size)
        }
    }
}
