/*
 * Hosts the timeline filter fragment in a single-fragment activity. createIntent packs the
 * show-event flag and the selected ids into extras, and createMainContentFragment reads the same
 * keys back to build the fragment. onCreate adds the back button, and the title is set again on
 * every resume.
 */
package com.edmodo.app.page.todo

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity

class TimelineFilterActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
    }

    override fun onResume() {
        super.onResume()
        setTitle(R.string.filter)
    }

    override fun createMainContentFragment(): Fragment {
        val intent = intent
        // Defaults to false when the intent carries no flag.
        val showEvent = intent.getBooleanExtra(EXTRA_SHOW_EVENT, false)
        // Null when createIntent was given a null list.
        val groupPositions = intent.getLongArrayExtra(EXTRA_SELECTED_GROUP_POSITIONS)

        return TimelineFilterFragment.newInstance(showEvent, groupPositions)
    }

    companion object {

        private const val EXTRA_SHOW_EVENT = "show_event"
        private const val EXTRA_SELECTED_GROUP_POSITIONS = "selected_group_position"

        fun createIntent(
            showEvent: Boolean,
            selectedGroups: List<Long>?
        ): Intent {
            val intent = Intent(Edmodo.getInstance(), TimelineFilterActivity::class.java)
            intent.putExtra(EXTRA_SHOW_EVENT, showEvent)
            // A null list stays null, so the extra holds null and the fragment receives null.
            val longArray = selectedGroups?.toLongArray()
            intent.putExtra(EXTRA_SELECTED_GROUP_POSITIONS, longArray)
            return intent
        }
    }
}
