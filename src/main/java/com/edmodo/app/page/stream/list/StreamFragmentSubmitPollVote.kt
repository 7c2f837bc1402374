/*
 * Posts the user's vote for a poll answer. On success it shows a toast and hands the message to
 * updateMessage. On a NetworkError it instead sets the poll's pollStatus to
 * PollView.STATUS_VOTE_SELECTED, rebinds every row holding the message, and shows a failure toast.
 * The request runs inside withIO, while the rest stays in the launchUI block.
 */
package com.edmodo.app.page.stream.list

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Poll
import com.edmodo.app.model.datastructure.stream.PollAnswer
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.stream.list.view.PollView
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * Submit [answer] vote for [message]
 */
internal fun StreamFragment<*>.submitPollVote(answer: PollAnswer, message: Message?) {

    launchUI {
        try {
            // Only the current session user's id and the answer's id are sent; the message is not
            // part of the request.
            withIO { OneAPI.service.createPollVote(Session.getCurrentUserId(), answer.id) }
            // The toast and refresh run only after the vote request succeeds.
            ToastUtil.showShort(R.string.poll_vote_submitted)
            updateMessage(message)
        } catch (e: NetworkError) {
            // Set the poll status and refresh the matching items in the UI
            (message?.content as? Poll)?.pollStatus = PollView.STATUS_VOTE_SELECTED
            val targetItems = filterMessageDate(message)
            if (targetItems.size > 0) {
                for ((key) in targetItems) {
                    // Each key is taken as a list position and must not be null.
                    val position = key!!.toInt()
                    // Rebind view
                    adapter.notifyItemChanged(adapter.getBodyPosition(position))
                }
            }

            // Only NetworkError is caught here; other exceptions escape the coroutine.
            ToastUtil.showShort(R.string.unable_to_submit_vote)
        }

    }
}
