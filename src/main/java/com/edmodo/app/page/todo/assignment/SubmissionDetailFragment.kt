/*
 * Shows one assignment's submission screen in one of three states: a locked placeholder when the
 * assignment locks after its due date and is late, a read-only view of an existing submission with
 * linkified text, grade and attachments, or a composer for a new response. The assignment is read
 * in onCreate from saved state or arguments and written back in onSaveInstanceState, so the view
 * code depends on onCreate having run first. submitAssignment sends the typed text and the
 * non-worksheet attachments on an IO coroutine, then posts a change event, sets a result and
 * finishes. onResubmitAssignmentClick clears the local submission and renders the screen again
 * through setSubmittedAssignment.
 */
package com.edmodo.app.page.todo.assignment

import android.os.Bundle
import android.os.Parcelable
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.finish
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.setResult
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.model.datastructure.grades.Grade
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.params.AttachmentParams
import com.edmodo.app.page.attachment.AddAttachmentBottomSheetFragment
import com.edmodo.app.page.attachment.AttachmentLoadingCallback
import com.edmodo.app.page.attachment.AttachmentManager
import com.edmodo.app.page.attachment.EdmodoAttachmentManager
import com.edmodo.app.page.common.view.NoDataViewHolder
import com.edmodo.app.page.stream.composer.BaseComposerFragment
import com.edmodo.app.page.stream.composer.ComposerAdapter
import com.edmodo.app.track.TrackSketch
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.BrowserUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.ViewStateManager
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.util.cache.CacheHelper
import java.util.ArrayList

open class SubmissionDetailFragment : BaseComposerFragment<Parcelable>(), AttachmentLoadingCallback {
    /**
     * Null when neither saved state nor arguments carry it; then the normal view is shown with
     * nothing filled in, and submitting does nothing.
     */
    private var mAssignment: Assignment? = null

    /**
     * Set before the request starts and reset in finally, so a second submitAssignment call while
     * one is running returns without sending.
     */
    private var isCreatingSubmission: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_submission_detail
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Switches between the two child views by id; the locked state reuses noDataView, which
        // gets its locked title and message just below.
        val viewStateManager = ViewStateManager(this, *intArrayOf(ID_NORMAL_VIEW,
                ID_LOCKED_AFTER_DUE_VIEW))
        NoDataViewHolder(view.findViewById(R.id.noDataView)).setEmptyState(
                getString(R.string.locked),
                getString(R.string.assignment_locked_message),
                null,
                null)

        requireView().findViewById<RecyclerView>(R.id.attachmentsView)?.apply {
            layoutManager = LinearLayoutManager(activity)
        }
        requireView().findViewById<RecyclerView>(R.id.attachmentsView)?.adapter = mAdapter
        requireView().findViewById<Button>(R.id.buttonAttach)?.setOnClickListener {
            showAttachmentOptions()
        }

        // Locked only when both flags are true; an assignment that locks after due but is not late
        // still gets the normal view.
        if (mAssignment?.isLockAfterDue == true && mAssignment?.isLate == true) {
            viewStateManager.show(ID_LOCKED_AFTER_DUE_VIEW)
        } else {
            // Composed files can be deleted only while no submission exists.
            mAdapter.setFileDeletionAllowed(mAssignment?.submission == null)
            setSubmittedAssignment()
            viewStateManager.show(ID_NORMAL_VIEW)
        }
    }

    override fun showMessageBody(): Boolean {
        return mAssignment?.submission == null
    }

    override val messageBodyHint: String
        get() = getString(R.string.type_your_response_here)

    override fun createAttachmentManager(): EdmodoAttachmentManager? {
        val baseActivity = activity as? BaseActivity<*>
        return baseActivity?.let {
            EdmodoAttachmentManager(
                    it,
                    this,
                    AttachmentManager.OnActivityResultTarget.FRAGMENT,
                    this,
                    true,
                    this)
        }
    }

    /**
     * True only for an unsent response with non-blank text or at least one attachment in either
     * list; text that is only whitespace counts as empty.
     */
    fun hasContent(): Boolean {
        return mAssignment != null && mAssignment?.submission == null &&
                (!mMessageBodyText.isNullOrBlank() || mMediaAttachments.isNotEmpty()
                        || mNonMediaAttachments.isNotEmpty())
    }

    fun submitAssignment() {
        if (mAssignment != null && !isCreatingSubmission) {
            isCreatingSubmission = true
            // Worksheets are dropped from the non-media list, so they are never sent as submission
            // attachments; media attachments are sent as they are.
            val attachableList = ArrayList<Attachable>()
            attachableList.addAll(mMediaAttachments)
            attachableList.addAll(mNonMediaAttachments.filterNot { it is Worksheet })

            launchUI {
                showWaitIndicator(true)

                try {
                    // The network call runs under withIO, and everything after it continues in the
                    // launchUI coroutine.
                    val response = withIO {
                        OneAPI.getService().createAssignmentSubmission(
                                mAssignment?.id ?: 0L, mMessageBodyText, AttachmentParams.create(attachableList))
                    }
                    // Sends one tracking event per attachment returned, tagged with the new
                    // submission id; nothing is sent when the response or its attachments are
                    // null.
                    response?.attachments?.allAttachments?.let {
                        for (attachable in it) {
                            TrackSketch.SketchOnItemPosted().send(
                                    "assignment_submission",
                                    response.id,
                                    attachable)
                        }
                    }
                    // A null response is still posted. The event goes out before the result is set
                    // and the screen finishes, so listeners get the new submission.
                    EventBusUtil.post(SubscribeEvent.AssignmentSubmissionChange(mAssignment?.id
                            ?: 0L, response))
                    setResult(Code.ASSIGNMENT_SUBMISSION)
                    finish()
                } catch (e: NetworkError) {
                    // Only NetworkError shows this toast; finally still resets the flag and the
                    // indicator for any exception.
                    ToastUtil.showLong(R.string.error_turn_in_assignment_message)
                } finally {
                    isCreatingSubmission = false
                    hideWaitIndicator()
                }
            }
        }
    }

    /**
     * Changes only the in-memory assignment and sends nothing to the server.
     * setSubmittedAssignment then takes the parent branch or the composing branch.
     */
    fun onResubmitAssignmentClick() {
        mAssignment?.apply {
            submission = null

            setSubmittedAssignment()

            mAdapter.setFileDeletionAllowed(true)
            mAdapter.notifyDataSetChanged()

            // Makes the attach button visible whichever branch setSubmittedAssignment took, even
            // though the parent branch had hidden it.
            requireView().findViewById<Button>(R.id.buttonAttach)?.visibility = View.VISIBLE
        }
    }

    /**
     * Chooses the state: a submission gives the read-only view, no submission for a parent gives a
     * placeholder, and anything else gives the composer.
     */
    private fun setSubmittedAssignment() {
        mAssignment?.apply {
            val submission = this.submission
            if (submission != null) {
                requireView().findViewById<LinearLayout>(R.id.linearLayoutSubmittedAssignment)?.visibility = View.VISIBLE

                // Web URLs in the submission text become colored spans routed to onWebLinkClick.
                // The LinkMovementMethod set next is what lets taps reach those spans.
                requireView().findViewById<TextView>(R.id.textViewSubmissionContent)?.text = LinkUtil.linkifyString(
                        submission.content,
                        LinkifiedRule(Patterns.WEB_URL, R.color.core_blue,
                                false,
                                true,
                                object : LinkifiedRule.OnTextClickClickListener {
                                    override fun onTextClick(v: View?, url: String?) {
                                        onWebLinkClick(v, url)
                                    }
                                }))
                requireView().findViewById<TextView>(R.id.textViewSubmissionContent)
                        ?.movementMethod = LinkMovementMethod.getInstance()

                val assignmentGrade: Grade? = grade
                val gradeScore = assignmentGrade?.gradeScore
                val gradeTotal = assignmentGrade?.gradeTotal
                requireView().findViewById<TextView>(R.id.textViewSubmissionGrade)?.apply {
                    // The score appears only when both parts are non-blank; for example "8" and
                    // "10" fill score_x_of_x, while a blank total gives "not graded".
                    if (assignmentGrade != null && !gradeScore.isNullOrBlank() && !gradeTotal.isNullOrBlank()) {
                        text = getString(
                                R.string.score_x_of_x,
                                assignmentGrade.gradeScore,
                                assignmentGrade.gradeTotal)
                    } else {
                        setText(R.string.not_graded)
                    }
                }

                // The set drops repeated ids: add returns false for an id already seen, so ids 5,
                // 7, 5 keep only the first 5 and the 7. Items without a long id are always kept.
                val existAttachmentIdSet = mutableSetOf<Long>()
                addAttachments(
                        submission.attachments?.allAttachments?.filter { item ->
                            when (item) {
                                is LongIdentifiable -> {
                                    existAttachmentIdSet.add(item.id)
                                }
                                else -> true
                            }
                        }?.toList() ?: emptyList())
                mAdapter.notifyDataSetChanged()

                requireView().findViewById<RecyclerView>(R.id.attachmentsView)?.apply {
                    // The list is shown only when the submission has at least one attachment.
                    isVisible = submission.attachments?.allAttachments?.isNotEmpty() == true
                }
                requireView().findViewById<Button>(R.id.buttonAttach)?.visibility = View.GONE

            } else if (Session.isParent()) {
                requireView().findViewById<LinearLayout>(R.id.linearLayoutSubmittedAssignment)?.visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.textViewSubmissionContent)?.setText(R.string.no_submissions_yet)
                requireView().findViewById<TextView>(R.id.textViewSubmissionGrade)?.setText(R.string.not_graded)

                // The adapter is filled even though the list is hidden for parents just below.
                clearAndAddWorksheets()
                addSentAttachments()
                mAdapter.notifyDataSetChanged()

                requireView().findViewById<RecyclerView>(R.id.attachmentsView)?.visibility = View.GONE
                requireView().findViewById<Button>(R.id.buttonAttach)?.visibility = View.GONE

            } else {
                requireView().findViewById<LinearLayout>(R.id.linearLayoutSubmittedAssignment)?.visibility = View.GONE

                requireView().findViewById<TextView>(R.id.textViewSubmissionContent)?.text = null
                requireView().findViewById<TextView>(R.id.textViewSubmissionGrade)?.text = null
                // Both lists are cleared first, so rendering again does not duplicate items.
                clearAndAddWorksheets()
                addSentAttachments()
                mAdapter.notifyDataSetChanged()

                requireView().findViewById<RecyclerView>(R.id.attachmentsView)?.visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.buttonAttach)?.visibility = View.VISIBLE
            }

        }
    }

    /**
     * Open so subclasses can handle link taps in another way; a null view does nothing.
     */
    open fun onWebLinkClick(view: View?, url: String?) {
        view?.let {
            BrowserUtil.launchEdmodoCustomTab(view.context, url)
        }
    }

    /**
     * Clearing both lists also drops any files the user had composed so far.
     */
    private fun clearAndAddWorksheets() {
        mMediaAttachments.clear()
        mNonMediaAttachments.clear()

        val worksheets = mAssignment?.attachments?.worksheets
        addAttachments(worksheets?.filterNotNull())
    }

    private fun addSentAttachments() {
        // Nothing is added when the fragment has no arguments.
        arguments?.let { CacheHelper.getParcelListCache<Attachable>(it, "attachments") }?.apply {
            addAttachments(this)
        }
    }

    private fun showAttachmentOptions() {
        // Skipped when the fragment is not attached, since activity would not be usable then.
        if (isAdded) {
            AddAttachmentBottomSheetFragment.newInstance(activity)
                    .setAttachOperationCallback(this)
                    .showOnResume(activity)
        }
    }

    override fun onNeedShowDeleteIcon(attachment: Attachable?): Boolean {
        // The delete icon shows only while composing, never for parents and never on worksheets.
        return mAssignment?.submission == null && !Session.isParent() && attachment !is Worksheet
    }

    override fun onInterceptNonMediaItemSelected(attachment: Attachable?,
                                                 previewAbility: Int): Boolean {
        // Returning true marks worksheets and links as handled here; any other type returns false.
        if (attachment is Worksheet) {
            val creator = mAssignment?.submission?.creator

            AttachmentsUtil.showMakeCopyWorksheet(
                    this,
                    attachment,
                    mAssignment?.timelineItemId,
                    creator?.id ?: if (Session.isParent()) 0L else Session.getCurrentUserId(),
                    previewAbility,
                    mAssignment?.submission == null,
                    this)
        } else if (attachment is Link) {
            AttachmentsUtil.determineIfLinkIsMakeCopied(this, attachment, previewAbility)
        } else {
            return false
        }

        return true
    }

    override fun createAdapter(): ComposerAdapter {
        // Stops the composer from taking focus when it opens, since this screen may open in a
        // read-only state.
        return super.createAdapter().setFocusOnCreate(false)
    }

    override fun startLoading() {
        // The attachment loading callbacks simply map to the screen's wait indicator.
        showWaitIndicator()
    }

    override fun stopLoading() {
        hideWaitIndicator()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (savedInstanceState ?: arguments)?.let {
            // Saved state comes before arguments, so a recreated fragment keeps the copy saved
            // last, including a submission cleared for resubmitting.
            mAssignment = CacheHelper.getParcelCache(it, "assignment") as Assignment?
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The assignment is cached under the same "assignment" key that onCreate and newInstance
        // use.
        CacheHelper.putParcelCache(outState, this, "assignment", mAssignment)

        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * These are child view ids passed to ViewStateManager; the locked state is the no-data
         * view.
         */
        private val ID_NORMAL_VIEW = R.id.normalView
        private val ID_LOCKED_AFTER_DUE_VIEW = R.id.noDataView

        @JvmStatic
        fun newInstance(assignment: Assignment?): SubmissionDetailFragment {
            // The assignment goes into the arguments under "assignment" for onCreate to read.
            return SubmissionDetailFragment().applyArguments {
                CacheHelper.putParcelCache(this, it, "assignment", assignment)
            }
        }
    }

    /**
     * No initial data is loaded; the screen works only from the cached assignment.
     */
    override suspend fun getInitData(): Parcelable? {
        return null
    }

    override fun getPostType(): String {
        // The same string is used as the tracking type in submitAssignment.
        return "assignment_submission"
    }

    override suspend fun onLoadDataFail(e: Exception): Boolean {
        // Lets the parent class handle the failure but always returns false.
        super.onLoadDataFail(e)
        return false
    }
}
