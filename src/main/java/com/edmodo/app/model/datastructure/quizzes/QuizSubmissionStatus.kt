/*
 * Converts a submission status between the server's string and a numeric code, in both directions,
 * by positions in one list.
 */
package com.edmodo.app.model.datastructure.quizzes

import com.fasterxml.jackson.annotation.JsonIgnore

/**
 * The state of a quiz submission. The server sends it as a string; screens compare the numeric
 * codes 0 (assigned), 1 (running, in progress), 2 (finished), 3 (not graded) and 4 (graded).
 */
interface QuizSubmissionStatus {
    val statusString: String?

    /** Unknown or missing strings count as assigned (0). */
    @get:JsonIgnore
    val status: Int
        get() = STATUS_STRINGS.indexOf(statusString).coerceAtLeast(STATUS_ASSIGNED)

    /**
     * getStatusString also falls back for negative codes, since getOrElse covers any index outside
     * the list.
     */
    companion object {
        const val STATUS_ASSIGNED = 0
        const val STATUS_RUNNING = 1
        const val STATUS_FINISHED = 2
        const val STATUS_NOT_GRADED = 3
        const val STATUS_GRADED = 4

        // The index is the code: "graded" at 4 gives STATUS_GRADED, and an unknown string's -1 is
        // raised to 0.
        private val STATUS_STRINGS = listOf("assigned", "running", "finished", "not_graded", "graded")

        /** The string the server takes for a code; an unknown code gives "assigned". */
        fun getStatusString(status: Int): String = STATUS_STRINGS.getOrElse(status) { STATUS_STRINGS[STATUS_ASSIGNED] }
    }
}
