/*
 * Shows a paged list of a group's pending join requests and lets the user approve or decline them
 * one at a time or in bulk. The group membership is restored in onCreate and its classId filters
 * every page request made by getPageResult. The adapter reports the selection count through
 * onSelectedCountChanged, which toggles the bottom action bar and the list padding. Each approve
 * or decline runs the network call on IO, marks the rows in the adapter, sets the GROUP_MEMBER_ADD
 * result, waits two seconds so the new status stays visible, then removes the rows and reloads
 * without clearing the selection.
 */
package com.edmodo.app.page.group

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.setResult
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.group.view.GroupPendingMembersAdapter
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.uitableview.EdmUITableView
import com.edmodo.library.util.cache.CacheHelper
import kotlinx.coroutines.delay

class GroupPendingMembersFragment : BasePagedFragment<Parcelable, GroupMembership, GroupPendingMembersAdapter>(), GroupPendingMembersAdapter.GroupPendingMemberListener {

    /**
     * Written to saved state under "group_membership" and read back in onCreate; when null,
     * getPageResult sends a null classId filter.
     */
    private var groupMembership: GroupMembership? = null

    override fun getLayoutId(): Int = R.layout.fragment_group_pending_members

    override fun getNoDataString(): String? = getString(R.string.no_requests_yet)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state is preferred, and on first creation the arguments written by newInstance are
        // read under the same key.
        var savedInstanceState = savedInstanceState
        if (savedInstanceState == null) {
            savedInstanceState = arguments
        }
        if (savedInstanceState != null) {
            groupMembership = CacheHelper.getParcelCache(savedInstanceState, "group_membership") as GroupMembership?
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // set the default values
        requireView().findViewById<EdmUITableView>(R.id.uiTableView).adapter = adapter
        // Starts at zero selected, so the bottom bar is hidden and both button labels show a count
        // of 0.
        onSelectedCountChanged(0)
        requireView().findViewById<AppCompatButton>(R.id.btnDeclineAll).setOnClickListener(2000L) { onDeclineAllClick() }
        requireView().findViewById<AppCompatButton>(R.id.btnApproveAll).setOnClickListener(2000L) { onApprovalAllClick() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        CacheHelper.putParcelCache(outState, this, "group_membership", groupMembership)
        super.onSaveInstanceState(outState)
    }

    override fun createAdapter(): GroupPendingMembersAdapter {
        return GroupPendingMembersAdapter(this)
    }

    /**
     * A full refresh also drops any selection, unlike refreshWithoutClearingSelectedStatus, which
     * calls only the base refresh.
     */
    override fun refreshData() {
        super.refreshData()
        adapter.clearSelectedMembers()
    }

    /**
     * Asks for memberships of type "pending_member" in this group's classId, 20 per page.
     */
    override suspend fun getPageResult(page: Int): PageResult<GroupMembership>? {
        return OneAPI.getService().getGroupMemberships(
                page,
                null,
                groupMembership?.classId?.toString(),
                null,
                null,
                "pending_member",
                null,
                null,
                null,
                null,
                null,
                null,
                20
        )
    }

    /**
     * Only the first page, and only when it has rows, gets a placeholder membership (id 0, type
     * "pending_member_control") inserted at index 0. For example, 3 requests become 4 rows with
     * the placeholder first. An empty first page gets no placeholder, and later pages pass through
     * unchanged.
     */
    override suspend fun modifyData(data: List<GroupMembership>, preData: List<GroupMembership>, showingData: List<GroupMembership>, isCache: Boolean, page: Int): List<GroupMembership> {
        var data = data
        if (page == 1) {
            if (data.isNotEmpty()) {
                val pendingControlMembership = GroupMembership(0L, "pending_member_control", null, false)
                val newData = data.toMutableList()
                newData.add(0, pendingControlMembership)
                data = newData
            }
        }

        return super.modifyData(data, preData, showingData, isCache, page)
    }


    /**
     * Both button labels embed the count. Above zero, the bar is shown and the list gets bottom
     * padding of guide_spacing_72; at zero, the bar is gone and the padding is reset. Padding is
     * only set when it differs from the current value.
     */
    override fun onSelectedCountChanged(selectedCount: Int) {
        requireView().findViewById<AppCompatButton>(R.id.btnDeclineAll)?.text = getString(R.string.decline_with_count, selectedCount)
        requireView().findViewById<AppCompatButton>(R.id.btnApproveAll)?.text = getString(R.string.approve_with_count, selectedCount)
        if (selectedCount > 0) {
            requireView().findViewById<ConstraintLayout>(R.id.llBottomController)?.visibility = View.VISIBLE
            val bottomPadding = resources.getDimension(R.dimen.guide_spacing_72).toInt()
            if (requireView().findViewById<EdmUITableView>(R.id.uiTableView).paddingBottom != bottomPadding) {
                requireView().findViewById<EdmUITableView>(R.id.uiTableView).setPadding(0, 0, 0, bottomPadding)
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.llBottomController)?.visibility = View.GONE
            if (requireView().findViewById<EdmUITableView>(R.id.uiTableView).paddingBottom != 0) {
                requireView().findViewById<EdmUITableView>(R.id.uiTableView).setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * Approves by the numeric id. If the call throws, no status update, result or removal happens.
     * Otherwise the row at position shows as approved for two seconds, is removed, and the list
     * reloads while keeping other selections.
     */
    override fun onAcceptClick(pendingMember: GroupMembership, position: Int) {
        launchUI {
            withIO { OneAPI.getService().approveGroupPendingMember(pendingMember.id.toLong()) }
            adapter.updatePendingMemberStatus(pendingMember, true, position)
            setResult(Code.GROUP_MEMBER_ADD)
            delay(2000)  // delay two seconds before remove the view
            adapter.remove(pendingMember)
            refreshWithoutClearingSelectedStatus()
        }
    }

    /**
     * Declining deletes the membership by id and then follows the same status, result, delay and
     * removal steps as accepting.
     */
    override fun onDeclineClick(pendingMember: GroupMembership, position: Int) {
        launchUI {
            withIO { OneAPI.getService().deleteGroupMembershipsById(pendingMember.id) }
            adapter.updatePendingMemberStatus(pendingMember, false, position)
            setResult(Code.GROUP_MEMBER_ADD)
            delay(2000)  // delay two seconds before remove the view
            adapter.remove(pendingMember)
            refreshWithoutClearingSelectedStatus()
        }
    }

    /**
     * Does nothing when nothing is selected. Otherwise it starts one IO request per selected id in
     * parallel and awaits all of them before touching the adapter. On NetworkError it does a full
     * refresh, which clears the selection, and rethrows; the wait indicator is hidden in finally
     * either way.
     */
    private fun onApprovalAllClick() {
        if (adapter.selectedMemberSize == 0) {
            return
        }
        launchUI {
            showWaitIndicator(false)
            try {
                val deferredList = adapter.selectedMemberIds.map { id ->
                    asyncIO { OneAPI.getService().approveGroupPendingMember(id) }
                }
                deferredList.map { it.await() }
                // Captured before the status update, so exactly these rows are removed after the
                // delay.
                val selectedList = adapter.selectedMemberships
                adapter.updatePendingMembersStatus(true)
                setResult(Code.GROUP_MEMBER_ADD)
                delay(2000)  // delay two seconds before remove the view
                notifyAdapterDataSetChanged(selectedList)
            } catch (e: NetworkError) {
                refreshData()
                throw e
            } finally {
                hideWaitIndicator()
            }
        }
    }

    /**
     * Same flow as approving all, but each selected membership is deleted instead.
     */
    private fun onDeclineAllClick() {
        if (adapter.selectedMemberSize == 0) {
            return
        }
        launchUI {
            showWaitIndicator(false)
            try {
                val deferredList = adapter.selectedMemberIds.map { id ->
                    asyncIO { OneAPI.getService().deleteGroupMembershipsById(id) }
                }
                deferredList.map { it.await() }
                val selectedList = adapter.selectedMemberships
                adapter.updatePendingMembersStatus(false)
                setResult(Code.GROUP_MEMBER_ADD)
                delay(2000)  // delay two seconds before remove the view
                notifyAdapterDataSetChanged(selectedList)
            } catch (e: NetworkError) {
                refreshData()
                throw e
            } finally {
                hideWaitIndicator()
            }
        }
    }

    /**
     * Removes the given memberships from the adapter's backing list by equality, redraws every
     * row, then reloads from the server while keeping the selection.
     */
    private fun notifyAdapterDataSetChanged(pendingMembers: List<GroupMembership>) {
        adapter.list.removeAll(pendingMembers)
        adapter.notifyDataSetChanged()
        refreshWithoutClearingSelectedStatus()
    }

    /**
     * Skips the adapter.clearSelectedMembers step that the refreshData override adds.
     */
    internal fun refreshWithoutClearingSelectedStatus() {
        super.refreshData()
    }

    companion object {
        @JvmStatic
        fun newInstance(groupMembership: GroupMembership?): GroupPendingMembersFragment {
            return GroupPendingMembersFragment().applyArguments {
                CacheHelper.putParcelCache(this, it, "group_membership", groupMembership)
            }
        }
    }

}
