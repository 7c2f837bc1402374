/*
 * Sets up the shared groups-list fragment for the main groups page. It turns on ads, new-post
 * counts, the floating action menu and the all-archived-groups link. It loads pages of memberships
 * for "teacher" from both the cache and the service. Tapping a group opens its detail screen for a
 * result, and the archived link opens the archived groups list the same way.
 */
package com.edmodo.app.page.group

import com.edmodo.androidlibrary.R
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.getMainGroupMemberships
import com.edmodo.app.page.group.fragment.BaseGroupsFragment
import com.edmodo.app.util.ActivityUtil

class GroupListFragment : BaseGroupsFragment() {
    override fun getLayoutId() = R.layout.groups_fragment

    override fun isGroupType() = true
    override fun getGroupUserType() = 1
    override fun shouldShowAds() = true
    override fun shouldShowAllArchivedGroupLink() = true
    override fun getArchivedNavigationLabelId() = R.string.archived_groups
    override fun shouldLoadNewPostsCount() = true
    override suspend fun getCachedGroupPageResult(page: Int) =
        OneAPI.cache.getMainGroupMemberships(page, "teacher")

    override suspend fun getGroupPageResult(page: Int) =
        OneAPI.service.getMainGroupMemberships(page, "teacher")

    /**
     * An empty result still shows the normal view rather than a no-data view.
     */
    override fun showNoDataView() {
        showNormalView()
    }

    override fun shouldShowFloatingActionMenu() = true

    override fun onGroupClick(groupMembership: GroupMembership?) {
        // A group with new posts sets needToRefresh before its detail screen opens.
        groupMembership?.takeIf { it.isNewPostMoreThanZero }?.let {
            needToRefresh = true
        }
        // A null membership or group gives an id of 0L.
        ActivityUtil.startActivityForResult(
            this,
            dispatchGroupClassDetailIntent(
                context,
                groupMembership.obtainMainType(),
                groupMembership?.group?.id ?: 0L,
                groupMembership
            ),
            Code.GROUP_DETAIL
        )
    }

    override fun onAllArchivedGroupsClick() {
        ActivityUtil.startActivityForResult(
            this,
            ArchivedGroupsActivity.createIntent(),
            Code.GROUP_VIEW_ARCHIVED
        )
    }

    override fun getPath(): String {
        return "groups/manage"
    }
}
