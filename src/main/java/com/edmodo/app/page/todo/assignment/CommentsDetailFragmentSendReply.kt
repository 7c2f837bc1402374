/*
 * Posts a comment, together with the fragment's current attachments, as a submission reply inside
 * withIO. On success it appends the returned Reply to the adapter, refreshes the list, runs
 * onCreateReplySuccess and then showNormalView. A NetworkError turns off the compose view's
 * loading state and shows an error toast; any other exception is passed up to the caller.
 */
package com.edmodo.app.page.todo.assignment

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.params.AttachmentParams
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.ComposeResponseView
import com.edmodo.library.core.kotlin.withIO

internal suspend fun CommentsDetailFragment.sendReply(comment: String) {
    try {
        val reply: Reply = withIO {
            OneAPI.service.createSubmissionReply(
                    mAssignmentSubmitterId,
                    mAssignmentId,
                    comment,
                    AttachmentParams.create(attachments)
            )
        }
        mAdapter?.add(reply)
        mAdapter?.notifyDataSetChanged()

        onCreateReplySuccess(reply)

        showNormalView()
    } catch (ne: NetworkError) {
        // This needs the fragment's view to still exist; if it is null, the !! throws.
        view!!.findViewById<ComposeResponseView>(R.id.composeResponseView)?.setLoading(false)
        ToastUtil.showShort(R.string.error_comment_assignment)
    }
}
