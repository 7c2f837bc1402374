/*
 * Loads the replies on one submission through the base fragment's init-data flow and shows them in
 * a RecyclerView through CommentsDetailAdapter. The compose box reports posts, attachment taps and
 * removals to this fragment. The fragment keeps the attachments in the base class's media and
 * non-media lists and shows the last of them in the box. A post sets the box to loading and sends
 * on a UI coroutine; onCreateReplySuccess later clears the lists and the box and scrolls to the
 * newest reply.
 */
package com.edmodo.app.page.todo.assignment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.attachment.BaseAttachmentsFragment
import com.edmodo.app.page.attachment.EdmodoAttachmentManager
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.widget.ComposeResponseView
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI

/**
 * The comments on one student's submission of an assignment ("assignment_id" and
 * "assignment_submitter_id" in the arguments), oldest first, above the box to write a comment
 * with an attachment. A subclass gives the attachment manager; without one nothing can be
 * attached.
 */
open class CommentsDetailFragment : BaseAttachmentsFragment<PageResult<Reply>>(),
    CommentsDetailAdapter.CommentsDetailAdapterListener,
    ComposeResponseView.ComposeResponseViewListener {

    /**
     * Both ids are 0 when the arguments lack them, and they are sent as they are in the replies
     * request.
     */
    internal var mAssignmentId: Long = 0L
    internal var mAssignmentSubmitterId: Long = 0L
    internal var mAdapter: CommentsDetailAdapter? = null

    /** What the next comment is sent with. */
    internal val attachments: List<Attachable>
        get() = mMediaAttachments + mNonMediaAttachments

    /**
     * Looked up on each use, so it is null before the view exists and after the view is gone;
     * every call on it is null-safe.
     */
    private val composeResponseView: ComposeResponseView?
        get() = view?.findViewById(R.id.composeResponseView)

    override fun getLayoutId(): Int = R.layout.fragment_comments_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAssignmentId = arguments?.getLong("assignment_id") ?: 0L
        mAssignmentSubmitterId = arguments?.getLong("assignment_submitter_id") ?: 0L
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mAdapter = CommentsDetailAdapter(this)
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        composeResponseView?.setListener(this)
        // This class returns no attachment manager, so attachments are only offered by a subclass
        // that returns one.
        composeResponseView?.setAttachmentsAllowed(mAttachmentManager != null)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun createAttachmentManager(): EdmodoAttachmentManager? = null

    /** Sketches drawn here are tracked as assignment comments. */
    override fun getPostType(): String = "assignment_comment"

    override fun getNoDataString(): CharSequence = getString(R.string.no_comments_yet)

    /**
     * Only the first page, of up to PAGE_SIZE replies, is requested.
     */
    override suspend fun getInitData(): PageResult<Reply>? =
        OneAPI.service.getSubmissionReplies(mAssignmentId, mAssignmentSubmitterId, 1, PAGE_SIZE)

    override suspend fun onInitDataAvailable(initData: PageResult<Reply>, isCache: Boolean) {
        super.onInitDataAvailable(initData, isCache)
        mAdapter?.setList(initData.data.orEmpty())
        // Null or empty data gives an empty list and the no-data view.
        if (initData.data.isNullOrEmpty()) showNoDataView() else showNormalView()
        // Ends the refresh indicator once the list is shown.
        setRefreshing(false)
    }

    /** The sent comment is on the list: the box starts empty again. */
    internal fun onCreateReplySuccess(reply: Reply) {
        mMediaAttachments.clear()
        mNonMediaAttachments.clear()
        composeResponseView?.reset()
        composeResponseView?.setLoading(false)
        // Scrolls to the last row, where the new reply is: with 6 replies, this is position 5.
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition((mAdapter?.itemCount ?: 1) - 1)
    }

    override fun onPostInputButtonClick(text: String) {
        // The box stays in its loading state until onCreateReplySuccess turns it off.
        composeResponseView?.setLoading(true)
        launchUI(this) { sendReply(text) }
    }

    override fun onAttachmentButtonClick() {
        showGallerySelectionBottomSheet()
    }

    override fun onAttachmentGifButtonClick() {}

    override fun onAttachmentRemoved(attachment: Attachable) {
        // The attachment is removed from both lists, since it may be in either.
        mMediaAttachments.remove(attachment)
        mNonMediaAttachments.remove(attachment)
    }

    override fun onAttachmentChange() {
        // The combined list ends with the non-media attachments, so one of those is shown when
        // present; with no attachments the box gets null.
        composeResponseView?.setAttachment(attachments.lastOrNull())
    }

    override fun onAvatarClick(user: User?) {}

    override fun onMediaItemSelected(position: Int, file: File?) {
        ActivityUtil.startActivity(this, ImagePreviewActivity.createIntent(file, 0))
    }

    companion object {
        private const val PAGE_SIZE = 100

        @JvmStatic
        fun newInstance(assignmentId: Long, submitterUserId: Long): CommentsDetailFragment =
            CommentsDetailFragment().applyArguments(CommentsDetailFragmentNewInstanceLambda(assignmentId, submitterUserId))
    }
}
