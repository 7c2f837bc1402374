/*
 * Holds no data of its own; rows of this kind are told apart from other StreamItem rows only by
 * the nested item type below.
 */
package com.edmodo.app.model.datastructure.stream

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * The stream row that shows the posts recommended to the user; its posts are fetched when it is
 * shown.
 */
@Parcelize
@JsonDeserialize
class TrendingHashtags : StreamItem {
    override val nestedItemType: Int
        get() = NESTED_ITEM_TYPE

    companion object {
        const val NESTED_ITEM_TYPE = 18
    }
}
