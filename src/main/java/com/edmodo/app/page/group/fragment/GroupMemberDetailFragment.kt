/*
 * Shows the actions available for one group member and carries them out, with rows chosen by the
 * member's user type, whether the group is an enterprise group, and the roles of the viewer and
 * the member. onCreate restores the membership and the viewer's role, and onViewCreated then
 * derives the member's role and builds the adapter, whose click callbacks route to screens,
 * dialogs or server calls. A permission change goes either through SelectPermissionActivity, whose
 * result returns in onActivityResult, or through a bottom sheet for enterprise groups that calls
 * the server directly. Both paths replace the member's role, refresh the adapter and return
 * GROUP_MEMBER_UPDATE with the membership; a removal returns GROUP_MEMBER_REMOVED and finishes.
 */
package com.edmodo.app.page.group.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.setResult
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.group.SelectPermissionActivity
import com.edmodo.app.page.group.isEnterpriseGroup
import com.edmodo.app.page.group.permission.GroupUserPermissionManager
import com.edmodo.app.page.group.role.Role
import com.edmodo.app.page.group.view.BaseGroupMemberDetailAdapter
import com.edmodo.app.page.group.view.EnterpriseMemberDetailAdapter
import com.edmodo.app.page.group.view.StudentMemberDetailAdapter
import com.edmodo.app.page.group.view.TeacherMemberDetailAdapter
import com.edmodo.app.page.parents.InviteParentActivity
import com.edmodo.app.page.profile.ProfileActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.android.synthetic.main.group_member_detail_fragment.*

/**
 * A fragment for the group member detail page
 *
 * The fragment currently displays rows for the following options
 * <ol>
 *   <li>View profile</li>
 *   <li>Change permission</li>
 *   <li>Reset password</li>
 *   <li>Remove from group</li>
 *   <li>Invite parents</li>
 * </ol>
 * The certain options will be displayed based on the group and the current user's permission
 */
class GroupMemberDetailFragment : BaseFragment(),
                                  BaseGroupMemberDetailAdapter.BaseGroupMemberDetailAdapterListener,
                                  ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener {

    // The member being shown; it is filled in onCreate, replaced after permission changes and sent
    // back under "group_membership" in results. When it is null, ids passed to the server fall
    // back to 0L.
    private var mGroupMembership: GroupMembership? = null
    // The viewer's role, supplied by the caller and never derived here; it gates which
    // bottom-sheet options are built.
    private var mCurrentUserRole: Role? = null
    // Not saved in state: it is parsed again from the membership's type strings in onViewCreated
    // and after every permission change.
    private var mCurrentMemberRole: Role? = null
    // Null until onViewCreated, so every later use goes through a safe call.
    private var mAdapter: BaseGroupMemberDetailAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.group_member_detail_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val group = mGroupMembership?.group
        // A missing group gives a group type of 0.
        val groupType = group?.groupUserTypeInt ?: 0
        val isOrgGroup = isEnterpriseGroup(group)
        // onCreate has already restored mGroupMembership by this point, so the role is parsed from
        // the restored or updated strings.
        mCurrentMemberRole = GroupUserPermissionManager.parseRole(mGroupMembership?.userTypeString, mGroupMembership?.typeString)

        val user = mGroupMembership?.user
        // Order matters: a missing user or a student always gets the student adapter, even in an
        // enterprise group, and the enterprise check only applies to other users. For example, a
        // teacher in an enterprise group gets EnterpriseMemberDetailAdapter, and the same teacher
        // in another group gets TeacherMemberDetailAdapter.
        mAdapter = when {
            user == null || user.userType == User.TYPE_STUDENT -> {
                StudentMemberDetailAdapter(mCurrentUserRole, mCurrentMemberRole, groupType, this)
            }
            isOrgGroup -> {
                EnterpriseMemberDetailAdapter(mCurrentUserRole, mCurrentMemberRole, groupType, this)
            }
            else -> {
                TeacherMemberDetailAdapter(mCurrentUserRole, mCurrentMemberRole, groupType, this)
            }
        }

        val linearLayoutManager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = linearLayoutManager
        val dividerItemDecoration = EdmodoDividerItemDecoration(activity, linearLayoutManager.orientation)
        recyclerView?.addItemDecoration(dividerItemDecoration)
        recyclerView?.adapter = mAdapter
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The keys must match those read in onCreate and written by newInstance; the member's role
        // is left out because it is derived again.
        outState.putParcelable("group_membership", mGroupMembership)
        outState.putParcelable("group_current_user_role", mCurrentUserRole)
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over arguments, so a membership changed on this screen survives
        // recreation rather than reverting to the one the fragment was created with.
        val params = savedInstanceState ?: arguments
        if (params != null) {
            mGroupMembership = params.getParcelable("group_membership")
            mCurrentUserRole = params.getParcelable("group_current_user_role")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results from SelectPermissionActivity are handled here; every other request code
        // goes to the base class.
        if (requestCode == Code.GROUP_MEMBER_SETTINGS) {
            if (resultCode == Code.GROUP_MEMBER_UPDATE) {
                val membership: GroupMembership? = data?.getParcelableExtra("group_membership")
                // The returned membership replaces the stored one, and the role and adapter are
                // refreshed only when it is non-null, but the result is forwarded to the caller in
                // either case.
                mGroupMembership = membership
                if (membership != null) {
                    val type: String? = mGroupMembership?.typeString
                    val userType: String? = mGroupMembership?.userTypeString
                    mCurrentMemberRole = GroupUserPermissionManager.parseRole(userType, type)
                    mAdapter?.updateCurrentMemberRole(mCurrentMemberRole)
                    mAdapter?.notifyDataSetChanged()
                }
                setResult(Code.GROUP_MEMBER_UPDATE, data)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override val groupMembership: GroupMembership?
        get() = mGroupMembership

    override fun onViewProfileClick(user: User?) {
        // A null user opens the profile with id 0L.
        val intent = ProfileActivity.createIntent(user?.id ?: 0L)
        ActivityUtil.startActivity(activity, intent)
    }

    override fun onChangePermissionClick() {
        // Enterprise groups get an inline bottom sheet; other groups open
        // SelectPermissionActivity, which reports back through onActivityResult.
        if (isEnterpriseGroup(mGroupMembership?.group)) {
            val options = obtainOrgGroupOptions()
            // If the viewer holds none of the matching permissions, no sheet is shown at all.
            if (options.isNotEmpty()) {
                val fragment = ListSelectionBottomSheetFragment.newInstance(
                        getString(R.string.change_access_role),
                        options
                )
                fragment.setListener(this)
                fragment.showOnResume(this)
            }
        } else {
            val intent = SelectPermissionActivity.createIntent(mGroupMembership, mCurrentUserRole)
            ActivityUtil.startActivityForResult(this, intent, Code.GROUP_MEMBER_SETTINGS)
        }
    }

    override fun onResetPasswordClick() {
        AlertDialogFactory.showResetPasswordDialog(activity) { _, _, editTextInput -> updateStudentPassword(editTextInput) }
    }

    override fun onRemoveFromGroupClick() {
        AlertDialogFactory.showRemoveGroupMemberDialog(activity, mGroupMembership) { _, _ -> removeGroupMember() }
    }

    override fun onInviteParentClick() {
        val memberId = mGroupMembership?.userId ?: 0L
        val memberName = mGroupMembership?.userName
        val intent = InviteParentActivity.createIntent("organic", memberId, memberName)
        ActivityUtil.startActivity(activity, intent)
    }

    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        // Maps sheet option ids to membership types: ALLOW_POST and REMOVE_ADMIN both map to a
        // read-write member. 404 marks an unknown id, and the check below skips the request for
        // it.
        val permission = when (option.id) {
            MEMBER_PERMISSION_SET_ADMIN -> GroupMembership.TYPE_CO_TEACHER
            MEMBER_PERMISSION_ALLOW_POST, MEMBER_PERMISSION_REMOVE_ADMIN -> GroupMembership.TYPE_READ_WRITE_MEMBER
            MEMBER_PERMISSION_READ_ONLY -> GroupMembership.TYPE_READ_ONLY_MEMBER
            else -> 404
        }

        if (permission != 404 && mGroupMembership != null) {
            launchUI {
                try {
                    showWaitIndicator(true)
                    val newPermission = GroupMembership.getTypeString(permission)
                    // Lines after this block run only if the server call returns without throwing,
                    // so the local membership, role and result change only after the update went
                    // through.
                    withIO {
                        OneAPI.getService().updateGroupMembershipType(
                                mGroupMembership?.id ?: 0L,
                                newPermission
                        )
                    }
                    // The local copy is updated in place with the string that was sent, not
                    // fetched again, and the role is parsed from it.
                    mGroupMembership?.typeString = newPermission
                    mCurrentMemberRole = GroupUserPermissionManager.parseRole(
                            mGroupMembership?.userTypeString,
                            mGroupMembership?.typeString
                    )
                    mAdapter?.updateCurrentMemberRole(mCurrentMemberRole)
                    mAdapter?.notifyDataSetChanged()
                    val intent = Intent()
                    intent.putExtra("group_membership", mGroupMembership)
                    setResult(Code.GROUP_MEMBER_UPDATE, intent)
                } finally {
                    // Runs in finally so the indicator is hidden even when the request throws.
                    hideWaitIndicator()
                }
            }
        }
    }

    // Builds at most two options: an admin option (remove for a co-teacher, set for a teacher,
    // none otherwise) and a posting option. For example, a viewer with SET_MEMBER_CO_TEACHER and
    // SET_MEMBER_READ_ONLY, looking at a teacher who can post, gets "set admin" and "set read
    // only".
    private fun obtainOrgGroupOptions(): ArrayList<BottomSheetOption> {
        val options = ArrayList<BottomSheetOption>()

        if (GroupUserPermissionManager.checkPermission(mCurrentUserRole, GroupUserPermissionManager.SET_MEMBER_CO_TEACHER)) {
            if (GroupUserPermissionManager.isCoTeacher(mCurrentMemberRole)) {
                val title = getString(R.string.set_remove_admin)
                options.add(BottomSheetOption(MEMBER_PERMISSION_REMOVE_ADMIN, title))
            } else if (GroupUserPermissionManager.isTeacher(mCurrentMemberRole)) {
                val title = getString(R.string.set_admin)
                options.add(BottomSheetOption(MEMBER_PERMISSION_SET_ADMIN, title))
            }
        }

        // The else-if lets only one posting option appear: read-only when the member can post,
        // otherwise allow-post when the member is read-only.
        if (GroupUserPermissionManager.checkPermission(mCurrentUserRole, GroupUserPermissionManager.SET_MEMBER_READ_ONLY)
                && GroupUserPermissionManager.checkPermission(mCurrentMemberRole, GroupUserPermissionManager.POST_MESSAGE)) {
            val title = getString(R.string.set_read_only)
            options.add(BottomSheetOption(MEMBER_PERMISSION_READ_ONLY, title))
        } else if (GroupUserPermissionManager.checkPermission(mCurrentUserRole, GroupUserPermissionManager.SET_MEMBER_READ_WRITE)
                && GroupUserPermissionManager.checkPermission(mCurrentMemberRole, GroupUserPermissionManager.READ_ONLY)) {
            val title = getString(R.string.set_allow_member_post)
            options.add(BottomSheetOption(MEMBER_PERMISSION_ALLOW_POST, title))
        }

        return options
    }

    private fun updateStudentPassword(newPassword: String) {
        // The success toast is shown only after the IO call returns; with no membership the user
        // id falls back to 0L.
        launchUI {
            withIO {
                OneAPI.getService().changePassword(userId = mGroupMembership?.userId ?: 0L,
                        newPassword = newPassword)
            }
            ToastUtil.showShort(R.string.successfully_updated_students_password)
        }
    }

    private fun removeGroupMember() {
        launchUI {
            withIO {
                OneAPI.getService().deleteGroupMembershipsById(mGroupMembership?.id ?: 0L)
            }
            // The result carries the removed membership so the caller can tell which member left,
            // and it is set before finish().
            val intent = Intent()
            intent.putExtra("group_membership", mGroupMembership)
            setResult(Code.GROUP_MEMBER_REMOVED, intent)
            finish()
        }
    }

    companion object {

        /**
         * Option ids for the bottom sheet, mapped back in onBottomSheetOptionSelected; they must
         * stay distinct.
         */
        private const val MEMBER_PERMISSION_SET_ADMIN = 0
        private const val MEMBER_PERMISSION_ALLOW_POST = 1
        private const val MEMBER_PERMISSION_REMOVE_ADMIN = 2
        private const val MEMBER_PERMISSION_READ_ONLY = 3

        @JvmStatic
        fun newInstance(groupMembership: GroupMembership?, currentUserRole: Role?): GroupMemberDetailFragment {
            return GroupMemberDetailFragment().applyArguments {
                putParcelable("group_membership", groupMembership)
                putParcelable("group_current_user_role", currentUserRole)
            }
        }
    }
}
