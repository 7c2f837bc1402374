/*
 * Shows one assignment to the submitting student or a parent: a header with the creator, title and
 * due date, a coloured submission-state label, and a two-tab pager with instructions and
 * submissions. onCreate reads the cached timeline item and any pre-selected attachments from the
 * arguments. getInitData then fetches a fresh timeline item and the submitter's submissions in
 * parallel, and onInitDataAvailable fills the header, states and pager from the result. When the
 * submission screen returns a new submission, the grade is resynced, the submission is prepended
 * through the submissions setter, and the submissions tab is refreshed or flagged for refresh.
 * selectedTab is shared state: it decides the bottom controller's visibility and which refresh
 * path runs, and it is saved across recreation.
 */
package com.edmodo.app.page.todo.assignment.student

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseDataFragment
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.assignments.AssignmentSubmission
import com.edmodo.app.model.datastructure.notifications.Notification
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.chat.ChatUtil
import com.edmodo.app.page.todo.assignment.comments.AssignmentCommentsTabActivity
import com.edmodo.app.page.todo.assignment.data.AssignmentStatus
import com.edmodo.app.page.todo.assignment.data.AssignmentUserInfoGetter
import com.edmodo.app.page.todo.assignment.instruction.AssignmentInstructionsFragment
import com.edmodo.app.page.todo.assignment.submissions.AssignmentSubmissionOpActivity
import com.edmodo.app.page.todo.assignment.submissions.AssignmentSubmissionsFragment
import com.edmodo.app.page.todo.assignment.widget.TopSnackBar
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.inflate
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.orEmpty
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.core.kotlin.withUI
import com.edmodo.library.ui.attachments.datastructure.Attachment
import com.edmodo.library.ui.util.ImageUtil
import com.edmodo.library.util.cache.getParcelCache
import com.edmodo.library.util.cache.getParcelListCache
import com.edmodo.library.util.cache.putParcelCache
import com.edmodo.library.util.cache.putParcelListCache
import com.fasterxml.jackson.annotation.JsonIgnore
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_student_assignment_detail.*

/**
 * The to-do list student assignment detail fragment.
 */
class AssignmentDetailStudentFragment : BaseDataFragment<AssignmentDetailStudentFragment.Data>(), AssignmentUserInfoGetter, AssignmentSubmissionsFragment.Callback {

    // Tab indexes double as pager positions: getItem maps TAB_SUBMISSIONS to the submissions page
    // and any other position to instructions.
    companion object {
        const val TAB_INSTRUCTION = 0
        const val TAB_SUBMISSIONS = 1

        /**
         * Creates fragment in view mode.
         *
         * @param timelineItem the timeline item that wraps the selected assignment
         * @return the fragment
         */
        @JvmStatic
        fun viewResult(timelineItem: TimelineItem, attachments: List<Attachable>?): AssignmentDetailStudentFragment {
            // The keys written here must match the ones onCreate reads back; a null attachments
            // list is stored as given.
            return AssignmentDetailStudentFragment().applyArguments {
                putParcelCache(it, "timeline_item", timelineItem)
                putParcelListCache(it, "attachments", attachments)
            }
        }
    }

    // Stays null until init data arrives, so the refresh calls in onActivityResult do nothing
    // before the first load.
    private var adapter: AssignmentDetailStudentPagerAdapter? = null

    // Set when the menu is inflated; its icon switches between unread and plain as notifications
    // are fetched or cleared.
    internal var commentMenu: MenuItem? = null
    // Only assigned for parents; for other users the item is removed and this stays null, so later
    // visibility updates skip it.
    private var messageTeacherMenu: MenuItem? = null

    override fun getTitle(): CharSequence? = getString(R.string.assignment)

    override fun getLayoutId(): Int = R.layout.fragment_student_assignment_detail

    internal var timelineItem: TimelineItem? = null
        private set
    // Attachments handed in by the caller; a non-empty list makes a fresh load open the submission
    // screen automatically.
    private val attachments = mutableListOf<Attachable>()
    // Unread comment notifications for this timeline item; their ids are passed to the comments
    // screen, then the list is cleared.
    internal val notifications = mutableListOf<Notification>()
    // Restored in onCreate and saved in onSaveInstanceState; defaults to the instructions tab.
    private var selectedTab = TAB_INSTRUCTION

    // Computed once on first use; true only when the parsed submitter id equals the signed-in
    // user's id.
    private val isSubmitter by lazy {
        submitterId == Session.getCurrentUserId()
    }

    // Renaming the JVM getter avoids a signature clash with the getSubmitterId() override below.
    @get:JvmName("submitterIdValue")
    private val submitterId: Long by lazy {
        // Takes the third colon-separated part of the timeline id, e.g. "x:y:42" gives 42; fewer
        // parts or a non-number give 0. Because it is lazy, it must not be read before onCreate
        // sets timelineItem, or 0 is cached.
        timelineItem?.id
            ?.split(":")
            ?.getOrNull(2)
            ?.toLongOrNull()
            ?: 0L
    }

    // Backed by the init data's own list, so it reads null until data has loaded.
    override var submissions: MutableList<AssignmentSubmission>?
        get() {
            return initData?.submissions
        }
        set(value) {
            // A null assignment is ignored, and so is any assignment made while initData is still
            // null.
            value ?: return

            initData?.apply {
                // The list is refilled in place, so the value passed in must be a different list
                // from the one held in Data, or clear() would empty it first. The first element is
                // treated as the latest submission.
                submissions.let {
                    it.clear()
                    it.addAll(value)
                    latestSubmission = value.firstOrNull()
                }

                // Both labels are redrawn on the UI thread after the list changes.
                launchUI {
                    setSubmissionState()
                    setAssignmentState()
                }
            }
        }

    override fun getSubmitterId(): Long = submitterId

    // The student view supplies no avatar or name for the submitter.
    override fun getSubmitterAvatar(): String? = null

    override fun getSubmitterName(): String? = null

    // Null when the timeline content is not an Assignment; otherwise, e.g. id 7 gives
    // "assignment/turnin/7".
    override fun getPath() = (timelineItem?.content as? Assignment)?.let { "assignment/turnin/" + it.id }

    // Always answers false in this screen.
    override fun hasBeenRequested(userId: Long): Boolean {
        return false
    }

    override fun onRequestResubmissionClick(submission: AssignmentSubmission?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        when (requestCode) {
            // Request and result code of the submission screen.
            Code.ASSIGNMENT_SUBMISSION -> {
                // Runs for every result of the submission screen. Clearing the list and the cached
                // argument stops a later load or recreation from opening that screen again
                // automatically.
                attachments.clear()
                arguments?.putParcelListCache<Attachable>(this, "attachments", null)
                // A submission is only read back when the result code equals the request code.
                if (resultCode == Code.ASSIGNMENT_SUBMISSION) {
                    if (resultData != null) {
                        val assignmentSubmission = resultData.getParcelCache<AssignmentSubmission>("assignment_submission")
                        if (assignmentSubmission != null) {
                            initData?.apply {

                                // The grade is synced first, so the state computed in step 3 sees
                                // a fresh resubmission flag. Step 4's setter redraws both labels
                                // again.
                                launchUI {
                                    // 1. Re-sync assignment's grade
                                    syncSubmitterGrade()

                                    // 2. Display submit success message
                                    showAssignmentSubmittedSnackBar()

                                    // 3. Update submission state
                                    setAssignmentState()

                                    // 4. Add the submission into the array
                                    this@AssignmentDetailStudentFragment.submissions = submissions
                                        .toMutableList()
                                        .also {
                                            // Added to a copy, which the setter needs, at index 0
                                            // so the setter takes it as the latest submission.
                                            it.add(0, assignmentSubmission)
                                        }

                                    // 5. Refresh submission list
                                    if (selectedTab == TAB_SUBMISSIONS) {
                                        // 5.1 If current page is on the submission list
                                        adapter?.assignmentSubmissionsFragment?.apply {
                                            // 5.1.1 Refresh it's data
                                            refreshData()
                                        }
                                    } else {
                                        // 5.2 If current page is not on the submission list
                                        // 5.2.1 Mark as need to refresh when it's shown
                                        adapter?.assignmentSubmissionsFragment?.needToRefresh = true
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                // Every other request code goes to the base class.
                super.onActivityResult(requestCode, resultCode, resultData)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments give a null timeline item and no attachments; getInitData then returns
        // null.
        arguments.orEmpty().apply {
            timelineItem = getParcelCache("timeline_item")

            attachments.clear()
            // Null entries from the cache are dropped before copying.
            getParcelListCache<Attachable?>("attachments")
                ?.filterNotNull()
                ?.let {
                    attachments.addAll(it)
                }
        }

        if (savedInstanceState != null) {
            // Falls back to 0, the instructions tab.
            selectedTab = savedInstanceState.getInt("selected_tab", 0)
        }

        // We do want to inflate the action menu on this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_assignment_comment, menu)

        commentMenu = menu.findItem(R.id.menuComments)

        // The parent check runs off the main thread. The creator may still be unknown here, which
        // hides the item until onInitDataAvailable sets its visibility again.
        launchUI {
            // If user is a parent, we should give the option to message the teacher who posted it.
            if (withIO { Session.isParent() }) {
                messageTeacherMenu = menu.findItem(R.id.actionMessageTeacher)
                messageTeacherMenu?.isVisible = initData?.creator?.isTeacher == true
            } else {
                // If user is not a parent, should not display the option.
                menu.removeItem(R.id.actionMessageTeacher)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuComments -> {
                val data = initData
                // The comments screen opens only once data is loaded and no refresh is running;
                // otherwise a toast is shown.
                if (data != null && !isRefreshingData()) {
                    // Uses joinToString's default ", " separator, e.g. ids 5 and 9 give "5, 9".
                    // The string is built before the list is cleared.
                    val notificationList = notifications.joinToString {
                        it.id.toString()
                    }
                    if (notifications.isNotEmpty()) {
                        notifications.clear()
                        commentMenu?.setIcon(R.drawable.svg_ic_comments_menu)
                    }
                    ActivityUtil.startActivity(this, AssignmentCommentsTabActivity.createIntent(data.submitterId, data.timelineItem, notificationList))
                } else {
                    ToastUtil.showShort(R.string.still_fetching_data)
                }
            }
            // Messaging needs a creator who is a teacher; an unknown or non-teacher creator gets
            // the same still-fetching toast.
            R.id.actionMessageTeacher -> {
                val user = initData?.creator
                if (user?.isTeacher == true) {
                    ChatUtil.messageTeacher(
                        activity,
                        user.id,
                        R.string.assignment_reply_message,
                        timelineItem?.contentText
                    )
                } else {
                    ToastUtil.showShort(R.string.still_fetching_data)
                }
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        // Both handled items report the click as consumed.
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each tab change updates selectedTab, then recomputes the bottom controller, which shows
        // only on the instructions tab.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                selectedTab = tab.position
                setAssignmentState()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        val assignment = timelineItem?.content as? Assignment

        // Fills the header from the cached item at once; onInitDataAvailable fills it again from
        // fetched data.
        setAssignmentInformation(assignment, timelineItem?.creator)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("selected_tab", selectedTab)
        super.onSaveInstanceState(outState)
    }

    // Returns null when the timeline item, its id or the assignment id is missing. Both requests
    // start together and are awaited in turn. Each NetworkError is logged and handled on its own:
    // a failed item fetch falls back to the cached item, and failed submissions become an empty
    // list, which makes isSubmitted false.
    override suspend fun getInitData(): Data? {
        val timelineItem = timelineItem
        val timelineId = timelineItem?.id
        val assignment = timelineItem?.content as? Assignment
        val assignmentId = assignment?.id

        if (timelineItem == null || timelineId == null || assignmentId == null) return null

        // Unread comments load in a separate coroutine that this method does not wait for.
        refreshUnreadComments()

        val timelineItemDef = asyncIO {
            OneAPI.service.getTimelineItemById(timelineId)
        }

        val submissionsDef = asyncIO {
            OneAPI.service.getUserAllSubmissions(assignmentId, submitterId)
        }

        val fetchedTimelineItem = try {
            timelineItemDef.await()
        } catch (error: NetworkError) {
            LogUtil.e(error)
            null
        }

        val fetchedSubmissions = try {
            val submissions = submissionsDef.await()

            // A null response or null entries leave only the non-null submissions.
            submissions?.data.orEmpty()
                .filterNotNull()
                .toMutableList()
        } catch (error: NetworkError) {
            LogUtil.e(error)
            mutableListOf()
        }

        return Data(
            submitterId = submitterId,
            timelineItem = fetchedTimelineItem ?: timelineItem,
            submissions = fetchedSubmissions,
        )
    }

    // May run for cached data and again for fresh data. Each call rebuilds the header, the states
    // and a new pager adapter, then restores the selected tab.
    override suspend fun onInitDataAvailable(initData: Data, isCache: Boolean) {
        super.onInitDataAvailable(initData, isCache)

        messageTeacherMenu?.isVisible = initData.creator?.isTeacher == true

        setAssignmentInformation(initData.assignment, initData.creator)

        setAssignmentState()
        setSubmissionState()

        adapter = AssignmentDetailStudentPagerAdapter(
            fragmentManager = childFragmentManager,
            timelineItem = initData.timelineItem
        )
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
        viewPager.currentItem = selectedTab

        // The submission screen opens automatically only on fresh data and only while pre-selected
        // attachments remain.
        if (!isCache && attachments.isNotEmpty()) {
            showAssignmentSubmissionOpActivity()
        }
    }

    // Get assignment notification, filter out replies which doesn't belongs to it, then append notifications
    // to the view
    private fun refreshUnreadComments() {
        // The matching notifications are appended to the shared list. A NetworkError is logged and
        // adds nothing.
        launchIO {
            this@AssignmentDetailStudentFragment.notifications.addAll(try {
                fetchAllPageResult { page, limit ->
                    OneAPI.service.getNotifications("assignment_comment", true, page, limit)
                }.filterNotNull().filter {
                    // A notification is kept only if its target is a Reply on this same timeline
                    // item; any other target is dropped.
                    val reply = it.target as? Reply
                    val timelineId = reply?.timeline?.id

                    timelineId == timelineItem?.id
                }.toMutableList()
            } catch (e: NetworkError) {
                LogUtil.e(e)
                mutableListOf()
            })

            // The icon change is posted to the UI thread and reflects whatever the list now holds.
            withUI {
                commentMenu?.setIcon(if (this@AssignmentDetailStudentFragment.notifications.isNotEmpty()) R.drawable.svg_ic_unread_comments_menu else R.drawable.svg_ic_comments_menu)
            }
        }
    }

    // Asks for this submitter's grades on the assignment and keeps the first entry, or null.
    // Writing Data.grade stores it on the assignment inside the timeline item. It returns early
    // without an assignment, and on a NetworkError it logs and keeps the old grade.
    override suspend fun syncSubmitterGrade() {
        withIO {
            val submitterId = submitterId
            val assignmentId = (initData?.timelineItem?.content as? Assignment)?.id ?: return@withIO

            try {
                val data = initData

                if (data != null) {
                    data.grade = OneAPI.service.getSubmitterGrades(
                        "assignment",
                        assignmentId,
                        submitterId,
                        1
                    )?.data?.getOrNull(0)
                }
            } catch (e: NetworkError) {
                LogUtil.e(e) { "Failed to sync the submitter's grade." }
            }
        }
    }

    // Requests pages 1, 2, 3 and so on, 1000 items each, and collects every item until
    // checkEndOfPage says stop. It blocks between calls, so it must run off the main thread, as
    // refreshUnreadComments does.
    private fun <T : Parcelable> fetchAllPageResult(fetch: (page: Int, limit: Int) -> PageResult<T>?): MutableList<T> {
        return mutableListOf<T>().also { all ->
            var currentPage = 0

            while (true) {
                // Pages are fetched 1000 items at a time.
                val result = fetch(++currentPage, 1000)
                if (result != null) {
                    all.addAll(result.data.orEmpty())
                }

                if (checkEndOfPage(result, currentPage)) break
            }
        }
    }

    // Stops on a null page. It continues only while the page is full and the page count is unknown
    // (below 1) or not yet reached. E.g. pageCount 3: a full page 2 continues and page 3 stops;
    // pageCount 0: 1000 items continue, 999 stop.
    private fun checkEndOfPage(pageData: PageResult<out Parcelable>?, currentPage: Int): Boolean {
        // Return true if this is the last page.
        pageData ?: return true

        val pageCount = pageData.pageCount

        if ((pageCount < 1 || currentPage < pageCount) && ((pageData.data?.size ?: 0) >= 1000)) {
            // More pages may follow while the page is full and the page count is unknown or not yet reached.
            return false
        }

        return true
    }

    // Called with cached and then fetched data. The submit button's listener is replaced each time
    // and opens the submission screen.
    private fun setAssignmentInformation(assignment: Assignment?, creator: User?) {
        // Set creator's profile picture
        ImageUtil.loadUserAvatarImage(context, creator?.avatarUrl, tvImageView, true)

        // Set assignment title
        tvAssignmentTitle?.text = assignment?.title

        // Set creator's name
        tvCreatorName.text = creator?.formalName

        // Set due date
        tvDueDate.text = getString(R.string.due_date_x, DateUtil.getDateForPlanner(assignment?.dueAt))

        // Set button's click action
        btnSubmit.setOnClickListener(2000L) {
            showAssignmentSubmissionOpActivity()
        }
    }

    // Does nothing before data loads. The bottom controller shows only for the submitter on the
    // instructions tab when the assignment is locked, a resubmission is requested, or nothing is
    // submitted yet. E.g. submitted, unlocked, no request hides it. For non-submitters only the
    // controller is changed.
    private fun setAssignmentState() {
        initData?.apply {
            val isSubmitted = isSubmitted
            val isLocked = isLocked
            val isRequestResubmission = isRequestResubmission

            // Set BottomController's visibility
            llBottomController.visibility = if (isSubmitter && selectedTab == TAB_INSTRUCTION && (isLocked || isRequestResubmission || !isSubmitted)) View.VISIBLE else View.GONE

            if (isSubmitter) {
                // Assignment is locked, users are not able to submit it anymore.
                tvAssignmentState.visibility = if (isLocked) View.VISIBLE else View.GONE

                // Set button's visibility and text
                btnSubmit.visibility = if (isLocked || (isSubmitted && !isRequestResubmission)) View.GONE else View.VISIBLE
                btnSubmit.text = if (isSubmitted) getString(R.string.resubmit_assignment) else getString(R.string.start_assignment)
            }
        }
    }

    // Writes " · " followed by a coloured status label into tvSubmissionState. It must run while
    // the fragment's view exists, because view is dereferenced with !!.
    private fun setSubmissionState() {
        val status = initData?.status
        val grade = initData?.grade

        SpannableStringBuilder(" \u00b7 ").apply {
            var colorId: Int
            var start: Int
            when (status) {
                // A late submission shows the same label and colour as an on-time one.
                AssignmentStatus.SUBMITTED_LATE, AssignmentStatus.SUBMITTED -> {
                    colorId = Edmodo.getColorById(R.color.color_assignment_submitted_state)
                    // The span starts after the " · " prefix, so only the label is coloured.
                    start = length
                    append(AssignmentStatus.SUBMITTED.label)
                    setSpan(ForegroundColorSpan(colorId), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                AssignmentStatus.MARK_COMPLETED -> {
                    colorId = Edmodo.getColorById(R.color.black)
                    start = length
                    append(AssignmentStatus.MARK_COMPLETED.label)
                    setSpan(ForegroundColorSpan(colorId), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                AssignmentStatus.GRADED -> {
                    colorId = Edmodo.getColorById(R.color.black)
                    start = length
                    append(AssignmentStatus.GRADED.label)
                    // The graded label is followed by score over total, e.g. " 8/10".
                    append(" ${grade?.gradeScore}/${grade?.gradeTotal}")
                    setSpan(ForegroundColorSpan(colorId), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                AssignmentStatus.RESUBMISSION -> {
                    colorId = Edmodo.getColorById(R.color.color_assignment_request_submission_state)
                    start = length
                    append(getString(R.string.resubmission_requested))
                    setSpan(ForegroundColorSpan(colorId), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                else -> {
                    // Any other status, including null, shows as not submitted.
                    colorId = Edmodo.getColorById(R.color.color_assignment_not_submitted_state)
                    start = length
                    append(getString(R.string.not_submitted))
                    setSpan(ForegroundColorSpan(colorId), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }

            view!!.findViewById<TextView>(R.id.tvSubmissionState).text = this
        }
    }

    private fun showAssignmentSubmittedSnackBar() {
        // Prefers the view's parent and falls back to the view itself; it shows nothing if neither
        // suits TopSnackBar.
        var parent: View = view?.parent as? View ?: view ?: return
        parent = TopSnackBar.findSuitableParent(parent) ?: return

        TopSnackBar.make(parent, parent.inflate(R.layout.snackbar_assignment_submitted), -1).show()
    }

    // Passes the assignment and this fragment's attachments followed by the assignment's non-null
    // worksheets. The result comes back to onActivityResult under Code.ASSIGNMENT_SUBMISSION. It
    // does nothing without loaded data or an assignment.
    private fun showAssignmentSubmissionOpActivity() {
        initData?.apply {
            assignment?.apply {
                ActivityUtil.startActivityForResult(
                    this@AssignmentDetailStudentFragment,
                    AssignmentSubmissionOpActivity.createIntent(
                        this,
                        (this@AssignmentDetailStudentFragment.attachments + attachments?.worksheets.orEmpty().filterNotNull())
                    ),
                    Code.ASSIGNMENT_SUBMISSION)
            }
        }
    }

    /**
     * Keep data across fragment's life cycle.
     */
    data class Data(
        val submitterId: Long,
        val timelineItem: TimelineItem,
        val submissions: MutableList<AssignmentSubmission> = mutableListOf(),
    ) : Parcelable {

        /**
         * The getters below are derived from the timeline item or the submissions, and JsonIgnore
         * keeps them out of Jackson serialization.
         */
        @get:JsonIgnore
        val assignment
            get() = timelineItem.content as? Assignment

        @get:JsonIgnore
        val isSubmitted
            get() = submissions.isNotEmpty()

        @get:JsonIgnore
        val isLocked
            get() = timelineItem.isLocked

        @get:JsonIgnore
        val isRequestResubmission
            get() = grade?.isRequestResubmission == true

        @get:JsonIgnore
        var grade
            get() = assignment?.grade
            set(value) {
                assignment?.grade = value
            }

        @get:JsonIgnore
        var latestSubmission
            get() = assignment?.submission
            set(value) {
                assignment?.submission = value
            }

        @get:JsonIgnore
        val creator
            get() = timelineItem.creator

        @get:JsonIgnore
        val status
            get() = timelineItem.assignmentStatus

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes the submitter id, then the timeline item, then the submission count and each
         * submission. createFromParcel must read in exactly this order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                writeLong(submitterId)
                timelineItem.writeToParcel(this, 0)
                writeInt(submissions.size)
                submissions.forEach {
                    it.writeToParcel(this, 0)
                }
            }
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(
                    submitterId = parcel.readLong(),
                    timelineItem = TimelineItem.CREATOR.createFromParcel(parcel),
                    submissions = parcel.let {
                        // The count is read first so the list is rebuilt with exactly that many
                        // submissions.
                        val size = it.readInt()
                        MutableList<AssignmentSubmission>(size) {
                            AssignmentSubmission.CREATOR.createFromParcel(parcel)
                        }
                    }
                )
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Each instance lazily creates and keeps its own two page fragments. The submissions fragment
    // is not private so onActivityResult can refresh it, and reading it there creates it if
    // needed.
    private class AssignmentDetailStudentPagerAdapter(fragmentManager: FragmentManager, private val timelineItem: TimelineItem?) : RegisteredFragmentPagerAdapter(fragmentManager, 1) {

        /**
         * Assignment submissions fragment. ( second tab )
         */
        val assignmentSubmissionsFragment: AssignmentSubmissionsFragment by lazy {
            // Without an Assignment the submissions page gets id 0.
            AssignmentSubmissionsFragment.viewSubmissions((timelineItem?.content as? Assignment)?.id  ?: 0L)
        }

        /**
         * Assignment instructions fragment. ( first tab )
         */
        private val assignmentInstructionsFragment: AssignmentInstructionsFragment by lazy {
            AssignmentInstructionsFragment.newInstance(timelineItem?.content as? Assignment)
        }

        /**
         * Title of pages.
         */
        private val titles = arrayOf(Edmodo.getStringById(R.string.instructions), Edmodo.getStringById(R.string.submissions))

        override fun getItem(position: Int): Fragment {
            return when (position) {
                TAB_SUBMISSIONS -> assignmentSubmissionsFragment
                else -> assignmentInstructionsFragment
            }
        }

        /**
         * Titles are indexed by position, so the page count and title order follow this
         * two-element array.
         */
        override fun getPageTitle(position: Int): CharSequence {
            // Generating title based on the position of the views.
            return titles[position]
        }

        override fun getCount(): Int {
            return titles.size
        }
    }
}
