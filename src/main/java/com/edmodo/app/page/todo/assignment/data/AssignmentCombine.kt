package com.edmodo.app.page.todo.assignment.data

import android.os.Parcelable
import com.edmodo.app.model.datastructure.stream.TimelineItem
import kotlinx.android.parcel.Parcelize

/**
 * What the teacher's view of an assignment shows: the assignment's timeline item and the classes
 * it went to with their students.
 */
@Parcelize
data class AssignmentCombine(
    val timelineItem: TimelineItem,
    val groups: List<AssignmentGroup>
) : Parcelable {

    /** Every assigned student once, also when they are in several of the classes. */
    val users: List<AssignmentUser>
        get() = groups.flatMap { it.userSorted }.distinctBy { it.id }
}
