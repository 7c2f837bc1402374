/*
 * Reports whether the user's interests count as set, storing true in shared preferences once
 * known; a false answer is never stored, so the next call checks again.
 */
package com.edmodo.app.page.stream.list

import com.edmodo.app.model.datastructure.topics.RecommendationInterests
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.util.ABTestUtils

internal suspend fun fetchInterestsSet(): Boolean {
    if (!SharedPref.get(SharedPrefKey.USER_INTERESTS_SET)) {
        // With the hashtag-removal test enabled, interests count as set without any request.
        if (ABTestUtils.isRemoveHashtagFromHomePageEnabled()) {
            SharedPref.set(SharedPrefKey.USER_INTERESTS_SET, true)
            return true
        } else {
            val interests: RecommendationInterests? = OneAPI.getService().getRecommendationInterests()
            val result = interests?.recommendationInterests?.isNotEmpty() ?: false
            if (result) {
                SharedPref.set(SharedPrefKey.USER_INTERESTS_SET, true)
            }
            return result
        }
    }

    return true
}
