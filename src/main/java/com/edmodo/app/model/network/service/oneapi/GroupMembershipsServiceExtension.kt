package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.network.base.PageResult

/**
 * The active memberships of the user's main groups where they are [groupUserType]
 * ("teacher", "student").
 */
fun GroupMembershipsService.getMainGroupMemberships(
    page: Int,
    groupUserType: String?
): PageResult<GroupMembership> =
    getGroupMemberships(page, groupUserType = groupUserType, groupType = "main", status = "active")

/**
 * The user's archived groups where they are [groupUserType] (all for null).
 */
fun getArchivedGroupMemberships(
    service: GroupMembershipsService,
    page: Int,
    groupUserType: String?
): PageResult<GroupMembership> =
    service.getGroupMemberships(page, groupUserType = groupUserType, status = "archived")

/**
 * The small groups inside the group [parentGroupId].
 */
fun getSmallGroupMemberships(
    service: GroupMembershipsService,
    page: Int,
    parentGroupId: Long
): PageResult<GroupMembership> =
    service.getGroupMemberships(page, parentGroupId = parentGroupId, groupType = "small")

/**
 * The requests to join the group [groupId] still awaiting approval.
 */
fun GroupMembershipsService.getPendingMemberships(
    groupId: Long,
    page: Int,
    perPage: Int
): PageResult<GroupMembership> = getPendingMemberships(groupId, null, page, perPage)

/**
 * The request of the user [userId] to join the group [groupId], if still awaiting approval.
 */
fun GroupMembershipsService.getPendingMemberships(
    groupId: Long,
    userId: Long?,
    page: Int,
    perPage: Int
): PageResult<GroupMembership> =
    getGroupMemberships(page, userId, groupId.toString(), type = "pending_member", perPage = perPage)
