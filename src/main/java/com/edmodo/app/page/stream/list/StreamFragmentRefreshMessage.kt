/*
 * Refetches one stream message by id and puts the fresh copy into each list position that holds
 * it, then redraws those rows. The fetch finishes before the list is touched. A NetworkError is
 * only logged, and the list stays as it was.
 */
package com.edmodo.app.page.stream.list

import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.StreamMessage
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

internal fun StreamFragment<*>.refreshMessage(message: Message) {
    launchUI {
        try {
            val newMessage = withIO { OneAPI.service.getMessageById(message.id) }
            // Matches on the freshly fetched message's id, not the argument's.
            val targetItems = filterMessageDate(newMessage)
            if (targetItems.size > 0) {
                for ((key, value) in targetItems) {
                    // The keys of the matched entries are read as indexes into adapter.list.
                    val position = key!!.toInt()
                    // The bounds check skips positions no longer in the list.
                    if (position < adapter.list.size && value is StreamMessage) {
                        adapter.list[position] = StreamMessage(newMessage)
                        // Adapter rows are addressed through getBodyPosition, not by the list
                        // index directly.
                        adapter.notifyItemChanged(adapter.getBodyPosition(position))
                    }
                }
            }
        } catch (e: NetworkError) {
            LogUtil.e(e, { "Could not retrieve message." })
        }
    }
}
