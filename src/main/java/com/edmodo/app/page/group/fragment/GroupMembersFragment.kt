/*
 * Shows a group's members as a paged list, loaded from OneAPI by class id and sorted by name, with
 * a pending-requests header and label shown only to roles allowed to manage members. The group,
 * the viewer's own membership and the role parsed from it are shared state. Permission checks, the
 * adapter, the invite and pending-member screens and the empty view all read that state. Changes
 * come back through onActivityResult, or through EventBus events posted on the main thread, and
 * are applied to mGroup and the adapter. Each first-page load also starts a separate request for
 * the pending count and a banner ad.
 */
package com.edmodo.app.page.group.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.base.FragmentVisibleToUserListener
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.group.GroupMemberDetailActivity
import com.edmodo.app.page.group.GroupMemberInviteActivity
import com.edmodo.app.page.group.GroupPendingMembersActivity
import com.edmodo.app.page.group.isEnterpriseGroup
import com.edmodo.app.page.group.enterprise.EnterpriseGroupInviteData
import com.edmodo.app.page.group.enterprise.EnterpriseGroupPendingMembersActivity
import com.edmodo.app.page.group.enterprise.InviteToEnterpriseGroupDialogFragment
import com.edmodo.app.page.group.permission.GroupUserPermissionManager
import com.edmodo.app.page.group.role.Role
import com.edmodo.app.page.group.view.GroupMembersAdapter
import com.edmodo.app.page.profile.ProfileActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AdsUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.Slugify
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.github.clans.fab.FloatingActionMenu
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the adapter's click listener, so member taps, invite taps and pending-header taps from
 * list rows all come back to the overrides below.
 */
class GroupMembersFragment : BasePagedFragment<Parcelable, GroupMembership, GroupMembersAdapter>(), GroupMembersAdapter.GroupMembersAdapterListener,
    GroupInitFABListener {

    //Data
    private var mGroupMembership: GroupMembership? = null
    /**
     * Derived from the saved membership in onCreate and not saved on its own, so it is rebuilt
     * after recreation; a null role is passed straight to every permission check.
     */
    private var mCurrentGroupRole: Role? = null
    /**
     * Replaced by GroupDataChanged events, and its code, lock and colour fields are changed in
     * place; onSaveInstanceState stores this current object, not the original argument.
     */
    private var mGroup: Group? = null

    /**
     * Set only when the host context implements GroupMembersListener; otherwise every notification
     * is skipped through the ?. calls.
     */
    private var mMembersListener: GroupMembersListener? = null

    interface GroupMembersListener : FragmentVisibleToUserListener {
        fun onPendingMembersCountChanged(pendingMemberCount: Int)
    }

    companion object {

        @JvmStatic
        fun newInstance(group: Group?, groupMembership: GroupMembership?): GroupMembersFragment {
            // The two keys must match those read in onCreate and written in onSaveInstanceState.
            return GroupMembersFragment().applyArguments {
                putParcelable("group_membership", groupMembership)
                putParcelable("group", group)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is GroupMembersListener) {
            mMembersListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved state wins over the arguments, so a recreated fragment keeps the edited group
        // rather than the one it was created with.
        val args = savedInstanceState ?: arguments

        args?.let {
            mGroupMembership = it.getParcelable("group_membership")
            mGroup = it.getParcelable("group")
            mCurrentGroupRole = GroupUserPermissionManager.parseRole(mGroupMembership?.userTypeString, mGroupMembership?.typeString)
        }
        // Registered here and unregistered in onDestroy, so events still arrive while the view is
        // destroyed but the fragment is alive.
        EventBusUtil.register(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("group_membership", mGroupMembership)
        outState.putParcelable("group", mGroup)

        super.onSaveInstanceState(outState)
    }

    override fun getLayoutId(): Int {
        return R.layout.group_members_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kept hidden until updatePendingMembersCount decides whether this viewer may see pending
        // requests.
        requireView().findViewById<AppCompatTextView>(R.id.tvPendingRequest)?.visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvPendingRequest)?.setOnClickListener { onPendingRequestsClick() }
    }

    override fun createAdapter(): GroupMembersAdapter {
        // The adapter takes the role, membership and group as they are at this point; later group
        // changes reach it only through updateGroup.
        return GroupMembersAdapter(this, mCurrentGroupRole, mGroupMembership, mGroup)
    }

    override val itemDecoration: RecyclerView.ItemDecoration
        get() = EdmodoDividerItemDecoration(context, RecyclerView.VERTICAL)

    override suspend fun getPageResult(page: Int): PageResult<GroupMembership> {
        // Every load of page 1, first load or refresh, also refetches the pending count in its own
        // coroutine; later pages do not.
        if (page == 1) requestPendingMembersCount()
        return OneAPI.service.getGroupMemberships(
            page = page,
            classId = mGroupMembership?.classId,
            userNameSorted = "name"
        )
    }

    override suspend fun modifyData(
        data: List<GroupMembership>,
        preData: List<GroupMembership>,
        showingData: List<GroupMembership>,
        isCache: Boolean,
        page: Int
    ): List<GroupMembership> {
        // A first page holding only the current user is shown as an empty list
        val modifiedData: List<GroupMembership> = if (
            page == 1
            && data.size == 1
            && data[0].userId == Session.getCurrentUserId()
        ) {
            // For example, page 1 returning one membership whose userId is the current user gives
            // an empty list and so the no-data view; the same single item on page 2 is kept.
            listOf()
        } else {
            data
        }
        return super.modifyData(modifiedData, preData, showingData, isCache, page)
    }

    override suspend fun onDataAvailable(data: List<GroupMembership>, preData: List<GroupMembership>, isCache: Boolean, page: Int) {
        super.onDataAvailable(data, preData, isCache, page)
        if (page == 1) {
            // Runs on each page-1 load, so every refresh builds and requests a new banner.
            loadBannerAd()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupDataChange(event: SubscribeEvent.GroupDataChanged) {
        // The whole list is rebound, because rows may depend on group fields, and the pending
        // count is fetched again for the new group.
        mGroup = event.group
        adapter.updateGroup(mGroup)
        adapter.notifyDataSetChanged()

        requestPendingMembersCount()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupCodeChange(event: SubscribeEvent.GroupLockChanged) {
        // Only the lock flag changes; nothing is redrawn.
        groupLockUpdate(event.isLocked)
    }

    override fun onDestroy() {
        EventBusUtil.unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mMembersListener?.onFragmentVisibleToUser(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request code Code.GROUP_MEMBER_SETTINGS is shared by the member detail screen and both pending-member
            // screens, so the result code alone selects the branch.
            Code.GROUP_MEMBER_SETTINGS -> when (resultCode) {
                // The removed member comes from the returned intent; the group id falls back to 0L
                // when mGroup is null.
                Code.GROUP_MEMBER_REMOVED -> {
                    val groupMembership = data?.getParcelableExtra<GroupMembership>("group_membership")
                    adapter.removeMember(groupMembership)
                    EventBusUtil.post(SubscribeEvent.GroupMemberChanged(0, mGroup?.id ?: 0L))
                }
                Code.GROUP_MEMBER_UPDATE -> {
                    val groupMembership = data?.getParcelableExtra<GroupMembership>("group_membership")
                    adapter.updateMember(groupMembership)
                }
                Code.GROUP_MEMBER_ADD -> {
                    // The list is reloaded from page 1 instead of reading a member from the
                    // intent, which this branch never reads.
                    refreshData()
                    EventBusUtil.post(SubscribeEvent.GroupMemberChanged(1, mGroup?.id ?: 0L))
                }
            }
            // Returned by the invite screen launched for non-enterprise groups in
            // onInviteMembersClick.
            Code.GROUP_SETTING_UPDATE -> {
                data?.let {
                    val groupCode = it.getStringExtra("group_code")
                    // The current lock value is the default, so a missing extra leaves the lock
                    // unchanged.
                    val isLock = it.getBooleanExtra("group_lock", mGroup?.isLocked ?: false)
                    groupCodeUpdate(groupCode)
                    groupLockUpdate(isLock)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun groupCodeUpdate(groupCode: String?) {
        // A null or empty code is ignored, so the group never loses its existing code.
        if (!groupCode.isNullOrEmpty()) {
            mGroup?.code = groupCode
        }
    }

    private fun groupLockUpdate(isLock: Boolean) {
        mGroup?.isLocked = isLock
    }

    override fun onGroupMemberClick(groupMembership: GroupMembership?) {
        if (null != groupMembership) {
            val membershipRole = GroupUserPermissionManager.parseRole(groupMembership.userTypeString, groupMembership.typeString)
            // The viewer's role is compared with the tapped member's role; if the detail screen is
            // not allowed, the profile opens only with VIEW_MEMBER_PROFILE and a non-null user,
            // otherwise the tap does nothing.
            if (GroupUserPermissionManager.shouldShowGroupMemberDetail(mCurrentGroupRole, membershipRole)) {
                launchGroupMemberDetailActivity(groupMembership, mCurrentGroupRole)
            } else {
                val groupMember = groupMembership.user
                if (GroupUserPermissionManager.checkPermission(mCurrentGroupRole, GroupUserPermissionManager.VIEW_MEMBER_PROFILE) && groupMember != null) {
                    launchProfileActivity(groupMember.id)
                }
            }
        }
    }

    override fun onInviteMembersClick() {
        mGroup?.let { group ->
            mGroupMembership?.let {
                // Copies the membership colour onto the shared mGroup object before either invite
                // path uses it.
                group.hexColor = it.hexColor
            }
        }

        if (isEnterpriseGroup(mGroup)) {
            val inviteUrl = AppSettings.current.urlGroupInvitePrefix + mGroup?.code
            InviteToEnterpriseGroupDialogFragment.newInstance(
                EnterpriseGroupInviteData(
                    joinCode = mGroup?.code.orEmpty()
                    , joinLink = inviteUrl
                    , groupId = mGroup?.id ?: 0L
                    , isLocked = mGroup?.isLocked ?: false
                    , isAdmin = GroupUserPermissionManager.isManager(mCurrentGroupRole)
                    , institutionName = mGroup?.groupListing?.firstOrNull()?.institutionName
                    , groupLevel = mGroup?.groupListing?.firstOrNull()?.listingType ?: "private_type"
                    , canAnyoneJoin = mGroup?.groupListing?.firstOrNull()?.anyoneCanJoin ?: false
                )
            ).showOnResume(activity)
        } else {
            // Launched for a result so that a changed join code or lock comes back through the
            // GROUP_SETTING_UPDATE branch.
            ActivityUtil.startActivityForResult(
                this,
                GroupMemberInviteActivity.createIntent(mGroup),
                Code.GROUP_SETTING_UPDATE
            )
        }
    }

    override fun onPendingRequestsClick() {
        runOnActivity {
            // Both screens use GROUP_MEMBER_SETTINGS, so their results are handled by the same
            // result-code branch as the member detail screen.
            if (isEnterpriseGroup(mGroup)) {
                ActivityUtil.startActivityForResult(this@GroupMembersFragment,
                    EnterpriseGroupPendingMembersActivity.createIntent(mGroup, mGroupMembership),
                    Code.GROUP_MEMBER_SETTINGS)
            } else {
                ActivityUtil.startActivityForResult(this@GroupMembersFragment,
                    GroupPendingMembersActivity.createIntent(mGroupMembership),
                    Code.GROUP_MEMBER_SETTINGS)
            }

        }
    }

    override fun initNoDataView(layout: View) {
        super.initNoDataView(layout)
        requireView().findViewById<View>(R.id.groupPendingMemberHeader)?.let { view ->
            view.isInvisible = !hasShowOperationPanel()
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvInviteMembers)
            ?.setOnClickListener { onInviteMembersClick() }
        requireView().findViewById<TextView>(R.id.textviewEmptyTitle)?.text = getNoDataString()
        requireView().findViewById<TextView>(R.id.textviewEmptyDescription)?.text = getNoDataDescription()
    }

    override fun getNoDataString(): String? {
        // Returns null while mGroup is null; small groups use their own text, and other groups
        // pass through orClassRes.
        return mGroup?.run {
            if (isSmallGroup) {
                getString(R.string.no_small_group_members_yet)
            } else {
                getString(orClassRes(R.string.no_group_members_yet))
            }
        }
    }

    /**
     * Same choice as getNoDataString, applied to the description text.
     */
    override fun getNoDataDescription(): String? {
        return mGroup?.run {
            if (isSmallGroup) {
                getString(R.string.no_small_group_members_invite_tips)
            } else {
                getString(orClassRes(R.string.no_group_members_invite_tips))
            }
        }
    }

    /**
     * Launched for a result so that removals and updates made on the detail screen come back to
     * onActivityResult.
     */
    private fun launchGroupMemberDetailActivity(groupMembership: GroupMembership, role: Role?) {
        ActivityUtil.startActivityForResult(
            this,
            GroupMemberDetailActivity.createIntent(groupMembership, role),
            Code.GROUP_MEMBER_SETTINGS
        )
    }

    private fun launchProfileActivity(userId: Long) {
        // Not launched for a result, so nothing done on the profile changes this list.
        ActivityUtil.startActivity(context, ProfileActivity.createIntent(userId))
    }

    private fun loadBannerAd() {
        context?.let {
            // The view reaches the adapter only in onAdLoaded; if loading fails, no banner row is
            // added.
            val bannerAdView = PublisherAdView(it)
            val listener: AdListener = object : AdListener() {
                override fun onAdLoaded() {
                    adapter.setBannerAdView(bannerAdView)
                }
            }
            AdsUtil.loadMembersTopBannerAd(this, bannerAdView, listener)
        }
    }

    private fun requestPendingMembersCount() {
        launchUI {
            var result: PageResult<GroupMembership>? = null
            try {
                result = withIO {
                    // Filters by group id with a pending status, while the member list queries by
                    // class id.
                    OneAPI.service.getGroupMemberships(
                        page = 1
                        , groupId = mGroup?.id?.toString()
                        , groupMembership = "pending_member"
                        , isPending = 1
                    )
                }
                // Only the total is used, never the items, so one page is enough; a missing result
                // or total counts as 0.
                updatePendingMembersCount(result?.total ?: 0)
            } catch (e: NetworkError) {
                // Only NetworkError is caught and treated as zero pending; other exceptions are
                // not caught here.
                updatePendingMembersCount(0)
            }
        }
    }

    /**
     * Notice: this method can only call at main thread
     */
    fun updatePendingMembersCount(pendingMembersCount: Int) {
        // Example: a manager in a non-small group with 3 pending gets a header of 3 and a visible
        // "3 pending requests" label; an enterprise teacher without MANAGE_MEMBERS gets the panel
        // with count 0 and a hidden label; a small group hides both.
        val hasShowOperationPanel = hasShowOperationPanel()
        val hasShowPendingMember = hasShowPendingMember(pendingMembersCount)

        if (hasShowOperationPanel) {
            adapter.showPendingMembersHeader(
                if (hasShowPendingMember) pendingMembersCount else 0
            )
            // The reply may arrive after the view is destroyed, so the nullable view is checked
            // first; the requireView calls inside run only when it exists.
            view?.findViewById<AppCompatTextView>(R.id.tvPendingRequest)?.let {
                if (hasShowPendingMember) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvPendingRequest)?.visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tvPendingRequest)?.text =
                        Edmodo.getQuantityString(R.plurals.x_pending_requests, pendingMembersCount)
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(
                        requireView().findViewById(R.id.tvPendingRequest),
                        TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM
                    )
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvPendingRequest)?.visibility = View.GONE
                }
            }
        } else {
            adapter.hidePendingMembersHeader()
            view?.findViewById<AppCompatTextView>(R.id.tvPendingRequest)?.visibility = View.GONE
        }

        // The host gets the raw count even when the header and label are hidden.
        mMembersListener?.onPendingMembersCountChanged(pendingMembersCount)
    }

    private fun hasShowOperationPanel(): Boolean {
        // Parenthesised as (manage or enterprise teacher) and not small; a null mGroup makes the
        // comparison false, so the panel stays hidden.
        return (GroupUserPermissionManager.checkPermission(mCurrentGroupRole, GroupUserPermissionManager.MANAGE_MEMBERS)
                || (isEnterpriseGroup(mGroup) && Session.isTeacher()))
                && mGroup?.isSmallGroup == false
    }

    private fun hasShowPendingMember(pendingMembersCount: Int): Boolean {
        // Unlike the panel, pending requests need MANAGE_MEMBERS itself; being an enterprise
        // teacher is not enough.
        return GroupUserPermissionManager.checkPermission(mCurrentGroupRole, GroupUserPermissionManager.MANAGE_MEMBERS)
                && mGroup?.isSmallGroup == false
                && pendingMembersCount > 0
    }

    override fun inflateFAB(fabMenu: FloatingActionMenu?) {
        // This page offers no FAB actions, so the shared menu is cleared and hidden.
        fabMenu?.removeAllMenuButtons()
        fabMenu?.isVisible = false
    }

    override fun getPath(): String? {
        return mGroup?.run {
            // The slug is built from the name and id; small groups get their own path prefix, and
            // a null mGroup gives a null path.
            Slugify.slug("$name $id").let {
                if (isSmallGroup) {
                    "/groups/small_groups/members/$it"
                } else {
                    "/groups/members/$it"
                }
            }
        }
    }
}
