/*
 * Holds one cached network result, either a single Parcelable body or a list of them, together
 * with its key, optional group and save time, and flattens it into a Parcel and back.
 * writeToParcel and createFromParcel must handle the fields in the same order, so a new field has
 * to be added to both at the same position.
 */
package com.edmodo.library.util.cache

import android.os.Parcel
import android.os.Parcelable

data class NetworkCacheResult(
    val cacheGroup: String? = null,
    val key: String,
    val bodyParcelable: Parcelable? = null,
    val bodyList: List<Parcelable?>? = null,
    val cacheTime: Long = System.currentTimeMillis()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cacheGroup)
        parcel.writeString(key)
        parcel.writeParcelable(bodyParcelable, flags)
        // The list is written as a presence flag, then its size, then each element. A two-item
        // list writes 1, 2, item, item, while a null list writes only 0.
        bodyList?.apply {
            parcel.writeInt(1)
            parcel.writeInt(size)
            forEach { parcel.writeParcelable(it, flags) }
        } ?: parcel.writeInt(0)
        parcel.writeLong(cacheTime)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NetworkCacheResult> {
        override fun createFromParcel(parcel: Parcel): NetworkCacheResult {
            val cacheGroup = parcel.readString()
            // writeToParcel always writes the non-null key here, so a parcel it produced never
            // trips the !!.
            val key = parcel.readString()!!
            val bodyParcelable = parcel.readParcelable<Parcelable>(NetworkCacheResult::class.java.classLoader)
            val bodyList = if (parcel.readInt() != 0) {
                (0 until parcel.readInt())
                    .mapTo(ArrayList()) { parcel.readParcelable<Parcelable>(NetworkCacheResult::class.java.classLoader) }
            } else {
                null
            }
            val cacheTime = parcel.readLong()
            return NetworkCacheResult(
                cacheGroup,
                key,
                bodyParcelable,
                bodyList,
                cacheTime
            )
        }

        override fun newArray(size: Int): Array<NetworkCacheResult?> = arrayOfNulls(size)
    }
}
