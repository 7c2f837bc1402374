package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.recipients.Group

/**
 * Creates the group filled in by the user.
 */
fun GroupsService.createGroup(group: Group?): Group =
    createGroup(
        group?.groupUserType,
        group?.parentGroupId,
        group?.name,
        group?.description,
        group?.startLevel,
        group?.endLevel,
        group?.subject,
        defaultMembershipType = group?.defaultMembershipType,
        moderatePostsAndReplies = group?.isModeratePostsAndReplies,
        enableGifAttachment = group?.isEnableGifAttachment,
        parentCannotViewPosts = group?.isParentCannotViewPosts
    )
