/*
 * Holds URL query parameters as a string-to-string map, delegating every map operation to the
 * wrapped HashMap. It parcels that map as a count followed by key and value pairs, which
 * createFromParcel reads back in the same order.
 */
package com.edmodo.app.page.search.data

import android.os.Parcel
import android.os.Parcelable

/**
 * url parameters
 */
data class SearchUrlParam(
    private val map: HashMap<String, String> = HashMap()
) : Parcelable, MutableMap<String, String> by map {

    constructor(key: String, value: Any?) : this() {
        // The value is stored through toString, so a null value becomes the string "null" and 5
        // becomes "5".
        this[key] = value.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.size)
        for (entry in entries) {
            dest.writeString(entry.key)
            dest.writeString(entry.value)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchUrlParam> = object : Parcelable.Creator<SearchUrlParam> {
            override fun createFromParcel(source: Parcel): SearchUrlParam {
                val size = source.readInt()
                // The new map is sized to the written count before it is refilled.
                val map = HashMap<String, String>(size).apply {
                    repeat(size) {
                        val key = source.readString()
                        val value = source.readString()
                        put(key, value)
                    }
                }
                return SearchUrlParam(map)
            }

            override fun newArray(size: Int): Array<SearchUrlParam?> {
                return arrayOfNulls(size)
            }
        }
    }
}
