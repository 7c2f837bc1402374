/*
 * A DataFilter over stream items that accepts only the StreamMessage items whose messageId equals
 * the given message's id, so a caller can find every row showing that message.
 */
package com.edmodo.app.page.stream.list

import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.StreamItem
import com.edmodo.app.model.datastructure.stream.StreamMessage
import com.edmodo.library.ui.adapter.IEdmRecyclerAdapter

/**
 * Match every [StreamMessage] with given [message]
 */
class StreamMessageFilter(private val message: Message?) : IEdmRecyclerAdapter.DataFilter<StreamItem> {
    /**
     * A null item fails the is check and gives false.
     */
    override fun check(t: StreamItem?): Boolean {
        return if (t is StreamMessage) {
            val id = t.messageId
            // A null message matches nothing, including items whose messageId is itself null.
            message != null && id == message.id
        } else {
            // Items that are not stream messages never match.
            false
        }
    }
}
