/*
 * Lists archived class memberships by overriding BaseGroupsFragment hooks. It fetches pages of
 * archived memberships, keeps those whose group is flagged archived, and lets non-students open an
 * unarchive dialog for a tapped class. The title, empty text, layout and path all refer to
 * archived classes.
 */
package com.edmodo.app.page.group

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.model.network.service.oneapi.GroupMembershipsService
import com.edmodo.app.model.network.service.oneapi.getArchivedGroupMemberships
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.group.fragment.BaseGroupsFragment

class ArchivedClassesFragment : BaseGroupsFragment() {
    override fun getTitle(): String {
        return getString(R.string.archived_classes)
    }

    override fun getLayoutId(): Int {
        return R.layout.archieved_classes_fragment
    }

    /**
     * The third argument depends on the session: teachers pass "student" and everyone else passes
     * null.
     */
    override suspend fun getGroupPageResult(page: Int): PageResult<GroupMembership> {
        return getArchivedGroupMemberships(
            OneAPI.service as GroupMembershipsService,
            page,
            if (Session.isTeacher()) "student" else null,
        )
    }

    override suspend fun modifyData(
        data: List<GroupMembership>,
        preData: List<GroupMembership>,
        showingData: List<GroupMembership>,
        isCache: Boolean,
        page: Int
    ): List<GroupMembership> {
        // A membership passes only if its group is non-null and isArchived is true, so a null
        // group is dropped; preData, showingData, isCache and page do not affect the result.
        return data.filter { it.group?.isArchived == true }
    }

    override fun getNoDataString(): String {
        return getString(R.string.no_archived_classes)
    }

    override fun onGroupClick(groupMembership: GroupMembership?) {
        // Students get no unarchive dialog, and a membership without a group does nothing.
        if (Session.getCurrentUserType() != User.TYPE_STUDENT && groupMembership != null) {
            groupMembership.group?.let { group ->
                AlertDialogFactory.showUnarchiveGroupDialog(activity, group) { _, _ ->
                    unarchiveGroup(group.id)
                }
            }
        }
    }

    override fun getPath(): String {
        return "classes/manage/archived"
    }

    override fun isNeedShowRestore(): Boolean {
        return true
    }
}
