package com.edmodo.app.model.datastructure.topics

/**
 * The interest categories offered to a user to personalise the home stream; the user's earlier
 * choices are [Interest.selected].
 */
data class RecommendationInterests(val recommendationInterests: List<Interest?>?) {

    /** A category: its name, the code that saves it, and the hashtag topics it follows. */
    data class Interest(
        val categoryName: String?,
        val addCode: String?,
        val topics: List<String>? = null,
        val selected: Boolean = false
    )
}
