/*
 * Shows a group's settings screen and sends the user's edits, or an archive, delete or withdraw
 * action, to the server through OneAPI. The adapter is chosen from the member's role, and only the
 * owner adapter carries institution status, so the institution checks run only with that adapter.
 * On submit, updateGroup validates the form, then sends either a plain update or an open-group
 * update. Each successful action sets a result code on the host and finishes. Network calls run
 * through withIO inside launchUI, and a NetworkError is turned into a toast. The edited state
 * lives in mGroup and mShouldUpdate.
 */
package com.edmodo.app.page.group

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.finish
import com.edmodo.app.base.setResult
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.groups.InstitutionGroupSimple
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.group.fragment.BaseGroupEditingFragment
import com.edmodo.app.page.group.permission.GroupUserPermissionManager
import com.edmodo.app.page.group.view.BaseGroupSettingsAdapter
import com.edmodo.app.page.group.view.GroupInstitutionLevelView
import com.edmodo.app.page.group.view.GroupSettingsMemberAdapter
import com.edmodo.app.page.group.view.GroupSettingsOwnerAdapter
import com.edmodo.app.page.group.view.GroupSettingsSmallGroupAdapter
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.NetworkErrorUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.isEnterpriseOrgAdmin
import com.edmodo.app.util.isEnterpriseUser
import com.edmodo.app.util.toInstitutionType
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class GroupSettingsFragment: BaseGroupEditingFragment() {

    /**
     * Set once any plain field is edited. It is restored in onCreate and saved in
     * onSaveInstanceState, so a pending edit survives recreation.
     */
    private var mShouldUpdate: Boolean = false
    /**
     * Taken from the host in onAttach and stays null if the host doesn't implement the interface.
     * It is handed only to the owner adapter.
     */
    private var institutionLevelListener: GroupInstitutionLevelView.OnGroupInstitutionLevelListener? = null

    /**
     * Null unless the adapter is the owner adapter, which makes every institution check below a
     * no-op for small-group and member screens.
     */
    private fun getGroupInstitutionStatus() = (mAdapter as? GroupSettingsOwnerAdapter)?.institutionStatus

    /**
     * Passes a string resource through the group's orClassRes. When there is no group, the id is
     * returned unchanged.
     */
    private fun Int.orClassRes(): Int =
            mGroup?.orClassRes(this@orClassRes) ?: this@orClassRes

    companion object {

        /**
         * Only "group" and "group_membership" are put here. "update" is never set, so getBoolean
         * yields false and mShouldUpdate starts false on first creation.
         */
        fun newInstance(group: Group?, groupMembership: GroupMembership?): GroupSettingsFragment =
                GroupSettingsFragment().applyArguments {
                    putParcelable("group", group)
                    putParcelable("group_membership", groupMembership)
                }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is GroupInstitutionLevelView.OnGroupInstitutionLevelListener) {
            institutionLevelListener = context
        }
    }

    /**
     * Only admins get the submit menu. Other members have no way to reach updateGroup.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (mGroupMembership?.isAdmin == true) {
            inflater.inflate(R.menu.group_setting_fragment_menu, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Validation in updateGroup always runs on submit. shouldUpdateGroup only decides whether a
     * request goes out after the checks pass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            if (item.itemId == R.id.menuSubmit) {
                updateGroup(shouldUpdateGroup())
                true
            } else {
                super.onOptionsItemSelected(item)
            }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (savedInstanceState ?: arguments)?.let {
            mShouldUpdate = it.getBoolean("update")
        }
        setHasOptionsMenu(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("update", mShouldUpdate)
        super.onSaveInstanceState(outState)
    }

    override fun onGroupUpdated() {
        mShouldUpdate = true
    }

    /**
     * The result is set without finishing. The host therefore receives the new group even if the
     * user leaves without submitting.
     */
    override fun onGroupCodeChange(group: Group?) {
        mGroup = group
        val intent = Intent().apply {
            putExtra("group", mGroup)
        }
        setResult(Code.GROUP_UPDATE, intent)
    }

    override fun onArchiveGroupButtonClick() = AlertDialogFactory.showArchiveGroupDialog(activity, mGroup) { _, _ ->
        archiveGroup()
    }

    override fun onDeleteGroupButtonClick() = AlertDialogFactory.showDeleteGroupDialog(activity, mGroup) { _, _ ->
        deleteGroup()
    }

    /**
     * Looks up the current user's memberships in this group, using id 0 when there is no group,
     * and takes the first entry. An empty or null list gives a null membership, and
     * withdrawFromGroup then does nothing.
     */
    override fun onWithdrawFromGroupButtonClick() {
        launchUI {
        try {
            val membership = withIO {
                OneAPI.getService().getUserGroupMemberships(Session.currentUserId, mGroup?.id ?: 0)
            }?.data?.getOrNull(0)
            withdrawFromGroup(membership)
        } catch (e: NetworkError) {
            ToastUtil.showShort(R.string.withdraw_group_error.orClassRes())
            LogUtil.e(e) { "Error getting group membership." }
        }
        }
    }

    /**
     * Needs admin rights and either a plain edit or a changed institution. For example, an admin
     * owner who only changed the institution gets true.
     */
    private fun shouldUpdateGroup() = mGroupMembership?.isAdmin == true &&
            (mShouldUpdate || shouldUpdateInstitution())

    private fun shouldUpdateInstitution(): Boolean =
            if (mGroupMembership?.isOwner == true &&
                    mAdapter is GroupSettingsOwnerAdapter) {
                getGroupInstitutionStatus()?.hasChanged() ?: false
            } else {
                false
            }

    /**
     * A type is always required. Org admins may choose "public" with institution id 0, while
     * everyone else needs a non-zero id. So type "public" with id 0 passes for an org admin and
     * fails otherwise.
     */
    private fun isGroupTypeValid(org: GroupInstitutionLevelView.GroupInstitutionLevelStatus): Boolean =
        org.newInstitutionType != null && if (isEnterpriseOrgAdmin()) {
            org.newInstitutionId != 0L || org.newInstitutionType == "public"
        } else {
            org.newInstitutionId != 0L
        }

    /**
     * The checks run in order: name, then description, then institution. The first failure shows a
     * toast and stops, so a user can see validation errors even when nothing would be sent.
     */
    private fun updateGroup(shouldUpdateNormalField: Boolean) {
        if (mGroup?.name.isNullOrEmpty()) {
            ToastUtil.showShort(R.string.please_enter_a_name)
            return
        }

        val groupMainType = mGroup?.obtainMainType()
        // Enterprise routing applies only when the user is an enterprise user and the group's main
        // type is one of the two listed types.
        val isEnterpriseGroup =
                isEnterpriseUser() && (groupMainType in listOf("main_type_enterprise_group", "main_type_private_group"))

        if (mGroup?.isNewGroupVersion == true || isEnterpriseGroup) {
            // A description is required only for new-version groups and enterprise groups.
            if (mGroup?.description.isNullOrBlank()) {
                ToastUtil.showShort(R.string.description_cannot_be_blank)
                return
            }
        }

        // Institution validity is checked only when the public option is enabled and the owner
        // adapter is present.
        getGroupInstitutionStatus()?.let {
            if (it.isPublicOptionEnable() && !isGroupTypeValid(it)) {
                ToastUtil.showShort(R.string.enterprise_toast_who_can_find)
                return
            }
        }

        if (!shouldUpdateNormalField) {
            return
        }

        // Enterprise groups go through the open-group update, which also carries institution data.
        if (isEnterpriseGroup) {
            requestUpdateOpenGroup()
        } else {
            requestUpdateGroup()
        }
    }

    /**
     * Toasts success, then puts the current mGroup and the finish flag into the result before
     * closing.
     */
    private fun setUpdateResultAndFinish(shouldFinishWhenResult: Boolean) {
        ToastUtil.showLong(R.string.update_group_success.orClassRes(), mGroup?.name)
        val intent = Intent().apply {
            putExtra("group", mGroup)
            putExtra("should_finish_when_result", shouldFinishWhenResult)
        }
        setResult(Code.GROUP_UPDATE, intent)
        finish()
    }

    /**
     * mGroup is replaced by the server's response. On failure it is left as it was and the screen
     * stays open for another try.
     */
    private fun requestUpdateGroup() = launchUI {
        try {
            mGroup = withIO { OneAPI.getService().updateGroup(mGroup) }
            setUpdateResultAndFinish(false)
        } catch (e: NetworkError) {
            ToastUtil.showLong(R.string.update_group_error.orClassRes(), mGroup?.name)
        }
    }

    private fun requestUpdateOpenGroup() {
        val groupInstitutionStatus = getGroupInstitutionStatus()
        // Without an institution status there is nothing open-group specific to send, so the
        // regular group update is sent instead.
        if (groupInstitutionStatus == null) {
            requestUpdateGroup()
            return
        }
        // These stay null unless the public option is enabled, in which case the request carries
        // null institution fields.
        var institutionType: String? = null
        var institutionId: Long? = null
        if (groupInstitutionStatus.isPublicOptionEnable()) {
            institutionType = toInstitutionType(groupInstitutionStatus.newInstitutionType)
            institutionId = groupInstitutionStatus.newInstitutionId
        }

        launchUI {
            try {
                val newGroup = withIO {
                    OneAPI.getService().updateOpenGroup(
                            mGroup,
                            institutionType,
                            institutionId
                    )
                }
                // Only groupListing is copied from the response, so the rest of the locally edited
                // mGroup is kept, unlike in requestUpdateGroup.
                mGroup?.groupListing = newGroup?.groupListing

                // When the main type changed, the detail screen for the new type is opened and the
                // result asks the host to finish too. isAdded guards against the fragment having
                // left its activity while the request was suspended.
                if (groupInstitutionStatus.hasGroupMainTypeChanged() && groupInstitutionStatus.newGroupMainType != null && isAdded) {
                    ActivityUtil.startActivity(
                            activity,
                            dispatchGroupClassDetailIntent(
                                    activity,
                                    groupInstitutionStatus.newGroupMainType ?: "",
                                    mGroup?.id ?: 0
                            )
                    )
                    setUpdateResultAndFinish(true)
                    return@launchUI
                }

                setUpdateResultAndFinish(false)
            } catch (e: NetworkError) {
                ToastUtil.showLong(R.string.update_group_error.orClassRes(), mGroup?.name)
                LogUtil.e { "Error updating group." }
            }
        }
    }

    /**
     * Empty for no group, otherwise the small-group or group title run through the group's
     * orClassRes.
     */
    override fun getTitle(): String = mGroup.let {
        when {
            it == null -> ""
            it.isSmallGroup -> getString(it.orClassRes(R.string.small_group_settings))
            else -> getString(it.orClassRes(R.string.group_settings))
        }
    }

    /**
     * Owners and co-teachers get the small-group or owner adapter. Every other role, including a
     * null role when membership or user is missing, gets the member adapter.
     */
    override fun createAdapter(): BaseGroupSettingsAdapter {
        val role = mGroupMembership?.run {
            user?.let { GroupUserPermissionManager.parseRole(it.userTypeString, typeString) }
        }
        return when {
            GroupUserPermissionManager.isOwner(role) || GroupUserPermissionManager.isCoTeacher(role) -> {
                if (mGroup?.isSmallGroup == true) {
                    GroupSettingsSmallGroupAdapter(mGroup, role, this)
                } else {
                    GroupSettingsOwnerAdapter(mGroup, mGroupMetadata, role, this, institutionLevelListener)
                }
            }
            else -> GroupSettingsMemberAdapter(mGroup, this)
        }
    }

    /**
     * mGroup takes the archived group from the response, but the result carries only the code,
     * with no intent.
     */
    private fun archiveGroup() = launchUI {
        try {
            val result = withIO {
                OneAPI.getService().updateGroupStatus(
                        mGroup?.id ?: 0,
                        true
                )
            }
            ToastUtil.showLong(R.string.group_has_been_archived.orClassRes(), mGroup?.name)
            mGroup = result
            this@GroupSettingsFragment.setResult(Code.GROUP_ARCHIVED)
            this@GroupSettingsFragment.finish()
        } catch (e: NetworkError) {
            ToastUtil.showLong(R.string.archive_group_error.orClassRes(), mGroup?.name)
            LogUtil.e(e) { "Failed to archive group." }
        }
    }


    /**
     * The server's error text is matched exactly. Only that one message maps to the dedicated
     * toast, and an empty or null error list or any other message gets the generic failure toast.
     */
    private fun deleteGroup() = launchUI {
        try {
            withIO { OneAPI.getService().deleteGroupById(mGroup?.id ?: 0) }
            ToastUtil.showLong(R.string.group_has_been_deleted.orClassRes(), mGroup?.name)
            this@GroupSettingsFragment.setResult(Code.GROUP_DELETED)
            this@GroupSettingsFragment.finish()
        } catch (e: NetworkError) {
            LogUtil.e(e) { "Failed to delete group." }
            val errors = NetworkErrorUtil.getErrors(e)
            when {
                errors.isNullOrEmpty() -> ToastUtil.showLong(R.string.delete_group_error.orClassRes(), mGroup?.name)
                errors.contains("User under an Organization can delete class when Org Admin approved") ->
                    ToastUtil.showShort(R.string.user_cannot_delete_class)
                else -> ToastUtil.showLong(R.string.delete_group_error.orClassRes(), mGroup?.name)
            }
        }
    }

    /**
     * A null membership exits quietly with no toast. A failed delete shows the withdraw error and
     * leaves the screen open.
     */
    private fun withdrawFromGroup(membership: GroupMembership?) {
        if (membership != null) {
            launchUI {
                try {
                    withIO { OneAPI.getService().deleteGroupMembershipsById(membership.id) }
                    ToastUtil.showShort(R.string.withdraw_group_success.orClassRes())
                    this@GroupSettingsFragment.setResult(Code.GROUP_WITHDRAWN)
                    this@GroupSettingsFragment.finish()
                } catch (e: NetworkError) {
                    ToastUtil.showShort(R.string.withdraw_group_error.orClassRes())
                }
            }
        }
    }

    /**
     * Ignored when the selection is null or the screen isn't using the owner adapter.
     */
    fun setPublicInstitution(groupSimple: InstitutionGroupSimple?) {
        val adapter = mAdapter
        if (groupSimple != null && adapter is GroupSettingsOwnerAdapter) {
            adapter.updateInstitutionInfo(groupSimple.institutionId, groupSimple.institutionName)
            // Position of the institution row in the owner adapter
            adapter.notifyItemChanged(10)
        }
    }
}
