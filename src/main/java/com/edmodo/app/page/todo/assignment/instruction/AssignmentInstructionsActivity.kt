/*
 * Screen that shows an assignment's instructions, titled and with a back button. createIntent
 * stores the assignment through CacheHelper under the key "assignment". createMainContentFragment
 * reads it back under that same key and hands it to AssignmentInstructionsFragment. The two keys
 * must stay identical. If they differ, the fragment receives null.
 */
package com.edmodo.app.page.todo.assignment.instruction

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityAssignmentInstructionsBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.library.util.cache.CacheHelper

class AssignmentInstructionsActivity : BaseActivity<ActivityAssignmentInstructionsBinding>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = getString(R.string.instructions)
        showBackButton()
    }

    override fun createBinding(): ActivityAssignmentInstructionsBinding = ActivityAssignmentInstructionsBinding.inflate(layoutInflater)

    override fun createMainContentFragment(): Fragment {
        // Reads with the key written in createIntent; a missing entry yields a null assignment,
        // which the fragment also accepts.
        val assignment: Assignment? = CacheHelper.getParcelCache(intent, "assignment") as Assignment?

        return AssignmentInstructionsFragment.newInstance(assignment)
    }

    companion object {
        @JvmStatic
        fun createIntent(assignment: Assignment?): Intent {
            // Built from the app-wide Edmodo.instance context, so callers need only pass the
            // assignment.
            val intent = Intent(Edmodo.instance, AssignmentInstructionsActivity::class.java)
            CacheHelper.putParcelCache(intent, intent, "assignment", assignment)

            return intent
        }
    }
}
