/*
 * Fetches the home stream's promotional card and reports when the user dismisses it.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.FeedCard
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST

/**
 * The promotional card at the top of the home stream.
 */
interface FeedCardsService {

    /**
     * Takes no parameters and may return null. The dismissal call sends the card's payload string
     * back.
     */
    @GET(url = "/feed_cards")
    fun getFeedCard(): FeedCard?

    /**
     * Reports the card as dismissed; [payload] is the one its links carry.
     */
    @POST(url = "/feed_cards/dismissals")
    @NoContent
    fun trackFeedCardDismiss(@BodyField payload: String?)
}
