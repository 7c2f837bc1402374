/*
 * Fetches chat-member recipients and returns their ids as Longs.
 */
package com.edmodo.app.page.stream.list

import com.edmodo.app.model.network.OneAPI

import kotlin.collections.getOrNull
import kotlin.text.toLongOrNull

internal suspend fun fetchRecipients(): List<Long>? = OneAPI.getService().getCompactRecipients("chat_member")?.map {
    // Each id is read from index 1; entries with a missing or non-numeric id are dropped.
    it?.getOrNull(1)?.toLongOrNull()
}?.filterNotNull<Long>()
