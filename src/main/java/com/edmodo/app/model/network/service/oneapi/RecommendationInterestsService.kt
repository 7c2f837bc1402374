/*
 * Reads the interests the user picked and replaces them with a new set.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.topics.RecommendationInterests
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.PUT

/**
 * The interests (subjects) the user picked, from which posts and topics are recommended.
 */
interface RecommendationInterestsService {

    /**
     * The result is nullable; the update sends all codes as one body field and expects no content
     * back.
     */
    @GET(url = "/recommendation_interests")
    fun getRecommendationInterests(): RecommendationInterests?

    /**
     * [codes] are interest codes separated by commas.
     */
    @PUT(url = "/recommendation_interests")
    @NoContent
    fun updateRecommendationInterests(@BodyField codes: String)
}
