/*
 * A planner task read from JSON. The "class" key maps to taskClass because class is a Kotlin
 * keyword. As TimelineContent, its text is its title.
 */
package com.edmodo.app.model.datastructure.stream

import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.recipients.RecipientList
import com.edmodo.app.model.datastructure.recipients.User
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * A task of the user's planner: what to do, when it is due, its category ("task", "homework",
 * "test", ...) and the class it is for; status "active" until it is done.
 */
@Parcelize
@JsonDeserialize
data class Task(
        override val id: Long = 0,
        val title: String? = null,
        val description: String? = null,
        val dueDate: Date? = null,
        val category: String? = null,
        val status: String? = null,
        @JsonProperty("class")
        val taskClass: TaskClass? = null,
        override val creator: User? = null,
        override val recipients: RecipientList? = null
) : TimelineContent {

    override val contentText: String?
        @JsonIgnore get() = title

    /**
     * Always TASK; nothing in the JSON changes it.
     */
    override val contentType: Int
        @JsonIgnore get() = ApiTypes.TASK
}
