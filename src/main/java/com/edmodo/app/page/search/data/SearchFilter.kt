/*
 * Describes one search filter as a group name, an optional filter name and optional URL
 * parameters, parcelled by hand, and holds shared string keys and values for result types,
 * creation date and creator.
 */
package com.edmodo.app.page.search.data

import android.os.Parcel
import android.os.Parcelable

data class SearchFilter(
        val groupName: String,
        val filterName: String?,
        val searchUrlParam: SearchUrlParam?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes groupName, filterName, a presence flag, then the parameters; CREATOR must read them
     * in the same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupName)
        parcel.writeString(filterName)
        // The flag is 1 when parameters follow and 0 when they are absent, so the reader knows
        // whether to parse them.
        searchUrlParam?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    companion object {

        const val KEY_RESULT_TYPES = "result_types"
        const val RESULT_TYPES_PEOPLE = "user"
        const val RESULT_TYPES_POST = "note"
        const val RESULT_TYPES_RESOURCES = "discover"
        const val RESULT_TYPES_PAGE = "brand_page"
        const val RESULT_TYPES_TEACHERS = "teacher"
        const val RESULT_TYPES_STUDENTS = "student"
        const val RESULT_TYPES_GROUP_V2 = "group_v2"
        const val RESULT_TYPES_PRIVATE_DISCOVER = "private_discover"
        /**
         * Comma-joined list of the message, user and discover types.
         */
        const val RESULT_TYPES_ALL = "message,user,discover"

        const val RESULT_TYPE_MESSAGE = "message"
        const val KEY_DATE_CREATED = "date_created"
        const val KEY_CREATOR_ID = "creator_id"

        const val DATE_CREATED_PAST_MONTH = "past_month"
        const val DATE_CREATED_PAST_YEAR = "past_year"

        @JvmField
        val CREATOR: Parcelable.Creator<SearchFilter> = object : Parcelable.Creator<SearchFilter> {
            override fun newArray(size: Int): Array<SearchFilter?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): SearchFilter {
                // groupName is never null when written, so the !! read holds for parcels made by
                // writeToParcel.
                return SearchFilter(
                        source.readString()!!, source.readString(),
                        if (source.readInt() != 0)
                            SearchUrlParam.CREATOR.createFromParcel(source)
                        else null)
            }
        }
    }
}
