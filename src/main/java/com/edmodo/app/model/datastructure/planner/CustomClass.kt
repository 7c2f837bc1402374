/*
 * A planner class made by the user, read from JSON where "id" and "class_name" fill classId and
 * name, with a name and colour that stay editable.
 */
package com.edmodo.app.model.datastructure.planner

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize

/**
 * A planner class that is not a group; its name and colour can be edited in place.
 */
@Parcelize
data class CustomClass(
    @JsonProperty("id")
    override val classId: Long,
    @JsonProperty("class_name")
    override var name: String?,
    override var hexColor: String?
) : GenericClass {

    /**
     * Always "CustomClass" and kept out of JSON; it marks the class as not a group.
     */
    @get:JsonIgnore
    override val classType: String
        get() = CLASS_TYPE

    companion object {
        const val CLASS_TYPE = "CustomClass"
    }
}
