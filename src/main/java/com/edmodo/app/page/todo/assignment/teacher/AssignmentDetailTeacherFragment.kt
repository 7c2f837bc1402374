/*
 * Shows a teacher one submitter of an assignment at a time and lets them step across submitters
 * and groups, grade them, request resubmission and read comments. The group list and the current
 * group and submitter positions come from the fragment arguments or from saved state. Each
 * submitter's data is reached through getters derived from those two positions. The child
 * submissions and comments fragments call back into this fragment to read and update that
 * submitter. Every submitter touched is recorded in changedUsers, which is handed back as the
 * activity result on exit.
 */
package com.edmodo.app.page.todo.assignment.teacher

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.OnKeyDownListener
import com.edmodo.app.base.finish
import com.edmodo.app.base.fragment
import com.edmodo.app.base.setResult
import com.edmodo.app.model.datastructure.assignments.AssignmentSubmission
import com.edmodo.app.model.datastructure.grades.Grade
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.group.dispatchGroupClassDetailIntent
import com.edmodo.app.page.group.obtainMainType
import com.edmodo.app.page.todo.assignment.comments.AssignmentCommentsFragment
import com.edmodo.app.page.todo.assignment.data.AssignmentGroup
import com.edmodo.app.page.todo.assignment.data.AssignmentUser
import com.edmodo.app.page.todo.assignment.data.AssignmentUserInfoGetter
import com.edmodo.app.page.todo.assignment.data.distinctUsers
import com.edmodo.app.page.todo.assignment.submissions.AssignmentSubmissionsFragment
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.ClassColorUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.LifecycleUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.util.fadeIn
import com.edmodo.app.util.fadeOut
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.isNegative
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.orEmpty
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.util.ImageUtil
import com.edmodo.library.util.cache.CacheHelper
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import java.util.ArrayList
import java.util.TreeMap
import java.util.concurrent.CancellationException
import kotlinx.android.synthetic.main.fragment_teacher_assignment_detail.*
import kotlinx.coroutines.Job

/**
 * Acts as the host of a two-tab pager and as the single source of the current submitter for both
 * child fragments, through AssignmentUserInfoGetter and the two Callback interfaces.
 */
internal class AssignmentDetailTeacherFragment : BaseFragment(), OnKeyDownListener,
        AssignmentUserInfoGetter, AssignmentCommentsFragment.Callback,
        AssignmentSubmissionsFragment.Callback {

    companion object {

        /**
         * Writes arguments under the same keys that onCreate reads, so a key renamed here must
         * also be renamed there and in onSaveInstanceState.
         */
        fun newInstance(
                assignmentId: Long,
                assignmentGroups: List<AssignmentGroup>,
                selectedAssignmentGroupIndex: Int,
                selectedSubmitterIndexInGroup: Int,
                selectedTab: Int = 0,
                wantToGrade: Boolean = false
        ) = AssignmentDetailTeacherFragment().applyArguments {
            putLong("assignment_id", assignmentId)
            CacheHelper.putParcelListCache(this, this, "assignment_groups", assignmentGroups)
            putInt("selected_group_position", selectedAssignmentGroupIndex)
            putInt("selected_submitter_position_in_group", selectedSubmitterIndexInGroup)
            putInt("selected_tab", selectedTab)
            // Only the arguments carry want_to_grade, because onSaveInstanceState does not write
            // it, so a fragment restored from saved state reads false.
            putBoolean("want_to_grade", wantToGrade)
        }
    }

    private var assignmentId = 0L
    private val assignmentGroups = mutableListOf<AssignmentGroup>()
    private var groupPosition = 0 // The current position of assignmentGroups
    private var submitterPositionInGroup = 0 // The current position of selected assignment user of group
    private var selectedTab = 0 // The tab of selected assignment user list
    private var wantToGrade = false // if true, default show GradeController, default false
    private var appbarOffset = 0 // The appbar layout offset
    /**
     * The map is sorted by group index, so lowerEntry and higherEntry find the nearest non-empty
     * group. For example, group sizes [3, 0, 2] give {0=3, 2=2}, and from group 2 the previous
     * group found is 0.
     */
    private val groupSizeMap = TreeMap<Int, Int>() // key is group position in assignmentGroups, value is group assignment user size

    /**
     * Stays null until initializeEvents runs, so code that reaches the comments fragment through
     * it does nothing before then.
     */
    private var adapter: AssignmentDetailTeacherPagerAdapter? = null
    /**
     *  The changed assignment users, keyed by id.
     *  They are put into the result when this page exits.
     */
    internal val changedUsers = mutableMapOf<Long, AssignmentUser>()
    /**
     * Kept so that reloadTabCommentCount can cancel a count that is still loading for the previous
     * submitter.
     */
    private var loadCommentCountJob: Job? = null

    /**
     * Seeded in onCreate from grades flagged for resubmission and kept current by
     * syncSubmitterGrade and onRequestResubmissionClick; child fragments query it through
     * hasBeenRequested.
     */
    internal val alreadyRequestedSubmitterIds = mutableSetOf<Long>()

    /**
     * All three getters use getOrNull, so a position out of range gives null, and every callback
     * guarded by them then does nothing.
     */
    private val assignmentGroup: AssignmentGroup?
        get() = assignmentGroups.getOrNull(groupPosition)
    private val assignmentUser: AssignmentUser?
        get() = assignmentGroup?.users?.getOrNull(submitterPositionInGroup)
    private val grade: Grade?
        get() = assignmentUser?.grade
    /**
     * Returns 0 when there is no current submitter or it has no user.
     */
    override fun getSubmitterId(): Long = assignmentUser?.user?.id ?: 0
    override fun getSubmitterName(): String? = assignmentUser?.user?.formalName
    override fun getSubmitterAvatar(): String? = assignmentUser?.user?.largeAvatar
    /**
     * The setter copies the new items into the submitter's existing list. A null value is ignored,
     * and nothing is kept if that list is itself null.
     */
    override var submissions: MutableList<AssignmentSubmission>?
        get() = assignmentUser?.submissions
        set(value) {
            value?.let {
                assignmentUser?.submissions?.clear()
                assignmentUser?.submissions?.addAll(value)
            }
        }
    override fun getLayoutId(): Int = R.layout.fragment_teacher_assignment_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The assignment id is always taken from the arguments, because onSaveInstanceState does
        // not save it.
        assignmentId = arguments.orEmpty().getLong("assignment_id", 0L)

        // Saved state is preferred, so the group list and positions after recreation reflect any
        // switching the teacher did.
        val data = savedInstanceState ?: arguments
        // Null groups are dropped and the rest pass through distinctUsers before anything reads
        // them.
        assignmentGroups.addAll(distinctUsers(CacheHelper.getParcelListCache<AssignmentGroup>(data.orEmpty(), "assignment_groups")?.filterNotNull().orEmpty()))
        groupPosition = data.orEmpty().getInt("selected_group_position", 0)
        submitterPositionInGroup = data.orEmpty().getInt("selected_submitter_position_in_group", 0)
        selectedTab = data.orEmpty().getInt("selected_tab", 0)
        wantToGrade = data.orEmpty().getBoolean("want_to_grade", false)

        // Requires every group to have a non-null users list, because the !! throws otherwise.
        alreadyRequestedSubmitterIds.addAll(assignmentGroups.flatMap { it.users!! }.filter {
            it.grade?.isRequestResubmission == true
        }.map { it.id })

        // Initialize group size map
        groupSizeMap.clear()
        // Groups with a null or empty users list are left out of the map, so arrow navigation
        // skips them.
        assignmentGroups.forEachIndexed { index, assignmentGroup ->
            assignmentGroup.users?.let {
                if (it.isNotEmpty()) {
                    groupSizeMap[index] = it.size
                }
            }
        }
    }

    /**
     * The views are wired only when both positions point at a real submitter; otherwise the screen
     * has no listeners or content.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        assignmentGroup?.let { assignmentGroup ->
            assignmentUser?.let { assignmentUser ->
                initializeEvents(assignmentGroup, assignmentUser)
            }
        }
    }

    /**
     * Uses the same keys that onCreate reads, so the current positions and tab survive recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        CacheHelper.putParcelListCache(outState, outState, "assignment_groups", assignmentGroups)
        outState.putInt("selected_group_position", groupPosition)
        outState.putInt("selected_submitter_position_in_group", submitterPositionInGroup)
        outState.putInt("selected_tab", selectedTab)
        super.onSaveInstanceState(outState)
    }

    override fun reloadTabCommentCount(forceRequest: Boolean) {
        // Cancels a count that is still loading, so a slow reply for the previous submitter cannot
        // overwrite the label for the new one.
        loadCommentCountJob?.takeIf { it.isActive }?.cancel(CancellationException("Another submitter's comments count  will load!"))
        assignmentUser?.let { assignmentUser ->
            loadCommentCountJob = launchIO(this) {
                try {
                    val commentCount = OneAPI.service.getSubmitterCommentsCount(assignmentId, assignmentUser.user!!.id, forceRequest)
                    launchUI(this@AssignmentDetailTeacherFragment) {
                        // Tab index 1 is the comments page. The safe call skips the update if the
                        // view is already gone when the reply arrives.
                        tabLayout?.getTabAt(1)?.text = "${Edmodo.getStringById(R.string.comments)} ($commentCount)"
                    }
                } catch (e: NetworkError) {
                    LogUtil.e(e) { "Failed to load comment count" }
                }
            }
        }
    }

    /**
     * Acts only when the submitter has notifications with ids. It clears them locally and marks
     * the user changed before the request, so a failed request is only logged and the local list
     * stays cleared.
     */
    override fun syncUnreadCommentStatus() {
        assignmentUser?.let { assignmentUser ->
            assignmentUser.notifications?.mapNotNull { it.id }?.takeIf { it.isNotEmpty() }?.let { ids ->
                assignmentUser.notifications?.clear()
                changedUsers[assignmentUser.id] = assignmentUser
                launchIO {
                    try {
                        OneAPI.service.markNotificationsAsRead(ids)
                    } catch (e: NetworkError) {
                        LogUtil.e(e) { "Failed to sync unread comment status" }
                    }
                }
            }
        }
    }

    /**
     * Lets the child fragments ask whether resubmission is already requested for a user id.
     */
    override fun hasBeenRequested(userId: Long) = alreadyRequestedSubmitterIds.contains(userId)

    /**
     * Runs on the IO dispatcher. It keeps only the first grade in the reply, or null if there is
     * none, and adds the user id to the requested set or removes it according to that grade's
     * flag.
     */
    override suspend fun syncSubmitterGrade() {
        withIO {
            assignmentUser?.let { assignmentResultUser ->
                val userId = assignmentResultUser.user!!.id
                try {
                    assignmentResultUser.grade = OneAPI.service.getSubmitterGrades("assignment", assignmentId, userId, 1)?.data?.getOrNull(0)
                    changedUsers[assignmentResultUser.id] = assignmentResultUser

                    if (assignmentResultUser.grade?.isRequestResubmission == true) {
                        alreadyRequestedSubmitterIds.add(userId)
                    } else {
                        alreadyRequestedSubmitterIds.remove(userId)
                    }
                } catch (e: NetworkError) {
                    LogUtil.e(e) { "Failed to sync submitter grade" }
                }
            }
        }
    }

    /**
     * Sends the submission together with the grade currently stored, then replaces the stored
     * grade with the one returned. On a network error the grade, changedUsers and the requested
     * set are left unchanged.
     */
    override fun onRequestResubmissionClick(submission: AssignmentSubmission?) {
        // Check data
        assignmentUser?.let { assignmentUser ->
            val userId = assignmentUser.user!!.id
            val grade = assignmentUser.grade

            launchUI(fragment) {
                try {
                    assignmentUser.grade = withIO {
                        OneAPI.service.requestResubmission(assignmentId, userId, submission, grade)
                    }
                    changedUsers[assignmentUser.id] = assignmentUser
                    alreadyRequestedSubmitterIds.add(userId)
                } catch (e: NetworkError) {
                    LogUtil.e(e) { "Failed to request resubmission" }
                }
            }
        }
    }

    /**
     * Consumes only the back key. If a comment draft or edited score is present, the teacher must
     * confirm in a dialog before exit runs; other keys return false so the host handles them.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when {
            keyCode == KeyEvent.KEYCODE_BACK -> {
                if (hasDraftOrGrade()) {
                    AlertDialogFactory.showLeaveAssignmentGradingDialog(activity) { _: DialogInterface, _: Int ->
                        exit()
                    }
                } else {
                    exit()
                }
                return true
            }
            else -> return false
        }
    }

    //
    // Initialize UI
    //

    private fun initializeEvents(assignmentGroup: AssignmentGroup, assignmentUser: AssignmentUser) {
        // Set view pager & tab layout
        adapter = AssignmentDetailTeacherPagerAdapter(childFragmentManager, assignmentId)
        // The pager must have its adapter before setupWithViewPager, which builds the tabs from
        // the adapter's titles.
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)

        // Set tabs listener
        tabLayout.doOnTabSelected {
            // Tab 0 is submissions, the only tab that shows the bottom container. Tab 1 is
            // comments, and selecting it sends the current combined offset at once.
            selectedTab = it.position
            llBottomContainer?.isVisible = it.position == 0
            if (it.position == 1) {
                val toolbarOffset = collapsingToolbarLayout?.height ?: 0
                // The posted value is the appbar offset plus the toolbar height; for example, an
                // offset of -120 and a height of 300 post 180.
                EventBusUtil.postSticky(SubscribeEvent.AppBarOffsetChanged(appbarOffset + toolbarOffset))
            }
        }

        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout: AppBarLayout?, verticalOffset: Int) {
                // Posts only when the offset really changed and the comments tab is selected, and
                // always records the latest offset for the tab listener.
                val offsetChanged = appbarOffset != verticalOffset
                appbarOffset = verticalOffset
                if (selectedTab == 1 && offsetChanged) {
                    val toolbarOffset = collapsingToolbarLayout?.height ?: 0
                    EventBusUtil.postSticky(SubscribeEvent.AppBarOffsetChanged(verticalOffset + toolbarOffset))
                }
            }
        })
        llBottomContainer.visibility = if (selectedTab == 0) View.VISIBLE else View.GONE

        // Initialize arrow click listeners
        ivArrowLeft.setOnClickListener { switchToPreviousSubmitter() }
        ivArrowRight.setOnClickListener { switchToNextSubmitter() }

        // Initialize grade button
        btnGrade.setOnClickListener(2000) {
            setGradeViews(grade)
            exchangeBottomController(showGradeController = true)
        }

        // Initialize save button
        btnSave.setOnClickListener(2000) {
            // makeGrade validates the fields and decides whether a request is needed.
            makeGrade()
        }

        // Initialize group name click listener
        tvGroupName.setOnClickListener(2000) { showGroupDetail() }

        // Initialize submitter views
        initializeViews(assignmentGroup, assignmentUser)

        // Default show bottom controller, if want to grade, default show GradeController
        llBottomController.visibility = if (wantToGrade) View.GONE else View.VISIBLE
        // initializeViews has just set the bottom controller as the default, so these lines must
        // follow it for wantToGrade to take effect.
        llGradeController.visibility = if (wantToGrade) View.VISIBLE else View.GONE
        if (wantToGrade) {
            ViewUtil.setFocusAndShowKeyboard(context, etScore)
        }

        // Posting defers the page change until after layout, so the restored tab is applied once
        // the pager is ready.
        collapsingToolbarLayout.post {
            viewPager.currentItem = selectedTab
        }
    }

    /**
     * Runs at start and after every switch, refreshing the header, arrows, comment count and grade
     * fields for the given submitter.
     */
    private fun initializeViews(assignmentGroup: AssignmentGroup, assignmentUser: AssignmentUser) {
        // Set avatar and name
        val avatar = assignmentUser.smallAvatar
        ImageUtil.loadUserAvatarImage(context, avatar, tvImageView, false)
        tvSubmitterName.text = assignmentUser.name

        // Set group name and color
        if (assignmentGroup.group!!.id != Long.MIN_VALUE) {
            tvGroupName.visibility = View.VISIBLE
            vGroupColor.visibility = View.VISIBLE
            tvGroupName.text = assignmentGroup.groupName
            ClassColorUtil.setColor(vGroupColor, assignmentGroup.groupColor)
        } else {
            tvGroupName.visibility = View.GONE
            vGroupColor.visibility = View.GONE
        }

        // Load comment count
        reloadTabCommentCount(false)

        // There is a previous submitter if an earlier non-empty group exists or this is not the
        // first in its group; for example, group 0 at index 0 has none.
        val hasPrevious = groupSizeMap.lowerEntry(groupPosition) != null || submitterPositionInGroup > 0
        // There is a next submitter if a later non-empty group exists or this is not the last in
        // its group; for example, a group of 3 at index 2 with no later group has none.
        val hasNext = groupSizeMap.higherEntry(groupPosition) != null || submitterPositionInGroup < assignmentGroup.users!!.size - 1
        ivArrowLeft.isEnabled = hasPrevious
        ivArrowLeft.visibility = if (hasPrevious) View.VISIBLE else View.INVISIBLE
        ivArrowRight.isEnabled = hasNext
        ivArrowRight.visibility = if (hasNext) View.VISIBLE else View.INVISIBLE

        // Default show bottom controller
        llBottomController.visibility = View.VISIBLE
        llGradeController.visibility = View.GONE

        // Resets the score fields to the stored grade, so text typed for the previous submitter
        // does not carry over.
        setGradeViews(assignmentUser.grade)
    }

    private fun showGroupDetail() {
        // Does nothing when the current group or its id is null.
        assignmentGroup?.group?.id?.let { id ->
            ActivityUtil.startActivity(this, dispatchGroupClassDetailIntent(context, obtainMainType(assignmentGroup?.group), id))
        }
    }

    /**
     * @param grade : the grade to show, null shows the default grade text
     */
    internal fun setGradeViews(grade: Grade?) {
        // Set grade button
        btnGrade?.let { gradeButton ->
            gradeButton.text = if (grade == null || grade.gradeScore.isNullOrBlank() || grade.gradeTotal.isNullOrBlank()) getString(R.string.grade) else getString(R.string.x_by_y, grade.gradeScore, grade.gradeTotal)
        }

        // Set grade score and total
        etScore?.setText(grade?.gradeScore)
        // A null grade clears both fields.
        etTotalScore?.setText(grade?.gradeTotal)
    }

    /**
     * The two controllers are always swapped together, so only one is visible after the 200 ms
     * fades.
     */
    internal fun exchangeBottomController(showGradeController: Boolean) {
        if (showGradeController) {
            llGradeController.fadeIn(200)
            llBottomController.fadeOut(200)
        } else {
            llGradeController.fadeOut(200)
            llBottomController.fadeIn(200)
        }
    }

    //
    // Switch to another student's assignment detail
    //

    private fun makeGrade() {
        // Check data
        assignmentUser?.let { assignmentResultUser ->
            val userId = assignmentResultUser.user!!.id

            // The typed values are compared against this stored grade to decide whether anything
            // must be sent.
            val grade = assignmentResultUser.grade
            val score = etScore.text?.toString()
            val total = etTotalScore.text?.toString()
            // Checks run in order: empty fields first, then negative values, then no change, and
            // only then the request.
            if (score.isNullOrBlank() || total.isNullOrBlank()) {
                ToastUtil.showShort(R.string.grade_empty_message)
            } else if (score.isNegative() || total.isNegative()) {
                ToastUtil.showLong(R.string.grade_cannot_be_negative)
            } else if (score == grade?.gradeScore && total == grade?.gradeTotal) { // Has not changed submit data
                setGradeViews(grade)
                exchangeBottomController(false)
            } else {
                // On success the returned grade is stored, shown and recorded in changedUsers. On
                // a network error the error is only logged and the grade controller stays open.
                launchUI(this) {
                    try {
                        assignmentResultUser.grade = withIO {
                            OneAPI.service.createGrade("assignment", assignmentId, userId, score, total)
                        }
                        changedUsers[assignmentResultUser.id] = assignmentResultUser
                        setGradeViews(assignmentResultUser.grade)
                        exchangeBottomController(false)
                    } catch (e: NetworkError) {
                        LogUtil.e(e) { "Failed to make grade" }
                    }
                }
            }
        }
    }

    /**
     * Switch to previous assignment user
     */
    private fun switchToPreviousSubmitter() {
        // Confirming the dialog resets the score fields and clears the comment data, then calls
        // this method again, which repeats the draft check before moving.
        if (hasDraftOrGrade()) {
            AlertDialogFactory.showLeaveAssignmentGradingDialog(activity) { _: DialogInterface, _: Int ->
                setGradeViews(assignmentUser?.grade)
                adapter?.assignmentCommentsFragment?.clearCommentData()
                switchToPreviousSubmitter()
            }
        } else {
            // For example, with map {0=3, 2=2} at group 2, index 0, lowerEntry is (0, 3), so the
            // switch goes to group 0, index 2.
            val lowerEntry = groupSizeMap.lowerEntry(groupPosition)

            val isFirstGroup = submitterPositionInGroup == 0
            if (!isFirstGroup || lowerEntry != null) { // Has previous submitter
                var switchGroupPosition = groupPosition
                var switchSubmitterPositionInGroup: Int
                if (isFirstGroup) { // First assignmentUser in group, must be last assignmentUser of previous group
                    switchGroupPosition = lowerEntry!!.key
                    switchSubmitterPositionInGroup = lowerEntry.value - 1
                } else { // Not first assignmentUser in group, must be previous assignmentUser
                    switchSubmitterPositionInGroup = Math.max(submitterPositionInGroup - 1, 0)
                }
                setAssignmentSubmitter(switchGroupPosition, switchSubmitterPositionInGroup)
            }
        }
    }

    /**
     * Switch to next assignment user
     */
    private fun switchToNextSubmitter() {
        if (hasDraftOrGrade()) {
            AlertDialogFactory.showLeaveAssignmentGradingDialog(activity) { _: DialogInterface, _: Int ->
                setGradeViews(assignmentUser?.grade)
                adapter?.assignmentCommentsFragment?.clearCommentData()
                switchToNextSubmitter()
            }
        } else {
            val higherEntry = groupSizeMap.higherEntry(groupPosition)

            // Compares against the current group's size; for example, index 2 in a group of 3
            // counts as last, so the switch goes to index 0 of the next non-empty group.
            val isLastGroup = submitterPositionInGroup >= assignmentGroups[groupPosition].users!!.size - 1
            if (!isLastGroup || higherEntry != null) { // Has next submitter
                var switchGroupPosition = groupPosition
                var switchSubmitterPositionInGroup: Int
                if (isLastGroup) { // Last assignmentUser in group, must be first assignmentUser of next group
                    switchGroupPosition = higherEntry!!.key
                    switchSubmitterPositionInGroup = 0
                } else { // Not last assignmentUser in group, must be next assignmentUser
                    // The clamp keeps the index within the group even if the position was past its
                    // end.
                    switchSubmitterPositionInGroup = Math.min(submitterPositionInGroup + 1, assignmentGroups[groupPosition].users!!.size - 1)
                }

                // setAssignmentSubmitter checks both positions again and does nothing if either is
                // out of range.
                setAssignmentSubmitter(switchGroupPosition, switchSubmitterPositionInGroup)
            }
        }
    }

    // Switch to assignment user of assignment group
    private fun setAssignmentSubmitter(selectedGroupPosition: Int, selectedSubmitterPositionInGroup: Int) {
        // The positions change only after both indices are confirmed, so the getters never point
        // at a missing submitter.
        assignmentGroups.getOrNull(selectedGroupPosition)?.let { assignmentGroup ->
            assignmentGroup.users!!.getOrNull(selectedSubmitterPositionInGroup)?.let { assignmentUser ->
                launchUI(fragment) {
                    groupPosition = selectedGroupPosition
                    submitterPositionInGroup = selectedSubmitterPositionInGroup
                    // Child fragments are refreshed once resumed, after the positions have
                    // changed, so they read the new submitter through this fragment's getters.
                    initializeViews(assignmentGroup, assignmentUser)
                    // 刷新提交作业及评论片段
                    childFragmentManager.fragments.filterIsInstance<BaseFragment>().forEach { fragment ->
                        LifecycleUtil.runOnResume(fragment, Runnable { fragment.refreshData() })
                    }
                }
            }
        }
    }

    /**
     * Reports unsaved work when the comments page has a draft or either typed field differs from
     * the stored grade.
     */
    private fun hasDraftOrGrade(): Boolean {
        val oldGrade = assignmentUser?.grade
        adapter?.assignmentCommentsFragment?.let {
            if (it.hasDraft()) {
                return true
            }
        }
        // Elvis binds tighter than !=, so a missing stored value compares as "". For example, with
        // no grade and both fields empty, the result is false.
        return oldGrade?.gradeScore ?: "" != etScore?.text?.toString() ||
                oldGrade?.gradeTotal ?: "" != etTotalScore?.text?.toString()
    }

    /**
     * Always returns RESULT_OK, even when changedUsers is empty, and puts every changed submitter
     * under "changed_users".
     */
    private fun exit() {
        with(Intent()) {
            CacheHelper.putParcelListCache(this, this, "changed_users", ArrayList(changedUsers.values))
            setResult(Activity.RESULT_OK, this)
        }
        finish()
    }

    /**
     * Set callback to [TabLayout.OnTabSelectedListener.onTabSelected],
     * the rest call back functions do nothing.
     */
    private fun TabLayout.doOnTabSelected(callback: (tab: TabLayout.Tab) -> Unit) {
        // Only the selected event reaches the callback; unselect and reselect are ignored.
        addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                callback(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed, which matters
     * because switching refreshes fragments through runOnResume.
     */
    private class AssignmentDetailTeacherPagerAdapter(fm: FragmentManager, private val assignmentId: Long) : RegisteredFragmentPagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * The titles array sets the page count, so it must stay in step with getItem.
         */
        private val titles = arrayOf(Edmodo.getStringById(R.string.submissions), Edmodo.getStringById(R.string.comments))

        /**
         * The lazy properties make getItem return the same instance each time, and reading
         * assignmentCommentsFragment creates it if it does not exist yet.
         */
        val assignmentSubmissionsFragment by lazy { AssignmentSubmissionsFragment.makeGrade(assignmentId) }
        val assignmentCommentsFragment by lazy { AssignmentCommentsFragment.newInstance(assignmentId) }

        //
        // FragmentStatePagerAdapter/RegisteredFragmentPagerAdapter implementation
        //

        override fun getItem(position: Int) = when (position) {
            // Any position other than 0 maps to the comments page.
            0 -> assignmentSubmissionsFragment
            else -> assignmentCommentsFragment
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

        override fun getCount() = titles.size
    }
}
