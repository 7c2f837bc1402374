/*
 * Shows one agenda, fetched by the id passed in, and lets users whose role allows it open an
 * options sheet to edit, copy, reschedule or delete that agenda. Data moves in a chain.
 * requestAgendaDetail loads the agenda. requestGroupMembership then loads the user's membership in
 * the agenda's group. initView fills the views and derives groupRole. The shared fields agenda and
 * groupRole feed later menu, stat and event-handling decisions. EventBus handlers on the main
 * thread close the screen when this agenda is deleted, reload it on updates and refresh the viewed
 * count.
 */
package com.edmodo.app.page.todo.agenda

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.fragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.agenda.Agenda
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.group.permission.GroupUserPermissionManager
import com.edmodo.app.page.group.role.Role
import com.edmodo.app.track.TrackAgenda
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

import java.text.SimpleDateFormat

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AgendaDetailFragment : BaseFragment(), AgendaMoreBottomSheetFragment.OnMoreAttachListener {
    /**
     * Built once on first access, which happens when initView formats the due date.
     */
    private val dateFormatter: SimpleDateFormat by lazy {
        createDateFormatter()
    }

    internal var agenda: Agenda? = null
    private var groupMembership: GroupMembership? = null
    /**
     * Stays null until initView parses it from the membership, so the menu check and the stat
     * panel check first see a null role.
     */
    private var groupRole: Role? = null
    internal var source: String? = null
    /**
     * Holds -1 until onCreate reads an id, and that value is what every API call and tracking
     * event uses.
     */
    private var agendaId = -1L

    //[section] -- fragment lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        showBackButton(R.drawable.svg_ic_left_arrow_2_black)
        // Saved state wins over arguments. With a non-null saved bundle, getLong with a default
        // always yields a value, so arguments are not read. Bundle.getLong without a default
        // returns 0 for a missing key, so -1 only results when arguments are null.
        agendaId = savedInstanceState?.getLong("agenda_id", -1) ?: arguments?.getLong("agenda_id") ?: -1L
        source = savedInstanceState?.getString("source") ?: arguments?.getString("source")
        // Display tracking is sent only when a source was given.
        source?.let {
            TrackAgenda.Display().send(it)
        }
        // Registered in onCreate and unregistered in onDestroy, so events also arrive while the
        // view is gone; the view-count handler uses requireView, which throws in that window.
        EventBusUtil.register(this)
    }

    override fun getTitle(): CharSequence = resources.getString(R.string.agenda)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //[section] -- init agenda view
        view.findViewById<AgendaView>(R.id.agendaView).init("section_mode_view")

        // The loading view stays until the request chain switches to the normal, no-data or error
        // view.
        showLoadingView()
        requestAgendaDetail()
    }

    override fun refreshData() {
        super.refreshData()
        // A pull-to-refresh runs the same fetch chain again through reloadAgenda.
        reloadAgenda()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("agenda_id", agendaId)
        outState.putString("source", source)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        EventBusUtil.unregister(this)
        super.onDestroy()
    }
    //[endsection]

    //[section] -- menu
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is inflated only for co-teacher or owner roles with the agenda flag on.
        // initView calls invalidateOptionsMenu once the role allows the stat panel, so this check
        // runs again with the parsed role.
        if ((GroupUserPermissionManager.isCoTeacher(groupRole) || GroupUserPermissionManager.isOwner(groupRole))
                && ABTestUtils.isAgendaEnable()) {
            inflater.inflate(R.menu.agenda_detail_menu, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.mnuMore) {
            // The flag is true when the agenda is still null or inactive. For example, no loaded
            // agenda passes true.
            runOnActivity { context ->
                AgendaMoreBottomSheetFragment.newInstance(context, agenda?.isInactive != false)
                        .setMoreListener(this)
                        .showOnResume(this)
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
    //[endsection]

    //[section] -- reload data after agenda be modified
    private fun reloadAgenda() {
        // Without a view there is no spinner to show, so no request is made. Both request paths
        // later clear the spinner.
        val rootView = view ?: return
        rootView.findViewById<SwipeRefreshLayout>(R.id.normalView).isRefreshing = true
        requestAgendaDetail()
    }

    //[section] -- [more bottom sheet] agenda operation listener
    override fun onAgendaEdit() {
        source?.let {
            TrackAgenda.Edit().send(it, agendaId)
        }
        // The agenda may still be null here if the fetch has not finished; the mode string selects
        // edit behaviour in the create screen.
        ActivityUtil.startActivity(this, CreateAgendaActivity.createIntent(agenda, "edit", source))
    }

    override fun onAgendaCopy() {
        source?.let {
            TrackAgenda.Copy().send(it, agendaId)
        }
        ActivityUtil.startActivity(this, CreateAgendaActivity.createIntent(agenda, "copy", source))
    }

    override fun onAgendaReschedule() {
        source?.let {
            TrackAgenda.Reschedule().send(it, agendaId)
        }
        // The reschedule sheet is seeded with the agenda's current group and time range.
        val configurations = AgendaConfigurations(agenda,
                agenda?.group,
                agenda?.startAt,
                agenda?.endAt,
                "re-schedule",
                source)

        ScheduleAgendaBottomSheetFragment.newInstance(configurations).showOnResume(activity)
    }

    override fun onAgendaDelete() {
        source?.let {
            TrackAgenda.Delete().send(it, agendaId)
        }
        // Deletion runs only from the dialog's confirm callback. The confirmation tracking event
        // is sent inside deleteAgenda.
        AlertDialogFactory.showDeleteAgendaDialog(activity) { _, _ ->
            deleteAgenda()
        }
    }
    //[endsection]

    //[section] -- [more bottom sheet] delete agenda operation
    private fun deleteAgenda() {
        showWaitIndicator(true)
        source?.let {
            TrackAgenda.DeleteConfirmation().send(it, agendaId)
        }
        // The delete call runs on IO and the rest runs on the UI dispatcher. On success the
        // AgendaOpr event is posted before finish, and this fragment's own subscriber also
        // receives it. Only NetworkError is caught; the finally block hides the wait indicator on
        // every outcome.
        fragment.launchUI {
            try {
                withIO {
                    OneAPI.service.deleteAgendaById(agendaId)
                }
                ToastUtil.showShort(R.string.delete_agenda_successfully)
                agenda?.let {
                    EventBusUtil.post(SubscribeEvent.AgendaOpr(0, it))
                }
                finish()

            } catch (e: NetworkError) {
                ToastUtil.showShort(R.string.fail_to_delete_agenda)
            } finally {
                hideWaitIndicator()
            }
        }
    }
    //[endsection]

    //[section] -- request agenda data

    // update the user_count after change
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeUserCountChanged(event: SubscribeEvent.AgendaViewCountChanged) {
        // Only type 0 is handled. The text changes only after initView has made tvStat visible and
        // the role still allows the panel. For example, count 5 with 20 assigned fills
        // x_of_y_viewed with "5" and "20", and a missing assigned value becomes "0".
        when (event.type) {
            0 -> {
                if (requireView().findViewById<TextView>(R.id.tvStat).visibility == View.VISIBLE
                        && canShowAgendaStatPanel()) {
                    requireView().findViewById<TextView>(R.id.tvStat)
                            .text = resources.getString(R.string.x_of_y_viewed,
                            event.count.toString(),
                            agenda?.agendaStats?.assigned?.toString() ?: 0.toString())
                }
            }
        }
    }

    private fun requestAgendaDetail() {
        fragment.launchUI {
            try {
                // The result is written to the shared field, which the menu, the edit actions and
                // the delete event read afterwards.
                agenda = withIO {
                    OneAPI.service.getAgendaById(agendaId)
                }

                if (agenda != null) {
                    // Marking as viewed runs alongside the membership request. The screen becomes
                    // normal only when the membership request finishes.
                    requestAgendaViewed(agenda)
                    requestGroupMembership(agenda)

                } else {
                    // A null agenda ends the chain here, so the spinner is cleared and the no-data
                    // view is shown.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.normalView).isRefreshing = false
                    showNoDataView()
                }

            } catch (e: NetworkError) {
                showErrorView(e)
            }
        }
    }

    private fun requestAgendaViewed(agenda: Agenda?) {
        //only mark agendas that are not viewed yet
        if (agenda != null && !agenda.isViewed) {

            //send mark-read tracking event
            source?.let {
                // Only the two calendar sources send a mark-read event; any other source sends
                // none.
                when (it) {
                    "calendar" -> TrackAgenda.CalendarMarkRead().send(agendaId, "calendar_page")
                    "class_calendar" -> TrackAgenda.CalendarMarkRead().send(agendaId, "class_calendar_page")
                }
            }

            // The view-status update is launched without waiting for it, and its result is not
            // used.
            fragment.launchIO {
                OneAPI.service.updateAgendaViewStatus(agenda.id)
            }
        }
    }

    private fun requestGroupMembership(agenda: Agenda?) {
        launchUI {
            try {
                // A missing groupId is sent as -1. Only the first membership in the page is kept,
                // or null if none.
                val pageResult = withIO {
                    OneAPI.service.getUserGroupMemberships(Session.getCurrentUserId(), agenda?.groupId
                            ?: -1)
                }

                groupMembership = pageResult?.data?.firstOrNull()

                // The views are filled before the spinner stops and the normal view appears, so
                // the user never sees empty fields.
                initView(agenda, groupMembership)
                requireView().findViewById<SwipeRefreshLayout>(R.id.normalView).isRefreshing = false
                showNormalView()

            } catch (e: NetworkError) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.normalView).isRefreshing = false
                showErrorView(e)
            }
        }
    }
    //[endsection]

    //[section] -- [view] init view
    private fun initView(agenda: Agenda?, groupMembership: GroupMembership?) {
        runOnActivity {
            // The role is set first because canShowAgendaStatPanel below and the menu rebuild both
            // read it.
            groupRole = GroupUserPermissionManager.parseRole(groupMembership)

            //title
            requireView().findViewById<TextView>(R.id.tvAgendaTitle).text = agenda?.title ?: ""

            //date
            val endTime = agenda?.endAt
            // With no end time the due-date template is filled with an empty string.
            requireView().findViewById<TextView>(R.id.tvAgendaDate)
                    .text = getString(R.string.due_date_x, endTime?.let {
                dateFormatter.format(it)
            } ?: "")

            //class name and color
            val group: Group? = agenda?.agendaRecipients?.groups?.firstOrNull() ?: groupMembership?.group
            // The color comes from the first recipient group, falling back to the membership's own
            // color.
            val hexColor = group?.hexColor ?: groupMembership?.hexColor
            requireView().findViewById<TextView>(R.id.tvAgendaClassname)
                    .text = group?.name ?: ""

            //statView
            if (canShowAgendaStatPanel()) {
                // Missing stats show as "0", for example "0 of 0 viewed".
                val viewCount = agenda?.agendaStats?.viewed?.toString() ?: "0"
                val userCount = agenda?.agendaStats?.assigned?.toString() ?: "0"
                requireView().findViewById<TextView>(R.id.tvStat).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvStat)
                        .text = resources.getString(R.string.x_of_y_viewed, viewCount, userCount)

                requireView().findViewById<TextView>(R.id.tvStat).setOnClickListener(AgendaStatClickListener(this@AgendaDetailFragment))

                //invalidate menu
                it.invalidateOptionsMenu()
            }

            // The activity is used as the Context for resolving the fallback color.
            setAgendaTitleIconBackground(it, hexColor)

            requireView().findViewById<AgendaView>(R.id.agendaView)
                    .restoreSection(agenda?.agendaSections)
        }
    }

    private fun canShowAgendaStatPanel() = GroupUserPermissionManager.isCoTeacher(groupRole) || GroupUserPermissionManager.isOwner(groupRole)

    private fun setAgendaTitleIconBackground(context: Context, hexColor: String?) {
        // A null or empty value uses the default class color. Any other value goes to
        // Color.parseColor, which accepts forms such as "#RRGGBB" and throws
        // IllegalArgumentException on others.
        val color = if (hexColor.isNullOrEmpty()) {
            ContextCompat.getColor(context, R.color.class_color_49)
        } else {
            Color.parseColor(hexColor)
        }
        requireView().findViewById<ImageView>(R.id.ivAgendaIcon).setBackgroundColor(color)
    }
    //[endsection]

    //[section] -- new instance
    companion object {
        private val LAYOUT_ID = R.layout.agenda_detail_fragment

        /**
         * Stores the id and source as arguments, which onCreate reads back when there is no saved
         * state.
         */
        fun getInstance(agendaId: Long, source: String?): AgendaDetailFragment {
            val bundle = Bundle()
            val fragment = AgendaDetailFragment()
            bundle.putLong("agenda_id", agendaId)
            bundle.putString("source", source)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId() = LAYOUT_ID
    //[endsection]

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeAgendaDelete(agendaOpr: SubscribeEvent.AgendaOpr) {
        // A delete closes the screen only if it matches the loaded agenda's id, so events arriving
        // before the fetch completes are ignored. Any update event reloads, whichever agenda it
        // names.
        if (agendaOpr.isDeleted()) {
            val deletedAgendaId = agendaOpr.agenda.id
            if (agenda != null && deletedAgendaId == agenda?.id) {
                finish()
            }
        } else if (agendaOpr.isUpdated()) {
            reloadAgenda()
        }
    }
    //[endsection]
}
