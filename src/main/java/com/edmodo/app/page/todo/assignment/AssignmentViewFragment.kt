/*
 * Shows a teacher's view of one assignment: a header with title, due date, recipients and average
 * score, a grouped list of assignees that can be sorted and filtered, a graded count, and a banner
 * that prompts a reminder to assignees who have not viewed it. The TimelineItem in the arguments
 * is read through CacheHelper in onCreate, and the header is filled from it right away.
 * BaseDataFragment then calls getInitData, which fetches the full assignment and its groups, and
 * onInitDataAvailable stores the result and pushes it into the header, adapter and banner through
 * refreshView. Results from the grading, edit and reminder screens come back through
 * onActivityResult, patch initData, refresh the UI and rewrite the cache. The options and
 * multi-select dialogs report back through the callback interfaces this class implements.
 */
package com.edmodo.app.page.todo.assignment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BaseDataFragment
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.ServerNetworkError
import com.edmodo.app.page.common.GeneralErrorFragment
import com.edmodo.app.page.stream.views.MessageHeaderViewHolder
import com.edmodo.app.page.todo.assignment.adapter.AssignmentGroupAdapter
import com.edmodo.app.page.todo.assignment.data.AssignmentCombine
import com.edmodo.app.page.todo.assignment.data.AssignmentStatus
import com.edmodo.app.page.todo.assignment.data.AssignmentUser
import com.edmodo.app.page.todo.assignment.source.AssignmentDataSource
import com.edmodo.app.page.todo.assignment.teacher.AssignmentDetailTeacherActivity
import com.edmodo.app.page.todo.assignment.tool.GroupFilter
import com.edmodo.app.page.todo.assignment.tool.IAssignmentFilter
import com.edmodo.app.page.todo.assignment.tool.Sort
import com.edmodo.app.page.todo.assignment.tool.StatusFilter
import com.edmodo.app.page.todo.assignment.widget.AssignmentOptionsFragment
import com.edmodo.app.page.todo.assignment.widget.MultiSelectFragment
import com.edmodo.app.page.todo.assignment.widget.TopSnackBar
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.util.LinkifiedText
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.clearSortStatus
import com.edmodo.app.widget.setSortDown
import com.edmodo.app.widget.setSortUp
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.AntiShakeClickListener
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.inflate
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withUI
import com.edmodo.library.util.cache.CacheHelper
import com.google.android.material.appbar.AppBarLayout
import kotlinx.android.parcel.Parcelize

/**
 * Implements the options-dialog, multi-select and adapter row callbacks, so every user action on
 * this screen ends up in one of the overrides below.
 */
class AssignmentViewFragment :
    BaseDataFragment<AssignmentCombine>(),
    AssignmentOptionsFragment.IOptionsCallback,
    MultiSelectFragment.ISelectCallback,
    AssignmentGroupAdapter.IGroupUserCallback {
    /**
     * Set only when the host activity implements Callback; otherwise it stays null and onResume
     * skips the instructions entrance.
     */
    private var callback: Callback? = null
    /**
     * The item shown on screen; it is replaced by the fetched item in onInitDataAvailable and by
     * the edited item after an edit, and methods reach the Assignment by casting its content.
     */
    private var timelineItem: TimelineItem? = null
    /**
     * Built at construction with this fragment as its row callback, so it outlives view recreation
     * and keeps its groups, sort and filters.
     */
    private val adapter = AssignmentGroupAdapter(this)
    /**
     * Current sort; the two header taps toggle between the ascending and descending form of one
     * key.
     */
    private var sort = Sort.NAME_ASC
    private var moreMenuItem: MenuItem? = null
    /**
     * True once any init data (cached or fresh) has been delivered; checkNeedShowPreLoad uses it
     * so a 5xx error after content is on screen only shows a toast.
     */
    private var hasLoadedOnceData = false
    /**
     * Set when the user closes the reminder banner; syncSendReminder then keeps the banner hidden,
     * and the value survives recreation through the saved state.
     */
    private var hasCloseReminder = false
    /**
     * Set when a reminder has been sent; it hides the banner the same way as hasCloseReminder and
     * is saved alongside it.
     */
    private var hasSendReminder = false

    /**
     * Lazy because getString needs an attached context; its text is the same string
     * syncSendReminder appends after the not-viewed count, and tapping it opens the reminder
     * screen.
     */
    private val sendReminderSpan: LinkifiedRule by lazy {
        LinkifiedText(
            getString(
                R.string.assignment_send_a_reminder
            ),
            AntiShakeClickListener(2000L) {
                startSendReminder()
            }
        )
    }

    companion object {
        private const val HAS_CLOSE_REMINDER = "has_close_reminder"
        private const val HAS_SEND_REMINDER = "has_send_reminder"

        /**
         * Stores the item under the "timeline_item" key; onCreate and onSaveInstanceState use the
         * same key, so either source can be read back the same way.
         */
        @JvmStatic
        fun newInstance(timelineItem: TimelineItem?): AssignmentViewFragment =
            AssignmentViewFragment().applyArguments { fragment ->
                CacheHelper.putParcelCache(this, fragment, "timeline_item", timelineItem)
            }
    }

    /**
     * Callback is assigned before super.onAttach, so it is already set when the base class
     * continues attaching.
     */
    override fun onAttach(context: Context) {
        callback = context as? Callback
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state is preferred because onSaveInstanceState writes the latest item, which may
        // be an edited one, under the same key as the arguments.
        val argument: Bundle? = savedInstanceState ?: arguments

        timelineItem = argument?.let {
            CacheHelper.getParcelCache<TimelineItem>(it,
                "timeline_item"
            )
        }
        // The reminder flags come only from saved state, so a fresh instance starts with both
        // false.
        hasCloseReminder = savedInstanceState?.getBoolean(HAS_CLOSE_REMINDER) ?: false
        hasSendReminder = savedInstanceState?.getBoolean(HAS_SEND_REMINDER) ?: false

        // Without this, onCreateOptionsMenu is never called and the more-info action never
        // appears.
        setHasOptionsMenu(true)
    }

    override fun getLayoutId() = R.layout.fragment_assignment_view

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // 执行替换的Dragging
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
            .post {
                val appBarLayout = requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
                val layoutParams = appBarLayout.layoutParams
                if (layoutParams is CoordinatorLayout.LayoutParams) {
                    val behavior = layoutParams.behavior
                    if (behavior is AppBarLayout.Behavior) {
                        behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                                return appBarLayout.getChildAt(0) != null
                            }
                        })
                    }
                }
            }

        requireView().findViewById<RecyclerView>(R.id.rvGroupList).layoutManager =
            LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )
        requireView().findViewById<RecyclerView>(R.id.rvGroupList).adapter =
            adapter
        // Example: from NAME_ASC a tap gives NAME_DESC; from NAME_DESC, GRADE_ASC or GRADE_DESC it
        // gives NAME_ASC, so switching keys always starts ascending.
        requireView().findViewById<TextView>(R.id.tvNameSort).setOnClickListener {
            sort = if (sort == Sort.NAME_ASC) {
                Sort.NAME_DESC
            } else {
                Sort.NAME_ASC
            }
            applySort()
        }
        // Same toggle for grade: GRADE_ASC goes to GRADE_DESC, and every other state goes to
        // GRADE_ASC.
        requireView().findViewById<TextView>(R.id.tvGradeSort).setOnClickListener {
            sort = if (sort == Sort.GRADE_ASC) {
                Sort.GRADE_DESC
            } else {
                Sort.GRADE_ASC
            }
            applySort()
        }
        requireView().findViewById<Button>(R.id.btnFilter).setOnClickListener {
            showSelectFilter()
        }
        // The flag is set so that later refreshView calls do not show the banner again.
        requireView().findViewById<ImageView>(R.id.ivReminderClose).setOnClickListener {
            hasCloseReminder = true
            requireView().findViewById<LinearLayout>(R.id.llSendReminder).visibility = View.GONE
        }
        // Runs before any data arrives: it sets the header arrows and the adapter sort, hides the
        // banner until syncSendReminder decides, and fills the header from the argument item.
        applySort()
        requireView().findViewById<LinearLayout>(R.id.llSendReminder).visibility = View.GONE
        syncAssignmentInfo(timelineItem)
    }

    /**
     * Prefers the item in the fetched initData over the field, falling back to the argument item
     * before the first load.
     */
    override fun onResume() {
        super.onResume()
        callback?.let {
            val assignment = (initData?.timelineItem ?: timelineItem)?.content as? Assignment
            it.setAssignmentInstructionsEntrance(
                assignment,
                getString(R.string.assignment),
                getString(R.string.view_instructions),
                R.color.core_blue2_dark
            )
        }
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        // The more-info menu is inflated only when the current user created the item, so only the
        // creator gets edit and delete.
        if (timelineItem?.creator?.id == Session.getCurrentUserId()) {
            inflater.inflate(R.menu.menu_more_info, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Kept so setupNotFoundView can hide the action later; it is null when the menu was not
        // inflated.
        moreMenuItem = menu.findItem(R.id.actionMoreInfo)
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Consumes the tap even when the content is not an Assignment and no dialog opens.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == R.id.actionMoreInfo) {
            (timelineItem?.content as? Assignment)?.let {
                AssignmentOptionsFragment.newInstance(it,
                    this
                ).showOnResume(this)
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written under the same key that onCreate reads, so an edited item survives recreation.
        CacheHelper.putParcelCache(
            outState,
            FragmentExtension.getFragment(this),
            "timeline_item",
            timelineItem
        )
        outState.putBoolean(
            HAS_CLOSE_REMINDER,
            hasCloseReminder
        )
        outState.putBoolean(
            HAS_SEND_REMINDER,
            hasSendReminder
        )
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        when (requestCode) {
            // Grading returns the changed users as a list under "changed_users"; null entries are
            // dropped before merging.
            Code.ASSIGNMENT_GRADING -> {

                if (resultCode == Activity.RESULT_OK) {
                    updateDataFromGrading(
                        data?.let {
                            CacheHelper.getParcelListCache<AssignmentUser>(it,
                                "changed_users"
                            )
                        }?.filterNotNull()
                    )
                }
            }
            // The edit screen returns the updated item as a parcelable extra; a missing or wrongly
            // typed extra becomes null and is ignored.
            Code.ASSIGNMENT_EDIT -> {

                if (resultCode == Activity.RESULT_OK) {
                    updateDataFromEdit(
                        data?.getParcelableExtra<Parcelable>("timeline_item") as? TimelineItem
                    )
                }
            }
            // The flag is set before the banner is hidden so later refreshes keep it hidden; the
            // selected ids and text from the result are then sent in the background.
            Code.ASSIGNMENT_REMINDER -> {

                if (resultCode == Activity.RESULT_OK) {
                    hasSendReminder = true
                    requireView().findViewById<LinearLayout>(R.id.llSendReminder).visibility =
                        View.GONE
                    showMessageAtTop()

                    val selectedSender =
                        data?.getLongArrayExtra("reminder_selected")
                    val reminderText =
                        data?.getStringExtra("reminder_text")
                    sendReminderAtBackground(selectedSender, reminderText)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Keeps the normal content visible and shows the refresh indicator instead of a separate
     * loading screen.
     */
    override fun showLoadingView() {
        showNormalView()

        setRefreshing(true)
    }

    /**
     * Cached data is keyed by the timeline item id; with no item there is no key.
     */
    override suspend fun getCacheKey(initData: AssignmentCombine?): String? = timelineItem?.id

    /**
     * Returns null when there is no item; otherwise it fetches the full assignment first, then its
     * groups from that assignment.
     */
    override suspend fun getInitData(): AssignmentCombine? =
        timelineItem?.let { i ->
            val assignment = try {
                AssignmentDataSource.fetchFullAssignment(i)
            } catch (error: ServerNetworkError) {
                // A 5xx after content is already shown gives a toast and a null result. A 404
                // switches to the not-found layout before rethrowing, and every other error is
                // rethrown as is.
                if (checkNeedShowPreLoad(error)) {
                    withUI {
                        ToastUtil.showShort(error.message.orEmpty())
                    }
                    return@let null
                } else {
                    if (error.statusCode == 404) {
                        // setup UI
                        withUI {
                            setupNotFoundView()
                        }
                    }
                    throw error
                }
            }
            // The groups fetch is the returned value; the same 5xx-after-load rule turns a failure
            // into null, and any other failure is rethrown.
            try {
                AssignmentDataSource.fetchAssignmentGroups(assignment)
            } catch (error: ServerNetworkError) {
                if (checkNeedShowPreLoad(error)) {
                    withUI {
                        ToastUtil.showShort(error.message.orEmpty())
                    }
                    null
                } else throw error
            }
        }

    /**
     * Called for both cached and fresh data; hasLoadedOnceData is set even for cache, so a later
     * 5xx refresh keeps the cached content.
     */
    override suspend fun onInitDataAvailable(initData: AssignmentCombine, isCache: Boolean) {
        super.onInitDataAvailable(initData, isCache)

        hasLoadedOnceData = true
        timelineItem = initData.timelineItem
        refreshView()
    }

    /**
     * Entries that are not FilterItem are dropped, and the filters of the remaining entries go to
     * the adapter.
     */
    override fun onSelect(selected: List<MultiSelectFragment.ISelectItem>) {
        applyFilters(selected.filterIsInstance<FilterItem>().map {
            it.filter
        })
    }

    /**
     * Updates the in-memory Assignment only; nothing is refreshed or cached here.
     */
    override fun lockStatusChange(value: Boolean) {
        (timelineItem?.content as? Assignment)?.lockAfterDue = value
    }

    /**
     * Same in-memory update for the gradebook visibility option.
     */
    override fun viewableStatusChange(value: Boolean) {
        (timelineItem?.content as? Assignment)?.viewableInGradebook = value
    }

    /**
     * The result comes back under ASSIGNMENT_EDIT and is handled by updateDataFromEdit.
     */
    override fun optionEdit() {
        ActivityUtil.startActivityForResult(
            this,
            AssignmentComposerActivity.createIntent(timelineItem),
            Code.ASSIGNMENT_EDIT
        )
    }

    /**
     * Shows the wait indicator around the delete call. On success it shows a toast, posts
     * AssignmentOpr(0, assignment), sets the ASSIGNMENT_DELETE result and finishes; on failure it
     * only shows a toast. The indicator is hidden on both paths.
     */
    override fun optionDelete() {
        (timelineItem?.content as? Assignment)?.let { assignment ->
            FragmentExtension.getFragment(this).launchUI {
                FragmentExtension.showWaitIndicator(this@AssignmentViewFragment)

                if (AssignmentDataSource.deleteAssignment(assignment.id)) {
                    ToastUtil.showShort(getString(R.string.delete_assignment_successfully))
                    EventBusUtil.post(SubscribeEvent.AssignmentOpr(0, assignment))
                    FragmentExtension.setResult(FragmentExtension.getFragment(this@AssignmentViewFragment), Code.ASSIGNMENT_DELETE)
                    FragmentExtension.finish(FragmentExtension.getFragment(this@AssignmentViewFragment))
                } else {
                    ToastUtil.showShort(R.string.fail_to_delete_assignment)
                }
                FragmentExtension.hideWaitIndicator(this@AssignmentViewFragment)
            }
        }
    }

    /**
     * Positions index adapter.filterGroups (the filtered list), as the log line shows; this
     * handler passes action 4.
     */
    override fun onGradeClick(groupPosition: Int, userPosition: Int) {
        LogUtil.d {
            "onGradeClick on $groupPosition $userPosition ${adapter.filterGroups[groupPosition].users[userPosition]}"
        }
        startGradingDetail(groupPosition, userPosition, 4)
    }

    /**
     * Same as onGradeClick but passes action 2.
     */
    override fun onUnreadClick(groupPosition: Int, userPosition: Int) {
        LogUtil.d {
            "onUnreadClick on $groupPosition $userPosition ${adapter.filterGroups[groupPosition].users[userPosition]}"
        }
        startGradingDetail(groupPosition, userPosition, 2)
    }

    /**
     * Same as onGradeClick but passes action 1.
     */
    override fun onItemClick(groupPosition: Int, userPosition: Int) {
        LogUtil.d {
            "onItemClick on $groupPosition $userPosition ${adapter.filterGroups[groupPosition].users[userPosition]}"
        }
        startGradingDetail(groupPosition, userPosition, 1)
    }

    /**
     * Example: a 503 after data was shown gives true (toast and keep content); a 503 on the first
     * load or any 404 gives false, so the error propagates.
     */
    private fun checkNeedShowPreLoad(error: ServerNetworkError) =
        error.statusCode in 500..599 &&
            hasLoadedOnceData

    /**
     * Called on the UI thread from getInitData on a 404; clearing hasLoadedOnceData means later
     * 5xx errors are no longer swallowed.
     */
    internal fun setupNotFoundView() {
        hasLoadedOnceData = false
        requireView().findViewById<LinearLayout>(R.id.llSendReminder).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvGraded).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnFilter).visibility = View.GONE

        moreMenuItem?.isVisible = false
    }

    /**
     * With no error the status defaults to 500; only a 404 gets the assignment-unavailable
     * message, and other codes pass a null message.
     */
    override fun createErrorStateView(error: NetworkError?): Fragment =
        GeneralErrorFragment.newInstance(
            statusCode = error?.statusCode ?: 500,
            message = if (error?.statusCode == 404) {
                getString(R.string.assignment_unavailable)
            } else {
                null
            }
        )

    /**
     * Empty title, so the toolbar shows no text from this fragment.
     */
    override fun getTitle(): CharSequence? = ""

    /**
     * A null item is ignored; otherwise the field, the result code and a copy of initData all take
     * the new item.
     */
    private fun updateDataFromEdit(timelineItem: TimelineItem?) {
        timelineItem ?: return

        FragmentExtension.getFragment(this).timelineItem = timelineItem
        FragmentExtension.setResult(this, Code.ASSIGNMENT_EDIT)

        FragmentExtension.getFragment(this).initData?.let { oldData ->
            val newData = oldData.copy(timelineItem = timelineItem)
            FragmentExtension.getFragment(this).initData = newData

            val oldDueAt = (oldData.timelineItem.content as? Assignment)?.dueAt
            val newDueAt = (newData.timelineItem.content as? Assignment)?.dueAt
            // Example: if the due date moved, every user's dueAt is set to the new value and the
            // whole view is refreshed; if it is unchanged, only the header is redrawn.
            if (newDueAt != oldDueAt) {
                newData.users.forEach {
                    it.dueAt = newDueAt
                }
                refreshView()
            } else {
                syncAssignmentInfo(timelineItem)
            }

            // The updated copy is written to the cache on an IO coroutine under the same id key.
            launchIO {
                FragmentExtension.setCache(this@AssignmentViewFragment,
                        getCacheKey(newData), newData)
            }
        }
    }

    /**
     * A null list is ignored; matching is by id, and with duplicate ids associateBy keeps the last
     * one.
     */
    private fun updateDataFromGrading(changedUsers: List<AssignmentUser>?) {
        changedUsers ?: return

        FragmentExtension.getFragment(this).initData?.let { oldData ->
            val changedUserMap = changedUsers.associateBy { it.id }
            var updated = false

            // Only users whose returned version differs are updated in place. Example: 3 users and
            // 2 returned, one equal and one changed, gives one updateWith call, one refresh and
            // one cache write.
            oldData.users.forEach { user ->
                changedUserMap[user.id]?.takeIf { it != user }?.let {
                    user.updateWith(it)
                    updated = true
                }
            }

            if (updated) {
                LogUtil.d { "Update single assignment user" }

                refreshView()

                launchIO {
                    FragmentExtension.setCache(this@AssignmentViewFragment,
                            getCacheKey(oldData), oldData)
                }
            } else {
                LogUtil.d { "Not need to update assignment user" }
            }
        }
    }

    /**
     * Hands the filtered groups to the grading screen, so the positions must come from
     * adapter.filterGroups; nothing happens without an item.
     */
    private fun startGradingDetail(
        groupPosition: Int,
        userPosition: Int,
        action: Int
    ) {
        timelineItem?.let {
            ActivityUtil.startActivityForResult(
                this,
                AssignmentDetailTeacherActivity.createIntent(
                    it,
                    adapter.filterGroups,
                    groupPosition,
                    userPosition,
                    action
                ), Code.ASSIGNMENT_GRADING
            )
        }
    }

    /**
     * The header is always redrawn; the list, graded count and banner are drawn only when initData
     * exists.
     */
    private fun refreshView() {
        syncAssignmentInfo(timelineItem)
        initData?.let {
            adapter.submit(it.groups)
            syncGraded(it)
            syncSendReminder(it)
        }
    }

    private fun showSelectFilter() {
        val items = buildFilterSelectItems()
        val title = getString(R.string.filter_type_group_filter_by)
        MultiSelectFragment.newInstance(
            title,
            items,
            this
        ).showOnResume(this)
    }

    /**
     * Six status filters come first, then one group filter per adapter group, so 3 groups give 9
     * items.
     */
    private fun buildFilterSelectItems() =
        mutableListOf(
            FilterItem(
                StatusFilter(
                    AssignmentStatus.GRADED
                )
            ),
            FilterItem(
                StatusFilter(
                    AssignmentStatus.VIEWED
                )
            ),
            FilterItem(
                StatusFilter(
                    AssignmentStatus.NOT_VIEW
                )
            ),
            FilterItem(
                StatusFilter(
                    AssignmentStatus.SUBMITTED
                )
            ),
            FilterItem(
                StatusFilter(
                    AssignmentStatus.SUBMITTED_LATE
                )
            ),
            FilterItem(
                StatusFilter(
                    AssignmentStatus.RESUBMISSION
                )
            )
        ).apply {
            addAll(
                adapter.groups.map {
                    FilterItem(
                        GroupFilter(it)
                    )
                }
            )

            // Items whose filter equals an active adapter filter start checked, so the dialog
            // reopens with the current selection.
            adapter.filters.forEach { filter ->
                forEach {
                    if (filter == it.filter) {
                        it.selected = true
                    }
                }
            }
        }

    /**
     * Sets the arrow on the active column and clears the other; any other Sort value leaves the
     * arrows alone, but the adapter is still sorted.
     */
    private fun applySort() {
        when (sort) {
            Sort.NAME_ASC -> {
                requireView().findViewById<TextView>(R.id.tvNameSort).setSortUp()
                requireView().findViewById<TextView>(R.id.tvGradeSort).clearSortStatus()
            }
            Sort.NAME_DESC -> {
                requireView().findViewById<TextView>(R.id.tvNameSort).setSortDown()
                requireView().findViewById<TextView>(R.id.tvGradeSort).clearSortStatus()
            }
            Sort.GRADE_ASC -> {
                requireView().findViewById<TextView>(R.id.tvNameSort).clearSortStatus()
                requireView().findViewById<TextView>(R.id.tvGradeSort).setSortUp()
            }
            Sort.GRADE_DESC -> {
                requireView().findViewById<TextView>(R.id.tvNameSort).clearSortStatus()
                requireView().findViewById<TextView>(R.id.tvGradeSort).setSortDown()
            }
            else -> {
            }
        }
        adapter.doSort(sort)
    }

    private fun applyFilters(filters: List<IAssignmentFilter<*>>) {
        adapter.doFilter(filters)
    }

    /**
     * Does nothing unless the content is an Assignment.
     */
    private fun syncAssignmentInfo(timelineItem: TimelineItem?) {
        timelineItem?.content?.let { content ->
            (content as? Assignment)?.let { assignment ->
                requireView().findViewById<TextView>(R.id.tvAssignmentTitle).text =
                    assignment.title
                requireView().findViewById<TextView>(R.id.tvAssignmentDue).text = getString(
                    R.string.assignment_due_to,
                    DateUtil.getFullUSDateTimeString(assignment.dueAt)
                )

                // Assignment recipients are preferred over the item's; if no display name comes
                // back, the assign line is hidden.
                MessageHeaderViewHolder.getTimelineMessageShowingRecipientNames(
                    requireView().findViewById<TextView>(R.id.tvAssignmentTitle).context,
                    assignment.recipients
                        ?: timelineItem.recipients
                )?.let { displayName ->
                    requireView().findViewById<TextView>(R.id.tvAssignmentAssign).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvAssignmentAssign).text = getString(
                        R.string.assignment_assign_to,
                        displayName
                    )
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvAssignmentAssign).visibility = View.GONE
                }

                // A null or empty percentage shows the no-score text inside the same average-score
                // format.
                assignment.gradePercentage
                    ?.takeIf {
                        it.isNotEmpty()
                    }
                    ?.let {
                        requireView().findViewById<TextView>(R.id.tvAssignmentAverage).text = getString(
                            R.string.assignment_average_score_colon_percent,
                            it
                        )
                    } ?: run {
                    requireView().findViewById<TextView>(R.id.tvAssignmentAverage).text = getString(
                        R.string.assignment_average_score_colon_percent, getString(
                            R.string.assignment_no_score
                        )
                    )
                }
            }
        }
    }

    /**
     * Example: 10 users with 4 GRADED gives the format arguments 4 and 10.
     */
    private fun syncGraded(assignmentCombine: AssignmentCombine) {
        val assignees = assignmentCombine.users.size
        val graded = assignmentCombine.users.filter {
            it.status == AssignmentStatus.GRADED
        }.size

        requireView().findViewById<TextView>(R.id.tvGraded).text = getString(
            R.string.assignment_graded_x_of_y, graded, assignees
        )
    }

    /**
     * The banner shows only when it was neither closed nor used and at least one user is NOT_VIEW;
     * its text is rebuilt even while hidden.
     */
    private fun syncSendReminder(assignmentCombine: AssignmentCombine) {
        val noView = assignmentCombine.users.filter { it.status == AssignmentStatus.NOT_VIEW }.size

        requireView().findViewById<LinearLayout>(R.id.llSendReminder).visibility =
            if (!hasCloseReminder &&
                !hasSendReminder &&
                noView != 0
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }

        // Example: 3 not-viewed users give the plural string for 3 followed by the send-reminder
        // text, which becomes a link through sendReminderSpan.
        val noViewText = Edmodo.getQuantityString(
            R.plurals.x_assignees_not_viewed,
            noView
        )
        val sendReminderText = getString(R.string.assignment_send_a_reminder)
        requireView().findViewById<TextView>(R.id.tvReminderTip).text =
            LinkUtil.linkifyString("$noViewText $sendReminderText", sendReminderSpan)
        // LinkMovementMethod is what lets taps on the span reach its click listener.
        requireView().findViewById<TextView>(R.id.tvReminderTip).movementMethod =
            LinkMovementMethod.getInstance()
    }

    /**
     * Internal so the span can call it. It returns early without data, an item, an id or
     * Assignment content, and the ids of NOT_VIEW users become the preselected recipients.
     */
    internal fun startSendReminder() {
        initData ?: return
        timelineItem ?: return
        timelineItem?.id ?: return
        (timelineItem?.content as? Assignment) ?: return

        ActivityUtil.startActivityForResult(
            this,
            SendReminderActivity.createIntent(
                timelineItem?.id!!,
                timelineItem?.content as Assignment,
                adapter.groups,
                initData!!.users.filter { it.status == AssignmentStatus.NOT_VIEW }
                    .map { it.id }.toLongArray()
            ),
            Code.ASSIGNMENT_REMINDER
        )
    }

    /**
     * Attaches to the parent of the fragment's view when there is one, otherwise to the view
     * itself; nothing is shown if TopSnackBar finds no suitable parent.
     */
    private fun showMessageAtTop() {
        ((view?.parent) as? View ?: view)?.let { container ->
            TopSnackBar.findSuitableParent(container)?.let { parent ->
                val v = parent.inflate(R.layout.assignment_message_sent, false)
                val snack = TopSnackBar.make(
                    parent,
                    v,
                    -1
                )

                snack.show()
            }
        }
    }

    /**
     * Builds one message from the reminder text and a turn-in path containing the assignment id,
     * then starts one IO send per selected id; a null array sends nothing.
     */
    private fun sendReminderAtBackground(
        selectedSender: LongArray?,
        reminderText: String?
    ) {
        (timelineItem?.content as? Assignment)?.let { assignment ->

            val message = "$reminderText ${AppSettings.current.newWebPath}/turnin/assignment:" +
                "${assignment.id}:"

            selectedSender?.forEach { sender ->
                Unit.launchIO {
                    AssignmentDataSource.sendMessage(sender, message)
                }
            }
        }
    }

    /**
     * Parcelable so the multi-select dialog can carry it; selected is mutable so
     * buildFilterSelectItems can precheck it, and the label comes from the filter.
     */
    @Parcelize
    class FilterItem(val filter: IAssignmentFilter<*>, override var selected: Boolean = false) : MultiSelectFragment.ISelectItem {
        override val name: String
            get() = filter.label
    }

    /**
     * Implemented by the host activity to show the instructions entrance that onResume fills with
     * the assignment, two strings and a color.
     */
    interface Callback {
        fun setAssignmentInstructionsEntrance(
            assignment: Assignment?,
            title: CharSequence,
            subtitle: CharSequence,
            subtitleFontColorResId: Int
        )
    }
}
