package com.edmodo.app.model.datastructure.onboarding

import com.edmodo.app.model.datastructure.stream.StreamItem
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize

/**
 * The class setup card at the top of a new teacher's stream: the [checklist] steps, the ids of
 * those done ([completd], as the server names it) and whether the card is [collapsed].
 */
@Parcelize
data class OnboardingChecklists(
    val checklist: List<ChecklistItem> = emptyList(),
    val completd: List<Long> = emptyList(),
    var collapsed: Boolean = false,
    @JsonProperty("checklist_completed")
    val checklistCompleted: Boolean = false
) : StreamItem
