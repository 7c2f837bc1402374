/*
 * Maps the server's status strings to constants through Jackson's JsonProperty and gives each
 * constant a fixed English label.
 */
package com.edmodo.app.page.todo.assignment.data

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Where a student stands with an assignment, from not having opened it to graded. The server
 * names it with a timeline item ("assignment_status"); the teacher's assignment view works it out
 * per student (see [AssignmentUser.status]). [label] is the text shown for it.
 */
enum class AssignmentStatus(val label: String) {
    /**
     * Jackson reads and writes these JsonProperty strings, not the constant names, so a constant
     * can be renamed while the strings must still match the server.
     */
    @JsonProperty("not_viewed")
    NOT_VIEW("Not viewed"),

    @JsonProperty("viewed")
    VIEWED("Viewed"),

    @JsonProperty("submitted")
    SUBMITTED("Submitted"),

    @JsonProperty("submitted_late")
    SUBMITTED_LATE("Submitted late"),

    @JsonProperty("resubmission_requested")
    RESUBMISSION("Resubmission requested"),

    @JsonProperty("graded")
    GRADED("Graded"),

    @JsonProperty("marked_as_completed")
    MARK_COMPLETED("Completed")
}
