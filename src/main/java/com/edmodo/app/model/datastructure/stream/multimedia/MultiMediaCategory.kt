/*
 * Carries a media category's id, name, background URL and timestamps, and passes them between
 * Android components as a Parcelable. writeToParcel writes the fields in declaration order, and
 * CREATOR reads them back in that same order, so adding or reordering a field means changing both
 * together.
 */
package com.edmodo.app.model.datastructure.stream.multimedia

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class MultiMediaCategory(
        val id: Long,
        val name: String?,
        val backgroundUrl: String?,
        val createdAt: Date?,
        val updatedAt: Date?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MultiMediaCategory> {
            override fun createFromParcel(source: Parcel) = MultiMediaCategory(
                    source.readLong(),
                    source.readString(),
                    source.readString(),
                    source.readSerializable() as Date?,
                    source.readSerializable() as Date?
            )

            override fun newArray(size: Int): kotlin.Array<MultiMediaCategory?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    /**
     * The dates use writeSerializable, so a null createdAt or updatedAt comes back as null from
     * readSerializable.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(backgroundUrl)
        dest.writeSerializable(createdAt)
        dest.writeSerializable(updatedAt)
    }
}
