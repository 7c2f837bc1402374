/*
 * Fetches the signed-in user's ad settings; the result may be null.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.ads.Ads
import com.edmodo.network.http.GET

/**
 * The ad settings of the current user.
 */
interface AdsService {

    @GET(url = "/ads")
    fun getAds(): Ads?
}
