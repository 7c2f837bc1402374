package com.edmodo.app.page.todo.assignment.submissions

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.databinding.ActivityAssignmentSubmissionOpBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension.hideBackButton
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.library.util.cache.CacheHelper.getParcelCache
import com.edmodo.library.util.cache.CacheHelper.getParcelListCache
import com.edmodo.library.util.cache.CacheHelper.putParcelCache
import com.edmodo.library.util.cache.CacheHelper.putParcelListCache

/**
 * An activity that hosts the submission fragment of an assignment.
 */
class AssignmentSubmissionOpActivity: BaseActivity<ActivityAssignmentSubmissionOpBinding>() {

    companion object {
        private const val KEY_ASSIGNMENT = "assignment"
        private const val KEY_ATTACHMENTS = "attachments"

        /**
         * Creates the appropriate intent for this activity using the required data and cache helper.
         *
         * @param assignment required to show submission.
         * @param attachments optional attachments to show in assignment submission fragment.
         * @return intent that can be used to construct the activity.
         */
        fun createIntent(assignment: Assignment, attachments: List<Attachable>? = null): Intent = Intent(Edmodo.getInstance(),
                AssignmentSubmissionOpActivity::class.java).apply {
            // The assignment and attachments go through the cache helper rather than as plain
            // extras, and both are read back in createMainContentFragment.
            putParcelCache(this, KEY_ASSIGNMENT, assignment)
            putParcelListCache(this, KEY_ATTACHMENTS, attachments)
        }
    }

    override fun createBinding() = ActivityAssignmentSubmissionOpBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty title and no back button keep the submission screen free of the usual
        // navigation chrome.
        title = ""
        hideBackButton(this)
    }

    override fun createMainContentFragment(): Fragment? {
        // With no cached assignment, no content fragment is created.
        val assignment = getParcelCache<Assignment>(intent, KEY_ASSIGNMENT) ?: return null
        // Null list entries are dropped; a missing list stays null rather than becoming empty.
        val attachments = getParcelListCache<Attachable>(intent, KEY_ATTACHMENTS)?.filterNotNull()
        return AssignmentSubmissionOpFragment.newInstance(assignment, attachments)
    }
}
