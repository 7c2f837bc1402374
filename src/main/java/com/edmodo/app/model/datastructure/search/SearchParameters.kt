/*
 * Carries a search query, result type, filter list and page number, and flattens them into a
 * Parcel. writeToParcel and Creator.createFromParcel must keep one field order: query, result
 * type, the marker-prefixed filter list, then page number. searchType is a constant that does not
 * depend on any field.
 */
package com.edmodo.app.model.datastructure.search

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.app.page.search.data.SearchFilter
import com.fasterxml.jackson.annotation.JsonIgnore
import java.util.ArrayList

class SearchParameters(
        val searchQuery: String?,
        val resultType: String?,
        val searchFilter: List<SearchFilter>?,
        val pageNumber: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Always "search", whatever the other fields hold. JsonIgnore on the getter keeps it out of
     * Jackson handling.
     */
    @get:JsonIgnore
    val searchType: String
        get() = "search"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(searchQuery)
        dest.writeString(resultType)

        // Nullable values are preceded by a marker: 1 if present, 0 if null
        searchFilter?.run {
            dest.writeInt(1)
            dest.writeInt(searchFilter.size)
            searchFilter.forEach { element: SearchFilter? ->
                element?.run {
                    dest.writeInt(1)
                    element.writeToParcel(dest, 0)
                } ?: dest.writeInt(0)
            }
        } ?: dest.writeInt(0)

        dest.writeInt(pageNumber)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchParameters> = Creator()
    }

    class Creator : Parcelable.Creator<SearchParameters> {

        override fun createFromParcel(inParcel: Parcel): SearchParameters {
            return SearchParameters(
                    inParcel.readString(),
                    inParcel.readString(),
                    inParcel.readInt().takeIf { it != 0 }?.let { inParcel.readInt() }?.run {

                        // Filters written with a 0 marker are read as null and then removed, so
                        // three filters with one null come back as two. A 0 outer marker gives a
                        // null list.
                        ArrayList<SearchFilter?>(this).also { list ->
                            repeat(this) {
                                list.add(inParcel.readInt().takeIf { it != 0 }?.run {
                                    SearchFilter.CREATOR.createFromParcel(inParcel)
                                })
                            }
                        }.filterNotNull()
                    },
                    inParcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<SearchParameters?> = arrayOfNulls(size)
    }
}
