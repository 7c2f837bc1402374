package com.edmodo.app.model.datastructure

import com.edmodo.app.model.datastructure.stream.StreamItem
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
    override val nestedItemType: Int
        get() = NESTED_ITEM_TYPE

    companion object {
        const val NESTED_ITEM_TYPE = 201
    }
}
