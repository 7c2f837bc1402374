/*
 * Filters are Parcelable, so a chosen filter can go into a Bundle or Intent.
 */
package com.edmodo.app.page.todo.assignment.tool

import android.os.Parcelable

/**
 * A filter the teacher can pick in the assignment view, shown by its [label]; [filter] tells
 * whether an item of type [T] passes it.
 */
interface IAssignmentFilter<T> : Parcelable {
    val label: String

    fun filter(item: T): Boolean
}
