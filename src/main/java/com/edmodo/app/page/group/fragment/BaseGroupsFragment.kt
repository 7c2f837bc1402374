package com.edmodo.app.page.group.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.base.setResult
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.group.dispatchGroupClassCreateIntent
import com.edmodo.app.page.group.dispatchGroupClassDetailIntent
import com.edmodo.app.page.group.obtainMainType
import com.edmodo.app.page.group.view.GroupMembershipsAdapter
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AdsUtil
import com.edmodo.app.util.NetworkErrorUtil
import com.edmodo.app.track.TrackMixPanel
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.base.TextWatcherAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.github.clans.fab.FloatingActionMenu
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView
import java.net.HttpURLConnection
import kotlin.jvm.internal.Ref

/**
 * A list of the user's memberships of classes or groups: tapping one opens it, a main list ends
 * with the link to the archived ones and shows what to do while it is empty, and its floating
 * menu creates or joins a class or group (a student only joins). A group created or joined here
 * is opened and the list reloaded.
 */
abstract class BaseGroupsFragment : BasePagedFragment<Parcelable, GroupMembership, GroupMembershipsAdapter>() {

    private val isGroupCodeEdited = Ref.BooleanRef()

    /** Whether the list holds groups rather than classes. */
    open fun isGroupType() = false

    /** The user type the listed memberships are for. */
    open fun getGroupUserType() = Session.getCurrentUserType()

    open fun shouldShowAds() = false

    /** A main list ends with the link to the archived ones and shows an empty state inside. */
    open fun shouldShowAllArchivedGroupLink() = false

    open fun getArchivedNavigationLabelId() = R.string.archived_classes

    /** Whether the counts of new posts the memberships carry are shown. */
    open fun shouldLoadNewPostsCount() = false

    open fun shouldShowFloatingActionMenu() = false

    /** The archived lists show a restore button on each row instead of opening it. */
    open fun isNeedShowRestore() = false

    protected open suspend fun getCachedGroupPageResult(page: Int): PageResult<GroupMembership>? = null

    protected abstract suspend fun getGroupPageResult(page: Int): PageResult<GroupMembership>

    abstract fun onGroupClick(groupMembership: GroupMembership?)

    open fun onAllArchivedGroupsClick() {}

    override fun createAdapter() = GroupMembershipsAdapter(getArchivedNavigationLabelId(),
            object : GroupMembershipsAdapter.GroupMembershipsAdapterListener {
                override fun onEmptyCtaButtonClick() {
                    if (Session.isStudent()) onJoinClassButtonClick() else onCreateClassButtonClick()
                }

                override fun onAllArchivedGroupsClick() = this@BaseGroupsFragment.onAllArchivedGroupsClick()

                override fun onGroupClick(groupMembership: GroupMembership) = this@BaseGroupsFragment.onGroupClick(groupMembership)
            }, isNeedShowRestore())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val menu = view.findViewById<FloatingActionMenu>(R.id.floatingActionMenu)
        if (shouldShowFloatingActionMenu()) {
            menu?.visibility = View.VISIBLE
            initFloatingActionMenu(view)
        } else {
            menu?.visibility = View.GONE
        }
    }

    /** The menu creates and joins; a student's menu button joins at once. */
    open fun initFloatingActionMenu(rootView: View) {
        val menu = rootView.findViewById<FloatingActionMenu>(R.id.floatingActionMenu) ?: return
        menu.setClosedOnTouchOutside(true)
        if (Session.isStudent()) {
            menu.removeAllMenuButtons()
            menu.setOnMenuButtonClickListener { onJoinClassButtonClick() }
            return
        }
        rootView.findViewById<View>(R.id.fabCreate)?.setOnClickListener {
            menu.close(true)
            onCreateClassButtonClick()
        }
        rootView.findViewById<View>(R.id.fabJoin)?.setOnClickListener {
            menu.close(true)
            onJoinClassButtonClick()
        }
    }

    open fun onCreateClassButtonClick() {
        val mainType = if (isGroupType()) "main_type_group_all" else "main_type_class"
        ActivityUtil.startActivityForResult(this, dispatchGroupClassCreateIntent(context, mainType, false, true), Code.GROUP_CREATE)
    }

    private fun onJoinClassButtonClick() {
        isGroupCodeEdited.element = false
        AlertDialogFactory.showJoinGroupDialog(activity, R.string.enter_group_code, R.string.group_code,
                { _, _, code -> launchUI(this) { joinGroupSuspended(code) } },
                GroupCodeTextWatcher(isGroupCodeEdited))
        TrackMixPanel.GroupJoinedJoinClick().send()
    }

    fun unarchiveGroup(groupId: Long) {
        launchUI(this) { unarchiveGroupSuspended(groupId) }
    }

    /** Opens the class or group just created or joined and reloads the list. */
    fun onCreateOrJoinClassSuccessfully(classId: Long, mainType: String) {
        ActivityUtil.startActivityForResult(this, dispatchGroupClassDetailIntent(context, mainType, classId), Code.GROUP_DETAIL)
        refreshData()
        EventBusUtil.post(SubscribeEvent.ClassesChanged())
    }

    fun onJoinGroupError(error: NetworkError) {
        // 6100: unknown code, 9100: already a member, 3600: the group is locked.
        when (NetworkErrorUtil.getErrorCode(error)) {
            403, 6100 -> ToastUtil.showShort(R.string.error_join_group_invalid_code)
            9100 -> ToastUtil.showShort(R.string.error_join_group_already_joined)
            3600 -> ToastUtil.showShort(R.string.error_join_group_locked)
            else -> ToastUtil.showShort(R.string.join_group_failed)
        }
        LogUtil.e(error) { "Failed to join the group" }
    }

    override suspend fun getCachedPageResult(page: Int) = getCachedGroupPageResult(page)

    override suspend fun getPageResult(page: Int) = getGroupPageResult(page)

    override suspend fun onDataAvailable(data: List<GroupMembership>, preData: List<GroupMembership>, isCache: Boolean, page: Int) {
        if (shouldLoadNewPostsCount()) {
            // The count each membership carries; above 99 it shows as "99+".
            adapter.addNewPostsCount((preData + data).filter { it.newPostsCount != null }.associate {
                it.classId.toString() to ((it.newPostsCount?.toIntOrNull() ?: 0).takeIf { count -> count <= 99 }
                        ?.toString() ?: GroupMembership.MORE_THAN_99)
            }.toMutableMap())
        }
        super.onDataAvailable(data, preData, isCache, page)
        if (shouldShowAllArchivedGroupLink()) {
            adapter.hideEmptyState()
            adapter.removeFooterItem(GroupMembershipsAdapter.TYPE_ARCHIVED_CLASSES)
            if (adapter.listSize == 0) {
                adapter.showEmptyState(isGroupType())
            }
            adapter.addFooterItem(GroupMembershipsAdapter.TYPE_ARCHIVED_CLASSES, true)
        }
        if (page == 1 && !isCache && shouldShowAds() && Session.isCurrentUserAdsEligible) {
            val adView = PublisherAdView(context ?: return)
            AdsUtil.loadClassListBannerAd(this, adView, object : AdListener() {
                override fun onAdLoaded() = adapter.setBannerAdView(adView)
            })
        }
    }

    /** A main list shows its empty state among its rows. */
    override fun showNoDataView() {
        if (shouldShowAllArchivedGroupLink()) showNormalView() else super.showNoDataView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == Code.GROUP_CREATE && resultCode == Activity.RESULT_OK -> {
                // A new class or group goes to the top of the list and is opened.
                val groupId = data?.getLongExtra("group_id", 0L) ?: 0L
                val mainType = data?.getStringExtra("group_main_type")
                        ?: if (isGroupType()) "main_type_private_group" else "main_type_class"
                launchUI(this) { updateCreateClassRankingSuspended(groupId) }
                ActivityUtil.startActivityForResult(this, dispatchGroupClassDetailIntent(context, mainType, groupId), Code.GROUP_DETAIL)
            }
            // Back from a group or the archived ones, which may have changed, left or restored.
            requestCode == Code.GROUP_DETAIL || requestCode == Code.GROUP_VIEW_ARCHIVED -> refreshData()
        }
    }
}

/**
 * Joins a group by its code; a pending membership (type 4) shows a dialog instead of the success toast.
 */
internal suspend fun BaseGroupsFragment.joinGroupSuspended(groupCode: String) {
    try {
        val membership = withIO { OneAPI.getService().joinGroupByCode(groupCode) }
        // A null membership shows neither the dialog nor the toast.
        if (membership != null && membership.type == GroupMembership.TYPE_PENDING_MEMBER) {
            runOnActivity { activity ->
                AlertDialogFactory.showJoinGroupPendingDialog(activity, membership.group)
            }
        } else if (membership != null) {
            ToastUtil.showShort(R.string.successfully_joined_x_group, membership.groupName)
            onCreateOrJoinClassSuccessfully(membership.classId, membership.obtainMainType())
        }
        // Runs after a null membership and after the pending dialog too, so any join call that
        // returns without a NetworkError counts as a success here.
        TrackMixPanel.GroupJoinedEnterCodeSuccess().send()
    } catch (e: NetworkError) {
        onJoinGroupError(e)
    }
}

/**
 * Unarchives the group and refreshes the list.
 */
internal suspend fun BaseGroupsFragment.unarchiveGroupSuspended(groupId: Long) {
    try {
        val group = withIO { OneAPI.getService().updateGroupStatus(groupId, false) }
        // The result is set before the toast and refresh, so it is delivered even if the refresh
        // later fails.
        setResult(Code.GROUP_UPDATE, null)
        ToastUtil.showShort(R.string.unarchive_group_success, group?.name)
        refreshData()
        EventBusUtil.post(
            SubscribeEvent.ClassesChanged()
        )
    } catch (e: NetworkError) {
        // A 403 gets the permission message; every other network error goes to the shared toast
        // handler.
        if (e.statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            ToastUtil.showShort(R.string.access_permission)
        } else {
            NetworkErrorHandler.showToast(e)
        }
        LogUtil.e { "Error unarchiving group." }
    }
}

/**
 * Moves the current user's membership of the group to ranking 1, then refreshes the list.
 */
internal suspend fun BaseGroupsFragment.updateCreateClassRankingSuspended(groupId: Long) {
    try {
        withIO {
            val membership = OneAPI.getService().getUserGroupMemberships(
                Session.getCurrentUserId(),
                groupId
            )
                ?.data
                ?.getOrNull(0)
            // With no memberships returned, no ranking update is sent and no error is raised.
            membership?.let {
                OneAPI.getService().updateGroupMembershipRanking(
                    it.id,
                    1,
                    true
                )
            }
        }
    } catch (e: NetworkError) {
        LogUtil.d { "update ranking fail" }
    } finally {
        // The list refreshes whether the ranking update succeeded, failed, or found no membership.
        refreshData()
    }
}

/**
 * The flag is a Ref so the owner of the text field can read or reset it.
 */
internal class GroupCodeTextWatcher(
    private val isGroupCodeEdited: Ref.BooleanRef
) : TextWatcherAdapter {
    override fun afterTextChanged(s: Editable?) {
        // Sends the edit event at most once per flag: the first non-empty text sets the shared
        // flag, and later edits or clearing and retyping send nothing until the owner resets it.
        if (s != null && !isGroupCodeEdited.element && s.isNotEmpty()) {
            isGroupCodeEdited.element = true
            TrackMixPanel.GroupJoinedEnterCodeEdit().send()
        }
    }
}
