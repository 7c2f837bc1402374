/*
 * Student profile options read from the server and parcelled between screens.
 */
package com.edmodo.app.model.datastructure.profile

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The choices a student profile offers: learning styles and career categories, with the careers
 * of each category keyed by the category's id.
 */
@Parcelize
data class ProfileMetadata(
    val learningStyles: List<LearningStyle>?,
    val careerCategories: List<CareerCategory>?,
    val careers: Map<String, List<CareerGoal>>?
) : Parcelable {

    /**
     * Map keys are strings, so category id 12 is looked up as "12"; a null category or an unknown
     * id gives null.
     */
    fun getCareerGoals(category: CareerCategory?): List<CareerGoal>? = category?.let { careers?.get(it.id.toString()) }
}
