/*
 * Lists, creates and updates quiz submissions and downloads them. The two list calls share GET
 * /quiz_submissions and differ in their filters: by group with a required page, or by users with
 * every filter optional. A submission is made with a status and moved on by updating that status.
 * The two downloads return nothing; they write into the File they are given and report to the
 * listener, both of which the extension functions supply.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.quizzes.QuizSubmission
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.OnProgressListener
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.Download
import com.edmodo.network.http.DownloadInto
import com.edmodo.network.http.GET
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Progress
import com.edmodo.network.http.Query
import java.io.File

/**
 * Students' takes of quizzes. Printable copies are downloaded through
 * QuizSubmissionsServiceExtension.kt.
 */
interface QuizSubmissionsService {

    /**
     * Unlike getQuizSubmissionsByUser, page must be given here and perPage always has a value, the
     * long page size.
     */
    @GET(url = "/quiz_submissions")
    fun getQuizSubmissionsByGroup(
        @Query page: Int,
        @Query quizId: Long,
        @Query groupId: Long,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<QuizSubmission>?

    /**
     * The submissions of the users [userIds] (separated by commas; [userId] is the same for one
     * user), or of every recipient; [limit] is the same as [perPage].
     */
    @GET(url = "/quiz_submissions")
    fun getQuizSubmissionsByUser(
        @Query page: Int = 1,
        @Query quizId: Long,
        @Query userIds: String? = null,
        @Query perPage: Int? = null,
        @Query(name = "user_ids") userId: String? = null,
        @Query(name = "per_page") limit: Int? = null
    ): PageResult<QuizSubmission>?

    /**
     * Starts taking the quiz; [status] is QuizSubmission's status string.
     */
    @POST(url = "/quiz_submissions")
    fun createQuizSubmission(@BodyField quizId: Long, @BodyField status: String?): QuizSubmission?

    @PUT(url = "/quiz_submissions/{id}")
    fun updateQuizSubmission(@Path id: Long, @BodyField status: String?): QuizSubmission

    /**
     * The submissions of the quizzes [quizIds] (separated by commas) as one zip file of PDFs.
     */
    @GET(url = "/quiz_submissions/zip")
    @Download
    fun getQuizSubmissionsZip(
        @Query quizIds: String,
        @DownloadInto file: File,
        @Progress listener: OnProgressListener?
    )

    /**
     * The submission id goes into the path; the zip call instead takes its quiz ids as one
     * comma-separated query, so ids 3, 5 and 8 are sent as "3,5,8".
     */
    @GET(url = "/quiz_submissions/{id}/pdf")
    @Download
    fun getQuizSubmissionPdf(
        @Path id: Long,
        @DownloadInto file: File,
        @Progress listener: OnProgressListener?
    )
}
