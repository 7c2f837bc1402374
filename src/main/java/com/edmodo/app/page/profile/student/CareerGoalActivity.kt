/*
 * Hosts the career-goal screens for one ProfileMetadata, which travels in the launching Intent
 * under the "metadata" key through CacheHelper and is written into the saved state again so a
 * recreated activity reads it from there. The first fragment lists the metadata's career
 * categories, and when that fragment reports a click through CareerCategoryClickListener, the
 * activity swaps in the goals of that category. The metadata is read before super.onCreate, so the
 * field is already set if the base activity builds the first fragment during that call.
 */
package com.edmodo.app.page.profile.student

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.profile.CareerCategory
import com.edmodo.app.model.datastructure.profile.ProfileMetadata
import com.edmodo.app.page.profile.student.fragment.CareerGoalListFragment
import com.edmodo.library.util.cache.CacheHelper

class CareerGoalActivity :
        BaseSingleFragmentActivity(),
        CareerGoalFragment.CareerCategoryClickListener {

    private var mProfileMetadata: ProfileMetadata? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // check data from savedInstanceState or Intent data
        val bundle = savedInstanceState ?: intent?.extras
        // Saved state wins over the Intent extras; when both are null the field stays null, and
        // both fragments then get null categories and goals.
        bundle?.let {
            mProfileMetadata = CacheHelper.getParcelCache(it, "metadata") as ProfileMetadata?
        }

        super.onCreate(savedInstanceState)

        ActivityExtension.showBackButton(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // save the profile metadata to avoid data lost if this Activity is recreated
        CacheHelper.putParcelCache(outState, this, "metadata", mProfileMetadata)

        super.onSaveInstanceState(outState)
    }

    override fun createMainContentFragment(): Fragment {
        // The categories are copied into the fragment's arguments, so this fragment does not see
        // later changes to the field.
        return CareerGoalFragment.newInstance(mProfileMetadata?.careerCategories)
    }

    /**
     * The clicked category, even when null, is passed both to the new fragment and to
     * getCareerGoals to pick its goals.
     */
    override fun onCareerCategoryItemClick(careerCategory: CareerCategory?) {
        // show the career goals of the clicked category
        replaceMainContentFragment(
                CareerGoalListFragment.newInstance(careerCategory, mProfileMetadata?.getCareerGoals(careerCategory)),
                true
        )
    }

    companion object {

        @JvmStatic
        fun createIntent(metadata: ProfileMetadata?): Intent {
            val intent = Intent(Edmodo.getInstance(), CareerGoalActivity::class.java)

            CacheHelper.putParcelCache(intent, intent, "metadata", metadata)

            return intent
        }
    }
}
