/*
 * Edits the description of an activity studio activity.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.ActivityStudio
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path

/**
 * Activity studio activities posted to streams.
 */
interface AsActivitiesService {

    /**
     * Sends only the description; the result type is non-null.
     */
    @PUT(url = "/as_activities/{id}")
    fun updateActivityStudio(@Path id: Long, @BodyField description: String?): ActivityStudio
}
