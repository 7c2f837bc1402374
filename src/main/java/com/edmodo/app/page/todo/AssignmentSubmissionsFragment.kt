/*
 * Shows an assignment's recipients in three buckets, each fetched from the recipients API with its
 * own status filter: "not_graded", "graded" and "assigned". onCreate restores the timeline item,
 * and onViewCreated wires the list and calls refreshData. refreshData resets paging, fetches the
 * item and the first page of each bucket concurrently, merges and de-duplicates them, and hands
 * everything to the adapter through setData. The adapter's load-more callbacks each advance one
 * bucket's page and append to it. The item's creator also gets an edit/delete bottom sheet, and
 * edit and grading results come back through onActivityResult.
 */
package com.edmodo.app.page.todo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.setResult
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.assignments.AssignmentRecipient
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.todo.assignment.AssignmentComposerActivity
import com.edmodo.app.page.todo.assignment.OldAssignmentDetailTeacherActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.datastructure.getLongIdOrZero
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.util.cache.CacheHelper
import kotlinx.android.synthetic.main.old_fragment_assignment_submissions.*
import java.util.ArrayList
import java.util.regex.Pattern

/**
 * Lists the submissions of an assignment, grouped as not graded, graded and not yet turned in.
 */
class AssignmentSubmissionsFragment : BaseFragment(),
    AssignmentSubmissionsAdapter.AssignmentSubmissionsAdapterListener,
    ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener {

    /**
     * Post whose content is the assignment; null until onCreate restores it, in which case
     * refreshData only shows the error view. Replaced by the server copy on each refresh and by
     * the edited copy after an edit.
     */
    private var mTimelineItem: TimelineItem? = null

    /**
     * The adapter receives this fragment as its listener, so submission taps and load-more taps
     * arrive in the on...Click overrides below.
     */
    private val mAdapter = AssignmentSubmissionsAdapter(this)

    // Not graded
    private var mNotGradedAssignmentRecipients: MutableList<AssignmentRecipient> = ArrayList()
    /**
     * Holds the server total minus any duplicates dropped while merging pages (see
     * getDistinctRecipientsCount); the page counter starts at 1 and resetData returns it to 1.
     */
    private var mNotGradedTotalCount = 0
    private var mNotGradedCurrentPage = 1

    // Graded
    private var mGradedAssignmentRecipients: MutableList<AssignmentRecipient> = ArrayList()
    private var mGradedTotalCount = 0
    private var mGradedCurrentPage = 1

    // Assigned
    private val mAssignedAssignmentRecipients = ArrayList<AssignmentRecipient>()
    /**
     * Unlike the other two buckets, this total is taken straight from the server with no duplicate
     * adjustment, and loading more does not change it.
     */
    private var mAssignedTotalCount = 0
    private var mAssignedCurrentPage = 1

    /**
     * Falls back to 0 when the item or its content is missing, and that 0 is what the recipient
     * requests then send.
     */
    private val assignmentId: Long
        get() = mTimelineItem?.content?.getLongIdOrZero() ?: 0L

    override fun getLayoutId(): Int = R.layout.old_fragment_assignment_submissions

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Safe calls because the synthetic view lookups are nullable.
        studentList?.layoutManager = LinearLayoutManager(context)
        studentList?.addItemDecoration(
            EdmodoDividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        )
        studentList?.adapter = mAdapter

        // first load
        refreshData()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is inflated only when the current user created the post; setHasOptionsMenu in
        // onCreate is what makes this method run at all.
        if (mTimelineItem?.creator?.id == Session.getCurrentUserId()) {
            inflater.inflate(R.menu.menu_more_info, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionMoreInfo) {
            val assignment = getString(R.string.assignment)
            // The pattern ".*" matches each whole label, so every option text is styled as one
            // black span; the `as Spannable` casts throw if linkifyString returns any other
            // CharSequence.
            val linkedInfo = LinkifiedRule(Pattern.compile(".*"), R.color.black, false, null)
            val data = mutableListOf<BottomSheetOption>()
            data.add(
                BottomSheetOption(
                    OPTION_EDIT_ASSIGNMENT,
                    R.drawable.ic_svg_edit,
                    LinkUtil.linkifyString(getString(R.string.edit_post_type, assignment), linkedInfo) as Spannable
                )
            )
            data.add(
                BottomSheetOption(
                    OPTION_DELETE_ASSIGNMENT,
                    R.drawable.ic_svg_delete,
                    LinkUtil.linkifyString(getString(R.string.delete_post_type, assignment), linkedInfo) as Spannable
                )
            )
            // The cancel option has no icon, and onBottomSheetOptionSelected has no branch for
            // OPTION_CANCEL, so picking it triggers no action here.
            data.add(
                BottomSheetOption(
                    OPTION_CANCEL,
                    LinkUtil.linkifyString(getString(R.string.cancel), linkedInfo) as Spannable
                )
            )
            // Shown with an empty title, and this fragment is registered to receive the selection
            // in onBottomSheetOptionSelected.
            ListSelectionBottomSheetFragment.newInstance("", data).apply {
                setListener(this@AssignmentSubmissionsFragment)
                showOnResume(this@AssignmentSubmissionsFragment)
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Grading can move a recipient from one bucket to another, so a successful result
            // reloads all three buckets from page 1.
            Code.ASSIGNMENT_GRADING -> {
                if (resultCode == Activity.RESULT_OK) {
                    refreshData()
                }
            }
            Code.ASSIGNMENT_EDIT -> {
                // The edited post comes back in the "timeline_item" extra and is re-rendered
                // without a refetch. The ASSIGNMENT_EDIT result is then passed on to this
                // fragment's own host.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    mTimelineItem = data.getParcelableExtra("timeline_item")
                    setData()
                    setResult(Code.ASSIGNMENT_EDIT)
                }
            }

            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onSubmissionClick(assignmentRecipient: AssignmentRecipient?) {
        // The detail screen is opened only when the row carries both its assignment and its
        // recipient; otherwise a generic error toast is shown.
        if (assignmentRecipient != null &&
            assignmentRecipient.assignment != null &&
            assignmentRecipient.recipient != null
        ) {
            ActivityUtil.startActivityForResult(
                this,
                OldAssignmentDetailTeacherActivity.createIntent(assignmentRecipient),
                Code.ASSIGNMENT_GRADING
            )
        } else {
            ToastUtil.showShort(R.string.error_general)
        }
    }

    override fun onNotGradedLoadMoreClick() {
        // The page is advanced before the request, so the new page is appended after those already
        // held. Existing and new rows are concatenated, de-duplicated with distinct(), and the
        // running total is reduced by the number of rows dropped. For example, a total of 10 with
        // 5 held and 5 fetched, of which 2 are duplicates, becomes 10 - 10 + 8 = 8.
        mNotGradedCurrentPage++
        launchUI {
            val response = withIO {
                OneAPI.getService().getAssignmentRecipients(
                    mNotGradedCurrentPage,
                    assignmentId,
                    "not_graded",
                    perPage = 5000
                )
            }
            val originalRecipients = getOriginalRecipients(mNotGradedAssignmentRecipients, response?.data)
            val distinctRecipients = originalRecipients.distinct().toMutableList()
            mNotGradedAssignmentRecipients = distinctRecipients
            mNotGradedTotalCount = getDistinctRecipientsCount(
                mNotGradedTotalCount, originalRecipients.size, distinctRecipients.size
            )
            setData()
        }
    }

    override fun onGradedLoadMoreClick() {
        // Same merge as the not-graded bucket: the page advances first, the rows are
        // de-duplicated, and the already adjusted total is reduced by any further duplicates.
        mGradedCurrentPage++
        launchUI {
            val response = withIO {
                OneAPI.getService().getAssignmentRecipients(
                    mGradedCurrentPage,
                    assignmentId,
                    "graded",
                    perPage = 5000
                )
            }
            val originalRecipients = getOriginalRecipients(mGradedAssignmentRecipients, response?.data)
            val distinctRecipients = originalRecipients.distinct().toMutableList()
            mGradedAssignmentRecipients = distinctRecipients
            mGradedTotalCount = getDistinctRecipientsCount(
                mGradedTotalCount, originalRecipients.size, distinctRecipients.size
            )
            setData()
        }
    }

    override fun onNotTurnedInLoadMoreClick() {
        // The assigned bucket pages 30 at a time and appends rows as they come, with no
        // de-duplication and no change to its total.
        mAssignedCurrentPage++
        launchUI {
            val response = withIO {
                OneAPI.getService().getAssignmentRecipients(
                    mAssignedCurrentPage,
                    assignmentId,
                    "assigned",
                    perPage = 30
                )
            }
            mAssignedAssignmentRecipients.addAll(response?.data?.filterNotNull() ?: emptyList())
            setData()
        }
    }

    override fun getTitle(): String = getString(R.string.assignment)

    /**
     * Clears the lists in place and puts every counter back to its start, so the next requests ask
     * for page 1.
     */
    private fun resetData() {
        mNotGradedAssignmentRecipients.clear()
        mNotGradedTotalCount = 0
        mNotGradedCurrentPage = 1

        mGradedAssignmentRecipients.clear()
        mGradedTotalCount = 0
        mGradedCurrentPage = 1

        mAssignedAssignmentRecipients.clear()
        mAssignedTotalCount = 0
        mAssignedCurrentPage = 1
    }

    override fun refreshData() {
        // Without a timeline item there is no id to request, so the error view is shown and
        // nothing is fetched.
        if (mTimelineItem == null) {
            showErrorView(null)
            return
        }
        showLoadingView()
        // Runs before the coroutine starts, so each request below reads page 1 and merges into
        // empty lists.
        resetData()
        launchUI {
            try {
                // All four requests are started before any await, so they run concurrently; a
                // NetworkError from any of them lands in the catch and shows the error view
                // instead of partial data.
                val timelineItemDef = asyncIO { OneAPI.getService().getTimelineItemById(mTimelineItem?.id) }
                val notGradedDef = asyncIO {
                    OneAPI.getService().getAssignmentRecipients(
                        mNotGradedCurrentPage,
                        assignmentId,
                        "not_graded",
                        perPage = 5000
                    )
                }
                val gradedDef = asyncIO {
                    OneAPI.getService().getAssignmentRecipients(
                        mGradedCurrentPage,
                        assignmentId,
                        "graded",
                        perPage = 5000
                    )
                }
                val assignedDef = asyncIO {
                    OneAPI.getService().getAssignmentRecipients(
                        mAssignedCurrentPage,
                        assignmentId,
                        "assigned",
                        perPage = 30
                    )
                }

                // Taking the server copy here means setData and getPath use the latest post rather
                // than the one passed in.
                mTimelineItem = timelineItemDef.await()

                val notGradedResult = notGradedDef.await()
                val gradedResult = gradedDef.await()
                val assignedResult = assignedDef.await()

                val originalNotGradedRecipients = getOriginalRecipients(
                    mNotGradedAssignmentRecipients, notGradedResult?.data
                )
                // On refresh the bucket total comes from the server response; 0 is used when the
                // response or its total is null.
                mNotGradedAssignmentRecipients = originalNotGradedRecipients.distinct().toMutableList()
                mNotGradedTotalCount = getDistinctRecipientsCount(
                    notGradedResult?.total ?: 0,
                    originalNotGradedRecipients.size,
                    mNotGradedAssignmentRecipients.size
                )

                val originalGradedRecipients = getOriginalRecipients(
                    mGradedAssignmentRecipients, gradedResult?.data
                )
                mGradedAssignmentRecipients = originalGradedRecipients.distinct().toMutableList()
                mGradedTotalCount = getDistinctRecipientsCount(
                    gradedResult?.total ?: 0,
                    originalGradedRecipients.size,
                    mGradedAssignmentRecipients.size
                )

                mAssignedAssignmentRecipients.addAll(assignedResult?.data?.filterNotNull() ?: emptyList())
                mAssignedTotalCount = assignedResult?.total ?: 0

                setData()
                showNormalView()
            } catch (e: NetworkError) {
                LogUtil.e(e)
                showErrorView(e)
            } finally {
                // Runs whether the load succeeds or fails, so the pull-to-refresh indicator never
                // stays spinning.
                setRefreshing(false)
            }
        }
    }

    /**
     * Pushes every bucket and total to the adapter at once; called after each load, refresh or
     * edit, so the adapter always renders the current state.
     */
    fun setData() {
        mAdapter.setData(
            mTimelineItem,
            mNotGradedAssignmentRecipients,
            mNotGradedTotalCount,
            mGradedAssignmentRecipients,
            mGradedTotalCount,
            mAssignedAssignmentRecipients,
            mAssignedTotalCount
        )
    }

    override fun getPath(): String? {
        // A path is produced only when the content is an Assignment, e.g. id 42 gives
        // "assignment/main/42"; otherwise null.
        val assignment = mTimelineItem?.content as? Assignment
        return if (assignment != null) {
            "assignment/main/${assignment.id}"
        } else {
            null
        }
    }

    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        when (option.id) {
            OPTION_EDIT_ASSIGNMENT -> {
                // The composer returns under ASSIGNMENT_EDIT, which onActivityResult handles by
                // taking the edited post.
                ActivityUtil.startActivityForResult(
                    this,
                    AssignmentComposerActivity.createIntent(mTimelineItem),
                    Code.ASSIGNMENT_EDIT
                )
            }
            OPTION_DELETE_ASSIGNMENT -> {
                // Deletion stops silently if the content is not an Assignment. On success it
                // toasts, posts an AssignmentOpr event, reports ASSIGNMENT_DELETE to the host and
                // finishes it. On failure it only toasts, and the screen stays open.
                val assignment = mTimelineItem?.content as? Assignment ?: return
                launchUI {
                    try {
                        withIO { OneAPI.getService().deleteAssignmentById(assignment.id) }
                        ToastUtil.showShort(R.string.delete_assignment_successfully)
                        EventBusUtil.post(SubscribeEvent.AssignmentOpr(0, assignment))
                        setResult(Code.ASSIGNMENT_DELETE)
                        finish()
                    } catch (e: NetworkError) {
                        ToastUtil.showShort(R.string.fail_to_delete_assignment)
                    }
                }
            }
        }
    }

    /**
     * Builds a new list of the held rows followed by the fetched rows, dropping nulls and skipping
     * null or empty inputs. Since distinct() keeps the first occurrence, a held row wins over an
     * equal fetched one and the order is kept.
     */
    private fun getOriginalRecipients(
        recipients: List<AssignmentRecipient>?,
        response: List<AssignmentRecipient>?
    ): List<AssignmentRecipient> {
        val originalList = ArrayList<AssignmentRecipient>()
        if (recipients != null && recipients.isNotEmpty()) {
            originalList.addAll(recipients.filterNotNull())
        }
        if (response != null && response.isNotEmpty()) {
            originalList.addAll(response.filterNotNull())
        }
        return originalList
    }

    /**
     * Saved state is preferred over the arguments, so a post refreshed or edited during this
     * session survives recreation. The "timeline_item" key must match the one used in newInstance
     * and onSaveInstanceState.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (savedInstanceState ?: arguments)?.let {
            mTimelineItem = CacheHelper.getParcelCache(it, "timeline_item")
        }
        setHasOptionsMenu(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the current item, including any server or edited copy, for onCreate to restore.
        CacheHelper.putParcelCache(outState, this, "timeline_item", mTimelineItem)
        super.onSaveInstanceState(outState)
    }

    /**
     * Removes duplicates from a total. If merging yields 7 rows and 5 are distinct, a total of 12
     * becomes 12 - 7 + 5 = 10; with no duplicates the total is returned unchanged.
     */
    private fun getDistinctRecipientsCount(
        totalItemCount: Int,
        originalCount: Int,
        distinctCount: Int
    ): Int {
        return if (originalCount > distinctCount) {
            totalItemCount - originalCount + distinctCount
        } else {
            totalItemCount
        }
    }

    companion object {
        /**
         * Ids that onBottomSheetOptionSelected uses to tell the sheet's options apart.
         */
        private const val OPTION_EDIT_ASSIGNMENT = 98
        private const val OPTION_DELETE_ASSIGNMENT = 99
        private const val OPTION_CANCEL = 100

        /**
         * Stores the item in the arguments under "timeline_item", where onCreate reads it back
         * when there is no saved state.
         */
        @JvmStatic
        fun newInstance(timelineItem: TimelineItem?): AssignmentSubmissionsFragment =
            AssignmentSubmissionsFragment().applyArguments {
                CacheHelper.putParcelCache(this, it, "timeline_item", timelineItem)
            }
    }
}
