/*
 * Lists the small groups inside one parent group, mGroup, and shows them to a user whose
 * membership in that group is mGroupMembership. newInstance stores both in the arguments; onCreate
 * reads them back, preferring saved state when it exists. Page loads call getSmallGroupMemberships
 * against the cache or the live service with the parent group id. Only admins get a visible menu.
 * Its button and the empty-state CTA both open a create dialog, which creates the group on the IO
 * dispatcher and then refreshes the list. Empty-state texts depend on whether the user is a
 * student and on the admin flag.
 */
package com.edmodo.app.page.group.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.FragmentVisibleToUserListener
import com.edmodo.app.base.fragment
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.model.network.service.oneapi.getSmallGroupMemberships
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.group.dispatchGroupClassDetailIntent
import com.edmodo.app.page.group.obtainMainType
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.github.clans.fab.FloatingActionMenu
import kotlin.jvm.JvmStatic

/**
 * In this class, [SmallGroupsFragment.mGroup] is the belonged group of displaying small groups.
 */
class SmallGroupsFragment : BaseGroupsFragment(), GroupInitFABListener {
    /**
     * The current user's membership in the parent group; its isAdmin flag controls menu
     * visibility, the CTA and one empty-state tip.
     */
    private var mGroupMembership: GroupMembership? = null
    private var mGroup: Group? = null
    private var mFloatingActionMenu: FloatingActionMenu? = null
    /**
     * Set only when the host context implements FragmentVisibleToUserListener; it is told about
     * this fragment on every onResume.
     */
    private var mVisibleToUserListener: FragmentVisibleToUserListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentVisibleToUserListener) {
            mVisibleToUserListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over arguments; both bundles use the same "group" and
        // "group_membership" keys as newInstance and onSaveInstanceState.
        val savedBundle = savedInstanceState ?: arguments
        savedBundle?.run {
            mGroup = getParcelable("group")
            mGroupMembership = getParcelable("group_membership")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("group", mGroup)
        outState.putParcelable("group_membership", mGroupMembership)
        super.onSaveInstanceState(outState)
    }

    override fun getLayoutId(): Int {
        return R.layout.small_group_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cleared for each new view, so only inflateFAB, and only for admins, sets it again.
        mFloatingActionMenu = null
    }

    override fun onResume() {
        super.onResume()
        mVisibleToUserListener?.onFragmentVisibleToUser(this)
    }

    override suspend fun getCachedGroupPageResult(page: Int): PageResult<GroupMembership> {
        // A missing parent group sends id 0.
        return getSmallGroupMemberships(OneAPI.cache, page, mGroup?.id ?: 0)
    }

    override suspend fun getGroupPageResult(page: Int): PageResult<GroupMembership> {
        return getSmallGroupMemberships(OneAPI.service, page, mGroup?.id ?: 0)
    }

    override fun onGroupClick(groupMembership: GroupMembership?) {
        // Only a group with new posts marks the list for refresh when the user opens it.
        if (groupMembership?.isNewPostMoreThanZero == true) {
            needToRefresh = true
        }
        val context = context
        val mainType = obtainMainType(groupMembership)
        // A null membership or group opens the detail with id 0; the result returns under
        // Code.GROUP_DETAIL.
        val groupId = groupMembership?.group?.id ?: 0
        ActivityUtil.startActivityForResult(this, dispatchGroupClassDetailIntent(context, mainType, groupId, groupMembership),
                Code.GROUP_DETAIL)
    }

    override fun initFloatingActionMenu(rootView: View) {
        // Clears any child buttons, so a click on the main menu button goes straight to the create
        // dialog.
        mFloatingActionMenu?.removeAllMenuButtons()
        mFloatingActionMenu?.setOnMenuButtonClickListener(View.OnClickListener {
            onCreateClassButtonClick()
        })
    }

    override fun onCreateClassButtonClick() {
        AlertDialogFactory.showCreateSmallGroupDialog(activity) { _, _, input ->
            val group = mGroup
            if (group == null) {
                ToastUtil.showShort(R.string.error_general)
                return@showCreateSmallGroupDialog
            }
            launchUI(fragment) {
                try {
                    val smallGroup = withIO {
                        // The new group copies the parent's user type, levels and subject, is
                        // placed under the parent id, and takes the dialog input.
                        OneAPI.service.createGroup(group.groupUserType, group.id, input, startLevel = group.startLevel,
                                endLevel = group.endLevel, subject = group.subject)
                    }
                    ToastUtil.showShort(R.string.small_group_created)
                    // Runs only after a successful create. A NetworkError shows the failure toast
                    // instead, and other exceptions are not caught here.
                    refreshData()
                    // A null created group reports id 0.
                    onCreateOrJoinClassSuccessfully(smallGroup?.id ?: 0, "main_type_small_group")
                } catch (e: NetworkError) {
                    ToastUtil.showShort(R.string.error_creating_small_group)
                }
            }
        }
    }

    override fun getNoDataString(): String {
        // 2: student
        return if (Session.getCurrentUserType() == User.TYPE_STUDENT) {
            getString(R.string.no_small_group_student)
        } else getString(R.string.no_small_group_created)
    }

    override fun getNoDataDescription(): String {
        // The student check comes first, so a student never sees the admin tip.
        return if (Session.getCurrentUserType() == User.TYPE_STUDENT) {
            getString(R.string.no_small_group_student_tip)
        } else if (mGroupMembership?.isAdmin == true) {
            getString(R.string.no_small_group_admin_tip)
        } else {
            getString(R.string.no_small_group_tip)
        }
    }

    override fun getNoDataCTATitle(): CharSequence? {
        // Only admins get a CTA; everyone else gets the base class's title.
        return if (mGroupMembership?.isAdmin == true) {
            getString(R.string.no_small_group_cta)
        } else {
            super.getNoDataCTATitle()
        }

    }

    override fun onNoDataCtaButtonClick(view: View) {
        onCreateClassButtonClick()
    }

    override fun getPath(): String {
        // Built from the parent group's id.
        return "groups/${mGroup?.id}/small_groups"
    }

    override fun inflateFAB(floatingActionMenu: FloatingActionMenu?) {
        // Non-admins get a GONE menu, and mFloatingActionMenu stays unset for them.
        if (mGroupMembership?.isAdmin == true) {
            floatingActionMenu?.visibility = View.VISIBLE
            mFloatingActionMenu = floatingActionMenu
            if (floatingActionMenu != null) {
                initFloatingActionMenu(floatingActionMenu)
            }
        } else {
            floatingActionMenu?.visibility = View.GONE
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(group: Group?, groupMembership: GroupMembership?): SmallGroupsFragment {
            return SmallGroupsFragment().applyArguments {
                putParcelable("group", group)
                putParcelable("group_membership", groupMembership)
            }
        }
    }
}
