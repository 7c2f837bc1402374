/*
 * Hosts the quiz assignment flow. QuizComposerFragment is built from the quiz content and
 * recipient extras that createIntent sets. When the fragment reports a successful assignment, the
 * activity swaps in QuizComposerStatusFragment and marks the result OK for the caller. The extra
 * keys are string literals repeated in createIntent and createMainContentFragment, so both must
 * change together.
 */
package com.edmodo.app.page.todo.quiz

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.quizzes.QuizContent
import com.edmodo.app.model.datastructure.recipients.BaseRecipient

class QuizComposerActivity : BaseSingleFragmentActivity(), QuizComposerFragment.Listener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
    }

    override fun createMainContentFragment(): Fragment {
        return QuizComposerFragment.newInstance(
            intent.getParcelableExtra("quiz_content"),
            intent.getParcelableExtra("recipient")
        )
    }

    //region QuizComposerFragment.Listener

    override fun onAssignQuizSuccessfully(quiz: Quiz) {
        // The activity stays open on the status screen, but setting RESULT_OK now means the caller
        // sees success whenever the user finally leaves.
        replaceMainContentFragment(QuizComposerStatusFragment.newInstance(quiz))
        setResult(Activity.RESULT_OK)
    }

    //endregion

    companion object {

        fun createIntent(quizContent: QuizContent?, recipient: BaseRecipient?): Intent {
            val intent = Intent(Edmodo.getInstance(), QuizComposerActivity::class.java)
            intent.putExtra("quiz_content", quizContent)
            intent.putExtra("recipient", recipient)
            return intent
        }
    }
}
