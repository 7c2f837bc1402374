/*
 * Shows a school-confirmation fragment built from the "school" and "from_page" intent extras. The
 * activity itself is the fragment's listener. When the fragment reports confirmation, the activity
 * returns RESULT_OK to its caller and closes.
 */
package com.edmodo.app.page.community

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.School

class ConfirmSchoolActivity : BaseSingleFragmentActivity(), ConfirmSchoolFragment.ConfirmSchoolFragmentListener {

    /**
     * Callback from ConfirmSchoolFragment; setting the result before finish() lets the caller's
     * onActivityResult see RESULT_OK.
     */
    override fun onSchoolConfirmed() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
    }

    override fun createMainContentFragment(): Fragment {
        // Both extras are read straight from the intent with no saved-state copy. Either may be
        // null if the intent lacked it.
        val school = intent?.getParcelableExtra<School>("school")

        val fromPage = intent?.getStringExtra("from_page")

        return ConfirmSchoolFragment.newInstance(school, fromPage)
    }

    companion object {

        fun createIntent(school: School?, fromPage: String?) = Intent(Edmodo.getInstance(), ConfirmSchoolActivity::class.java).apply {
            putExtra("school", school)
            putExtra("from_page", fromPage)
        }
    }
}
