/*
 * A stateless stream item whose only behaviour is reporting CREATE_MESSAGE as its nested item
 * type, which the stream uses for the composer row.
 */
package com.edmodo.app.model.datastructure.stream

import com.edmodo.app.model.datastructure.ApiTypes
import kotlinx.android.parcel.Parcelize

/**
 * The row at the top of a stream that opens the post composer.
 */
@Parcelize
class CreateMessageItem : StreamItem {
    override val nestedItemType: Int
        get() = ApiTypes.CREATE_MESSAGE
}
