/*
 * Hosts a two-step subject picker. A subject list is shown first, choosing a subject swaps in a
 * sub-subject list for it, and choosing a sub-subject returns both as the activity result. The
 * toolbar title tracks whichever fragment is last in the fragment manager, refreshed on every back
 * stack change.
 */
package com.edmodo.app.page.group

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.datastructure.GroupSubject

class SelectSubjectActivity : BaseSingleFragmentActivity(),
    SelectSubjectFragment.SelectSubjectFragmentListener,
    SelectSubSubjectFragment.SelectSubSubjectFragmentListener {

    companion object {
        fun createIntent(subjects: List<GroupSubject?>?): Intent {
            return Intent(Edmodo.getInstance(), SelectSubjectActivity::class.java).putParcelableArrayListExtra(
                "subjects", subjects?.filterNotNullTo(ArrayList())
            )
        }
    }

    override fun createMainContentFragment(): Fragment {
        val subjects = intent.getParcelableArrayListExtra<GroupSubject>("subjects")
        return SelectSubjectFragment.newInstance(subjects, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showBackButton()

        // The listener keeps the title right after the sub-subject step is popped. The direct call
        // below sets it for the first screen.
        supportFragmentManager.addOnBackStackChangedListener { notifyTitleChange() }

        notifyTitleChange()
    }

    private fun notifyTitleChange() {
        // The last fragment in the manager's list is taken as the visible one. With no fragment
        // yet, the else branch gives the subject-area title.
        val currentFragment = supportFragmentManager.fragments.lastOrNull()

        when (currentFragment) {
            is SelectSubjectFragment -> setTitle(R.string.select_subject_area)
            is SelectSubSubjectFragment -> setTitle(R.string.select_subject)
            else -> setTitle(R.string.select_subject_area)
        }
    }

    //region NAVIGATION
    override fun onSubjectSelected(parentSubject: GroupSubject, subSubjects: List<GroupSubject.SubSubject>) {
        replaceMainContentFragment(
            SelectSubSubjectFragment.newInstance(parentSubject, subSubjects, false),
            true
        )
    }

    override fun onSubSubjectSelected(parentSubject: GroupSubject, subSubject: GroupSubject.SubSubject) {
        val intent = Intent().apply {
            putExtra("parent_subject", parentSubject)
            putExtra("subject", subSubject)
        }
        // The caller receives RESULT_OK with "parent_subject" and "subject" extras.
        setResult(RESULT_OK, intent)
        finish()
    }

    //endregion
}
