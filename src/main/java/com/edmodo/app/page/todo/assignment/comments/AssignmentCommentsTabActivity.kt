/*
 * Screen that shows the comments for one assignment submission. createIntent puts the submitter id
 * and notification ids into the intent as extras and stores the timeline item through CacheHelper;
 * onCreate reads them back before the base setup runs. The assignment is taken from the timeline
 * item's content and supplies the toolbar title and, through createMainContentFragment, the id and
 * notification ids given to AssignmentCommentsFragment. The activity also answers
 * AssignmentUserInfoGetter queries from its fields.
 */
package com.edmodo.app.page.todo.assignment.comments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityAssignmentCommentsTabBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.todo.assignment.data.AssignmentUserInfoGetter
import com.edmodo.library.util.cache.CacheHelper

class AssignmentCommentsTabActivity : BaseActivity<ActivityAssignmentCommentsTabBinding>(), AssignmentUserInfoGetter {
    companion object {
        /**
         * Builds the intent from the application instance, not a caller context.
         */
        fun createIntent(submitterId: Long, timelineItem: TimelineItem?, notificationIds: String?): Intent {
            val context: Context =
                Edmodo.getInstance()
            val intent = Intent(context, AssignmentCommentsTabActivity::class.java)
            intent.putExtra("submitter_id", submitterId)
            intent.putExtra("notification_ids", notificationIds)
            // The timeline item goes through CacheHelper instead of a plain extra, and onCreate
            // reads it back from the same intent under the same "timeline_item" key.
            CacheHelper.putParcelCache(intent, intent, "timeline_item", timelineItem)
            return intent
        }
    }

    private var submitterId: Long = 0
    private var submitterName: String? = null
    private var submitterAvatar: String? = null
    private var notificationIds: String? = null
    private var timelineItem: TimelineItem? = null

    override fun getSubmitterId(): Long {
        return submitterId
    }

    fun setSubmitterId(submitterId: Long) {
        this.submitterId = submitterId
    }

    override fun getSubmitterName(): String? {
        return submitterName
    }

    override fun getSubmitterAvatar(): String? {
        return submitterAvatar
    }

    /**
     * Gives null when there is no timeline item or when its content is not an Assignment.
     */
    private fun getAssignment(): Assignment? {
        if (timelineItem == null) {
            return null
        }
        return timelineItem!!.content as? Assignment
    }

    override fun createBinding(): ActivityAssignmentCommentsTabBinding {
        return ActivityAssignmentCommentsTabBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val intent = intent
        if (intent != null) {
            // A missing submitter extra leaves the id at 0.
            setSubmitterId(intent.getLongExtra("submitter_id", 0))
            notificationIds = intent.getStringExtra("notification_ids")
            timelineItem = CacheHelper.getParcelCache<TimelineItem>(
                intent,
                "timeline_item"
            )
        }
        // The fields are filled before super.onCreate, so any base-class setup that runs during it
        // already sees them.
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
        // The default title is cleared so that the custom title and subtitle views in the app bar
        // are shown instead.
        setTitle("")
        binding.appBarLayout.tvTitle.visibility = View.VISIBLE
        binding.appBarLayout.tvTitle.text = getAssignment()?.title
        binding.appBarLayout.tvSubtitle.visibility = View.VISIBLE
        binding.appBarLayout.tvSubtitle.text = getString(R.string.assignment_comments)
    }

    /**
     * Without an assignment, the fragment receives id 0.
     */
    override fun createMainContentFragment(): Fragment {
        val assignment = getAssignment()
        return AssignmentCommentsFragment.newInstance(assignment?.id ?: 0, notificationIds)
    }
}
