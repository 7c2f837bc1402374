/*
 * Reports a visit to a feed card by passing its click URL to the tracking service.
 */
package com.edmodo.app.page.stream.list

import com.edmodo.app.model.datastructure.stream.FeedCard
import com.edmodo.app.model.network.OneAPI

internal suspend fun FeedCard?.visitCardTracking() {

        // The request is made even for a null card, which passes a null URL.
        OneAPI.service.getFatbirdTracking(this?.clickUrl)
}
