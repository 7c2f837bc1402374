/*
 * Shows the planner's to-do items that have no due date in a list, with a loading, empty or error
 * state. onViewCreated builds the RecyclerView around a NoDueDateAdapter and calls refreshData,
 * which fetches the page from OneAPI and either fills the adapter or shows the empty or error
 * view. The menu opens planner settings, passing the two cached filter lists, or opens task
 * creation. The settings result replaces those cached lists. Task events from the event bus only
 * set needToRefresh; the bus registration made in onCreate is removed in onDestroy.
 */
package com.edmodo.app.page.todo.calendar

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.planner.CustomClass
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.todo.task.PlannerSettingsActivity
import com.edmodo.app.page.todo.task.TaskCreationActivity
import com.edmodo.app.track.TrackPlannerCalendar
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NoDueDateFragment : BaseFragment() {

    companion object {
        /**
         * The arguments Bundle is empty, so the fragment reads no arguments.
         */
        fun newInstance(): NoDueDateFragment {
            val args = Bundle()
            val fragment = NoDueDateFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var mAdapter: NoDueDateAdapter
    /**
     * Both lists start as null and are set only from a settings result in onActivityResult; they
     * are passed to PlannerSettingsActivity as they stand, including null.
     */
    private var mCustomClassList: ArrayList<CustomClass>? = null
    private var mGroupMembershipList: ArrayList<GroupMembership>? = null

    override fun getLayoutId(): Int {
        return R.layout.no_due_date_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        TrackPlannerCalendar.EnterNoDueDatePlanner().send()
        // Registering here rather than in onViewCreated keeps the subscription for the fragment's
        // whole lifetime, so events that arrive while the view is gone still set the flag.
        EventBusUtil.register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // mAdapter must be assigned before refreshData runs, because refreshData writes to it and
        // reading a lateinit property before assignment throws.
        mAdapter = NoDueDateAdapter()

        // The safe call skips all list setup if the layout has no recyclerView.
        view.findViewById<RecyclerView>(R.id.recyclerView)?.run {
            layoutManager = LinearLayoutManager(this@NoDueDateFragment.context)
            addItemDecoration(EdmodoDividerItemDecoration(this@NoDueDateFragment.context, RecyclerView.VERTICAL))
            adapter = mAdapter
        }

        showLoadingView()
        refreshData()

        val title = resources.getString(R.string.label_no_due_date)
        // Posts the label as an UpdateCalendarTitle event for whichever subscriber shows the
        // calendar title.
        EventBusUtil.post(SubscribeEvent.UpdateCalendarTitle(title))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.actionCalendarSettings -> {
                runOnActivity {
                    ActivityUtil.startActivityForResult(
                            this,
                            PlannerSettingsActivity.createIntent(mGroupMembershipList, mCustomClassList),
                            Code.PLANNER_SETTINGS_PAGE)
                }
                // Returning true marks the item as handled, so super is not called.
                return true
            }

            R.id.actionCalendarAdd -> {
                runOnActivity {
                    // create task
                    ActivityUtil.startActivity(this, TaskCreationActivity.createIntent())
                    // Replaces the default transition with a slide in from the bottom.
                    it.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay_vertical)
                }
                return true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            Code.PLANNER_SETTINGS_PAGE -> {
                // A cancelled result or a missing Intent keeps the earlier lists. A result that
                // lacks one of the keys sets that list back to null.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    mCustomClassList = data.getParcelableArrayListExtra("custom_class_list")
                    mGroupMembershipList = data.getParcelableArrayListExtra("group_membership_list")
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun refreshData() {
        setRefreshing(true)

        // The request runs inside withIO, and its result is handled back in the launchUI block.
        launchUI {
            try {
                val resp = withIO { OneAPI.service.getNoDueDateTodoPage() }
                setRefreshing(false)

                // A null response, null data and an empty data list all lead to the no-data view.
                // For example, data = [] shows getNoDataString's text.
                if (resp?.data.isNullOrEmpty()) {
                    showNoDataView()
                } else {
                    mAdapter.setList(resp?.data)
                    showNormalView()
                }
            } catch (e: NetworkError) {
                setRefreshing(false)
                NetworkErrorHandler.showToast(e)
                showErrorView(e)
            }
        }
    }

    override fun getNoDataString(): String {
        return resources.getString(R.string.no_due_date_empty)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCreateTask(createTask: SubscribeEvent.CreateTask) {
        // Only a new task with a null dueDate sets the flag, since this screen lists only tasks
        // without a due date. A task created with a due date leaves it unchanged.
        if (createTask.task?.dueDate == null) {
            needToRefresh = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribe(event: SubscribeEvent.TaskChanged) {
        // Any task change sets the flag, whether or not the task has a due date.
        needToRefresh = true
    }

    /**
     * Task deletion
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribe(event: SubscribeEvent.TaskDelete) {
        needToRefresh = true
    }

    override fun onDestroy() {
        EventBusUtil.unregister(this)
        super.onDestroy()
    }
}
