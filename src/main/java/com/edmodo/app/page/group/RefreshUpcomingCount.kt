/*
 * Fetches the group's upcoming count off the main thread and writes its total into mDueCount. It
 * then shows the count in one of two views, chosen by an A/B flag.
 */
package com.edmodo.app.page.group

import android.view.View
import com.edmodo.app.util.ABTestUtils
import com.edmodo.library.core.kotlin.withIO

suspend fun GroupDetailActivity.refreshUpcomingCount() {
    val pageResult = withIO { requestGroupUpcomingCount(mGroupId) }

    // If mDueCount is unset or the request returned null, nothing changes.
    if (mDueCount != null && pageResult != null) {
        mDueCount?.upcoming = pageResult.total

        // Afterwards exactly one of the two count views is visible. The other view is GONE.
        if (ABTestUtils.isTimelineInsights()) {
            binding.newCountViewGroupUpcoming.setCount(mDueCount?.upcoming ?: 0)
            binding.newCountViewGroupUpcoming.visibility = View.VISIBLE
            binding.countViewGroupUpcoming.visibility = View.GONE
        } else {
            binding.countViewGroupUpcoming.setCount(mDueCount?.upcoming ?: 0)
            binding.countViewGroupUpcoming.visibility = View.VISIBLE
            binding.newCountViewGroupUpcoming.visibility = View.GONE
        }
    }
}
