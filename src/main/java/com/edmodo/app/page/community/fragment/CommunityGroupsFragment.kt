/*
 * Shows a paged list of a community's groups, fetched from its publisher endpoint and wrapped as
 * GroupMembership items for GroupsListAdapter. When the first page loads, the user's active
 * memberships are requested at the same time and passed to the adapter. The adapter calls back
 * into this fragment when a group is tapped, when a premium-org join is confirmed and when a
 * group's small groups are needed. Tapping an archived group offers to unarchive it and then
 * reloads the list. Tapping any other group opens its detail screen for a result.
 */
package com.edmodo.app.page.community.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.recyclerview.widget.DividerItemDecoration
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.group.dispatchGroupClassDetailIntent
import com.edmodo.app.page.group.obtainMainType
import com.edmodo.app.page.group.view.GroupsListAdapter
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.coroutines.Deferred

class CommunityGroupsFragment :
        BasePagedFragment<Parcelable, GroupMembership, GroupsListAdapter>(),
        GroupsListAdapter.GroupsListAdapterListener {

    companion object {
        @JvmStatic
        fun newInstance(community: Community?, showJoinedGroup: Boolean): CommunityGroupsFragment {
            // Both keys must match the ones read in onCreate and written in onSaveInstanceState.
            return CommunityGroupsFragment().applyArguments {
                putParcelable("community", community)
                putBoolean("list_show_joined_group_btn", showJoinedGroup)
            }
        }
    }

    private var community: Community? = null
    private var showJoinedGroup: Boolean = false

    /* Fragment Lifecycle */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over the original arguments, and both use the same keys, so either
        // bundle restores the same two fields.
        val bundle = savedInstanceState ?: arguments
        bundle?.run {
            community = getParcelable("community")
            showJoinedGroup = getBoolean("list_show_joined_group_btn")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.run {
            putParcelable("community", community)
            putBoolean("list_show_joined_group_btn", showJoinedGroup)
        }
        super.onSaveInstanceState(outState)
    }

    /* BasePagedFragment<...> */

    override fun getLayoutId() = R.layout.list_fragment_with_viewstates

    override fun getNoDataString(): String = getString(R.string.no_groups)

    override fun createAdapter() = GroupsListAdapter(this)

    override val itemDecoration get() = EdmodoDividerItemDecoration(context, DividerItemDecoration.VERTICAL)

    /**
     * Both requests are started before either is awaited, so they run at the same time.
     */
    override suspend fun getPageResult(page: Int): PageResult<GroupMembership>? {
        // request groups data
        val groupsDeferred = asyncIO {
            // If community is null, the path is built as "publishers/null".
            OneAPI.service.getPublisherGroups(page, "publishers/${community?.entityId}")
        }

        // request joined group memberships when loading first page
        val joinedGroupMembershipsDeferred: Deferred<PageResult<GroupMembership>?>? =
                if (page == 1) asyncIO {
                    // This runs only for page 1; later pages keep whatever memberships the adapter
                    // already holds. It asks for a single page of up to 1000 memberships.
                    OneAPI.service.getGroupMemberships(
                            page = 1,
                            role = "all",
                            status = "active",
                            perPage = 1000)
                } else null

        // This is awaited before the groups result, so the adapter receives the joined memberships
        // before this page's items are returned.
        joinedGroupMembershipsDeferred?.await()?.data?.let {
            adapter.setJoinedGroupMemberships(it)
        }
        // A null response stays null; otherwise each group becomes a membership that carries only
        // the group.
        return groupsDeferred.await()?.map { GroupMembership(group = it) }
    }

    /* GroupsListAdapter.GroupsListAdapterListener */

    override fun onGroupClick(membership: GroupMembership?) {
        membership?.group?.let {
            // An archived group does not open. Unarchiving starts only from the dialog's callback,
            // and the return skips navigation.
            if (it.isArchived) {
                AlertDialogFactory.showUnarchiveGroupDialog(activity, membership.group, { _, _ ->
                    unarchiveGroup(it.id)
                })
                return
            }
        }

        membership?.run {
            ActivityUtil.startActivityForResult(
                    activity,
                    dispatchGroupClassDetailIntent(
                            activity,
                            obtainMainType(this),
                            group?.id ?: 0,
                            this
                    ),
                    Code.GROUP_DETAIL)
        }
    }

    override fun onPremiumOrgJoinGroupClick(membership: GroupMembership?) {
        membership?.run {
            AlertDialogFactory.showJoinPremiumOrgDialog(
                    activity,
                    membership.groupName,
                    { _, _ ->
                        launchUI {
                            // The join uses the membership's classId, and the returned membership
                            // is added to the adapter without reloading the list.
                            withIO { OneAPI.service.joinGroupById(membership.classId) }
                                    .let {
                                        adapter.addJoinedGroupMembership(it)
                                    }
                        }
                    })
        }
    }

    override fun onFetchSmallGroups(group: Group?) {
        launchUI {
            val smallGroups = withIO {
                // Filtering by the tapped group's id limits the memberships to that group; the
                // adapter turns them into its small-group text.
                OneAPI.service.getGroupMemberships(
                        page = 1,
                        groupId = group?.id,
                        role = "all",
                        status = "active",
                        perPage = 1000)
            }
            adapter.setSmallGroupString(group, smallGroups?.data)
        }
    }

    /* private functions */

    private fun unarchiveGroup(groupId: Long) {
        launchUI {
            withIO { OneAPI.service.updateGroupStatus(groupId, false) }
                    ?.apply {
                        // The toast is shown only when the update returns a group, using that
                        // group's name.
                        ToastUtil.showShort(R.string.unarchive_group_success, name)
                    }
            // The list is reloaded even when the update returns null.
            refreshData()
        }
    }
}
