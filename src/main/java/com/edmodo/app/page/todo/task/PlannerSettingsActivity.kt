/*
 * Hosts a single planner-settings fragment for group memberships and custom classes. createIntent
 * packs both lists into the intent as parcelable array lists. createMainContentFragment reads them
 * back under the same extra keys and passes them to PlannerSettingsFragment.newInstance. On back,
 * the fragment gets its own onBackPressed call before the activity's default handling runs.
 */
package com.edmodo.app.page.todo.task

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.planner.CustomClass

class PlannerSettingsActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showBackButton()
    }

    override fun createMainContentFragment(): Fragment {
        val groupMembershipList =
                intent.getParcelableArrayListExtra<GroupMembership>(EXTRA_GROUP_MEMBERSHIP_LIST)
        val customClassList =
                intent.getParcelableArrayListExtra<CustomClass>(EXTRA_CUSTOM_CLASS_LIST)

        return PlannerSettingsFragment.newInstance(groupMembershipList, customClassList)
    }

    override fun onBackPressed() {
        // The as? cast gives null when the content fragment is of another type, and then only the
        // default back handling runs.
        val fragment: PlannerSettingsFragment? = mainContentFragment as? PlannerSettingsFragment
        fragment?.onBackPressed()

        // The fragment's hook runs first and cannot stop this call, so the activity's back
        // handling always follows.
        super.onBackPressed()
    }

    companion object {
        private const val EXTRA_GROUP_MEMBERSHIP_LIST = "group_membership_list"
        private const val EXTRA_CUSTOM_CLASS_LIST = "custom_class_list"

        fun createIntent(groupMembershipList: List<GroupMembership>?, customClassList: List<CustomClass>?): Intent {
            val intent = Intent(Edmodo.getInstance(), PlannerSettingsActivity::class.java)

            // A null list is stored as a null extra. Otherwise null entries are dropped into a new
            // ArrayList, which putParcelableArrayListExtra requires. For example, [a, null, b] is
            // stored as [a, b].
            intent.putParcelableArrayListExtra(EXTRA_GROUP_MEMBERSHIP_LIST, groupMembershipList?.filterNotNullTo(ArrayList<GroupMembership>()))
            intent.putParcelableArrayListExtra(EXTRA_CUSTOM_CLASS_LIST, customClassList?.filterNotNullTo(ArrayList<CustomClass>()))

            return intent
        }
    }

}
