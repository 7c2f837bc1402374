/*
 * Each entry carries its own comparator; the grade orders compare the score divided by the total.
 */
package com.edmodo.app.page.todo.assignment.tool

import com.edmodo.app.page.todo.assignment.data.AssignmentUser

/**
 * The orders of the students in the teacher's assignment view: by name, or by the share of the
 * points they got (students without a score come first going up).
 */
enum class Sort(val comparator: Comparator<AssignmentUser>) {
    NAME_ASC(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name.orEmpty() }),
    NAME_DESC(compareByDescending(String.CASE_INSENSITIVE_ORDER) { it.name.orEmpty() }),
    GRADE_ASC(compareBy { it.scoreShare }),
    GRADE_DESC(compareByDescending { it.scoreShare })
}

/**
 * Null when there is no parseable score, and compareBy orders nulls before any number.
 */
private val AssignmentUser.scoreShare: Double?
    get() {
        val score = grade?.gradeScore?.toDoubleOrNull() ?: return null
        // A missing, unparseable or zero total gives the raw score: 8 of 10 gives 0.8, while 8 of
        // 0 gives 8.0.
        val total = grade?.gradeTotal?.toDoubleOrNull()?.takeIf { it != 0.0 } ?: return score
        return score / total
    }
