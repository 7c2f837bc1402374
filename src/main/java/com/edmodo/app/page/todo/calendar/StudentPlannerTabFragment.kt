/*
 * Shows one student planner list at a time in R.id.flPlanner, toggling between a to-do fragment
 * and a finished fragment on each switchPlannerTabFragment call; the first call, from
 * onViewCreated, shows the to-do list. Each child receives the footer listener taken from the host
 * in onAttach. The settings menu item and its result are handled here, keeping the returned lists
 * for the next launch, while other items and results go to the current child.
 */
package com.edmodo.app.page.todo.calendar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.planner.CustomClass
import com.edmodo.app.page.common.TabFragmentCallback
import com.edmodo.app.page.todo.assignment.DueSectionFooterViewHolder.PlannerTopSectionFooterListener
import com.edmodo.app.page.todo.task.PlannerSettingsActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.ExceptionLogUtil

class StudentPlannerTabFragment : BaseFragment(), TabFragmentCallback {
    /**
     * Null until the first switch; its type decides which list the next switch creates.
     */
    private var mCurrentStudentPlannerFragment: StudentAssignmentCenterFragment? = null
    /**
     * Stays null if the host does not implement the interface, and children then get a null footer
     * listener.
     */
    private var mListener: PlannerTopSectionFooterListener? = null
    /**
     * Both lists start null, are only replaced by a successful settings result, and are passed
     * unchanged into the settings intent.
     */
    private var mGroupMembershipList: ArrayList<GroupMembership>? = null
    private var mCustomClassList: ArrayList<CustomClass>? = null
    /**
     * Starts true so the first switch from onViewCreated, which runs before onResume, is not
     * skipped.
     */
    private var isVisibleToUser = true

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is PlannerTopSectionFooterListener) {
            mListener = context
        } else {
            // A wrong host is only logged, not thrown, so the fragment keeps working without a
            // footer listener.
            ExceptionLogUtil.log(ClassCastException(
                    "$context must implement the PlannerTopSectionFooterListener"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment would not receive onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_planner_tab
    }

    override fun onViewCreated(view: View,
            savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        switchPlannerTabFragment()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val needAction = if (item.itemId == R.id.actionPlannerSettings) {
            runOnActivity {
                ActivityUtil.startActivityForResult(
                        this,
                        PlannerSettingsActivity.createIntent(mGroupMembershipList, mCustomClassList),
                        Code.PLANNER_SETTINGS_PAGE
                )
            }

            true
        } else {
            // Falls back to super only when there is no child; a child returning false is returned
            // as-is.
            mCurrentStudentPlannerFragment?.onOptionsItemSelected(item) ?:
                    super.onOptionsItemSelected(item)
        }
        return needAction
    }

    override fun onResume() {
        super.onResume()
        isVisibleToUser = true
    }

    override fun onPause() {
        isVisibleToUser = false
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int,
            data: Intent?) {
        if (requestCode == Code.PLANNER_SETTINGS_PAGE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A missing extra yields null, which clears the stored list.
                mCustomClassList = data.getParcelableArrayListExtra(
                        "custom_class_list")
                mGroupMembershipList = data.getParcelableArrayListExtra(
                        "group_membership_list")
            }
        } else {
            // Other request codes go to the current child, or to the default handler when no child
            // exists yet.
            mCurrentStudentPlannerFragment?.onActivityResult(
                    requestCode, resultCode, data) ?:
                    super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun refreshAds() {
    }

    override fun scrollToTop() {
        mCurrentStudentPlannerFragment?.scrollToTop()
    }

    fun switchPlannerTabFragment() {
        runOnActivity {
            // While paused the call does nothing, so the shown list and menu stay unchanged.
            if (isVisibleToUser) {
                // Swaps between the to-do list and the finished list.
                val isCheckingItem = mCurrentStudentPlannerFragment is StudentToDoFragment
                // Example: the child is StudentToDoFragment, so isCheckingItem is true and a
                // StudentFinishedFragment replaces it; a finished or null child yields a to-do
                // fragment.
                mCurrentStudentPlannerFragment = getStudentPlannerFragment(isCheckingItem)
                mCurrentStudentPlannerFragment?.let { currentPlannerFragment ->
                    childFragmentManager
                            .beginTransaction()
                            .replace(R.id.flPlanner, currentPlannerFragment)
                            .commit()
                }
                // Rebuilds the options menu for the new child.
                it.invalidateOptionsMenu()
            }
        }
    }

    /**
     * True, meaning the current child is the to-do list, returns a finished fragment; false
     * returns a to-do fragment.
     */
    private fun getStudentPlannerFragment(isToDoFragment: Boolean): StudentAssignmentCenterFragment {
        val plannerFragment: StudentAssignmentCenterFragment = if (isToDoFragment) {
            StudentFinishedFragment()
        } else {
            StudentToDoFragment()
        }
        plannerFragment.setFooterListener(mListener)

        return plannerFragment
    }

    companion object {
        fun newInstance() = StudentPlannerTabFragment()
    }
}
