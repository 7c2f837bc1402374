/*
 * Hosts a class's calendar screen in a single-fragment activity, opened either with a full group
 * and membership or with only a group id plus an agenda to show. In the id-only case it loads the
 * group and the user's membership in the background and opens the agenda detail on top. The loaded
 * membership decides whether the create menu appears, and that menu offers event or assignment
 * creation through a bottom sheet. Results from event creation come back through onActivityResult.
 */
package com.edmodo.app.page.todo.calendar

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.SingleFragmentActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.group.permission.GroupUserPermissionManager
import com.edmodo.app.page.group.role.Role
import com.edmodo.app.page.todo.agenda.AgendaDetailActivity
import com.edmodo.app.page.todo.assignment.AssignmentComposerActivity
import com.edmodo.app.page.todo.event.EventCreationActivity
import com.edmodo.app.track.TrackTeamsPlannerPage
import com.edmodo.app.track.TrackZoomPlannerPage
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.util.UserPermissionUtil
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.google.android.material.snackbar.Snackbar
import java.util.regex.Pattern

class ClassCalendarActivity : BaseSingleFragmentActivity(),
    ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener,
    ClassCalendarFragment.ClassCalendarItemListener {
    /**
     * Agenda schedule string from the intent, passed on to the daily fragment; null when the extra
     * is absent.
     */
    private var mAgendaSchedule: String? = null

    /**
     * Group used as the recipient for created events and assignments; it stays null until the
     * intent or a network load fills it.
     */
    private var mGroup: Group? = null

    /**
     * Membership whose role gates the create menu and canCreateTeams; while it is null, neither
     * allows creating.
     */
    private var mGroupMembership: GroupMembership? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent != null) {
            val groupId = intent.getLongExtra("group_id", 0L)
            // A positive group_id selects the agenda mode; when the extra is missing it reads as
            // 0, so the activity uses the parcelable extras from the first createIntent instead.
            if (groupId > 0L) {
                // Opened for a specific agenda: load the group and show the agenda detail on top.
                requestGroupMembership(groupId)
                requestGroup(groupId)
                mAgendaSchedule = intent.getStringExtra("agenda_schedule")
                val source = intent.getStringExtra("source")
                // The agenda id falls back to 0 and the source to "push" when those extras are
                // missing.
                ActivityUtil.startActivity(
                    this,
                    AgendaDetailActivity.createIntent(
                        intent.getLongExtra("agenda_id", 0L),
                        source ?: "push"
                    )
                )
            } else {
                mGroup = intent.getParcelableExtra("group")
                mGroupMembership = intent.getParcelableExtra("group_membership")
            }
        }
        ActivityExtension.showBackButton(this, R.drawable.svg_ic_close_black)
        setTitle(R.string.class_calendar)
    }

    /**
     * The fetch runs on IO and the result is assigned on the UI side. On NetworkError it only
     * logs, so mGroup keeps its previous value and later create intents get an empty list from
     * listOfNotNull.
     */
    private fun requestGroup(groupId: Long) {
        launchUI {
            try {
                val group: Group = withIO { OneAPI.service.getGroupById(groupId) }
                mGroup = group
            } catch (e: NetworkError) {
                LogUtil.e(e) { "Failed to retrieve group" }
            }
        }
    }

    /**
     * Takes the first membership the page returns. A null result or empty page leaves
     * mGroupMembership and the menu unchanged.
     */
    private fun requestGroupMembership(groupId: Long) {
        launchUI {
            val result: PageResult<GroupMembership>? =
                withIO { OneAPI.service.getUserGroupMemberships(Session.getCurrentUserId(), groupId) }
            val data = result?.data
            val groupMembership: GroupMembership? = data?.firstOrNull()
            groupMembership?.let {
                mGroupMembership = it
                // Rebuilds the options menu so that onCreateOptionsMenu sees the new membership
                // and can add the create items.
                invalidateOptionsMenu()
            }
        }
    }

    /**
     * Builds the daily calendar fragment. The group id comes from the parcelable group if present,
     * else from group_id, else 0.
     */
    override fun createMainContentFragment(): Fragment {
        var groupId: Long = 0L
        val intent: Intent? = intent
        if (intent != null) {
            mGroup = intent.getParcelableExtra("group")
            groupId = mGroup?.id ?: intent.getLongExtra("group_id", 0L)
            mAgendaSchedule = intent.getStringExtra("agenda_schedule")
        }
        return ClassCalendarDailyFragment.newInstance(groupId, mAgendaSchedule)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Only an owner or co-teacher role gets the create menu; with no membership loaded the
        // menu stays uninflated.
        var canCreateEvent = false
        mGroupMembership?.let {
            val role: Role = GroupUserPermissionManager.parseRole(it.userTypeString, mGroupMembership?.typeString)
            canCreateEvent = GroupUserPermissionManager.isOwner(role) || GroupUserPermissionManager.isCoTeacher(role)
        }

        if (canCreateEvent) {
            menuInflater.inflate(R.menu.class_calendar_fragment_menu, menu)
        }
        // The super result is returned whether or not the menu was inflated.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == R.id.mnuCurrentDay) {
            gotoCurrentDay()
            return true
        }
        if (itemId == R.id.mnuCreate) {
            showCreateItem()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    private fun gotoCurrentDay() {
        val mainContent = mainContentFragment
        if (mainContent is ClassCalendarDailyFragment) {
            mainContent.gotoCurrentDay()
        }
    }

    /**
     * Zoom and Teams options appear only for teachers holding the matching permission; the
     * assignment option is always added last. A teacher with both permissions sees three rows:
     * Zoom, Teams, assignment.
     */
    private fun showCreateItem() {
        val options: MutableList<BottomSheetOption> =
            mutableListOf()
        // The pattern ".*" matches any text, so the rule applies to the whole label.
        val pattern: Pattern = Pattern.compile(".*")
        val linkifiedRule: LinkifiedRule = LinkifiedRule(pattern, R.color.black, false, null)
        if (Session.isTeacher() && UserPermissionUtil.hasZoom()) {
            options.add(
                BottomSheetOption(
                    OPTION_CREATE_ZOOM_EVENT, R.drawable.ic_svg_zoom,
                    LinkUtil.linkifyString(getString(R.string.create_zoom_event), linkifiedRule) as Spannable
                )
            )
        }
        if (Session.isTeacher() && UserPermissionUtil.hasTeams()) {
            options.add(
                BottomSheetOption(
                    OPTION_CREATE_TEAMS_EVENT, R.drawable.teams_mask_24,
                    LinkUtil.linkifyString(getString(R.string.create_micro_teams_event), linkifiedRule) as Spannable
                )
            )
        }
        options.add(
            BottomSheetOption(
                OPTION_CREATE_ASSIGNMENT, R.drawable.ic_svg_assignment_black,
                LinkUtil.linkifyString(getString(R.string.create_assignment), linkifiedRule) as Spannable
            )
        )

        // The sheet is shown with an empty title, and its selection comes back through
        // onBottomSheetOptionSelected.
        ListSelectionBottomSheetFragment
            .newInstance("", options)
            .showOnResume(this)
    }

    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        // Ids are matched against the companion constants; any other id does nothing.
        when (option.id) {
            OPTION_CREATE_ZOOM_EVENT -> {
                createZoomEvent()
                TrackZoomPlannerPage.ZoomCreateEventModalDisplay().send()
            }

            OPTION_CREATE_ASSIGNMENT -> {
                createAssignment()
            }

            OPTION_CREATE_TEAMS_EVENT -> {
                createTeamsEvent()
                TrackTeamsPlannerPage.TeamsCreateEventModalDisplay().send()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only EVENT_CREATE is handled here. Assignment creation uses TIMELINE_ITEM_CREATE, so its
        // result goes to super.
        if (requestCode == Code.EVENT_CREATE) {
            if (resultCode == Activity.RESULT_OK) {
                // The snackbar is anchored on the content frame of the single-fragment binding,
                // which the cast assumes.
                Snackbar
                    .make((binding as SingleFragmentActivityBinding).contentFrame, R.string.create_event_success, Snackbar.LENGTH_LONG)
                    .show()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun createZoomEvent() {
        // listOfNotNull turns a null mGroup into an empty recipient list rather than a list
        // holding null.
        val intent = EventCreationActivity.createZoomEventIntent(listOfNotNull(mGroup), "planner_page")
        ActivityUtil.startActivityForResult(this, intent, Code.EVENT_CREATE)
    }

    private fun createTeamsEvent() {
        val intent = EventCreationActivity.createTeamsEventIntent(listOfNotNull(mGroup), "planner_page")
        ActivityUtil.startActivityForResult(this, intent, Code.EVENT_CREATE)
    }

    private fun createAssignment() {
        val intent: Intent =
            AssignmentComposerActivity.createIntent(listOfNotNull(mGroup), null)
        // The request code differs from event creation, so no success snackbar is shown for
        // assignments.
        ActivityUtil.startActivityForResult(this, intent, Code.TIMELINE_ITEM_CREATE)
    }

    /**
     * Fragment callback; it starts the same Teams flow and sends the same tracking event as the
     * bottom-sheet option.
     */
    override fun onTeamsNewEventItemClick() {
        createTeamsEvent()
        TrackTeamsPlannerPage.TeamsCreateEventModalDisplay().send()
    }

    /**
     * All five checks must hold: a membership is loaded, the user is a teacher, Teams is
     * permitted, the first-Teams-event flag is still false, and the role is owner or co-teacher.
     * Once the flag is set to true, this returns false.
     */
    override fun canCreateTeams(): Boolean {
        val isFirstTeamsEventCreated: Boolean = SharedPref.get(SharedPrefKey.FIRST_TEAMS_EVENT_CREATED)

        var isEligibleToCreateEvent = false
        mGroupMembership?.let {
            val role: Role = GroupUserPermissionManager.parseRole(it.userTypeString, mGroupMembership?.typeString)
            isEligibleToCreateEvent = GroupUserPermissionManager.isOwner(role) || GroupUserPermissionManager.isCoTeacher(role)
        }
        return mGroupMembership != null
                && Session.isTeacher()
                && UserPermissionUtil.hasTeams()
                && !isFirstTeamsEventCreated
                && isEligibleToCreateEvent
    }

    /**
     * The option ids only need to be distinct within the bottom sheet built by showCreateItem.
     */
    companion object {
        private const val OPTION_CREATE_ZOOM_EVENT = 1

        private const val OPTION_CREATE_ASSIGNMENT = 2

        private const val OPTION_CREATE_TEAMS_EVENT = 3

        @JvmStatic
        fun createIntent(group: Group?, groupMembership: GroupMembership?, groupHexColor: String?): Intent {
            val intent = Intent(Edmodo.getInstance(), ClassCalendarActivity::class.java)
            intent.putExtra("group", group)
            intent.putExtra("group_membership", groupMembership)
            intent.putExtra("hex_color", groupHexColor)
            return intent
        }

        /**
         * Intent for the agenda mode; groupId must be above 0 or onCreate falls back to the
         * parcelable extras, which this intent does not set.
         */
        fun createIntent(groupId: Long, agendaId: Long, agendaSchedule: String?, source: String): Intent {
            val intent = Intent(Edmodo.getInstance(), ClassCalendarActivity::class.java)
            intent.putExtra("group_id", groupId)
            intent.putExtra("agenda_id", agendaId)
            intent.putExtra("agenda_schedule", agendaSchedule)
            intent.putExtra("source", source)
            return intent
        }
    }
}
