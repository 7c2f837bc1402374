package com.edmodo.app.model.datastructure.guidance

/**
 * One of the colours a class can be given: [name] is what the server stores ("color_41"),
 * [hexColor] what is drawn; [isSelected] marks the picked one in a palette.
 */
data class ClassColor(
    val id: Long,
    val name: String?,
    val hexColor: String?,
    var isSelected: Boolean = false
)
