/*
 * Shows a paged list of submitted quiz submissions, either for one group or for a set of users. A
 * factory method stores the quiz and either the group or the user list in the fragment arguments.
 * onCreate reads them back into fields, and getPageResult uses those fields on each page load to
 * choose the group request or the user request. Each loaded page is filtered by status in
 * modifyData before the base class merges it, and tapping a row opens the quiz result screen.
 */
package com.edmodo.app.page.todo.quiz

import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.quizzes.QuizSubmission
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.util.cache.CacheHelper
import android.os.Parcelable
import com.edmodo.app.model.network.base.PageResult

class SubmittedQuizSubmissionsFragment : BasePagedFragment<Parcelable, QuizSubmission, SubmittedQuizSubmissionsAdapter>(),
                                         QuizSubmissionViewHolder.QuizSubmissionViewHolderListener {

    /**
     * These three fields are filled only in onCreate, from the arguments. They stay null when no
     * arguments were set, and getPageResult then returns null.
     */
    private var mQuiz: Quiz? = null
    private var mGroup: Group? = null
    private var mUsers: List<User>? = null

    override fun getLayoutId(): Int {
        return R.layout.list_fragment_with_viewstates
    }

    override fun createAdapter(): SubmittedQuizSubmissionsAdapter {
        // The fragment is passed twice because it is both the adapter's owner and the row click
        // listener it implements.
        return SubmittedQuizSubmissionsAdapter(this, this)
    }

    override val itemDecoration: EdmodoDividerItemDecoration
        get() = EdmodoDividerItemDecoration(context, RecyclerView.VERTICAL)

    /**
     * The group request wins when both a group and users are present. With no quiz, or with a quiz
     * but neither a group nor users, no request is made and null is returned.
     */
    override suspend fun getPageResult(page: Int): PageResult<QuizSubmission>? {
        if (null != mQuiz && null != mGroup) {
            return OneAPI.getService().getQuizSubmissionsByGroup(page,
                                                                 mQuiz?.id ?: 0L,
                                                                 mGroup?.id ?: 0L,
                                                                 QUIZ_SUBMISSIONS_PAGE_SIZE)
        } else if (null != mQuiz && null != mUsers) {
            // User ids are sent as one comma-separated string, so ids 7 and 9 become "7,9"; users
            // whose id is null are left out.
            return OneAPI.getService().getQuizSubmissionsByUser(page,
                                                                mQuiz?.id ?: 0L,
                                                                mUsers
                                                                    ?.mapNotNull { it?.id }
                                                                    ?.joinToString(","),
                                                                QUIZ_SUBMISSIONS_PAGE_SIZE)
        }

        return null
    }

    override suspend fun modifyData(
            data: List<QuizSubmission>,
            preData: List<QuizSubmission>,
            showingData: List<QuizSubmission>,
            isCache: Boolean,
            page: Int): List<QuizSubmission> {
        // Keep only submissions whose status is between 2 and 4
        val results = data.filter {
            // The range is inclusive, so statuses 2, 3 and 4 pass. Because the filter runs before
            // super.modifyData, a page of 20 from the server can show fewer rows.
            it.status in 2..4
        }

        return super.modifyData(results, preData, showingData, isCache, page)
    }

    override fun getNoDataString(): CharSequence? {
        return getString(R.string.no_one_has_submitted_any_quizzes_yet)
    }

    /**
     * Group taps need no action in this list.
     */
    override fun onGroupRecipientClick(group: Group) {}

    override fun onQuizSubmissionClick(quizSubmission: QuizSubmission) {
        mQuiz?.let {
            // A submission without a creator cannot open the result screen, so a general error
            // toast is shown instead; with no quiz loaded the tap does nothing.
            if (quizSubmission?.creator != null) {
                ActivityUtil.startActivity(activity, QuizActivity.viewResult(it, quizSubmission))
            } else {
                ToastUtil.showShort(R.string.error_general)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments

        if (null != args) {
            // These keys must match the ones written by the newInstance factories.
            mQuiz = CacheHelper.getParcelCache(args, "quiz")
            mGroup = CacheHelper.getParcelCache(args, "group")
            mUsers = CacheHelper.getParcelListCache(args, "users")
        }
    }

    companion object {

        /**
         * Sent as the page size for both the group request and the user request.
         */
        private const val QUIZ_SUBMISSIONS_PAGE_SIZE = 20

        /**
         * Builds the group variant. The users key is never written, so onCreate leaves mUsers
         * null.
         */
        @JvmStatic
        fun newInstance(
                quiz: Quiz?,
                group: Group?): SubmittedQuizSubmissionsFragment {
            return applyArguments(SubmittedQuizSubmissionsFragment()) {
                CacheHelper.putParcelCache(this, "quiz", quiz)
                CacheHelper.putParcelCache(this, "group", group)
            }
        }

        /**
         * Builds the user variant. With no group stored, getPageResult takes the user request.
         */
        @JvmStatic
        fun newInstance(
                quiz: Quiz?,
                users: List<User>?): SubmittedQuizSubmissionsFragment {
            return applyArguments(SubmittedQuizSubmissionsFragment()) {
                CacheHelper.putParcelCache(this, "quiz", quiz)
                CacheHelper.putParcelListCache(this, "users", users)
            }
        }
    }

}
