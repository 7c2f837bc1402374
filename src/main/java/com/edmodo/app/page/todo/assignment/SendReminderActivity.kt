/*
 * Hosts SendReminderFragment. createIntent packs the assignment, its groups and the ids of
 * students who have not viewed it, and createMainContentFragment unpacks them into the fragment's
 * arguments. The fragment sets this activity's result and finishes it.
 */
package com.edmodo.app.page.todo.assignment

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.page.todo.assignment.data.AssignmentGroup
import com.edmodo.library.util.cache.CacheHelper

/**
 * Writes a reminder about an assignment to the students who have not viewed it.
 * @see SendReminderFragment
 */
class SendReminderActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
    }

    /**
     * Missing extras become a null assignment, no groups or no ids; with no groups or no ids, the
     * fragment lists no students.
     */
    override fun createMainContentFragment(): Fragment = SendReminderFragment.newInstance(
        intent.getParcelableExtra("assignment"),
        CacheHelper.getParcelListCache<AssignmentGroup>(intent, "assignment_groups").orEmpty(),
        intent.getLongArrayExtra("not_viewed_user_ids") ?: LongArray(0)
    )

    companion object {
        /**
         * @param notViewedUserIds The students the reminder goes to, all chosen at first.
         */
        fun createIntent(
            timelineItemId: String,
            assignment: Assignment,
            groups: List<AssignmentGroup>,
            notViewedUserIds: LongArray
        ): Intent {
            // Built on the application instance, so a caller needs no Activity context to create
            // it.
            val intent = Intent(Edmodo.getInstance(), SendReminderActivity::class.java)
            // The groups go through CacheHelper, as for the teacher's detail screen.
            CacheHelper.putParcelListCache(intent, intent, "assignment_groups", groups)
            return intent.putExtra("timeline_item_id", timelineItemId)
                .putExtra("assignment", assignment)
                .putExtra("not_viewed_user_ids", notViewedUserIds)
        }
    }
}
