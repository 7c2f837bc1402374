/*
 * Shows one submitter's submissions to an assignment in a paged table, drawing from a list the
 * host may already hold. The host is found at attach time, and it supplies both that shared list
 * and the submitter's identity. On loads, the host list is used first. The network is used only
 * when no host list exists or the user forced a refresh, and a forced refresh writes its merged
 * result back to the host. Taps on media open an image preview, and taps on links are passed to
 * the link helper.
 */
package com.edmodo.app.page.todo.assignment.submissions

import android.content.Context
import android.os.Bundle
import android.view.View

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.assignments.AssignmentSubmission
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.page.todo.assignment.data.AssignmentUserInfoGetter
import com.edmodo.app.page.todo.assignment.teacher.image.AssignmentImagePreviewActivity
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.orEmpty
import com.edmodo.library.ui.uitableview.EdmUITableView

import java.util.ArrayList
import android.os.Parcelable

class AssignmentSubmissionsFragment : BasePagedFragment<Parcelable, AssignmentSubmission, AssignmentSubmissionsAdapter>(), AssignmentSubmissionViewHolder.Callback {

    private var assignmentId: Long = 0
    private var isGrader: Boolean = false
    /**
     * Read once, on first use, and then kept for the fragment's lifetime.
     */
    private val isAssignmentImageAnnotationEnable: Boolean by lazy {
        ABTestUtils.isAssignmentImageAnnotationEnable()
    }

    /**
     * Falls back to 0 when no host provides user info.
     */
    private val submitterId: Long
        get() = userInfoGetter?.getSubmitterId() ?: 0L

    /**
     * Wraps the host's list as a single page whose total equals its size, for example 7 items give
     * a result with count 7 and page 1. It is null while the host holds no list.
     */
    private val submissionPageResult: PageResult<AssignmentSubmission>?
        get() {
            return callback?.submissions?.let {
                PageResult(it, callback?.submissions.orEmpty().size, 1)
            }
        }

    private var userInfoGetter: AssignmentUserInfoGetter? = null

    private var callback: Callback? = null

    private var isForceRequest: Boolean = false

    override fun getLayoutId(): Int = R.layout.fragment_assignment_submissions

    override fun onAttach(context: Context) {
        // The activity is checked before the parent fragment, and either field stays null when
        // neither implements the interface.
        callback = context as? Callback ?: parentFragment as? Callback
        userInfoGetter =
                context as? AssignmentUserInfoGetter ?: parentFragment as? AssignmentUserInfoGetter

        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing `is_grader` argument reads as false, which is what `viewSubmissions` produces.
        val args = arguments.orEmpty()
        assignmentId = args.getLong("assignment_id")
        isGrader = args.getBoolean("is_grader", false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<EdmUITableView>(R.id.uiTableView).adapter =
                adapter
    }

    override fun getNoDataString(): CharSequence = getString(R.string.no_submissions_yet)

    override fun createAdapter(): AssignmentSubmissionsAdapter =
            AssignmentSubmissionsAdapter(isGrader, this, callback)

    /**
     * The host's list wins over the on-disk cache, so the cache is read only when the host has
     * nothing.
     */
    override suspend fun getCachedPageResult(page: Int): PageResult<AssignmentSubmission>? =
            submissionPageResult ?: OneAPI.cache.getUserAllSubmissions(
                    assignmentId, submitterId, page = page)

    override suspend fun getPageResult(page: Int): PageResult<AssignmentSubmission>? =
            if (submissionPageResult == null || isForceRequest) {
                // The request starts first, so the grade sync below overlaps it instead of running
                // before it.
                val pageResultDef = asyncIO {
                    OneAPI.service.getUserAllSubmissions(
                            assignmentId, submitterId, page = page)
                }
                callback?.syncSubmitterGrade()
                pageResultDef.await()
            } else {
                submissionPageResult
            }

    override suspend fun onDataAvailable(data: List<AssignmentSubmission>,
                                         preData: List<AssignmentSubmission>,
                                         isCache: Boolean,
                                         page: Int) {
        // Earlier pages come before the new page, so 20 loaded items plus 5 new ones give a
        // 25-item list.
        val dataList = ArrayList<AssignmentSubmission>()
        dataList.addAll(preData)
        dataList.addAll(data)
        // Only a forced refresh replaces the host's list, and clearing the flag here makes later
        // loads reuse that list.
        if (isForceRequest) {
            callback?.submissions = dataList
            isForceRequest = false
        }
        adapter.setList(dataList)
        // An empty result does not switch to the normal view here.
        if (dataList.isNotEmpty()) showNormalView()
    }

    override fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>) {
        // Graders open the annotation preview when the test flag is on, and it also carries the
        // submitter's id, name and avatar; everyone else gets the plain image preview.
        if (isGrader && isAssignmentImageAnnotationEnable) {
            ActivityUtil.startActivity(FragmentExtension.getFragment(this),
                    AssignmentImagePreviewActivity.createIntent(
                            assignmentId,
                            submitterId,
                            userInfoGetter?.getSubmitterName(),
                            userInfoGetter?.getSubmitterAvatar(),
                            attachments,
                            position))
        } else {
            ActivityUtil.startActivity(this,
                    ImagePreviewActivity.createIntent(
                            attachments, position, 6))
        }
    }

    override fun onInterceptNonMediaItemSelected(attachable: Attachable?,
                                                 previewAbility: Int): Boolean {
        // Returning true marks the tap as handled, while non-link attachments return false and are
        // left to the caller.
        if (attachable is Link) {
            AttachmentsUtil.determineIfLinkIsMakeCopied(FragmentExtension.getFragment(this), attachable, previewAbility)
            return true
        }
        return false
    }

    override fun onRefresh() {
        // The flag is set before the base refresh, so the loads it triggers take the network path.
        isForceRequest = true
        super.onRefresh()
    }

    // The refresh indicator is only shown for a user-forced refresh.
    override fun setRefreshing(isRefreshing: Boolean) {
        super.setRefreshing(isForceRequest && isRefreshing)
    }

    fun updateResubmissionStatus(reSubmitterId: Long, submission: AssignmentSubmission) {
        // The update applies only when the id matches this fragment's submitter.
        if (reSubmitterId == submitterId) {
            adapter.updateById(submission)
        }
    }

    /**
     * The host owns the shared submission list, and grade syncing does nothing unless the host
     * overrides it.
     */
    interface Callback : AssignmentSubmissionViewHolder.RequestResubmissionCallback {
        suspend fun syncSubmitterGrade() {}
        var submissions: MutableList<AssignmentSubmission>?
    }

    companion object {

        /**
         * Builds the grader variant.
         */
        fun makeGrade(assignmentId: Long): AssignmentSubmissionsFragment =
                AssignmentSubmissionsFragment().applyArguments {
                    putLong("assignment_id", assignmentId)
                    putBoolean("is_grader", true)
                }

        /**
         * Builds the viewer variant, which leaves `is_grader` unset.
         */
        fun viewSubmissions(assignmentId: Long): AssignmentSubmissionsFragment =
                AssignmentSubmissionsFragment().applyArguments {
                    putLong("assignment_id", assignmentId)
                }
    }
}
