/*
 * Opens a permission picker for a group member. createIntent stores the membership and the current
 * user's role as Parcelable extras, and createMainContentFragment reads them back under the same
 * keys to build a SelectPermissionFragment, so those key strings must stay in sync.
 */
package com.edmodo.app.page.group

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.page.group.role.Role

class SelectPermissionActivity : BaseSingleFragmentActivity() {

    /**
     * The initializing method of this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
    }

    /**
     * Creates main content fragment with the membership and role from the intent.
     */
    override fun createMainContentFragment(): Fragment {
        val intent = intent
        // Either extra may be absent, in which case null is passed on to the fragment.
        val groupMembership = intent.getParcelableExtra<GroupMembership>("group_membership")
        val currentUserRole = intent.getParcelableExtra<Role>("group_current_user_role")
        return SelectPermissionFragment.newInstance(groupMembership, currentUserRole)
    }

    companion object {
        /**
         * Creates an Intent with the membership and the current user's role.
         */
        fun createIntent(groupMembership: GroupMembership?, currentUserRole: Role?): Intent {
            // The application instance serves as the context, so callers need no Activity of their
            // own to build this intent.
            val intent = Intent(Edmodo.getInstance(),
                    SelectPermissionActivity::class.java)
            intent.putExtra("group_membership", groupMembership)
            intent.putExtra("group_current_user_role", currentUserRole)
            return intent
        }
    }
}
