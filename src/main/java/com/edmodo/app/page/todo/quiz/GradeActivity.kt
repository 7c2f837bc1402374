/*
 * Hosts one grading screen, chosen from its launch intent. createMainContentFragment shows
 * GradeFragment when an "assignment_recipient" extra is present and QuizGradeFragment otherwise.
 * The two createIntent overloads set exactly the extras each branch reads, so the key strings in
 * both places must stay in step.
 */
package com.edmodo.app.page.todo.quiz

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.assignments.AssignmentRecipient

class GradeActivity : BaseSingleFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityExtension.showBackButton(this)

        setClearHomeAsUpIndicator()
    }

    override fun createMainContentFragment(): Fragment? {
        val item = intent.getParcelableExtra<AssignmentRecipient>("assignment_recipient")
        var fragment: Fragment? = null
        if (item != null) {
            fragment = GradeFragment.newInstance(item)
        }
        else {
            // Missing extras fall back to 0 and 0.0, so an intent carrying neither a recipient nor
            // quiz data still opens QuizGradeFragment with those defaults.
            val questionId = intent.getLongExtra("quiz_question_id", 0)
            val totalGrade = intent.getDoubleExtra("grade_total", 0.0)
            fragment = QuizGradeFragment.newInstance(questionId, totalGrade)
        }

        return fragment
    }

    companion object {

        fun createIntent(recipient: AssignmentRecipient): Intent {
            // Edmodo.instance supplies the context, so callers need no Context of their own to
            // build the intent.
            val intent = Intent(Edmodo.instance, GradeActivity::class.java)
            intent.putExtra("assignment_recipient", recipient)
            return intent
        }


        fun createIntent(questionId: Long, totalGrade: Double): Intent {
            val intent = Intent(Edmodo.instance, GradeActivity::class.java)
            intent.putExtra("quiz_question_id", questionId)
            intent.putExtra("grade_total", totalGrade)
            return intent
        }
    }
}
