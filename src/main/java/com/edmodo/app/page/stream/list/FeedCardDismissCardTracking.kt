/*
 * Reports that a feed card was dismissed by sending the payload query parameter from the card's
 * impression URL to the tracking service.
 */
package com.edmodo.app.page.stream.list

import android.net.Uri
import com.edmodo.app.model.datastructure.stream.FeedCard
import com.edmodo.app.model.network.OneAPI

suspend fun FeedCard?.dismissCardTracking() {
    // A null card, or a card without an impression URL, sends no request.
    if (this?.impressionUrl != null) {
        val uri = Uri.parse(this.impressionUrl)
        // This is null when the URL has no payload parameter, and the null is passed on as is.
        val payload = uri.getQueryParameter("payload")

        OneAPI.service.trackFeedCardDismiss(payload)
    }
}
