/*
 * Reads and writes grades for assignments and quizzes. Lists come either by offset and limit or
 * per submitter, and a single grade can be fetched through its timeline item. Writes create a
 * grade, ask for a resubmission, or grade one quiz answer by points. createAssignmentGrade is
 * createGrade with gradeableType defaulting to "assignment".
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.assignments.AssignmentSubmission
import com.edmodo.app.model.datastructure.grades.Grade
import com.edmodo.app.model.datastructure.quizzes.QuizUserAnswer
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.GET
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * Grades of assignments and quizzes; [gradeableType] is "assignment" or "quiz", the gradeable id
 * that assignment's or quiz's id. Scores are sent as the teacher typed them.
 */
interface GradesService {

    /**
     * Returns the grades of one assignment or quiz, limit of them starting at offset, with no page
     * number.
     */
    @GET(url = "/grades")
    fun getGrades(
        @Query gradeableType: String,
        @Query gradeableId: Long,
        @Query offset: Int,
        @Query limit: Int
    ): PageResult<Grade>

    /**
     * Returns the grades of one submitter on one gradeable, PER_PAGE_DEFAULT of them unless
     * perPage is given. It calls the same /grades URL as getGrades, narrowed by submitterId, and
     * its result may be null.
     */
    @GET(url = "/grades")
    fun getSubmitterGrades(
        @Query gradeableType: String,
        @Query gradeableId: Long,
        @Query submitterId: Long,
        @Query perPage: Int = PageResult.PER_PAGE_DEFAULT
    ): PageResult<Grade>?

    @GET(url = "/grades/timeline_items/{timelineItemId}")
    fun getGradeByTimelineId(@Path timelineItemId: String?): Grade?

    @POST(url = "/grades")
    fun createGrade(
        @BodyField gradeableType: String,
        @BodyField gradeableId: Long,
        @BodyField submitterId: Long,
        @BodyField score: String?,
        @BodyField total: String?
    ): Grade?

    @POST(url = "/grades")
    fun createAssignmentGrade(
        @BodyField gradeableId: Long,
        @BodyField submitterId: Long,
        @BodyField score: String?,
        @BodyField total: String?,
        @BodyField gradeableType: String = "assignment"
    ): Grade?

    /**
     * Asks the submitter to hand the assignment in again; the answer is the grade marked so.
     */
    @POST(url = "/grades/resubmission_requests")
    fun requestResubmission(
        @BodyField gradeableId: Long,
        @BodyField submitterId: Long,
        @BodyField submission: AssignmentSubmission?,
        @BodyField grade: Grade?,
        @BodyField gradeableType: String = "assignment"
    ): Grade?

    /**
     * Grades one answer of a quiz by hand.
     */
    @PUT(url = "/grades/quiz_questions/{quizQuestionId}")
    fun updateQuizQuestionGrade(
        @Path quizQuestionId: Long,
        @BodyField points: Double,
        @BodyField total: Double
    ): QuizUserAnswer?
}
