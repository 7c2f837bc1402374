/*
 * Shows one class or group: a header with its name, subject and grade levels or owner, color,
 * optional image and upcoming count, and a ViewPager of three or four tabs (posts, folders,
 * members and, in some cases, small groups). onCreate takes the group, membership and counts from
 * saved state or the launch intent. When the membership's user or the group is missing, it shows
 * the loading view and calls the package-level request block, which fills these fields before
 * setupViews runs. Otherwise it calls setupViews at once. EventBus events mark the upcoming count
 * as changed, and the count is refreshed immediately or on the next onResume. The overflow menu
 * opens bottom sheets for the class image, class color and settings; settings results can replace
 * the group or finish the activity with a result code, and image picks flow through
 * EdmodoAttachmentManager to an upload.
 */
package com.edmodo.app.page.group

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.appcompat.widget.ActionMenuView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityGroupDetailBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.DueCountStreamItem
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.page.group.refreshUpcomingCount as refreshUpcomingCountBlock
import com.edmodo.app.page.group.requestGroupAndMembershipInfo as requestGroupAndMembershipInfoBlock
import com.edmodo.app.page.group.updateClassColor as updateClassColorBlock
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.guidance.ClassColor
import com.edmodo.app.model.datastructure.oneapi.GroupMetadata
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.model.network.service.oneapi.TimelineService
import com.edmodo.app.model.network.service.oneapi.getClassCalendarDaily
import com.edmodo.app.page.attachment.AttachmentManager
import com.edmodo.app.page.attachment.EdmodoAttachmentManager
import com.edmodo.app.page.common.view.UnknownDetailFragment
import com.edmodo.app.page.group.fragment.GroupInitFABListener
import com.edmodo.app.page.group.fragment.GroupMembersFragment
import com.edmodo.app.page.group.fragment.GroupStreamFragment
import com.edmodo.app.page.group.fragment.SmallGroupsFragment
import com.edmodo.app.page.group.view.CustomizeClassColorAdapter
import com.edmodo.app.page.group.view.GroupDetailTabView
import com.edmodo.app.page.launch.navigation.tour.TourStepController
import com.edmodo.app.page.launch.navigation.tour.TourTool
import com.edmodo.app.page.library.fragment.EdmodoLibraryFragment
import com.edmodo.app.page.stream.composer.SketchTrackingUtil
import com.edmodo.app.page.todo.calendar.ClassCalendarActivity
import com.edmodo.app.page.todo.calendar.GroupUpcomingActivity
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.ClassColorUtil
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.Slugify
import com.edmodo.app.util.StatusBarCompat
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.CallbackOnAddTabLayout
import com.edmodo.app.widget.ViewStateManager
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ClassColorSelectionBottomSheetFragment
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.toUTCDateTimeString
import com.edmodo.library.ui.util.ImageUtil
import com.github.clans.fab.FloatingActionButton
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

import java.util.ArrayList
import java.util.Date

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity is the single callback target for its tab fragments, the attachment manager, the
 * color picker, the tab layout and both bottom sheets, so every listener method below runs on this
 * one instance.
 */
class GroupDetailActivity : BaseActivity<ActivityGroupDetailBinding>(), SketchTrackingUtil.SketchInitiator,
    GroupStreamFragment.GroupStreamListener, GroupMembersFragment.GroupMembersListener,
    AttachmentManager.AttachmentManagerListener,
    CustomizeClassColorAdapter.CustomizeClassColorListener, CallbackOnAddTabLayout.Callback,
    ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener {

    /**
     * Comes from the membership's classId when a membership is present, else from the "group_id"
     * extra, and is -1 when neither exists. It is matched against UpcomingCountChanged ids, used
     * by the calendar query and passed to the image upload.
     */
    internal var mGroupId: Long = 0
    /**
     * Only its upcoming value is used, to fill the upcoming or calendar count view; the count is
     * left untouched while this is null.
     */
    internal var mDueCount: DueCountStreamItem? = null
    internal var mGroupMembership: GroupMembership? = null
    internal var mGroup: Group? = null
    internal var mGroupMetadata: GroupMetadata? = null
    internal var mViewStateManager: ViewStateManager? = null
    private var mAttachmentManager: EdmodoAttachmentManager? = null

    /**
     * Stays 0 until the app bar has been laid out (see showClassInfo), and the offset listener
     * skips its fade while it is 0, so it never divides by zero.
     */
    internal var mTotalScrollRange: Int = 0
    internal var mAdapter: GroupDetailPagerAdapter? = null
    /**
     * Kept so the members badge can be reapplied whenever a page becomes visible; it is saved and
     * restored with the instance state.
     */
    internal var mPendingMemberCount: Int = 0
    /**
     * Index of the page selected first in setupViews, taken from the "sub_tab_id" extra and
     * defaulting to the feed.
     */
    private var mSubTabId = TAB_POSITION_FEED
    /**
     * Fixed before the adapter is built, because it sets the adapter's page count.
     */
    internal var mShowSmallGroupsTab: Boolean = false
    /**
     * Null until onAddTab runs for position 2; badge updates are skipped while it is null.
     */
    private var mMembersTabView: GroupDetailTabView? = null
    /**
     * Dirty flag: set by upcoming, assignment, event and agenda events, and cleared by
     * refreshUpcomingCount just before it reloads.
     */
    private var isUpcomingChanged = false

    /**
     * Builds each tab's fragment from the group and membership it was given. mGroup is a var so a
     * group updated in settings reaches pages created afterwards; fragments that already exist
     * keep their own copy.
     */
    internal class GroupDetailPagerAdapter
    constructor(
        fm: FragmentManager,
        private val mGroupMembership: GroupMembership?,
        var mGroup: Group?,
        private val mShowSmallGroupsTab: Boolean
    ) : RegisteredFragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            return when (position) {
                TAB_POSITION_FEED ->
                    GroupStreamFragment.newInstance(mGroup, mGroupMembership)
                TAB_POSITION_RESOURCES -> {
                    // The folder name is the slug of the group name and id joined by a space,
                    // placed under "groups/folders/", or under "groups/small_groups/folders/" for
                    // a small group.
                    val path = "folders/" + Slugify.slug("${mGroup?.name} ${mGroup?.id}")
                    // Small groups keep their folders under a separate path.
                    val directory = if (mGroup?.isSmallGroup ==true) {
                        "groups/small_groups/$path"
                    } else {
                        "groups/$path"
                    }
                    // The admin flag is false when there is no membership, and the group and owner
                    // ids fall back to 0 when they are missing.
                    EdmodoLibraryFragment.newInstance(
                        EdmodoLibraryFragment.Type.GROUP,
                        mGroup?.id ?: 0,
                        directory,
                        mGroupMembership != null && mGroupMembership.isAdmin,
                        mGroup?.owner?.id ?: 0

                    )
                }
                TAB_POSITION_MEMBERS ->
                    GroupMembersFragment.newInstance(mGroup, mGroupMembership)
                TAB_POSITION_SMALL_GROUPS ->
                    SmallGroupsFragment.newInstance(mGroup, mGroupMembership)
                else -> {
                    // An unexpected position is logged and served a placeholder fragment instead
                    // of crashing the pager.
                    ExceptionLogUtil.log(IllegalArgumentException("Invalid position"))
                    UnknownDetailFragment.newInstance()
                }
            }
        }

        override fun getPageTitle(position: Int): CharSequence {
            return Edmodo.getStringById(getPageTitleId(position))
        }

        // Also used by onAddTab to label the custom tab views. Any position outside 0 to 3 falls
        // back to the small-groups title.
        @StringRes
        fun getPageTitleId(position: Int): Int {
            return when (position) {
                TAB_POSITION_FEED -> R.string.posts
                TAB_POSITION_RESOURCES -> R.string.folders
                TAB_POSITION_MEMBERS -> R.string.members
                TAB_POSITION_SMALL_GROUPS -> R.string.small_groups
                else -> R.string.small_groups
            }
        }

        // Positions 0 to count - 1 map to the TAB_POSITION constants, so without the small-groups
        // tab position 3 is never requested.
        override fun getCount(): Int {
            return if (mShowSmallGroupsTab) 4 else 3
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state takes precedence over the intent, so a recreated activity reads back what
        // onSaveInstanceState wrote. That method does not write "sub_tab_id", so a restored bundle
        // yields 0, the feed.
        val bundle = savedInstanceState ?: intent?.extras
        bundle?.let{
            mGroupMembership = it.getParcelable("group_membership")
            mSubTabId = it.getInt("sub_tab_id", 0)
            // Example: createIntent(groupId) carries no membership, so the "group_id" extra is
            // used; createIntent(membership) carries no "group_id", so the classId is used.
            mGroupId = mGroupMembership?.classId ?: it.getLong("group_id", -1)
            mGroup = it.getParcelable("group")
            mDueCount = it.getParcelable("due_count")
            mPendingMemberCount = it.getInt("pending_member_count")
        }
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy. The @Subscribe methods below receive events
        // only between the two calls.
        EventBusUtil.register(this)

        // Switches the container among its normal, loading and error children; setupViews shows
        // the normal one.
        mViewStateManager = ViewStateManager(
            findViewById<ViewGroup>(R.id.container), intArrayOf(ID_NORMAL_VIEW, ID_LOADING_VIEW, ID_ERROR_VIEW))
        mAttachmentManager = EdmodoAttachmentManager(
            this, null, AttachmentManager.OnActivityResultTarget.ACTIVITY,
            this, false, this, intArrayOf(4, 1))

        // The error view's retry button simply repeats the group and membership request.
        findViewById<View>(ID_RETRY_BUTTON).setOnClickListener { requestGroupAndMembershipInfo() }

        // The collapsed title and the color strip start invisible; the offset listener fades them
        // in as the app bar collapses.
        binding.viewGroupColor.alpha = 0f
        binding.textViewGroupTitle.alpha = 0f
        binding.floatingActionMenu.setClosedOnTouchOutside(true)
        // For teachers, only the first FloatingActionButton child of the menu gets the tour tag,
        // because the loop stops at the first match.
        if(Session.isTeacher()) {
            val fabCount = binding.floatingActionMenu.childCount
            for (fabIndex in 0 until fabCount) {
                val fab = binding.floatingActionMenu.getChildAt(fabIndex)
                if (fab is FloatingActionButton) {
                    TourTool.applyTagDesc(fab, "classroom_float")
                    break
                }
            }

            TourTool.applyTagDesc(binding.newCountViewGroupUpcoming, "classroom_calendar")
        }
        binding.appBarLayout.addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                if (!isFinishing && mTotalScrollRange > 0) {
                    // Example: with a scroll range of 300 and an offset of -150 the ratio is 0.5,
                    // so both the title and the expanded name are half visible. At -300 the title
                    // is fully shown and the name is hidden.
                    val ratio = Math.abs(verticalOffset * 1.0f) / mTotalScrollRange
                    binding.textViewGroupTitle.alpha = ratio
                    binding.viewGroupColor.alpha = ratio
                    binding.textViewGroupName.alpha = 1 - ratio
                }
            })

        ActivityExtension.showBackButton(this)
        binding.toolbar.title = ""

        // Either piece missing means the data came only as an id or a bare membership, so it is
        // fetched before any view is set up.
        if (mGroupMembership?.user == null || mGroup == null) {
            requestGroupAndMembershipInfo()
        } else {
            // A student sees the small-groups tab only when the class actually has small groups.
            // Everyone else sees it whenever the membership is not itself a small group. This flag
            // fixes the adapter's page count, 4 or 3.
            mShowSmallGroupsTab = if (Session.getCurrentUserType() == User.TYPE_STUDENT) {
                val numSmallGroups = mGroupMembership?.group?.numSmallGroups ?: 0
                numSmallGroups > 0
            } else {
                null != mGroupMembership && !mGroupMembership!!.isSmallGroup
            }
            setupViews()
        }
    }

    /**
     * For teachers, the toolbar's ActionMenuView, which holds the overflow button, is tagged for
     * the tour. The loop stops at the first one found.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.group_detail_activity_menu, menu)

        if(Session.isTeacher()) {
            val toolBarChildCount = binding.toolbar.childCount
            for (pos in 0 until toolBarChildCount) {
                val mainView = binding.toolbar.getChildAt(pos)
                if (mainView is ActionMenuView) {
                    TourTool.applyTagDesc(mainView, "classroom_more")
                    break
                }
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Recolors the bars at once, and writes to the server only when the chosen hex differs from
     * the membership's current one, so confirming the same color sends no request. It is ignored
     * until a membership has loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClassColorConfirmed(changed: SubscribeEvent.ClassColorChanged?) {
        if (mGroupMembership == null || changed == null || changed.classColor == null) {
            return
        }
        val classColor = changed.classColor
        setStatusBarAndToolbarColor(Color.parseColor(classColor?.hexColor))
        if (classColor?.hexColor != mGroupMembership!!.hexColor) {
            // Uses the membership id, not the group id.
            updateClassColor(mGroupMembership!!.id, classColor?.name)
        }
    }

    /**
     * Ignored until the group has loaded, and when the event names no groups. Otherwise the flag
     * records whether this group is among the changed ids. The count reloads now only if the event
     * asks for it; otherwise it waits for onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpcomingCountChanged(changed: SubscribeEvent.UpcomingCountChanged?) {
        if (null == mGroup || null == changed || null == changed.groupIds || changed.groupIds.size == 0) {
            return
        }

        isUpcomingChanged = changed.groupIds.contains(mGroupId)
        if (!isUpcomingChanged) {
            return
        }

        if (changed.isNeedRefreshImmediately) {
            refreshUpcomingCount()
        }
    }

    /**
     * Any assignment change marks the count as stale without reloading; the reload happens on the
     * next onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAssignmentChanged(event: SubscribeEvent.AssignmentOpr?) {
        isUpcomingChanged = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventChanged(event: SubscribeEvent.EventOpr?) {
        isUpcomingChanged = true
    }

    /**
     * Only created or deleted agenda items mark the count as stale; other agenda operations leave
     * it alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAgendaOpr(event: SubscribeEvent.AgendaOpr) {
        if (event.isCreated() || event.isDeleted()) {
            isUpcomingChanged = true
        }
    }

    /**
     * A null color name ends the coroutine before the request is made.
     */
    private fun updateClassColor(groupMembershipId: Long, colorName: String?) {
        launchUI { updateClassColorBlock(groupMembershipId, colorName ?: return@launchUI) }
    }

    /**
     * Runs the package-level request block in a UI coroutine. The retry button and onCreate both
     * go through this path.
     */
    private fun requestGroupAndMembershipInfo() {
        launchUI { requestGroupAndMembershipInfoBlock() }
    }

    // Get extra data to make it display.
    internal fun requestGroupUpcomingCount(groupId: Long): PageResult<TimelineItem> {
        var response: PageResult<TimelineItem>
        if (ABTestUtils.isTimelineInsights()) {
            // TLI upcoming todos
            val today = Date()
            // Example: a call at any time today asks for today's first to last moment, each
            // converted to a UTC date-time string.
            val todayPeriodStart = DateUtil.getMinOfDay(today).toUTCDateTimeString()
            val todayPeriodEnd = DateUtil.getMaxOfDay(today).toUTCDateTimeString()
            response = getClassCalendarDaily(
                OneAPI.getService() as TimelineService,
                1,
                mGroupId.toString(),
                todayPeriodStart,
                todayPeriodEnd,
                1
            )

        } else {
            // V1 upcoming todos
            response = OneAPI.getService().getTodoItems(1,
                DateUtil.addDays(DateUtil.getBeginOfDay(), -7),
                DateUtil.addDays(DateUtil.getBeginOfDay(), 2),
                null, null, null, groupId.toString(),
                "assignment,quiz", null, null,
                null, null, null, 1
            )
        }
        return response
    }


    internal fun setupViews() {
        // Runs first so the header is filled before the pager creates its pages.
        showClassInfo(mGroupMembership)

        // Built only after mShowSmallGroupsTab is known, because the adapter fixes its page count
        // from that flag at construction.
        mAdapter = GroupDetailPagerAdapter(supportFragmentManager, mGroupMembership, mGroup, mShowSmallGroupsTab)
        binding.viewPager.adapter = mAdapter
        // A limit of 3 keeps up to three pages on each side alive, so with four tabs none is
        // destroyed while switching.
        binding.viewPager.offscreenPageLimit = 3
        // Removes earlier page listeners before the tab layout attaches its own, so a repeated
        // setupViews does not stack them.
        binding.viewPager.clearOnPageChangeListeners()

        binding.tabLayout.setupWithViewPager(binding.viewPager)
        // Called after the tabs exist, so mMembersTabView, which onAddTab sets, can show the
        // stored pending count.
        onPendingMembersCountChanged(mPendingMemberCount)

        // Example: createIntent(membership, TAB_POSITION_MEMBERS) opens directly on the members
        // page.
        binding.viewPager.currentItem = mSubTabId
        mViewStateManager?.show(ID_NORMAL_VIEW)
    }

    private fun showClassInfo(groupMembership: GroupMembership?) {
        // Nothing is drawn, not even the class color, until the membership carries its group.
        if (groupMembership?.group == null) {
            return
        }

        val group = mGroup
        // New-style groups show their description and owner name in place of subject and grade,
        // and hide both upcoming views.
        if (ABTestUtils.isNewGroupUpdatesEnabled() && group != null && group.isNewGroupVersion) {
            val owner = group.owner
            binding.textViewGroupDescription.visibility = if (group.description.isNullOrEmpty()) View.GONE else View.VISIBLE
            binding.textViewGroupDescription.text = group.description
            binding.countViewGroupUpcoming.visibility = View.GONE
            binding.newCountViewGroupUpcoming.visibility = View.GONE
            owner?.let {
                binding.textViewGroupSubjectGrade.text = getString(
                    R.string.group_owner,
                    owner.firstName ?: "",
                    owner.lastName ?: ""
                )
            }
        } else {
            // In classic mode exactly one of the two upcoming views is visible, chosen by the
            // timeline-insights flag.
            binding.textViewGroupDescription.visibility = View.GONE
            // Calendar for TLI, Upcoming otherwise
            if(ABTestUtils.isTimelineInsights()) {
                binding.newCountViewGroupUpcoming.visibility = View.VISIBLE
                binding.countViewGroupUpcoming.visibility = View.GONE
            } else {
                binding.countViewGroupUpcoming.visibility = View.VISIBLE
                binding.newCountViewGroupUpcoming.visibility = View.GONE
            }

            val groupMe = mGroupMetadata
            var startLevel: String?
            var endLevel: String?
            var subSubjectName: String?
            if (groupMe != null) {
                startLevel = groupMe.getGroupLevel(group?.startLevel)
                endLevel = groupMe.getGroupLevel(group?.endLevel)
                val parentSubject = groupMe.getParentSubject(group?.subject)
                subSubjectName = parentSubject?.getSubSubjectName(group?.subject) ?: group?.subject
            } else {
                startLevel = group?.startLevel
                endLevel = group?.endLevel
                subSubjectName = group?.subject
            }

            // Examples: "Math" with levels "6" and "8" gives "Math · 6 - 8". Equal levels "7" and
            // "7" give "Math · 7", and no levels give "Math". With no subject, "6" and "8" give "6
            // - 8".
            if (!subSubjectName.isNullOrEmpty()) {
                if (!startLevel.isNullOrEmpty() && !endLevel.isNullOrEmpty() && startLevel != endLevel) {
                    binding.textViewGroupSubjectGrade.text = String.format("%1\$s \u00b7 %2\$s - %3\$s",
                        subSubjectName, startLevel, endLevel)
                } else if (!startLevel.isNullOrEmpty()) {
                    binding.textViewGroupSubjectGrade.text = String.format("%1\$s \u00b7 %2\$s",
                        subSubjectName, startLevel)
                } else if (!endLevel.isNullOrEmpty()) {
                    binding.textViewGroupSubjectGrade.text = String.format("%1\$s \u00b7 %2\$s",
                        subSubjectName, endLevel)
                } else {
                    binding.textViewGroupSubjectGrade.text = subSubjectName
                }
            } else {
                if (!startLevel.isNullOrEmpty() && !endLevel.isNullOrEmpty() && startLevel != endLevel) {
                    binding.textViewGroupSubjectGrade.text = String.format("%1\$s - %2\$s", startLevel, endLevel)
                } else if (!startLevel.isNullOrEmpty()) {
                    binding.textViewGroupSubjectGrade.text = startLevel
                } else if (!endLevel.isNullOrEmpty()) {
                    binding.textViewGroupSubjectGrade.text = endLevel
                } else {
                    binding.textViewGroupSubjectGrade.text = ""
                }
            }

            // Timeline insights shows a calendar entry that opens the class calendar in the class
            // color; otherwise an upcoming entry opens the group's upcoming list.
            if (ABTestUtils.isTimelineInsights()) {
                binding.newCountViewGroupUpcoming.setContent(R.string.calendar)
                binding.newCountViewGroupUpcoming.setIcon(R.drawable.ic_svg_calendar)

                binding.newCountViewGroupUpcoming.setOnClickListener {
                    ActivityUtil.startActivity(
                        this,
                        ClassCalendarActivity.createIntent(mGroup, mGroupMembership, groupMembership.hexColor)
                    )
                }
                if (mDueCount != null) binding.newCountViewGroupUpcoming.setCount(mDueCount?.upcoming ?: 0)
            } else {
                binding.countViewGroupUpcoming.setContent(R.string.upcoming)
                binding.countViewGroupUpcoming.setOnClickListener {
                    ActivityUtil.startActivity(
                        this,
                        GroupUpcomingActivity.createIntent(mGroup)
                    )
                }
                if (mDueCount != null) binding.countViewGroupUpcoming.setCount(mDueCount?.upcoming ?: 0)
            }
        }

        // Only small groups show the color strip, and they hide the subject and grade line in its
        // place.
        ClassColorUtil.setColor(binding.viewGroupColor, groupMembership, group != null && group.isSmallGroup)
        binding.textViewGroupTitle.text = group?.name
        binding.textViewGroupName.text = group?.name
        if (group != null && group.isSmallGroup) { // display the ClassColors for SmallGroups only.
            binding.viewGroupColor.visibility = View.VISIBLE
            binding.textViewGroupSubjectGrade.visibility = View.GONE
        } else {
            binding.viewGroupColor.visibility = View.GONE
            binding.textViewGroupSubjectGrade.visibility = View.VISIBLE
        }

        // The header image appears only when the group has one and the image feature flag is on;
        // otherwise any earlier image view is hidden.
        if(!group?.headerImage.isNullOrEmpty() && ABTestUtils.isClassGroupImageFeatureEnable()){
            binding.imageViewGroupPicture.visibility = View.VISIBLE
            ImageUtil.loadImage(
                this,
                group?.headerImage,
                R.drawable.default_image_preview_gray,
                null,
                binding.imageViewGroupPicture
            )
        } else {
            binding.imageViewGroupPicture.visibility = View.GONE
        }

        // totalScrollRange is only valid after layout, so it is read in a posted runnable; the
        // fade listener stays idle until then.
        binding.appBarLayout.post {
            mTotalScrollRange = binding.appBarLayout.totalScrollRange
        }

        // Colors the toolbar and status bar with the membership's color on every header redraw,
        // including after a settings update.
        setStatusBarAndToolbarColor(Color.parseColor(groupMembership.hexColor))
    }

    /**
     * Wraps a tab's title in the custom view that can also show a badge.
     */
    private fun getCustomTabView(@StringRes nameResId: Int): GroupDetailTabView {
        val tabView = GroupDetailTabView(this)
        tabView.setLabel(nameResId)
        return tabView
    }

    private fun refreshUpcomingCount() {
        if (!isUpcomingChanged) {
            return
        }

        // The flag is cleared before the coroutine starts, so onResume and an immediate event
        // refresh cannot both reload for the same change.
        isUpcomingChanged = false
        launchUI { refreshUpcomingCountBlock() }
    }

    override fun onResume() {
        super.onResume()
        // Applies any refresh that events deferred while another screen was in front.
        refreshUpcomingCount()
    }

    override fun onDestroy() {
        EventBusUtil.unregister(this)
        super.onDestroy()
    }

    /**
     * Runs only for configuration changes this activity handles itself, and gives the tour a
     * chance to resume after them.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        checkToResumeTour()
    }

    private fun checkToResumeTour() {
        // The tour resumes only for a regular (not small) class of students, when the current
        // user is an admin and a teacher.
        val isNormalClass = null != mGroup && !mGroup!!.isSmallGroup && mGroup!!.groupUserTypeInt == Group.GROUP_USER_TYPE_STUDENT
        val isAdmin = null != mGroupMembership && mGroupMembership!!.isAdmin
        // Each failed condition quietly skips the tour; for example, a teacher who is not an admin
        // of the class never resumes it.
        if (!isNormalClass || !isAdmin || !Session.isTeacher()) {
            return
        }
        TourStepController.tryResumeTour("learn_class_tour")
    }

    private fun setStatusBarAndToolbarColor(color: Int) {
        binding.toolbar.setBackgroundColor(color)
        // The status bar and toolbar always take the same color, so the class color reads as one
        // band.
        StatusBarCompat.setStatusBarStyle(this, color, false)
    }

    override fun onS3UploadPercentageUpdated(localFile: LocalFile) {
        super.onS3UploadPercentageUpdated(localFile)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These are the keys onCreate reads back; the attachment manager saves its own state into
        // the same bundle.
        outState.putParcelable("group_membership", mGroupMembership)
        outState.putParcelable("group", mGroup)
        outState.putLong("group_id", mGroupId)
        outState.putParcelable("due_count", mDueCount)
        outState.putInt("pending_member_count", mPendingMemberCount)

        mAttachmentManager?.onSaveInstanceState(outState)

        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // Restores the attachment manager's state so a photo flow in progress can continue after
        // recreation.
        mAttachmentManager?.onRestoreInstanceState(savedInstanceState)
    }

    override fun getPostType(): String? {
        return null
    }

    override fun createBinding(): ActivityGroupDetailBinding {
        return ActivityGroupDetailBinding.inflate(layoutInflater)
    }

    /**
     * Called by child fragments to switch pages with animation; ignored while the activity is
     * finishing.
     */
    override fun scrollToTabPage(tabId: Int) {
        if (!isFinishing) {
            binding.viewPager.setCurrentItem(tabId, true)
        }
    }

    /**
     * No-op: the status bar takes the class color through setStatusBarAndToolbarColor.
     */
    override fun setStatusBarStyle() {
        // No-op: the status bar takes the class color through setStatusBarAndToolbarColor.
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val group = mGroup
        val groupMembership = mGroupMembership
        // Until both the group and the membership have loaded, every menu item only shows a wait
        // message and is consumed.
        if (null == group || null == groupMembership) {
            ToastUtil.showShort(R.string.still_getting_settings_please_wait)
            return true
        } else if (item.itemId == R.id.mnuMore) {
            val options = ArrayList<BottomSheetOption>()
            // Small groups get only settings and cancel. Other groups get a color option, and
            // admins with the image feature also get an add or edit image option, chosen by
            // whether the group already has an image.
            if (!group.isSmallGroup) {
                if(groupMembership.isAdmin && ABTestUtils.isClassGroupImageFeatureEnable()) {
                    options.add(
                        BottomSheetOption(
                            OPTION_EDIT_CLASS_IMAGE,
                            getString(
                                if(!group.isHasImage) group.orClassRes(
                                    R.string.add_group_image
                                ) else group.orClassRes(
                                    R.string.edit_group_image
                                )
                            )
                        )
                    )
                }

                options.add(BottomSheetOption(OPTION_EDIT_CLASS_COLOR,
                    getString(group.orClassRes(R.string.edit_group_color))))

            }
            options.add(BottomSheetOption(OPTION_SETTINGS, getString(R.string.settings)))
            options.add(BottomSheetOption(OPTION_CANCEL, getString(R.string.cancel)))
            ListSelectionBottomSheetFragment.newInstance("", options).showOnResume(this)
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Archive, delete and withdraw pass their result code back to the caller and close this
        // screen. Withdraw also broadcasts the member-type change for this group id.
        if (requestCode == Code.GROUP_SETTINGS) {
            when (resultCode) {
                Code.GROUP_ARCHIVED -> {
                    setResult(Code.GROUP_ARCHIVED)
                    finish()
                }
                Code.GROUP_DELETED -> {
                    setResult(Code.GROUP_DELETED)
                    finish()
                }
                // An update replaces the group, broadcasts it, hands it to the adapter for pages
                // created later and redraws the header. It then closes the screen if the result
                // asks for that.
                Code.GROUP_UPDATE -> {
                    setResult(Code.GROUP_UPDATE)
                    data?.let {
                        mGroup = it.getParcelableExtra("group")
                        mGroup?.run {
                            EventBusUtil.post(SubscribeEvent.GroupDataChanged(this))
                        }
                        mAdapter?.run {
                            this.mGroup = this@GroupDetailActivity.mGroup
                        }

                        showClassInfo(mGroupMembership)

                        if (it.getBooleanExtra(
                                "should_finish_when_result",
                                false
                            )
                        ) {
                            finish()
                        }
                    }
                }
                Code.GROUP_WITHDRAWN -> {
                    EventBusUtil.post(
                        SubscribeEvent.GroupV2MemberTypeChanged(
                            mGroupId,
                            ""
                        )
                    )
                    setResult(Code.GROUP_WITHDRAWN)
                    finish()
                }
                else -> {}
            }
        } else if (requestCode == Code.ATTACHMENT_NEW_PHOTO ||
            requestCode == Code.ATTACHMENT_GALLERY_IMAGE ||
            requestCode == Code.ATTACHMENT_CROP_PHOTO
        ) {
            // Only the three photo request codes go to the attachment manager; every other code
            // goes to the base class.
            if (mAttachmentManager != null) {
                mAttachmentManager!!.onActivityResult(requestCode, resultCode, data)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        // The option ids of both sheets are distinct (98 to 101 for the menu sheet, 4 and 5 for
        // the photo sheet), so this single handler serves both. Cancel falls through to the empty
        // branch.
        when (option.id) {
            OPTION_EDIT_CLASS_COLOR -> {
                if (isFinishing || mGroup == null) {
                    return
                }
                ClassColorSelectionBottomSheetFragment.newInstance(
                    getString(mGroup!!.orClassRes(R.string.select_group_color)),
                    mGroupMembership?.hexColor
                ).showOnResume(this)
            }
            OPTION_SETTINGS -> {
                if(mGroup != null && mGroupMembership != null) {
                    ActivityUtil.startActivityForResult(
                        this, GroupSettingsActivity.createIntent(
                            mGroup!!,
                            mGroupMembership!!
                        ), Code.GROUP_SETTINGS
                    )
                } else {
                    ToastUtil.showShort(R.string.still_getting_settings_please_wait)
                }

            }
            // Opens a second sheet offering gallery or camera; either choice hands off to the
            // attachment manager, which reports back through onLocalFileCreated.
            OPTION_EDIT_CLASS_IMAGE -> {
                if (isFinishing) {
                    return
                }
                val options = ArrayList<BottomSheetOption>()
                options.add(
                    BottomSheetOption(
                        OPTION_CHOOSE_FROM_GALLERY,
                        getString(R.string.choose_from_gallery)
                    )
                )
                options.add(BottomSheetOption(OPTION_USE_CAMERA, getString(R.string.use_camera)))
                ListSelectionBottomSheetFragment.newInstance("", options).showOnResume(this)
            }
            OPTION_CHOOSE_FROM_GALLERY -> {
                mAttachmentManager?.onOpenImageGalleryClick()
            }
            OPTION_USE_CAMERA -> {
                mAttachmentManager?.onTakePhotoClick()
            }
            else -> {
            }
        }
    }

    override fun onColorSelected(classColor: ClassColor) {
        // Only previews the color on the bars; saving it to the server happens in
        // onClassColorConfirmed.
        setStatusBarAndToolbarColor(Color.parseColor(classColor.hexColor))
    }

    //upload group image
    override fun onLocalFileCreated(localFile: LocalFile) {
        // The progress bar stays visible until handleS3UploadSuccess or onS3UploadFailure runs.
        binding.progressBarUploading.visibility = View.VISIBLE
        // Uploads the picked image for mGroupId.
        mAttachmentManager?.uploadGroupImage(localFile, mGroupId)
    }

    override fun onS3UploadSuccess(localFile: LocalFile) {
        // Success is handled by handleS3UploadSuccess inside a UI coroutine.
        launchUI { handleS3UploadSuccess(localFile) }
    }

    override fun onNonMediaAttachmentAdded(attachable: Attachable) {

    }

    override fun onS3UploadFailure(localFile: LocalFile) {
        // Hides the progress bar shown in onLocalFileCreated and reports the failure.
        binding.progressBarUploading.visibility = View.GONE
        ToastUtil.showShort(R.string.error_uploading_file)
    }

    override fun onFragmentVisibleToUser(fragment: Fragment) {
        // The floating action menu is shared, so each page that implements GroupInitFABListener
        // fills it with its own buttons when it becomes visible.
        if (fragment is GroupInitFABListener) {
            fragment.inflateFAB(binding.floatingActionMenu)
        }

        // Reapplied on every page change, because the badge's visibility depends on which page is
        // current.
        onPendingMembersCountChanged(mPendingMemberCount)
    }

    override fun onPendingMembersCountChanged(pendingMemberCount: Int) {
        // The count is always stored, and the badge updates only once the members tab view exists;
        // until then the stored value waits for setupViews or the next page change.
        mPendingMemberCount = pendingMemberCount
        if (mMembersTabView != null) {
            mMembersTabView!!.setBadgeCount(pendingMemberCount)
            mMembersTabView!!.setBadgeVisible(shouldShowMessageBadgeCount())
        }
    }

    override fun onAddTab(tab: TabLayout.Tab, position: Int, selected: Boolean) {
        // The label is looked up through the adapter, and is 0 when the adapter is null.
        val tabView = getCustomTabView(mAdapter?.getPageTitleId(position) ?: 0)
        tab.customView = tabView
        // Position 2 is the members tab, whose view is kept for the pending-member badge. Position
        // 3 is tagged for the tour only for teachers, and only exists when the small-groups tab is
        // shown.
        if (position == 2) {
            mMembersTabView = tabView
            //teacher tour applyTagDesc
            if(Session.isTeacher()) {
                TourTool.applyTagDesc(
                    tab.view,
                    "classroom_members"
                )
            }
        } else if (position == 3 && Session.isTeacher()) {
            TourTool.applyTagDesc(tab.view, "classroom_small_groups")
        }
    }

    private fun shouldShowMessageBadgeCount(): Boolean {
        // Example: an admin of a regular class with 3 pending members sees the badge on the feed
        // page; it hides once the members page becomes current.
        return binding.viewPager.currentItem != TAB_POSITION_MEMBERS &&
                null != mGroupMembership && mGroupMembership!!.isAdmin &&
                null != mGroupMembership && !mGroupMembership!!.isSmallGroup &&
                mPendingMemberCount > 0
    }

    companion object {

        /**
         * Bottom-sheet option ids; they are all distinct so onBottomSheetOptionSelected can tell
         * both sheets' choices apart.
         */
        private const val OPTION_EDIT_CLASS_IMAGE = 98
        private const val OPTION_EDIT_CLASS_COLOR = 99
        private const val OPTION_SETTINGS = 100
        private const val OPTION_CANCEL = 101
        private const val OPTION_CHOOSE_FROM_GALLERY = 4
        private const val OPTION_USE_CAMERA = 5

        /**
         * Page indexes; these must match the order in getItem, getPageTitleId and onAddTab.
         */
        const val TAB_POSITION_FEED = 0
        private const val TAB_POSITION_RESOURCES = 1
        const val TAB_POSITION_MEMBERS = 2
        private const val TAB_POSITION_SMALL_GROUPS = 3

        /**
         * Children of the container that ViewStateManager switches between.
         */
        internal val ID_LOADING_VIEW = R.id.loadingView
        private val ID_NORMAL_VIEW = R.id.normalView
        internal val ID_ERROR_VIEW = R.id.networkError
        private val ID_RETRY_BUTTON = R.id.buttonRetry

        @JvmStatic
        fun createIntent(groupId: Long): Intent {
            val intent = Intent(Edmodo.getInstance(), GroupDetailActivity::class.java)
            intent.putExtra("group_id", groupId)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            return intent
        }

        @JvmStatic
        @JvmOverloads
        fun createIntent(groupMembership: GroupMembership?, subTab: Int = 0): Intent {
            val intent = Intent(Edmodo.getInstance(), GroupDetailActivity::class.java)
            intent.putExtra("group_membership", groupMembership)
            intent.putExtra("sub_tab_id", subTab)
            return intent
        }
    }
}
