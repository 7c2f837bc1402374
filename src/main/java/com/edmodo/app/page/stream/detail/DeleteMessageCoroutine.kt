/*
 * Deletes the post shown in the message detail fragment and closes that screen. The delete-by-id
 * call runs inside withIO, and a NetworkError there shows a failure toast, logs an error and ends
 * the call. After success it posts an upcoming-count change for the message's group recipients and
 * shows a success toast. It then returns the message with the MESSAGE_DELETE code as the
 * fragment's result and finishes the fragment.
 */
package com.edmodo.app.page.stream.detail

import android.content.Intent

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.finish
import com.edmodo.app.base.setResult
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO

class DeleteMessageCoroutine(private val fragment: MessageDetailFragment){
    suspend operator fun invoke() {

        try {
            withIO {
                OneAPI.getService().deleteMessageById(fragment.mMessageId)
            }
        } catch (e: NetworkError) {
            ToastUtil.showShort(R.string.fail_to_delete_post)
            LogUtil.e { "Could not delete post." }
            return
        }

        try {
            // Sorted ids of the groups the message was sent to
            val groupIds =
                fragment.mMessage?.recipients?.allRecipients
                    ?.filterIsInstance<Group>()
                    ?.map { group -> group.id }
                    ?.sorted()
            // Skipped when no message is loaded or it has no group recipients, so subscribers
            // never receive an empty list.
            if (!groupIds.isNullOrEmpty()) {
                EventBusUtil.post(SubscribeEvent.UpcomingCountChanged(groupIds))
            }
            ToastUtil.showShort(R.string.success_to_delete_post)

            val intent = Intent()
            intent.putExtra("message", fragment.mMessage)
            fragment.setResult(Code.MESSAGE_DELETE, intent)
            fragment.finish()
        } catch (e: NetworkError) {
            ToastUtil.showShort(R.string.fail_to_delete_post)
            LogUtil.e { "Could not delete post." }

        }
    }
}
