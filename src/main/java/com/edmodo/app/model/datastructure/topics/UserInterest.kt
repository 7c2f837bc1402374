/*
 * Turns the server's interest list into mutable picker rows whose isSelectedOnPage the picker
 * flips. The two helpers then read only the selected rows to build what is sent back.
 */
package com.edmodo.app.model.datastructure.topics

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * An interest category as the picker shows it; [isSelectedOnPage] is the user's current choice.
 */
@Parcelize
data class UserInterest(
    val categoryName: String?,
    val addCode: String?,
    val topics: List<String>,
    var isSelectedOnPage: Boolean
) : Parcelable {
    companion object {
        /**
         * Null entries are dropped and a null topics list becomes empty, so every row has a list
         * to flatten; for example, [null, A] gives one row.
         */
        fun fromRecommendationInterests(interests: RecommendationInterests?): List<UserInterest> =
            interests?.recommendationInterests.orEmpty().filterNotNull().map {
                UserInterest(it.categoryName, it.addCode, it.topics.orEmpty(), it.selected)
            }

        /** The codes that save the chosen categories. */
        fun getAddCodes(interests: List<UserInterest>): List<String> =
            interests.filter { it.isSelectedOnPage }.mapNotNull { it.addCode }

        /** The topics to follow for the chosen categories, each once. */
        fun getTopics(interests: List<UserInterest>): List<String> =
            interests.filter { it.isSelectedOnPage }.flatMap { it.topics }.distinct()
    }
}
