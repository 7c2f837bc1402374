/*
 * Hosts the assignment center screen as a single fragment, carrying an optional Group from the
 * launch Intent, through saved state, into AssignmentCenterTabFragment.
 */
package com.edmodo.app.page.todo.assignment

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.recipients.Group

class AssignmentCenterActivity : BaseSingleFragmentActivity() {
    private var mGroup: Group? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state takes priority over launch extras so the group survives recreation, and it
        // is read before super.onCreate so mGroup is already set when that call runs.
        val intent = savedInstanceState ?: intent?.extras
        if (intent != null) {
            mGroup = intent.getParcelable(PARAM_GROUP)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(PARAM_GROUP, mGroup)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        ActivityExtension.showBackButton(this)
        setTitle(R.string.whats_due)
    }

    override fun createMainContentFragment(): Fragment {
        return AssignmentCenterTabFragment.newInstance(mGroup)
    }

    companion object {
        private const val PARAM_GROUP = "group"

        fun createIntent(group: Group?): Intent {
            // The Intent is built on the application instance, so callers need no Activity of
            // their own, and a null group is put in as is.
            val intent = Intent(Edmodo.instance, AssignmentCenterActivity::class.java)
            intent.putExtra(PARAM_GROUP, group)
            return intent
        }
    }
}
