/*
 * Adds classmates as the people section to the shared profile sections. On the student's own
 * profile it also shows the learning-style and career-goal rows. A tap on either row fetches the
 * profile metadata and opens a choice screen for a result. When the screen returns OK, the user it
 * hands back replaces mUser and the two labels are redrawn. Everything after super.onViewCreated
 * depends on mUser already holding the profile's user.
 */
package com.edmodo.app.page.profile.student

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.profile.ProfileMetadata
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.profile.ProfileActivity
import com.edmodo.app.page.profile.ProfileSectionsFragment
import com.edmodo.app.page.profile.student.view.ClassmatesSectionAdapter
import com.edmodo.app.util.ActivityUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * A student's profile sections: badges and classmates; on the student's own profile, the
 * learning style and the career goal, chosen from the profile metadata.
 */
class StudentProfileSectionsFragment : ProfileSectionsFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Other people's profiles stop here, so their choice rows keep whatever visibility the
        // layout gives them.
        if (mUser?.id != Session.getCurrentUserId()) return
        offer(R.id.tvLearningStyle, Code.PROFILE_LEARNING_STYLE) { LearningStyleListActivity.createIntent(it.learningStyles) }
        offer(R.id.tvCareerGoal, Code.PROFILE_CAREER_GOAL) { CareerGoalActivity.createIntent(it) }
        showChoices()
    }

    /** Shows the user's learning style and career goal beside their labels. */
    private fun showChoices() {
        // listOfNotNull drops a missing choice, so the row reads "Learning style" alone instead of
        // "Learning style: " or "Learning style: null".
        fun show(id: Int, label: Int, choice: String?) {
            view?.findViewById<TextView>(id)?.text = listOfNotNull(getString(label), choice).joinToString(": ")
        }
        show(R.id.tvLearningStyle, R.string.learning_style, mUser?.learningStyle?.type)
        show(R.id.tvCareerGoal, R.string.career_goal, mUser?.careerGoal?.title)
    }

    /** The choice screens hand back the updated user under "user". */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reads as "not OK, or neither of the two request codes", so only an accepted
        // learning-style or career-goal choice gets past.
        if (resultCode != Activity.RESULT_OK || requestCode != Code.PROFILE_LEARNING_STYLE && requestCode != Code.PROFILE_CAREER_GOAL) return
        // A result without a user leaves mUser and the labels as they were.
        mUser = data?.getParcelableExtra("user") ?: return
        showChoices()
    }

    /** Shows the choice [id]: a tap loads the profile metadata and opens the screen [screen] makes of it. */
    private fun offer(id: Int, requestCode: Int, screen: (ProfileMetadata) -> Intent) {
        // Does nothing while the fragment has no view or the layout lacks the row.
        val choice = view?.findViewById<View>(id) ?: return
        choice.visibility = View.VISIBLE
        choice.setOnClickListener {
            launchUI {
                try {
                    // Metadata is fetched again on every tap. A null answer opens nothing, and a
                    // network error shows a toast instead of the screen.
                    val metadata = withIO { OneAPI.service.getProfileMetadata() } ?: return@launchUI
                    ActivityUtil.startActivityForResult(this@StudentProfileSectionsFragment, screen(metadata), requestCode)
                } catch (e: NetworkError) {
                    NetworkErrorHandler.showToast(e)
                }
            }
        }
    }

    override suspend fun loadPeopleSection(user: User) {
        // Only the first page of classmates is loaded; classmates.total still reports the full
        // count, for the "more" cell.
        val classmates = withIO { OneAPI.service.getClassMates(1, user.id) }
        val adapter = ClassmatesSectionAdapter()
        showPeopleSection(getString(R.string.classmates), adapter, classmates.total, classmates.data.orEmpty()) {
            // isMoreCell tells the trailing "more" cell apart from a classmate cell: the "more"
            // cell opens the full list, and any other cell opens that classmate's profile.
            val intent = if (isMoreCell(adapter, classmates.total, it)) {
                ClassmatesListActivity.createIntent(user.id)
            } else {
                ProfileActivity.createIntent(adapter.getItem(it))
            }
            ActivityUtil.startActivity(context, intent)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(user: User?) = StudentProfileSectionsFragment().applyArguments { putParcelable("user", user) }
    }
}
