/*
 * Changes a membership's class color on the IO dispatcher, keeps the returned membership on the
 * activity, shows a success toast, then refreshes the page shown if it is a small-groups page.
 */
package com.edmodo.app.page.group

import com.edmodo.androidlibrary.R
import com.edmodo.app.page.group.fragment.SmallGroupsFragment
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.withIO

suspend fun GroupDetailActivity.updateClassColor(
    groupMembershipId: Long,
    colorName: String
) {
    val updatedGroup = withIO { updateGroupMembershipColorResponse(groupMembershipId, colorName) }
    mGroupMembership = updatedGroup
    // The fallback is 0, and takeIf drops 0, so no toast appears when no resource comes back.
    mGroup?.orClassRes(R.string.update_group_success, 0)?.takeIf { it != 0 }?.let { successRes ->
        ToastUtil.showShort(successRes)
    }
    // The refresh is skipped while the activity is finishing or has no pager adapter.
    if (!isFinishing && mAdapter != null) {
        val position = binding.viewPager.currentItem
        val fragment = mAdapter?.getRegisteredFragment(position)
        (fragment as? SmallGroupsFragment)?.refreshData()
    }
}
