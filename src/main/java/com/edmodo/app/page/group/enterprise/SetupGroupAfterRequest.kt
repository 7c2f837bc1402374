/*
 * Refreshes the header, member-status views and options menu after the group loads. When an
 * enterprise group was just created, it then builds invite data from group, falling back to
 * enterpriseGroup for the code and lock state, and shows the invite dialog on resume.
 */
package com.edmodo.app.page.group.enterprise

import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.page.group.isEnterpriseGroup

fun EnterpriseGroupDetailActivity.setupGroupAfterRequest() {
        setupGroupHeadInfo()
        setupWithMemberStatus()
        invalidateOptionsMenu()
        if (mIsEnterpriseGroupCreated && isEnterpriseGroup(group)) {
            val groupCode = group?.code
            val code = groupCode ?: enterpriseGroup?.code
            val isLocked = group?.isLocked ?: enterpriseGroup?.isLocked
            val inviteUrl = AppSettings.current.urlGroupInvitePrefix + group?.code
            // If neither object knows the lock state, join requests count as enabled (true).
            val isGroupJoinRequestEnabled = isLocked ?: true
            // Without a group, the id is sent as 0.
            val id = group?.id ?: 0L
            val instanceName = group?.groupListing?.firstOrNull()?.institutionName
            // With no listing entry, the level defaults to "private_type".
            val listingType = group?.groupListing?.firstOrNull()?.listingType ?: "private_type"
            val anyoneCanJoin = group?.groupListing?.firstOrNull()?.anyoneCanJoin ?: false
            InviteToEnterpriseGroupDialogFragment.newInstance(
                EnterpriseGroupInviteData(
                    joinCode = code ?: "",
                    joinLink = inviteUrl,
                    groupId = id,
                    isLocked = isGroupJoinRequestEnabled,
                    isAdmin = true,
                    institutionName = instanceName,
                    groupLevel = listingType,
                    canAnyoneJoin = anyoneCanJoin
                )
            ).showOnResume(this)
        }
    }
