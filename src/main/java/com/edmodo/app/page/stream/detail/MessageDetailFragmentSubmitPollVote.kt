/*
 * Sends the current user's vote for a poll answer on the IO dispatcher, then sets the poll's
 * status, the adapter and a toast to match the outcome.
 */
package com.edmodo.app.page.stream.detail

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Poll
import com.edmodo.app.model.datastructure.stream.PollAnswer
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.stream.list.view.PollView
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.withIO

internal suspend fun MessageDetailFragment.submitPollVote(answer: PollAnswer, message: Message?) {
    // Only NetworkError is caught; any other exception reaches the caller with the poll status
    // unchanged.
    try {
        withIO {
            OneAPI.service.createPollVote(Session.getCurrentUserId(), answer.id)
        }

        // Vote accepted: the voting has ended
        (message?.content as? Poll)
                ?.pollStatus = PollView.STATUS_VOTE_PROCESS_END

        // Called on both paths so the poll view leaves its in-progress state whatever the result.
        mAdapter.notifyPollVotingEnd()
        ToastUtil.showShort(R.string.poll_vote_submitted)

        // Runs only after a successful vote, because a NetworkError jumps straight to the catch.
        refreshData()

    } catch (e: NetworkError) {
        // Vote failed: the poll goes back to the selected state
        (message?.content as? Poll)
                ?.pollStatus = PollView.STATUS_VOTE_SELECTED

        mAdapter.notifyPollVotingEnd()
        ToastUtil.showShort(R.string.unable_to_submit_vote)
    }
}
