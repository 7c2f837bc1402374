/*
 * Works like the archived classes list but for groups. Pages of archived memberships are fetched
 * with "teacher" as the third argument and filtered to archived groups. The title, layout and path
 * refer to groups.
 */
package com.edmodo.app.page.group

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.model.network.service.oneapi.GroupMembershipsService
import com.edmodo.app.model.network.service.oneapi.getArchivedGroupMemberships
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.group.fragment.BaseGroupsFragment

class ArchivedGroupsFragment : BaseGroupsFragment() {
    override fun getTitle(): String {
        return getString(R.string.archived_groups)
    }

    override fun getLayoutId(): Int {
        return R.layout.groups_fragment
    }

    override suspend fun getGroupPageResult(page: Int): PageResult<GroupMembership> {
        return getArchivedGroupMemberships(
            OneAPI.service as GroupMembershipsService,
            page,
            "teacher",
        )
    }

    override suspend fun modifyData(
        data: List<GroupMembership>,
        preData: List<GroupMembership>,
        showingData: List<GroupMembership>,
        isCache: Boolean,
        page: Int
    ): List<GroupMembership> {
        // A membership is dropped when its group is null or its isArchived is false or null; the
        // other parameters are not used.
        return data.filter { it.group?.isArchived == true }
    }

    override fun getNoDataString(): String {
        return getString(R.string.no_archived_groups)
    }

    override fun onGroupClick(groupMembership: GroupMembership?) {
        // No user-type check is made here, so tapping any membership that has a group opens the
        // unarchive dialog, and confirming it calls unarchiveGroup with that group's id.
        if (groupMembership != null) {
            groupMembership.group?.let { group ->
                AlertDialogFactory.showUnarchiveGroupDialog(activity, group) { _, _ ->
                    unarchiveGroup(group.id)
                }
            }
        }
    }

    override fun getPath(): String {
        return "groups/manage/archived"
    }

    override fun isNeedShowRestore(): Boolean {
        return true
    }
}
