/*
 * Reads any user's onboarding checklist by id, and saves whether the current user's checklist is
 * collapsed. The write returns no body.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.onboarding.OnboardingChecklists
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path

/**
 * The getting-started checklist shown to a new teacher.
 */
interface OnboardingChecklistsService {

    /**
     * The user id goes in the path here, while the update has no id and acts on the current user.
     */
    @GET(url = "/onboarding_checklists/{userId}")
    fun getOnboardingChecklistsByUserId(@Path userId: Long): OnboardingChecklists?

    /**
     * Folds ([collapsed]) or unfolds the current user's checklist.
     */
    @PUT(url = "/onboarding_checklists")
    @NoContent
    fun updateOnboardingChecklists(@BodyField collapsed: Boolean)
}
