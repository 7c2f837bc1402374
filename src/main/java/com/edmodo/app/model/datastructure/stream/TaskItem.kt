/*
 * Timeline content that is handed in. Only dueAt must be given; submittedAt and completedAt
 * default to null.
 */
package com.edmodo.app.model.datastructure.stream

import java.util.Date

/**
 * Timeline content with a due date that is handed in (assignments, quizzes): when it is due,
 * when the user submitted it and when it was completed.
 */
interface TaskItem : TimelineContent {

    val dueAt: Date?

    val submittedAt: Date?
        get() = null

    val completedAt: Date?
        get() = null

}
