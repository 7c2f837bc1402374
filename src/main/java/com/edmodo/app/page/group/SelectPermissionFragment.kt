/*
 * Lets the user change one group member's permission level and returns the updated membership to
 * the caller. onCreate restores the membership and the current user's role from saved state or
 * arguments. onViewCreated derives the member's role and builds the adapter. The adapter then
 * reads the current level through getCurrentPermissionLevel and reports a choice through
 * onPermissionSelected. That choice is applied locally, sent to the server off the main thread,
 * and the server's membership is set as the result before the fragment finishes.
 */
package com.edmodo.app.page.group

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.setResult
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.group.permission.GroupUserPermissionManager
import com.edmodo.app.page.group.role.Role
import com.edmodo.app.page.group.view.SelectPermissionAdapter
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlin.jvm.JvmStatic

class SelectPermissionFragment : BaseFragment(), SelectPermissionAdapter.SelectPermissionAdapterListener {
    private var mCurrentMemberRole: Role? = null
    private var mCurrentUserRole: Role? = null
    private var mAdapter: SelectPermissionAdapter? = null
    private var mGroupMembership: GroupMembership? = null

    //region LIFECYCLE
    override fun getLayoutId(): Int {
        return R.layout.single_select_item_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            this.layoutManager = layoutManager
            addItemDecoration(
                EdmodoDividerItemDecoration(
                    activity,
                    layoutManager.orientation
                )
            )
        }

        val groupMembership = mGroupMembership
        // The member role is parsed only when both the membership and its user are present;
        // otherwise the adapter receives a null member role.
        if (groupMembership?.user != null) {
            mCurrentMemberRole = GroupUserPermissionManager.parseRole(
                groupMembership.user.userTypeString, groupMembership.typeString
            )
        }
        // This relies on onCreate having already restored mCurrentUserRole and mGroupMembership,
        // which the lifecycle guarantees because onCreate runs before onViewCreated.
        mAdapter = SelectPermissionAdapter(mCurrentUserRole, mCurrentMemberRole, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            adapter = mAdapter
        }
    }

    override fun getTitle(): String {
        return getString(R.string.change_permission)
    }
    //endregion

    //region ADAPTER
    override fun getCurrentPermissionLevel(): Int {
        // 404 stands for "no permission level"
        return mGroupMembership?.type ?: 404
    }

    override fun onPermissionSelected(permissionLevel: Int) {
        // Choosing the sentinel level, or having no membership at all, exits before any local
        // change or request.
        if (permissionLevel == 404 || mGroupMembership == null) {
            return
        }
        // The local membership is updated and the list redrawn before the request, so the new
        // choice shows while the network call runs.
        mGroupMembership?.typeString = GroupMembership.getTypeString(permissionLevel)
        mAdapter?.notifyDataSetChanged()
        launchUI {
            // ask endpoint to update permission level
            val newPermissionLevel = GroupMembership.getTypeString(permissionLevel)
            val groupMembership = withIO {
                OneAPI.service.updateGroupMembershipType(
                    mGroupMembership?.id ?: 0L,
                    newPermissionLevel
                )
            }

            mGroupMembership?.typeString = newPermissionLevel

            // The result carries the membership object returned by the endpoint, not the locally
            // edited one.
            Intent().apply {
                putExtra("group_membership", groupMembership)
            }.also {
                // The result is set before finishing so the caller receives the
                // GROUP_MEMBER_UPDATE code together with the membership extra.
                setResult(Code.GROUP_MEMBER_UPDATE, it)
                finish()
            }
        }
    }
    //endregion

    //region DATA MANAGEMENT
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (savedInstanceState ?: arguments)?.apply {
            mGroupMembership = getParcelable("group_membership")
            mCurrentUserRole = getParcelable("group_current_user_role")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.apply {
            putParcelable("group_membership", mGroupMembership)
            putParcelable("group_current_user_role", mCurrentUserRole)
        }
        super.onSaveInstanceState(outState)
    }
    //endregion

    companion object {
        @JvmStatic
        fun newInstance(groupMembership: GroupMembership?, currentUserRole: Role?) =
            SelectPermissionFragment().applyArguments {
                putParcelable("group_membership", groupMembership)
                putParcelable("group_current_user_role", currentUserRole)
            }
    }
}
