/*
 * Loads a group detail screen by starting up to six requests at once on IO and then awaiting each
 * in turn into the activity's fields. The loading view shows first, and setupViews runs only after
 * every result is stored.
 */
package com.edmodo.app.page.group

import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.DueCountStreamItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.Slugify
import com.edmodo.library.core.kotlin.asyncIO
import org.matomo.sdk.extra.TrackHelper

internal suspend fun GroupDetailActivity.requestGroupAndMembershipInfo() {
    mViewStateManager?.show(GroupDetailActivity.ID_LOADING_VIEW)
    try {
        val groupDef = asyncIO { requestGroupById() }
        // Memberships are requested only when no membership with a user is already held, and the
        // first returned entry is kept.
        val groupMembershipDef = if (mGroupMembership?.user != null) null else asyncIO { requestGroupMemberships() }

        val upcomingDef = asyncIO { fetchUpcomingCount(this@requestGroupAndMembershipInfo) }
        val groupMetadataDef = asyncIO { fetchGroupMetadata() }
        // The request is skipped once a state exists for this key, and its result is awaited but
        // not stored.
        val abTestDef = if (ABTestUtils.getAbTestState("classgroup-image-feature").isNotEmpty()) null else asyncIO { requestGroupAbTest() }
        val pendingMemberCountDef = if (!Session.isTeacher()) null else asyncIO { fetchPendingMemberCount() }

        mGroup = groupDef.await()
        mGroup?.apply {
            val slugName = Slugify.slug("$name $id")
            val id = if (isSmallGroup) "groups/small_groups/$slugName" else "groups/$slugName"
            TrackHelper.track().screen(id).title(id).with(tracker)
        }

        groupMembershipDef?.let { mGroupMembership = it.await()?.data?.getOrNull(0) }
        mDueCount = DueCountStreamItem()
        // A missing upcoming response counts as zero.
        mDueCount?.upcoming = upcomingDef.await()?.total ?: 0

        mGroupMetadata = groupMetadataDef.await()
        abTestDef?.await()
        pendingMemberCountDef?.let { mPendingMemberCount = it.await()?.total ?: 0 }

        mShowSmallGroupsTab = when (Session.getCurrentUserType()) {
            // For user type 2, the tab shows when the membership's group has small groups;
            // otherwise it shows only when isSmallGroup is false, so a null membership hides it.
            2 -> (mGroupMembership?.group?.numSmallGroups ?: 0) > 0
            else -> mGroupMembership?.isSmallGroup == false
        }
        setupViews()
    } catch (e: NetworkError) {
        // A NetworkError reaching here skips setupViews.
        mViewStateManager?.show(GroupDetailActivity.ID_ERROR_VIEW)
    }
}
