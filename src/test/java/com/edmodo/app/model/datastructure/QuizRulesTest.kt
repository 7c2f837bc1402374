/*
 * Pins the integer codes that quiz status and question type strings map to, the three-way answer
 * status, and when a matching row counts as correct. Status and type come from the interfaces' own
 * properties, which the tests feed through anonymous objects holding only a string.
 */
package com.edmodo.app.model.datastructure

import com.edmodo.app.model.datastructure.quizzes.AnswerStatus
import com.edmodo.app.model.datastructure.quizzes.MatchQuestionItem
import com.edmodo.app.model.datastructure.quizzes.QuizQuestionType
import com.edmodo.app.model.datastructure.quizzes.QuizSubmissionStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class QuizRulesTest {

    /**
     * The anonymous object supplies nothing but the string, so status is derived from it alone.
     */
    private fun status(value: String?) = object : QuizSubmissionStatus {
        override val statusString = value
    }.status

    @Test fun submissionStatusStringsMapToCodesAndBack() {
        assertEquals(0, status("assigned"))
        assertEquals(1, status("running"))
        assertEquals(2, status("finished"))
        assertEquals(3, status("not_graded"))
        assertEquals(4, status("graded"))
        // Unknown or missing statuses count as assigned.
        assertEquals(0, status("paused"))
        assertEquals(0, status(null))
        // getStatusString maps a code back to its string, and an unknown code such as 9 falls back
        // to "assigned".
        assertEquals("running", QuizSubmissionStatus.getStatusString(1))
        assertEquals("finished", QuizSubmissionStatus.getStatusString(2))
        assertEquals("assigned", QuizSubmissionStatus.getStatusString(9))
    }

    @Test fun questionTypeStringsMapToTheCodesAnswerCountingUses() {
        fun type(value: String?) = object : QuizQuestionType {
            override val questionTypeString = value
        }.questionType
        assertEquals(0, type("multi_choice"))
        assertEquals(2, type("fill_in_blank"))
        assertEquals(4, type("matching"))
        assertEquals(5, type("multiple_answer"))
        // A string outside the table, such as "essay", gives -1; codes 1 and 3 are not exercised
        // here.
        assertEquals(-1, type("essay"))
    }

    @Test fun answerStatusIsUnansweredPartialOrFull() {
        // (0,3) gives 0, (2,3) gives 1 and (3,3) gives 2.
        assertEquals(0, AnswerStatus(0, 3).status)
        assertEquals(1, AnswerStatus(2, 3).status)
        assertEquals(2, AnswerStatus(3, 3).status)
        // (0,0) gives 0, not 2, so a pair of zeros counts as unanswered rather than full.
        assertEquals(0, AnswerStatus(0, 0).status)
    }

    @Test fun matchingRowIsCorrectOnlyWhenTheUserPickedTheKeysAnswer() {
        // Correct only when the third and fourth arguments are equal; a null pair is not correct
        // even though both sides match.
        assertTrue(MatchQuestionItem(4, "cat", "feline", "feline", "1.").isCorrect)
        assertFalse(MatchQuestionItem(4, "cat", "feline", "canine", "1.").isCorrect)
        assertFalse(MatchQuestionItem(4, "cat", null, null, "1.").isCorrect)
    }
}
