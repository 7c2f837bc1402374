/*
 * Holds the setup checklist card that Jackson reads from the server and that is parcelled between
 * screens. The stream reads nestedItemType to pick the card's row kind, and collapsed is the only
 * field that can change after reading.
 */
package com.edmodo.app.model.datastructure.onboarding

import com.edmodo.app.model.datastructure.stream.StreamItem
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * The class setup card at the top of a new teacher's stream: the [checklist] steps, the ids of
 * those done ([completd], as the server names it) and whether the card is [collapsed].
 */
@Parcelize
@JsonDeserialize
data class OnboardingChecklists(
    val checklist: List<ChecklistItem> = emptyList(),
    val completd: List<Long> = emptyList(),
    var collapsed: Boolean = false,
    @JsonProperty("checklist_completed")
    val checklistCompleted: Boolean = false
) : StreamItem {

    /**
     * Kept out of JSON, so the fixed type is neither written nor expected from the server.
     */
    @get:JsonIgnore
    override val nestedItemType: Int
        get() = NESTED_ITEM_TYPE

    companion object {
        /** The stream shows the card as a header of its own, not as a post. */
        const val NESTED_ITEM_TYPE = 202
    }
}
