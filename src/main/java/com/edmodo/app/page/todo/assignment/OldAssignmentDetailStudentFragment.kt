/*
 * Shows a student's assignment in a tabbed ViewPager under a collapsing app bar and decides when
 * the submit and resubmit menu items appear. onCreate restores the timeline item and attachments
 * from saved state or arguments. onViewCreated wires the pager, tab and app bar listeners, then
 * calls refreshData. refreshData fills the header from the cached item, fetches the latest item by
 * id off the main thread, and then initView builds the pager adapter. The menu callbacks read
 * pager page 0, cast to SubmissionDetailFragment, to set visibility and enabling, while app bar
 * offsets are broadcast as sticky events.
 */
package com.edmodo.app.page.todo.assignment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.todo.TimelineDetailContent
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.util.cache.CacheHelper
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.old_fragment_student_assignment_detail.*

class OldAssignmentDetailStudentFragment : BaseFragment() {

    // Becomes true only when the last reported vertical offset was 0. Page scrolling reapplies it
    // so swiping between pages keeps the app bar in its current state.
    private var isAppbarExpended = true
    // Last offset from AppBarLayout: 0 when fully expanded and negative as it collapses. It is
    // compared on each change so only real changes are posted.
    private var appbarOffset = 0
    var mTimelineItem: TimelineItem? = null
    private var mAttachments: List<Attachable>? = null
    private var mTimelineDetailContent: TimelineDetailContent? = null
    private var mAdapter: OldAssignmentDetailStudentPagerAdapter? = null
    private var mSubmitMenuItem: MenuItem? = null
    private var mResubmitMenuItem: MenuItem? = null

    override fun getLayoutId() = R.layout.old_fragment_student_assignment_detail

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mTimelineDetailContent = TimelineDetailContent(view)
        assignmentPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                appBarLayout?.setExpanded(isAppbarExpended, true)
            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        tabLayoutAssignmentTabs?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // refresh the options menu for the selected tab
                if (isAdded && activity != null) {
                    activity?.invalidateOptionsMenu()
                }
                // The offset event fires only when the offset changes, so the current value is
                // posted again for the third tab. For example, offset -120 with a toolbar height
                // of 300 posts 180.
                if (tab?.position == 2) {
                    val collapsingToolbarHeight = collapsingToolbarLayout?.height ?: 0
                    EventBusUtil.postSticky(
                        SubscribeEvent.AppBarOffsetChanged(
                            appbarOffset + collapsingToolbarHeight
                        )
                    )
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                if (isAdded && activity != null) {
                    activity?.invalidateOptionsMenu()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })

        appBarLayout?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // This compares against the previous offset before overwriting it, so repeated
                // callbacks with the same offset post nothing.
                val needSendStickyEvent: Boolean = appbarOffset != verticalOffset
                appbarOffset = verticalOffset
                isAppbarExpended = (verticalOffset == 0)
                val toolbarHeight = collapsingToolbarLayout?.height ?: 0
                if (needSendStickyEvent) {
                    EventBusUtil.postSticky(SubscribeEvent.AppBarOffsetChanged(verticalOffset + toolbarHeight))
                }
            }
        })
        // This runs after all listeners are attached, so offset and tab events raised while the
        // pager is built are handled.
        refreshData()
    }

    override fun refreshData() {
        // check empty
        if (mTimelineItem?.id.isNullOrEmpty()) {
            showErrorView(null)
            LogUtil.e { "OldAssignmentDetailStudentFragment.refreshData, timeline item id is empty" }
            return
        }

        // title, date
        val content = mTimelineItem?.content
        // The header is filled from the cached item before the request, so the title shows while
        // loading. A submitted assignment shows its submission date; otherwise the due or late
        // date is shown.
        if (content is Assignment) {
            mTimelineDetailContent?.setTitle(content.title)
            if (content.submission != null) {
                mTimelineDetailContent?.setSubmissionDate(content.submission?.submittedAt)
            } else {
                mTimelineDetailContent?.setDueOrLateDate(content.dueAt, 1)
            }
        }
        showLoadingView()
        launchUI {
            try {
                // A null response keeps the cached item. A NetworkError also falls through to
                // initView with cached data, but other exceptions are not caught here.
                val response = withIO { OneAPI.getService().getTimelineItemById(mTimelineItem?.id) }
                if (response != null) {
                    mTimelineItem = response
                }
                initView()
            } catch (e: NetworkError) {
                initView()
            }
        }
    }

    fun initView() {
        showNormalView()

        // A new adapter is created on every refresh from the current item and attachments,
        // replacing any earlier pages.
        mAdapter = OldAssignmentDetailStudentPagerAdapter(childFragmentManager, mTimelineItem, mAttachments)
        assignmentPager?.adapter = mAdapter

        // This keeps up to two pages on each side of the current one alive, so page 0 stays
        // registered while tab 1 or 2 is shown.
        assignmentPager?.offscreenPageLimit = 2

        tabLayoutAssignmentTabs?.setupWithViewPager(assignmentPager)

        // The pager is reset to the first page only when attachments were supplied.
        mAttachments?.also {
            assignmentPager?.currentItem = 0
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // no submit menu once the assignment is locked past its due date
        if (shouldNotShowSubmitMenuItem()) {
            return
        }

        inflater.inflate(R.menu.assignment_student_menu, menu)
        mSubmitMenuItem = menu.findItem(R.id.menuSubmit)
        mResubmitMenuItem = menu.findItem(R.id.menuResubmit)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // no submit menu once the assignment is locked past its due date
        if (shouldNotShowSubmitMenuItem()) {
            return
        }

        // Until initView creates the adapter, both items stay hidden.
        if (mAdapter == null) {
            mSubmitMenuItem?.isVisible = false
            mResubmitMenuItem?.isVisible = false
            return
        }

        // If page 0 is not yet a registered SubmissionDetailFragment, this defaults to true, so
        // any visible item is disabled. Otherwise it takes isAttaching().
        val isViewReadOnly = (mAdapter?.getRegisteredFragment(0) as? SubmissionDetailFragment)?.let { it.isAttaching() } ?: true
        val assignment = mTimelineItem?.content as? Assignment

        // Branch order matters: parents never see either item, and an existing submission offers
        // resubmit instead of submit.
        when {
            Session.isParent() -> {
                // hide all.
                mSubmitMenuItem?.isVisible = false
                mResubmitMenuItem?.isVisible = false
            }
            assignment?.submission != null -> {
                mSubmitMenuItem?.isVisible = false
                // Resubmit is visible only while the first tab is selected.
                mResubmitMenuItem?.isVisible = shouldShowMenuItem()
                mResubmitMenuItem?.isEnabled = isViewReadOnly.not()
            }
            else -> {
                mSubmitMenuItem?.isVisible = shouldShowMenuItem()
                mSubmitMenuItem?.isEnabled = isViewReadOnly.not()
                mResubmitMenuItem?.isVisible = false
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuSubmit -> onSubmitMenuItemClick()
            R.id.menuResubmit -> onResubmitMenuItemClick()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    fun isAssignmentInProgress(): Boolean {
        // This returns false when the adapter or page 0 is missing.
        val submissionDetailFragment = mAdapter?.getRegisteredFragment(0) as? SubmissionDetailFragment
        return submissionDetailFragment?.hasContent() ?: false
    }

    private fun shouldNotShowSubmitMenuItem(): Boolean {
        val assignment = mTimelineItem?.content as? Assignment
        // ?: binds tighter than &&, so this is (lock ?: false) && (past ?: false). A null
        // assignment gives false, which lets the menu show.
        return (assignment?.isLockAfterDue ?: false && assignment?.isPastDueDate ?: false)
    }

    private fun shouldShowMenuItem(): Boolean {
        // This is true only when the pager exists and its current item is 0.
        return when (assignmentPager != null && assignmentPager?.currentItem == 0) {
            true -> true
            else -> false
        }
    }

    private fun onSubmitMenuItemClick() {
        (mAdapter?.getRegisteredFragment(0) as? SubmissionDetailFragment)?.let {
            // With nothing entered, the user is moved to the submission page and told it is empty
            // instead of submitting.
            if (!it.hasContent()) {
                // if no active on empty submission tab,
                // should show submission tab and prompt user to input anything.
                if (assignmentPager == null || assignmentPager?.currentItem != 0) {
                    assignmentPager?.setCurrentItem(0, true)
                }
                ToastUtil.showShort(R.string.assignment_submission_empty_message)
            } else {
                it.submitAssignment()
            }
        }
    }

    private fun onResubmitMenuItemClick() {
        (mAdapter?.getRegisteredFragment(0) as? SubmissionDetailFragment)?.let {
            // Clearing the submission switches the fragment into submit mode. On the next
            // onPrepareOptionsMenu, the null submission selects the submit branch.
            mSubmitMenuItem?.isVisible = true
            mResubmitMenuItem?.isVisible = false
            (mTimelineItem?.content as? Assignment)?.submission = null
            it.onResubmitAssignmentClick()
        }
    }

    override fun getTitle(): String {
        return getString(R.string.assignment)
    }

    override fun getPath(): String? {
        val assignment = mTimelineItem?.content as? Assignment
        // An assignment with id 42 gives "assignment/turnin/42". A null assignment or id 0 gives
        // null.
        return when {
            (assignment != null && assignment.id != 0L) -> "assignment/turnin/${assignment.id}"
            else -> null
        }
    }

    override fun getNoDataString(): String {
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // Saved state takes precedence over arguments, so a recreated fragment keeps an item
        // refreshed from the network instead of the original argument.
        val bundle = savedInstanceState ?: arguments
        bundle?.run {
            mTimelineItem = CacheHelper.getParcelCache(this, "timeline_item") as TimelineItem?
            mAttachments = CacheHelper.getParcelListCache(this, "attachments")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These keys must match those read in onCreate and written in newInstance.
        CacheHelper.putParcelCache(outState  , this, "timeline_item", mTimelineItem)
        CacheHelper.putParcelListCache(outState  , this, "attachments", mAttachments)

        super.onSaveInstanceState(outState)
    }

    companion object {
        @JvmStatic
        fun newInstance(timelineItem: TimelineItem?, attachments: List<Attachable>?): OldAssignmentDetailStudentFragment {
            // This stores both values in the arguments bundle under the keys onCreate reads back
            // when no saved state exists.
            return OldAssignmentDetailStudentFragment().applyArguments { fragment ->
                CacheHelper.putParcelCache(this, fragment, "timeline_item", timelineItem)
                CacheHelper.putParcelListCache(this, fragment, "attachments", attachments)
            }
        }
    }
}
