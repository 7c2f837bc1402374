/*
 * The fragment lists the current user's groups by giving the base class cached and network pages
 * for the same query and institution type, and adds a floating menu for creating or joining a
 * class. EventBus subscribers run on the main thread and keep the list current. Some patch one
 * adapter entry in place, and the rest set needToRefresh when the group cannot be matched or no
 * payload is given. Joining goes from a code dialog to joinGroup, which calls the service on an IO
 * context, then shows a pending dialog, a success toast with navigation, or an error chosen by
 * onJoinGroupError. Bus registration spans onCreate to onDestroy.
 */
package com.edmodo.app.page.group

import android.os.Bundle
import android.text.Editable
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.getFragment
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.EnterpriseGroup
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.group.view.EnterpriseGroupListAdapter
import com.edmodo.app.track.TrackMixPanel
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.NetworkErrorUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.base.TextWatcherAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.adapter.IEdmRecyclerAdapter
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import java.net.HttpURLConnection
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EnterpriseGroupListFragment : BaseEnterpriseGroupListFragment() {

    override fun shouldShowRoleInGroup(): Boolean {
        return true
    }

    override fun shouldShowFloatingActionMenu(): Boolean {
        return true
    }

    /**
     * Looks up widgets through view!! rather than rootView, so it must run after the fragment's
     * view exists. Students get the bare menu button wired straight to joining. Other users get
     * create and join buttons that each close the menu with animation before acting.
     */
    override fun initFloatingActionMenu(rootView: View) {
        view!!.findViewById<FloatingActionMenu>(R.id.floatingActionMenu)
            ?.setClosedOnTouchOutside(true)
        // For students the sub-buttons are removed, so tapping the main menu button opens the join
        // dialog instead of expanding.
        if (Session.getCurrentUserType() == User.TYPE_STUDENT) {
            view!!.findViewById<FloatingActionMenu>(R.id.floatingActionMenu)
                ?.removeAllMenuButtons()
            view!!.findViewById<FloatingActionMenu>(R.id.floatingActionMenu)
                ?.setOnMenuButtonClickListener { this@EnterpriseGroupListFragment.onJoinClassButtonClick() }
            return
        }

        view!!.findViewById<FloatingActionButton>(R.id.fabCreate)
            ?.setOnClickListener {
                view!!.findViewById<FloatingActionMenu>(R.id.floatingActionMenu)
                    ?.close(true)
                this@EnterpriseGroupListFragment.onCreateClassButtonClick()
            }

        view!!.findViewById<FloatingActionButton>(R.id.fabJoin)
            ?.setOnClickListener {
                view!!.findViewById<FloatingActionMenu>(R.id.floatingActionMenu)
                    ?.close(true)
                this@EnterpriseGroupListFragment.onJoinClassButtonClick()
            }
    }

    override fun shouldLoadNewPostsCount(): Boolean {
        return true
    }

    /**
     * Uses the same page, query and institutionType as getGroupPageResult, so cached and network
     * pages describe the same list.
     */
    override fun getCachedGroupPageResult(page: Int): PageResult<EnterpriseGroup> {
        return OneAPI.cache.getMyGroups(page, query, institutionType)
    }

    override fun getGroupPageResult(page: Int): PageResult<EnterpriseGroup> {
        return OneAPI.service.getMyGroups(page, query, institutionType)
    }

    /**
     * Opens class creation for a result under Code.GROUP_CREATE, then sends the tracking event
     * whether or not the user completes creation.
     */
    private fun onCreateClassButtonClick() {
        ActivityUtil.startActivityForResult(
            this,
            dispatchGroupClassCreateIntent(
                context,
                "main_type_group_all",
                false,
                true
            ),
            Code.GROUP_CREATE
        )
        TrackMixPanel.GroupMyGroupsCreateClick().send()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClassColorChanged(changed: SubscribeEvent.ClassColorChanged) {
        needToRefresh = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupMemberNumberChanged(changed: SubscribeEvent.GroupMemberNumberChanged) {
        // A negative member count is ignored outright: no patch and no refresh flag.
        if (changed.number < 0) {
            return
        }

        // filter returns a map from adapter key to matching group; the key is what update needs.
        // For example, if group 42 sits at key 3 and the event carries 42 with number 7,
        // numMembers becomes 7 and update(3, group) redraws it.
        val entries = adapter.filter(object : IEdmRecyclerAdapter.DataFilter<EnterpriseGroup> {
            override fun check(t: EnterpriseGroup?): Boolean {
                return t != null && t.id == changed.groupId
            }
        })

        val firstOrNull = entries.entries.firstOrNull()
        // The group is not among the loaded items, so the next refresh reloads the list instead.
        if (firstOrNull == null) {
            needToRefresh = true
            return
        }

        val group = firstOrNull.value
        // Changes the adapter's own object; the update call below is what makes the row redraw.
        group.numMembers = changed.number

        adapter.update(firstOrNull.key, group)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEnterpriseGroupDataChanged(changed: SubscribeEvent.EnterpriseGroupDataChanged) {
        val changedGroup = changed.enterpriseGroup
        // With no group in the event there is nothing to patch, so a full refresh is requested.
        if (changedGroup == null) {
            needToRefresh = true
            return
        }

        val key = adapter.filter(object : IEdmRecyclerAdapter.DataFilter<EnterpriseGroup> {
            override fun check(t: EnterpriseGroup?): Boolean {
                return t != null && t.id == changedGroup.id
            }
        }).entries.firstOrNull()?.key

        if (key == null) {
            needToRefresh = true
            return
        }

        // Replaces the whole entry with the event's object, not just changed fields.
        adapter.update(key, changedGroup)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupJoined(changed: SubscribeEvent.EnterpriseGroupJoinedChanged) {
        needToRefresh = true
    }

    private fun onJoinClassButtonClick() {
        // Captured by the text watcher so the edit event is tracked only once per dialog shown.
        var isGroupCodeEdited = false
        AlertDialogFactory.showJoinGroupDialog(
            activity,
            R.string.enter_group_code,
            R.string.group_code,
            { _, _, editTextInput ->
                joinGroup(editTextInput)
            },
            object : TextWatcherAdapter {
                override fun afterTextChanged(s: Editable?) {
                    // Fires on the first non-empty text; later edits, including clearing and
                    // retyping, send nothing.
                    if (s != null && !isGroupCodeEdited && s.isNotEmpty()) {
                        isGroupCodeEdited = true
                        TrackMixPanel.GroupJoinedEnterCodeEdit().send()
                    }
                }
            }
        )
        TrackMixPanel.GroupJoinedJoinClick().send()
    }

    /**
     * Only NetworkError is caught; any other exception from the call is not handled here. The
     * success event is sent whenever the call returns, including a null membership, for which
     * nothing is shown.
     */
    private fun joinGroup(groupCode: String) {
        launchUI {
            try {
                val groupMembership = withIO {
                    OneAPI.service.joinGroupByCode(groupCode)
                }
                // Membership awaiting approval
                if (groupMembership != null && groupMembership.type == GroupMembership.TYPE_PENDING_MEMBER) {
                    // A pending membership gets a dialog about the group instead of a toast, and
                    // no navigation happens.
                    this@EnterpriseGroupListFragment.runOnActivity {
                        AlertDialogFactory.showJoinGroupPendingDialog(
                            it,
                            groupMembership.group
                        )
                    }
                } else if (groupMembership != null) {
                    // Toasts the group name, then opens the joined class using the main type
                    // derived from the membership.
                    ToastUtil.showShort(
                        R.string.successfully_joined_x_group,
                        groupMembership.groupName
                    )
                    onCreateOrJoinClassSuccessfully(
                        groupMembership.classId,
                        obtainMainType(groupMembership),
                        false
                    )
                }
                TrackMixPanel.GroupJoinedEnterCodeSuccess().send()
            } catch (error: NetworkError) {
                this@EnterpriseGroupListFragment.onJoinGroupError(error)
            }
        }
    }

    override suspend fun onDataAvailable(
        data: List<EnterpriseGroup>,
        preData: List<EnterpriseGroup>,
        isCache: Boolean,
        page: Int
    ) {
        // Adds the archived-groups footer on every delivery, cached or network, before the base
        // class applies the data.
        adapter.addFooterItem(EnterpriseGroupListAdapter.TYPE_ARCHIVED_GROUP, true)
        super.onDataAvailable(data, preData, isCache, page)
    }

    override fun onEmptyCtaButtonClick() {
        // shouldShowJoinGroupList runs on the IO context; true opens the join dialog, false starts
        // class creation.
        getFragment().launchUI {
            if (withIO { shouldShowJoinGroupList() }) {
                this@EnterpriseGroupListFragment.onJoinClassButtonClick()
            } else {
                this@EnterpriseGroupListFragment.onCreateClassButtonClick()
            }

        }
    }

    override fun onAllArchivedGroupsClick() {
        ActivityUtil.startActivityForResult(
            this,
            ArchivedGroupsActivity.createIntent(),
            Code.GROUP_VIEW_ARCHIVED
        )
    }

    fun onJoinGroupError(error: NetworkError) {
        // Error codes are checked before HTTP status. For example, a 400 response carrying code
        // 6100 shows the invalid-code toast and never reaches the 400 branch.
        val errorCode = NetworkErrorUtil.getErrorCode(error)
        return when {
            errorCode == 6100 -> {
                ToastUtil.showShort(com.edmodo.androidlibrary.R.string.error_join_group_invalid_code)
                LogUtil.e(error) { "joinGroupInvalidCodeError" }
            }
            errorCode == 9100 -> {
                ToastUtil.showShort(com.edmodo.androidlibrary.R.string.error_join_group_already_joined)
                LogUtil.e(error) { "joinGroupAlreadyJoinedError" }
            }
            errorCode == 3600 -> {
                ToastUtil.showShort(com.edmodo.androidlibrary.R.string.error_join_group_locked)
                LogUtil.e(error) { "groupLockedError" }
            }
            // For a 400 without a known code, the server's error text decides. A match with the
            // organisation-class string shows the enterprise dialog. "already member of group"
            // shows the already-joined toast. Anything else is reported as an invalid code.
            error.statusCode == HttpURLConnection.HTTP_BAD_REQUEST -> {
                val errors = NetworkErrorUtil.getErrors(error)
                if (errors != null && errors.contains(
                        getString(
                            com.edmodo.androidlibrary.R.string.join_org_class_error
                        )
                    )
                ) {
                    AlertDialogFactory.showEnterpriseGroupErrorDialog(activity)
                    LogUtil.e(error) { "joinGroupEnterpriseError" }
                } else if (errors != null && errors.contains("already member of group")) {
                    ToastUtil.showShort(com.edmodo.androidlibrary.R.string.error_join_group_already_joined)
                    LogUtil.e(error) { "joinGroupAlreadyJoinedError" }
                } else {
                    ToastUtil.showShort(com.edmodo.androidlibrary.R.string.error_join_group_invalid_code)
                    LogUtil.e(error) { "joinGroupLoadFailedError" }
                }
            }
            // A 403 is reported to the user as an invalid code, logged under its own tag.
            error.statusCode == HttpURLConnection.HTTP_FORBIDDEN -> {
                ToastUtil.showShort(com.edmodo.androidlibrary.R.string.error_join_group_invalid_code)
                LogUtil.e(error) { "joinGroupForbiddenError" }
            }
            else -> {
                // Every other failure gets the generic join-failed toast.
                ToastUtil.showShort(com.edmodo.androidlibrary.R.string.join_group_failed)
                LogUtil.e(error) { "joinGroupFailedError" }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration starts here and ends in onDestroy, so events can update the adapter even
        // while the view is not shown.
        EventBusUtil.register(this)
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so no subscriber runs during teardown.
        EventBusUtil.unregister(this)
        super.onDestroy()
    }

}
