/*
 * Sets up the shared groups list for the classes tab. The overrides turn on ads, new-post counts,
 * the archived link and the floating menu. Both the cached and the network page loads ask for main
 * group memberships, filtered by classUserType. A tap opens the class detail or the archived
 * classes for a result, under Code.GROUP_DETAIL or Code.GROUP_VIEW_ARCHIVED.
 */
package com.edmodo.app.page.launch.navigation

import com.edmodo.androidlibrary.R
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.getMainGroupMemberships
import com.edmodo.app.page.group.ArchivedClassesActivity
import com.edmodo.app.page.group.dispatchGroupClassDetailIntent
import com.edmodo.app.page.group.fragment.BaseGroupsFragment
import com.edmodo.app.page.group.obtainMainType
import com.edmodo.app.util.ActivityUtil

/**
 * The user's classes on the classes tab, with the link to the archived ones; a teacher sees the
 * classes they teach.
 */
class ClassesFragment : BaseGroupsFragment() {

    override fun getLayoutId(): Int = R.layout.groups_fragment

    override fun isGroupType() = false
    override fun getGroupUserType() = Session.getCurrentUserType()
    override fun shouldShowAds() = true
    override fun shouldShowAllArchivedGroupLink() = true
    override fun getArchivedNavigationLabelId() = R.string.archived_classes
    override fun shouldLoadNewPostsCount() = true
    override fun shouldShowFloatingActionMenu() = true

    override suspend fun getCachedGroupPageResult(page: Int) =
        OneAPI.cache.getMainGroupMemberships(page, classUserType())

    override suspend fun getGroupPageResult(page: Int) =
        OneAPI.service.getMainGroupMemberships(page, classUserType())

    /** A teacher's classes are the groups with students. */
    private fun classUserType(): String? = if (Session.isTeacher()) "student" else null

    /** The banner ad comes with the list, so the list is loaded again. */
    fun refreshAds() = refreshData()

    override fun onGroupClick(groupMembership: GroupMembership?) {
        // Only a membership with new posts sets needToRefresh. A null membership, or one with no
        // new posts, leaves the flag as it was.
        groupMembership?.takeIf { it.isNewPostMoreThanZero }?.let {
            needToRefresh = true
        }
        // A null membership still starts the detail screen, with group id 0L.
        ActivityUtil.startActivityForResult(
            this,
            dispatchGroupClassDetailIntent(context, groupMembership.obtainMainType(), groupMembership?.group?.id ?: 0L, groupMembership),
            Code.GROUP_DETAIL,
        )
    }

    override fun onAllArchivedGroupsClick() {
        ActivityUtil.startActivityForResult(this, ArchivedClassesActivity.createIntent(), Code.GROUP_VIEW_ARCHIVED)
    }

    override fun getPath(): String = "classes/manage"
}
