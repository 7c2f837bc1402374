/*
 * Shows a list of learning styles supplied by the caller: createIntent stores them in the Intent
 * as a parcelable ArrayList under KEY_LEARNING_STYLES, and createMainContentFragment reads that
 * list back and passes it to LearningStyleListFragment.
 */
package com.edmodo.app.page.profile.student

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.profile.LearningStyle

class LearningStyleListActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityExtension.showBackButton(this)
    }

    /**
     * The extra may be absent, in which case the fragment gets an empty list.
     */
    override fun createMainContentFragment(): Fragment =
        LearningStyleListFragment.newInstance(intent.getParcelableArrayListExtra<LearningStyle>(KEY_LEARNING_STYLES).orEmpty())

    companion object {

        const val KEY_LEARNING_STYLES = "learningStyles"

        @JvmStatic
        fun createIntent(learningStyles: List<LearningStyle>?): Intent {
            val intent = Intent(Edmodo.getInstance(), LearningStyleListActivity::class.java)

            // Null entries are dropped, so the list 'a, null, b' is stored as 'a, b'; a null list
            // stores a null extra, which orEmpty turns into an empty list on read.
            intent.putParcelableArrayListExtra(KEY_LEARNING_STYLES, learningStyles?.filterNotNullTo(ArrayList()))

            return intent
        }
    }
}
