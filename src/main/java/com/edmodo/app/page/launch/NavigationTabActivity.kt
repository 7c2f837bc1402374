/*
 * Builds the main screen from the tabs NavigationPagerAdapter supplies for the user's role.
 * onCreate sets up the pager and tab bar, the drawer for teachers and students, and a parent's
 * stream sources, then opens the requested tab. Each shown tab passes through onTabShown, which
 * sets the spinner or title and reports the page to ModalController. EventBus events switch tabs,
 * refresh ads and reload parent sources. Drawer callbacks close the drawer and start the matching
 * screen. The spinner helper's parent source is pushed to every tab fragment when it changes.
 */
package com.edmodo.app.page.launch

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityNavigationTabBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.ParentStreamSource
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.auth.SupportActivity
import com.edmodo.app.page.common.OneTimeTokenWebViewActivity
import com.edmodo.app.page.common.TabFragmentCallback
import com.edmodo.app.page.community.CommunityDetailsActivity
import com.edmodo.app.page.community.EnterpriseGroupsAndPagesActivity
import com.edmodo.app.page.community.GroupsAndPagesActivity
import com.edmodo.app.page.launch.navigation.StudentClassesTabFragment
import com.edmodo.app.page.launch.navigation.left.BaseSlidingMenuFragment
import com.edmodo.app.page.launch.navigation.left.StudentSlidingMenuFragment
import com.edmodo.app.page.launch.navigation.left.TeacherSlidingMenuFragment
import com.edmodo.app.page.launch.navigation.modal.ModalController
import com.edmodo.app.page.launch.navigation.spinner.NavigationPagerAdapter
import com.edmodo.app.page.launch.navigation.spinner.NavigationTabView
import com.edmodo.app.page.launch.navigation.spinner.SpinnerHelper
import com.edmodo.app.page.launch.navigation.spinner.StreamSourceSelector
import com.edmodo.app.page.library.LibraryActivity
import com.edmodo.app.page.notification.NotificationsActivity
import com.edmodo.app.page.profile.ProfileActivity
import com.edmodo.app.page.profile.settings.SettingsActivity
import com.edmodo.app.page.stream.detail.AuthorizedAppsActivity
import com.edmodo.app.page.stream.hashtag.HashtagTabActivity
import com.edmodo.app.page.todo.assignment.AssignmentCenterActivity
import com.edmodo.app.page.todo.assignment.DueSectionFooterViewHolder
import com.edmodo.app.page.todo.calendar.ClassCalendarFragment
import com.edmodo.app.page.todo.event.EventCreationActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DeepLinkUtil
import com.edmodo.app.util.EmailVerificationUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.UserPermissionUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.util.isEnterpriseUser
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen: the tabs of the user's role (NavigationPagerAdapter) with a tab bar below, the
 * side drawer of teachers and students, the toolbar spinner of the messages, planner and parent
 * stream tabs, and the home modals (ModalController).
 */
class NavigationTabActivity :
    BaseActivity<ActivityNavigationTabBinding>(),
    BaseSlidingMenuFragment.SlidingMenuFragmentInteractionListener,
    SpinnerHelper.SpinnerListener,
    StreamSourceSelector,
    ClassCalendarFragment.ClassCalendarItemListener,
    DueSectionFooterViewHolder.PlannerTopSectionFooterListener {

    /**
     * createIntent passes the tab id under KEY_PAGE; onCreate maps it to a pager position.
     */
    companion object {
        private const val KEY_PAGE = "page"

        /** A launch counts once per process, for the app raters. */
        private var launchCounted = false

        /**
         * [tabId] is the tab to open (101 stream, 102 classes, 103 messages, 104 notifications,
         * 106 planner or timeline, 107 discover, 108 parent settings); one the user's role lacks
         * opens the first tab.
         */
        @JvmStatic
        @JvmOverloads
        fun createIntent(tabId: Int = 0): Intent =
            Intent(Edmodo.getInstance(), NavigationTabActivity::class.java).putExtra(KEY_PAGE, tabId)
    }

    /**
     * Both are set in onCreate before any callback that reads them can run.
     */
    private lateinit var pagerAdapter: NavigationPagerAdapter
    private lateinit var spinnerHelper: SpinnerHelper
    /**
     * Stays null for parents, who get no drawer.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null

    override fun createBinding(): ActivityNavigationTabBinding = ActivityNavigationTabBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launch count, the event registration and the modal binding come first, before the
        // tabs exist.
        countLaunch()
        EventBusUtil.register(this)
        ModalController.bind(this)
        // Created before the pager because onTabShown and the parent source request below use it.
        spinnerHelper = SpinnerHelper(this, binding.toolbarSpinner)

        // The "sub_tab_id" extra goes to the adapter, defaulting to 0.
        pagerAdapter = NavigationPagerAdapter(supportFragmentManager, intent.getIntExtra("sub_tab_id", 0))
        binding.viewPager.adapter = pagerAdapter
        // Keeping every page alive, rather than only neighbouring ones, lets the loops over
        // getRegisteredFragment below reach each tab's fragment.
        binding.viewPager.offscreenPageLimit = pagerAdapter.count
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        // setupWithViewPager must run first so getTabAt finds a tab for each position. Each tab
        // then gets a NavigationTabView labelled by getTabLabel.
        for (position in 0 until pagerAdapter.count) {
            val tabId = pagerAdapter.getTabAtPosition(position)
            val tabView = NavigationTabView(this).apply { label = getTabLabel(tabId) }
            binding.tabLayout.getTabAt(position)?.customView = tabView
            // Only the stream tab's view is handed back to the adapter.
            if (tabId == 101) {
                pagerAdapter.setStreamTabView(tabView)
            }
        }
        binding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                onTabShown(pagerAdapter.getTabAtPosition(position))
            }
        })
        // Tapping the tab that is open takes its list back to the top.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {
                (pagerAdapter.getRegisteredFragment(tab.position) as? TabFragmentCallback)?.scrollToTop()
            }
        })

        setUpDrawer(savedInstanceState)
        if (Session.isParent()) {
            spinnerHelper.requestParentStreamSources()
        }

        // A tab the role lacks yields a negative position, which coerceAtLeast turns into the
        // first tab.
        val position = pagerAdapter.getPositionForTab(intent.getIntExtra(KEY_PAGE, 0)).coerceAtLeast(0)
        binding.viewPager.currentItem = position
        // The page-change listener fires only when the page actually changes, so position 0 would
        // otherwise never set up its toolbar.
        onTabShown(pagerAdapter.getTabAtPosition(position))

        // The deep link is handled only on a fresh start, so recreation does not follow it again.
        if (savedInstanceState == null && intent.getBooleanExtra("is_deep_link", false)) {
            DeepLinkUtil.handleLink(this, intent.data, null)
        }
    }

    override fun onDestroy() {
        // Unregisters from the bus that onCreate registered this activity with.
        EventBusUtil.unregister(this)
        super.onDestroy()
    }

    private fun countLaunch() {
        // A companion flag, so recreating the activity within one process does not count again.
        if (launchCounted) return
        launchCounted = true
        // A stored 0 means no first launch time was saved yet. The count then rises by one from
        // what was stored.
        if (SharedPref.get<Long>(SharedPrefKey.FIRST_LAUNCH_TIME) == 0L) {
            SharedPref.set(SharedPrefKey.FIRST_LAUNCH_TIME, System.currentTimeMillis())
        }
        SharedPref.set(SharedPrefKey.LAUNCH_COUNT, SharedPref.get<Int>(SharedPrefKey.LAUNCH_COUNT) + 1)
    }

    /**
     * Teachers and students get the side drawer, opened from the toolbar; parents have their
     * settings tab instead.
     */
    private fun setUpDrawer(savedInstanceState: Bundle?) {
        val drawerFragment = when {
            Session.isTeacher() -> TeacherSlidingMenuFragment()
            Session.isStudent() -> StudentSlidingMenuFragment()
            else -> null
        }
        // Parents get no drawer; locking it closed also stops swipes from opening it.
        if (drawerFragment == null) {
            binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            return
        }
        // After recreation the fragment manager restores the drawer fragment, so it is added only
        // on a fresh start.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.drawerContainer, drawerFragment).commit()
        }
        // The two strings are the toggle's open and close descriptions. syncState makes the
        // toolbar icon match the drawer's current state.
        drawerToggle = ActionBarDrawerToggle(this, binding.drawerLayout, binding.toolbar, R.string.profile, R.string.close).also {
            binding.drawerLayout.addDrawerListener(it)
            it.syncState()
        }
    }

    /**
     * Sets the toolbar of the tab: the spinner of the messages and planner tabs (and of a parent's
     * stream and timeline), the tab's name otherwise; and tells the modals the page changed.
     */
    private fun onTabShown(tabId: Int) {
        var showSpinner = true
        // The branch order matters. Example: a parent on tab 106 with no selected source falls to
        // else, so the spinner hides and the title becomes the whats_due label.
        when {
            tabId == 103 -> spinnerHelper.setupMessagesSpinner { pagerAdapter.switchChatRoomsFragment() }
            tabId == 106 && !Session.isParent() -> setUpPlannerSpinner()
            (tabId == 101 || tabId == 106) && Session.isParent() && getSelectedStreamSource() != null ->
                spinnerHelper.setupParentStreamSpinner(replaceSpinner = true)
            else -> showSpinner = false
        }
        binding.toolbarSpinner.visibility = if (showSpinner) View.VISIBLE else View.GONE
        // The title is blanked while the spinner shows, so the two are not shown together.
        title = if (showSpinner) "" else getTabLabel(tabId)
        ModalController.pageChange(tabId)
    }

    /**
     * The planner's dropdown: to do and completed, or in calendar mode the calendar and its "No
     * due date" list. The planner rebuilds the menu when it switches mode, and the dropdown follows.
     */
    private fun setUpPlannerSpinner() = if (pagerAdapter.isPlannerInCalendarMode()) {
        spinnerHelper.setupCalendarSpinner { pagerAdapter.switchCalendarTabFragment() }
    } else {
        spinnerHelper.setupPlannerSpinner { pagerAdapter.switchPlannerTabFragment() }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // This mirrors onTabShown's planner condition, so a menu rebuild redoes the dropdown only
        // while the planner tab is shown to a non-parent.
        if (pagerAdapter.getTabAtPosition(binding.viewPager.currentItem) == 106 && !Session.isParent()) setUpPlannerSpinner()
        return super.onPrepareOptionsMenu(menu)
    }

    private fun getTabLabel(tabId: Int): CharSequence = when (tabId) {
        101 -> "Home"
        102 -> getString(R.string.my_classes)
        103 -> getString(R.string.messages)
        104 -> getString(R.string.notification_channel_name)
        106 -> getString(R.string.whats_due)
        107 -> getString(R.string.discover)
        108 -> getString(R.string.settings)
        else -> ""
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwitchTab(event: SubscribeEvent.SwitchTabEvent) {
        // Unknown tab ids are ignored. A real change of page reaches onTabShown through the
        // page-change listener.
        val position = pagerAdapter.getPositionForTab(event.tabId)
        if (position >= 0) {
            binding.viewPager.currentItem = position
        }
    }

    /** The ad settings arrived (SplashActivity asks for them), so the tabs load their banners. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetAdsSuccess(event: SubscribeEvent.GetAdsSuccess) {
        for (position in 0 until pagerAdapter.count) {
            // A fragment that implements TabFragmentCallback is handled by the first branch only.
            when (val fragment = pagerAdapter.getRegisteredFragment(position)) {
                is TabFragmentCallback -> fragment.refreshAds()
                is StudentClassesTabFragment -> fragment.refreshAds()
            }
        }
    }

    /** A parent linked or unlinked a child or class (settings tab, AddChildActivity): the picker's sources load again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChildRelationshipChanged(event: SubscribeEvent.ChildRelationshipChanged) = spinnerHelper.requestParentStreamSources()

    /** The notifications action; the tabs of a role that has the notifications tab handle it themselves. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The item is added for every role; onOptionsItemSelected decides who handles it.
        menu.add(Menu.NONE, R.id.actionNotifications, Menu.NONE, R.string.notification_channel_name)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A negative position means the role has no notifications tab, so a separate screen opens.
        // Otherwise the event goes on to super and the fragments.
        if (item.itemId == R.id.actionNotifications && pagerAdapter.getPositionForTab(104) < 0) {
            ActivityUtil.startActivity(this, Intent(this, NotificationsActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getSelectedStreamSource(): ParentStreamSource? = spinnerHelper.getSelectedStreamSource()

    override fun onParentsStreamSourceChanged(source: ParentStreamSource) {
        // A parent's stream or timeline tab may have hidden the spinner for lack of a source, so
        // it is shown again now that one exists.
        val tabId = pagerAdapter.getTabAtPosition(binding.viewPager.currentItem)
        if (tabId == 101 || tabId == 106) {
            binding.toolbarSpinner.visibility = View.VISIBLE
            title = ""
        }
        // A fragment that is a SpinnerListener gets the new source. Any other BaseFragment just
        // refreshes, and other fragments are skipped.
        for (position in 0 until pagerAdapter.count) {
            when (val fragment = pagerAdapter.getRegisteredFragment(position)) {
                is SpinnerHelper.SpinnerListener -> fragment.onParentsStreamSourceChanged(source)
                is BaseFragment -> fragment.refreshData()
            }
        }
    }

    override fun onParentsStreamSourceEmpty() {
        // With no sources, the spinner is hidden whatever the current tab.
        binding.toolbarSpinner.visibility = View.GONE
    }

    override fun onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is closed.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    private fun openFromDrawer(intent: Intent) {
        // The drawer is closed before the new screen starts, so it is shut on return.
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        ActivityUtil.startActivity(this, intent)
    }

    override fun onGoToLibrary() = openFromDrawer(LibraryActivity.createIntent())

    /**
     * Enterprise users get the institution version of the groups and pages screen.
     */
    override fun onGoToGroups() = openFromDrawer(
        if (isEnterpriseUser()) EnterpriseGroupsAndPagesActivity.createIntent() else GroupsAndPagesActivity.createIntent())

    override fun onGoToHashtags() = openFromDrawer(HashtagTabActivity.createIntent())

    override fun onGoToAssignmentCenter() = openFromDrawer(AssignmentCenterActivity.createIntent(null))

    override fun onGoToThirdPartyApps() = openFromDrawer(AuthorizedAppsActivity.createIntent())

    override fun onGoToSettings() = openFromDrawer(SettingsActivity.createIntent())

    override fun onGoToSupport() = openFromDrawer(SupportActivity.createInstance())

    /**
     * The admin page opens in the one-time-token web view at the web path plus "/admin".
     */
    override fun onGoToAdminSite() =
        openFromDrawer(OneTimeTokenWebViewActivity.createIntent(AppSettings.current.webPath + "/admin", getString(R.string.admin)))

    override fun onGoToProfile() = openFromDrawer(ProfileActivity.createIntent(Session.getCurrentUserId()))

    override fun onSignOut() {
        // The drawer closes before logout runs.
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        logout()
    }

    /**
     * The school and district entries open the community details of the user's session community.
     */
    override fun onGoToSchoolActivity() = openFromDrawer(CommunityDetailsActivity.createIntent(Session.usersSchoolCommunity))

    override fun onGoToDistrictActivity() = openFromDrawer(CommunityDetailsActivity.createIntent(Session.usersDistrictCommunity))

    override fun onShowEmailVerification() {
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        EmailVerificationUtil.showEmailVerificationDialog(this)
    }

    /** The classes tab's day calendar: a teacher with Teams who has made no Teams event yet. */
    override fun canCreateTeams(): Boolean = Session.isTeacher() && UserPermissionUtil.hasTeams() &&
        !SharedPref.get<Boolean>(SharedPrefKey.FIRST_TEAMS_EVENT_CREATED)

    override fun onTeamsNewEventItemClick() =
        ActivityUtil.startActivity(this, EventCreationActivity.createTeamsEventIntent(null, "planner_page"))

    /** The planner's section footer shows the other list (0 to do, 1 completed), as its spinner does. */
    override fun onFooterClicked(upcomingOrCompleted: Int) = binding.toolbarSpinner.setSelection(upcomingOrCompleted)
}
