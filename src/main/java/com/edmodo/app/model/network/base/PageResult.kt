/*
 * Holds one page of parcelable items, with total and page counts parsed from the header strings
 * named in HeaderResult, and writes itself to a Parcel and rebuilds from one. The raw header
 * strings are kept beside the parsed numbers, so a parcel round trip keeps both. map and
 * mapNotNull change the item type but keep the counts. isAllPageLoaded uses the counts to tell
 * when paging should stop.
 */
package com.edmodo.app.model.network.base

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.network.http.HeaderResult

/**
 * Paging
 */
@HeaderResult(names = ["x-total-count", "x-page-count"])
data class PageResult<T : Parcelable>(
    val data: List<T>?,

    private val xTotalCount: String?,

    val total: Int = headerInt(xTotalCount),

    private val xPageCount: String?,

    val pageCount: Int = headerInt(xPageCount)
) : Parcelable {

    companion object {
        const val PER_PAGE_SHORT_DEFAULT = 5

        const val PER_PAGE_DEFAULT = 10

        const val PER_PAGE_LONG_DEFAULT = 20

        // Keeps only digits and minus signs of the header value before parsing it
        internal fun headerInt(header: String?): Int =
            header?.replace("[^-\\d]".toRegex(), "")?.toIntOrNull() ?: 0

        /**
         * Reads the fields in the same order writeToParcel writes them: a presence flag, the size,
         * the items, then each header string followed by its number.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PageResult<Parcelable>> = object : Parcelable.Creator<PageResult<Parcelable>> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): PageResult<Parcelable> =
                PageResult(
                    data = if (parcel.readInt() != 0) {
                        var size = parcel.readInt()
                        ArrayList<Parcelable?>(size).apply {
                            while (size != 0) {
                                add(parcel.readParcelable(PageResult::class.java.classLoader))
                                --size
                            }
                        } as List<Parcelable>
                    } else null,
                    xTotalCount = parcel.readString(),
                    total = parcel.readInt(),
                    xPageCount = parcel.readString(),
                    pageCount = parcel.readInt()
                )

            override fun newArray(size: Int): Array<PageResult<Parcelable>?> = arrayOfNulls(size)
        }
    }

    constructor(
        data: List<T>?,
        total: Int,
        pageCount: Int
    ) : this(
        data,
        xTotalCount = null,
        total,
        xPageCount = null,
        pageCount
    )

    override fun describeContents() = 0

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        // A leading 1 or 0 marks whether data exists, so a null list and an empty list stay
        // distinct after unparceling.
        data?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (item in it)
                parcel.writeParcelable(item, flags)
        } ?: parcel.writeInt(0)
        parcel.writeString(xTotalCount)
        parcel.writeInt(total)
        parcel.writeString(xPageCount)
        parcel.writeInt(pageCount)
    }

    /**
     * The cast is unchecked, and copy replaces only data, keeping both counts; data stays null
     * when it was null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <R : Parcelable> map(transform: (T) -> R): PageResult<R> =
        data?.map(transform).let { (this as PageResult<R>).copy(data = it) }

    @Suppress("UNCHECKED_CAST")
    fun <R : Parcelable> mapNotNull(transform: (T) -> R?): PageResult<R> =
        data?.mapNotNull(transform).let { (this as PageResult<R>).copy(data = it) }

    /**
     * With pageCount 3, currentPage 3 gives true; with pageCount 0 the answer depends only on
     * whether data is null or empty.
     */
    fun isAllPageLoaded(currentPage: Int) = (pageCount >= 1 && currentPage >= pageCount) || data.isNullOrEmpty()
}
