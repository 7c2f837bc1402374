/*
 * Wraps the post sent under the row's "item".
 */
package com.edmodo.app.model.datastructure.stream

import com.edmodo.app.model.datastructure.ApiTypes
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A stream row that shows a post.
 */
@Parcelize
@JsonDeserialize
data class StreamMessage(val item: Message?) : StreamItem {

    val messageId: Long?
        @JsonIgnore get() = item?.id

    /**
     * The post's kind, content first; UNKNOWN when the row has no post.
     */
    override val nestedItemType: Int
        get() = item?.nestedItemType ?: ApiTypes.UNKNOWN
}
