/*
 * Reports a feed card dismissal to the tracking service, using the payload query parameter taken
 * from the card's impression URL.
 */
package com.edmodo.app.page.stream.list

import android.net.Uri
import com.edmodo.app.model.datastructure.stream.FeedCard
import com.edmodo.app.model.network.OneAPI

suspend fun FeedCard?.impressionDismissTracking() {
    if (this?.impressionUrl != null) {
        val uri = Uri.parse(this.impressionUrl)
        // This is null if the impression URL has no payload parameter, and the request is still
        // sent.
        val payload = uri.getQueryParameter("payload")
        OneAPI.service.trackFeedCardDismiss(payload)
    }
}
