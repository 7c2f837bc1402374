/*
 * Fetches an enterprise group's data for an activity by starting independent requests through
 * asyncIO, then awaiting them in a fixed order and storing each result on the activity. Which
 * optional requests start depends on membership and on whether a group is already loaded. A
 * NetworkError from either count request is logged and replaced by zero, while any other failure
 * shows the error view. setupGroupAfterRequest runs on the UI only after every field has been
 * assigned.
 */
package com.edmodo.app.page.group.enterprise

import com.edmodo.app.model.network.NetworkError
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.withUI

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope

// Loads group, membership and counters in parallel; on failure the UI is notified and the error is rethrown.
suspend fun  CoroutineScope.requestGroupAndMemberShip(activity: EnterpriseGroupDetailActivity, isForceUpdateMembership: Boolean) {
    try {
        val isGroupMember = activity.isGroupMember()
        // Extra data is wanted for members, or when no group is loaded yet and the user isn't
        // pending; a pending user with a loaded group gets only the group request.
        val shouldGetExtraData =
            (isGroupMember || ( activity.enterpriseGroup == null &&  !activity.isPendingMember()))

        val membershipDef =
            if(isForceUpdateMembership || (activity.groupMembership == null && shouldGetExtraData)){
                asyncIO {
                    activity.requestMembership()
                }
            } else null

        val groupDef = asyncIO {
            activity.requestGroupDef()
        }

        val memberListDef =
            if(shouldGetExtraData)
                asyncIO {
                    activity.requestMembershipList()
                }
            else null

        val timelineListDef =
            if(shouldGetExtraData)
                asyncIO{
                    activity.requestGroupUpcomingCount()
                }
            else null

        val pendingMemberShipCount =
            if(shouldGetExtraData)
                asyncIO{
                    activity.requestPendingMembershipList()
                }
            else null

        membershipDef?.let {
            val membershipResponse = it.await()
            // Only the first entry is kept; a null or empty list leaves groupMembership null.
            activity.groupMembership = membershipResponse?.data?.getOrNull(0)
        }

        // This await has no local catch, so a failed group load reaches the outer handler.
        activity.group = groupDef.await()

        activity.membershipList = memberListDef?.let{
            val memberListResp = it.await()
            memberListResp?.data?.filterNotNull()
        }

        try{
            val upcomingStream = activity.dueCountStreamItem
            val timeListResp = timelineListDef?.await()
            upcomingStream.upcoming = timeListResp?.total ?: 0
        } catch (e: NetworkError){
            LogUtil.e(e, ::upcomingLoadFailedMessage)
            activity.dueCountStreamItem.upcoming = 0
        }

        activity.pendingMemberCount = try{
            val pendingListResp = pendingMemberShipCount?.await()
            pendingListResp?.total ?: 0
        } catch (e: NetworkError){
            LogUtil.e(e, ::pendingLoadFailedMessage)
            0
        }

        withUI { activity.setupGroupAfterRequest() }

    } catch (e : Exception) {
        // Cancellation is rethrown before any UI call, so a cancelled load never shows the error
        // view.
        if(e is CancellationException)
            throw e
        else {
            withUI {
                activity.viewStateManager.show(EnterpriseGroupDetailActivity.ID_ERROR_VIEW)
            }
            throw e
        }
    }
}

private fun upcomingLoadFailedMessage() = "loading the upcoming count failed"

private fun pendingLoadFailedMessage() = "loading the pending member count failed"
