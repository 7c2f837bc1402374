/*
 * Shows one group member's details in a GroupMemberDetailFragment, built from the membership and
 * the viewer's role that createIntent stores in the intent. Both extras are read before
 * super.onCreate, so they are already set even if the base class calls createMainContentFragment
 * from its own onCreate. The title comes from the member's user type on each resume.
 */
package com.edmodo.app.page.group

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.group.fragment.GroupMemberDetailFragment
import com.edmodo.app.page.group.role.Role
import com.edmodo.app.util.StringUtil

class GroupMemberDetailActivity : BaseSingleFragmentActivity() {
    private var mGroupMembership: GroupMembership? = null
    private var mCurrentUserRole: Role? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        mGroupMembership = intent.getParcelableExtra("group_membership")
        mCurrentUserRole = intent.getParcelableExtra("group_current_user_role")
        super.onCreate(savedInstanceState)
        showBackButton()
    }

    override fun onResume() {
        super.onResume()

        // When the membership, user or user type is null, the title is left unchanged.
        mGroupMembership?.user?.userType?.let {
            title = StringUtil.capitalize(User.getUserTypeLocalizedString(it))
        }
    }

    override fun createMainContentFragment(): Fragment {
        return GroupMemberDetailFragment.newInstance(mGroupMembership, mCurrentUserRole)
    }

    companion object {
        fun createIntent(groupMembership: GroupMembership?, currentUserRole: Role?): Intent {
            return Intent(Edmodo.instance, GroupMemberDetailActivity::class.java).apply {
                // These keys must match the ones read in onCreate; a null argument is read back as
                // null.
                putExtra("group_membership", groupMembership)
                putExtra("group_current_user_role", currentUserRole)
            }
        }
    }
}
