/*
 * A single query the submission rows make to decide their expanded state.
 */
package com.edmodo.app.page.todo.assignment.submissions

/**
 * Tells the submission rows whether the submission at an index (0 is the newest) is expanded.
 */
interface OnSubmissionVisibilityChangedListener {
    fun isSubmissionExpand(submissionIndex: Int): Boolean
}
