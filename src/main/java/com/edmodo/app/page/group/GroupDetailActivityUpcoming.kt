/*
 * Passes the activity's own group id to its upcoming-count request.
 */
package com.edmodo.app.page.group

suspend fun fetchUpcomingCount(activity: GroupDetailActivity) =
    activity.requestGroupUpcomingCount(activity.mGroupId)
