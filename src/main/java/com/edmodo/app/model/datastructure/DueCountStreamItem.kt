/*
 * A stream row that carries three counts and is told apart from other stream items by nested type
 * 201. The counts are var, so a row can be updated in place.
 */
package com.edmodo.app.model.datastructure

import com.edmodo.app.model.datastructure.stream.StreamItem
import com.fasterxml.jackson.annotation.JsonIgnore
import kotlinx.android.parcel.Parcelize

/**
 * The row above a stream that counts the user's work: how much is late, coming up and recently
 * completed.
 */
@Parcelize
data class DueCountStreamItem(
        var late: Int = 0,
        var upcoming: Int = 0,
        var completed: Int = 0
) : StreamItem {
    /**
     * Every instance reports the same constant, whatever its counts.
     */
    override val nestedItemType: Int
        get() = NESTED_ITEM_TYPE

    /** Whether nothing is late, coming up or completed, so the row has no count to show. */
    @JsonIgnore
    fun isEmpty() = late <= 0 && upcoming <= 0 && completed <= 0

    companion object {
        const val NESTED_ITEM_TYPE = 201
    }
}
