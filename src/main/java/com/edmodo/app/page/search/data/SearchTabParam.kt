/*
 * Describes one search results tab (its title, result type, filter dialog title, page and an
 * ordered, nullable list of filters) and carries it through a Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order, with 1/0 int flags
 * marking whether the page, the filter list and each filter are present.
 */
package com.edmodo.app.page.search.data

import android.os.Parcel
import android.os.Parcelable

data class SearchTabParam(
    val tabTitle: String?,
    var tabResultType: String?,
    val filterDialogTitle: String?,
    val searchPage: SearchPages?,
    private var _filters: MutableList<SearchFilter?>?
) : Parcelable {

    /**
     * Read-only view of the same backing list, so filters added later through addFilter show up
     * here too.
     */
    val filters: List<SearchFilter?>?
        get() = _filters

    /**
     * The vararg form copies the arguments into a new mutable list; called with no filters it
     * yields an empty list, not null.
     */
    constructor(
        tabTitle: String?,
        tabResultType: String?,
        filterDialogTitle: String?,
        searchPage: SearchPages?,
        vararg filters: SearchFilter?
    ) : this(tabTitle, tabResultType, filterDialogTitle, searchPage, filters.toMutableList())

    fun addFilter(filter: SearchFilter?) {
        // Creates the list on first use, so an instance built or unparceled with null filters can
        // still take filters.
        if (_filters == null) {
            _filters = mutableListOf()
        }
        _filters?.add(filter)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(tabTitle)
        dest.writeString(tabResultType)
        dest.writeString(filterDialogTitle)
        if (searchPage != null) {
            dest.writeInt(1)
            dest.writeString(searchPage.name)
        } else {
            dest.writeInt(0)
        }
        // The local copy lets the null check smart-cast the mutable property.
        val filters = this._filters
        if (filters != null) {
            dest.writeInt(1)
            dest.writeInt(filters.size)
            // Each entry gets its own flag, so null entries keep their position; for example [a,
            // null] writes 1, 2, 1, then a's fields, then 0.
            filters.forEach {
                if (it != null) {
                    dest.writeInt(1)
                    it.writeToParcel(dest, 0)
                } else {
                    dest.writeInt(0)
                }
            }
        } else {
            dest.writeInt(0)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchTabParam> = object : Parcelable.Creator<SearchTabParam> {
            override fun createFromParcel(source: Parcel): SearchTabParam {
                val tabTitle = source.readString()
                val tabResultType = source.readString()
                val filterDialogTitle = source.readString()
                val searchPage = if (source.readInt() != 0) SearchPages.valueOf(source.readString()) else null
                val filters = if (source.readInt() != 0) {
                    val count = source.readInt()
                    ArrayList<SearchFilter?>(count).apply {
                        repeat(count) {
                            add(if (source.readInt() != 0) SearchFilter.CREATOR.createFromParcel(source) else null)
                        }
                    }
                } else {
                    null
                }
                return SearchTabParam(tabTitle, tabResultType, filterDialogTitle, searchPage, filters)
            }

            override fun newArray(size: Int): Array<SearchTabParam?> {
                return arrayOfNulls(size)
            }
        }
    }
}
