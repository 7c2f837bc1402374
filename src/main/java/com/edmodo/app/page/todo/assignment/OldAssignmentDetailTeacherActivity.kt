/*
 * Hosts the teacher's assignment detail fragment as the activity's only content and shows a back
 * button. createIntent stores the recipient as an extra, createMainContentFragment reads it back
 * under the same key, and that fragment receives it.
 */
package com.edmodo.app.page.todo.assignment

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.assignments.AssignmentRecipient

class OldAssignmentDetailTeacherActivity : BaseSingleFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityExtension.showBackButton(this)
    }

    override fun createMainContentFragment(): Fragment {
        val assignmentRecipient =
            this.intent.getParcelableExtra<AssignmentRecipient?>(ARG_ASSIGNMENT_RECIPIENT)
        return OldAssignmentDetailTeacherFragment.Companion.newInstance(assignmentRecipient)
    }

    companion object {
        /**
         * This key must be the same in createIntent and createMainContentFragment, or the fragment
         * receives null.
         */
        private const val ARG_ASSIGNMENT_RECIPIENT: String = "assignment_recipient"

        fun createIntent(recipient: AssignmentRecipient?): Intent {
            // The application instance serves as the Intent's context, so callers do not need
            // their own Context.
            val context: Context? = Edmodo.Companion.getInstance()
            val intent = Intent(
                context,
                OldAssignmentDetailTeacherActivity::class.java
            )
            intent.putExtra(
                ARG_ASSIGNMENT_RECIPIENT,
                recipient
            )
            return intent
        }
    }
}
