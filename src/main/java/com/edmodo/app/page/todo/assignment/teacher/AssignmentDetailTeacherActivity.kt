/*
 * Hosts a teacher's view of one assignment's submissions. Callers build the Intent with
 * createIntent, which stores the timeline item and group list through CacheHelper and puts the
 * positions and prepare action into plain extras. onCreate reads the cached timeline item and sets
 * up the app bar. The subtitle shows the assignment title and opens the instructions screen, with
 * a tooltip that stops showing once its preference is set. createMainContentFragment turns the
 * extras into arguments for AssignmentDetailTeacherFragment.
 */
package com.edmodo.app.page.todo.assignment.teacher

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityTeacherAssignmentDetailBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.todo.assignment.data.AssignmentGroup
import com.edmodo.app.page.todo.assignment.instruction.AssignmentInstructionsActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.widget.ViewTooltip
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.core.kotlin.setTextColorResource
import com.edmodo.library.util.cache.CacheHelper

class AssignmentDetailTeacherActivity : BaseActivity<ActivityTeacherAssignmentDetailBinding>() {

    /**
     * Null when the cache has nothing under "timeline_item". Every use below goes through a safe
     * call or cast, so a missing item leaves the subtitle hidden and gives an assignment id of 0L.
     */
    private var timelineItem: TimelineItem? = null

    override fun createBinding(): ActivityTeacherAssignmentDetailBinding {
        return ActivityTeacherAssignmentDetailBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.run {
            // The key must match the one written in createIntent.
            timelineItem = CacheHelper.getParcelCache(this, "timeline_item")
        }
        // The item is read before super.onCreate, so it is already set if the base class builds
        // the main content fragment during its own onCreate.
        super.onCreate(savedInstanceState)
        showBackButton()
        // The window title is emptied so only the custom tvTitle and tvSubtitle carry text.
        title = ""

        binding.appBarLayout.apply {
            tvTitle.isVisible = true
            tvTitle.text = getString(R.string.assignment_submission)

            tvSubtitle.setTextColorResource(R.color.core_blue2_dark)
            tvSubtitle.isVisible = timelineItem?.content is Assignment
            tvSubtitle.text = when ((timelineItem?.content as? Assignment)?.title) {
                // A null title (which includes non-Assignment content) and an empty title both
                // show the view-instructions string. For example, "" shows that string, while
                // "Essay 1" shows "Essay 1".
                null, "" -> getString(R.string.view_instructions)
                else -> (timelineItem?.content as? Assignment)?.title
            }
            // Clicking opens the instructions screen only when the content is an Assignment;
            // otherwise the click does nothing.
            tvSubtitle.setOnClickListener(2_000L) {
                (timelineItem?.content as? Assignment)?.let {
                    ActivityUtil.startActivity(
                        this@AssignmentDetailTeacherActivity,
                        AssignmentInstructionsActivity.createIntent(it)
                    )
                }
            }
            showTooltipIfNeed()
        }
    }

    override fun createMainContentFragment(): Fragment {
        // A missing extra falls back to ACTION_VIEW.
        val action = intent.getIntExtra(ACTION_EXTRA, ACTION_VIEW)
        // Example: action 2 makes this true, so the fifth argument is 1. Action 4 sets
        // needUndoTurnedIn and leaves the fifth argument at 0. Any other value gives 0 and false.
        val needShowMarkTurnedInDialog = action == ACTION_MARK_AS_TURNED_IN
        val needUndoTurnedIn = action == ACTION_UNSUBMIT
        return AssignmentDetailTeacherFragment.newInstance(
            (timelineItem?.content as? Assignment)?.id ?: 0L,
            CacheHelper.getParcelListCache<AssignmentGroup>(intent, "assignment_groups").orEmpty(),
            intent.getIntExtra(
                "selected_group_position",
                0
            ),
            intent.getIntExtra(
                "selected_submitter_position_in_group",
                0
            ),
            // The list screen sends 2 for an unread comment (the comments tab, index 1) and 4 to
            // grade (the grade controller shown at once).
            if (needShowMarkTurnedInDialog) 1 else 0,
            needUndoTurnedIn
        )
    }

    private fun showTooltipIfNeed() {
        // The tooltip shows only while this preference reads false. The onHide listener sets it to
        // true, so once the tooltip has been hidden it is not shown again.
        if (!SharedPref.get(SharedPrefKey.SHOW_TIP_FOR_NEW_ASSIGNMENT_GRADING)) {
            // Auto-hide is off, so the tooltip stays until it is tapped or the user touches
            // outside it.
            ViewTooltip.on(binding.appBarLayout.tvSubtitle)
                .text(getString(R.string.new_assignment_instructions_tip))
                .maxWidth(0.6f).textSize(TypedValue.COMPLEX_UNIT_SP, 12F)
                .color(ResourcesCompat.getColor(resources, R.color.core_blue4, null))
                .position(ViewTooltip.Position.BOTTOM).autoHide(false, 0L).clickToHide(true)
                .canceledOnTouchOutside(true)
                .animation(ViewTooltip.FadeTooltipAnimation(250L))
                .onHide(object : ViewTooltip.ListenerHide {
                    override fun onHide(view: View?) {
                        SharedPref.set(SharedPrefKey.SHOW_TIP_FOR_NEW_ASSIGNMENT_GRADING, true)
                    }
                })
                .show()
        }
    }

    companion object {

        /**
         * Extra key for the prepare action that createMainContentFragment reads.
         */
        const val ACTION_EXTRA = "action"

        const val ACTION_VIEW = 1

        const val ACTION_MARK_AS_TURNED_IN = 2

        const val ACTION_UNSUBMIT = 4

        /**
         * Create AssignmentDetailTeacherActivity Intent.
         *
         * @param timelineItem                     A timelineItem with Assignment
         * @param assignmentGroups                 A list of AssignmentGroup
         * @param selectedGroupPosition            The position of the group which should be highlighted in header bar.
         * @param selectedSubmitterPositionInGroup The position of student name in the group which should be highlighted in
         * header bar.
         * @param prepareAction                    Set how to prepare current page. <br></br>
         * Possible values are [ACTION_VIEW], [ACTION_MARK_AS_TURNED_IN] and [ACTION_UNSUBMIT].<br></br>
         * [ACTION_VIEW]: Default value if you didn't pass in any prepare action value into the Intent.<br></br>
         * [ACTION_MARK_AS_TURNED_IN]: Opens the fragment with the marking turned-in process.<br></br>
         * [ACTION_UNSUBMIT]: Opens the fragment with the undo turned-in process.
         *
         * @return Intent that opens AssignmentDetailTeacherActivity
         */
        @JvmOverloads
        @JvmStatic
        fun createIntent(
            timelineItem: TimelineItem,
            assignmentGroups: List<AssignmentGroup>?,
            selectedGroupPosition: Int,
            selectedSubmitterPositionInGroup: Int,
            prepareAction: Int = ACTION_VIEW
        ): Intent {
            // The application instance serves as the Context, so this Intent can be built without
            // a calling activity.
            val intent = Intent(Edmodo.getInstance(), AssignmentDetailTeacherActivity::class.java)
            // These cache keys must match the reads in onCreate and createMainContentFragment. A
            // null assignmentGroups list is read back there as an empty list through orEmpty.
            CacheHelper.putParcelCache(intent, intent, "timeline_item", timelineItem)
            CacheHelper.putParcelListCache(intent, intent, "assignment_groups", assignmentGroups)
            intent.run {
                putExtra(
                    "selected_group_position",
                    selectedGroupPosition
                )
                putExtra(
                    "selected_submitter_position_in_group",
                    selectedSubmitterPositionInGroup
                )
                // The action is stored as given and is not checked. Values other than 2 and 4
                // behave like ACTION_VIEW in createMainContentFragment.
                putExtra(ACTION_EXTRA, prepareAction)
            }
            return intent
        }
    }
}
