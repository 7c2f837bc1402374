/*
 * Wraps a recipient-list row so that one list can mix section titles, classes and users. The
 * secondary constructors fill in a submission row, taking the user from the submission's creator,
 * or a class row.
 */
package com.edmodo.app.page.todo.quiz

import com.edmodo.app.model.datastructure.quizzes.QuizSubmission
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.User

/**
 * One row of a quiz's recipient lists: a section title, a class, or a user with their submission
 * if they have one. [type] is the row's view type.
 */
class QuizSubmissionWrapperData(
    val type: Int,
    val user: User? = null,
    val quizSubmission: QuizSubmission? = null,
    val group: Group? = null
) {
    constructor(type: Int, quizSubmission: QuizSubmission) : this(type, quizSubmission.creator, quizSubmission)

    constructor(type: Int, group: Group) : this(type, null, null, group)

    val isSubmitted: Boolean
        get() = quizSubmission != null
}
