/*
 * Hosts the quiz submissions screen as a single-fragment activity and handles the clicks its
 * fragment reports. The intent from createIntent carries the quiz and recipient list, and
 * createMainContentFragment reads them to build the first fragment. Clicking a group or a user
 * list swaps in a tabbed fragment for those recipients, added to the back stack if requested.
 * Clicking a single user instead fetches that user's submission, opens the result screen and
 * closes this activity.
 */
package com.edmodo.app.page.todo.quiz

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.activity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.RecipientList
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ActivityUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class QuizSubmissionsActivity : BaseSingleFragmentActivity(), QuizSubmissionsFragment.QuizSubmissionsFragmentListener {

    override fun onGroupRecipientClick(quiz: Quiz?, group: Group?, addToBackStack: Boolean) {
        val fragment = TabbedQuizSubmissionsFragment.newInstance(quiz, group)
        replaceMainContentFragment(fragment, addToBackStack)
    }

    override fun onUserRecipientsGroupClick(quiz: Quiz?, users: List<User>?, addToBackStack: Boolean) {
        val fragment = TabbedQuizSubmissionsFragment.newInstance(quiz, users)
        replaceMainContentFragment(fragment, addToBackStack)
    }

    /**
     * At most one submission is requested. If the response, its data or its first entry is
     * missing, viewResult receives a null submission. A null quiz sends id 0. The finally block
     * finishes this activity whether or not the request or the start call throws.
     */
    override fun onUserRecipientClick(quiz: Quiz?, userId: Long) {
        launchUI {
            try {
                val response = withIO {
                    OneAPI.service.getQuizSubmissionsByUser(
                            quizId = quiz?.id ?: 0L,
                            userId = userId.toString(),
                            limit = 1
                    )
                }

                val quizSubmission = response?.data?.getOrNull(0)
                val intent = QuizActivity.viewResult(quiz, quizSubmission)

                ActivityUtil.startActivity(activity, intent)

            } finally {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showBackButton()
    }

    override fun createMainContentFragment(): Fragment {
        val quiz = intent.getParcelableExtra<Quiz>(EXTRA_QUIZ)
        val recipients = intent.getParcelableExtra<RecipientList>(EXTRA_RECIPIENT_LIST)
        return QuizSubmissionsFragment.newInstance(quiz, recipients)
    }

    companion object {
        /**
         * These keys are shared by createIntent and createMainContentFragment, so both must use
         * the same values.
         */
        private const val EXTRA_QUIZ = "quiz"
        private const val EXTRA_RECIPIENT_LIST = "recipients"

        fun createIntent(quiz: Quiz?, recipientList: RecipientList?): Intent {
            val intent = Intent(Edmodo.getInstance(), QuizSubmissionsActivity::class.java)
            intent.putExtra(EXTRA_QUIZ, quiz)
            intent.putExtra(EXTRA_RECIPIENT_LIST, recipientList)
            return intent
        }
    }
}
