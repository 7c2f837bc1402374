/*
 * Joins a group by code from the main stream. The request runs in withIO. A pending membership
 * shows an approval dialog. Any other result shows a toast and starts the class success flow.
 * Network errors go to onJoinGroupError.
 */
package com.edmodo.app.page.stream.list

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.group.obtainMainType
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.withIO

suspend fun MainStreamFragment.joinGroup(groupCode: String) {
  val groupMembership = try {
    withIO { OneAPI.getService().joinGroupByCode(groupCode) }
  } catch (e: NetworkError) {
    onJoinGroupError(e)
    // Returning here keeps the success steps from running without a membership.
    return
  }

  try {
    // A pending membership still waits for approval
    if (groupMembership != null && groupMembership.type == GroupMembership.TYPE_PENDING_MEMBER) {
      runOnActivity { AlertDialogFactory.showJoinGroupPendingDialog(it, groupMembership.group) }
    } else if (groupMembership != null) {
      ToastUtil.showShort(R.string.successfully_joined_x_group, groupMembership.groupName)
      createOrJoinClassSuccessfully(context, groupMembership.classId, groupMembership.obtainMainType())
    }
  } catch (e: NetworkError) {
    onJoinGroupError(e)
  }
}
