/*
 * Hosts one SelectInterestFragment, passing it the per-page string from the launching intent. A
 * back press goes to the fragment before the normal back handling, and activity results are
 * forwarded to it.
 */
package com.edmodo.app.page.stream.hashtag

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton

class SelectInterestActivity : BaseSingleFragmentActivity()  {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showBackButton()
    }

    override fun createMainContentFragment(): Fragment {
        // Null when the intent has no per-page extra, and it is passed to the fragment as null.
        val perPage = intent.getStringExtra(KEY_PER_PAGE)
        return SelectInterestFragment.newInstance(perPage)
    }

    override fun onBackPressed() {
        (mainContentFragment as? SelectInterestFragment)?.onBackPressed()
        super.onBackPressed()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every result to the hosted fragment once the base class has handled it.
        mainContentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        internal const val KEY_PER_PAGE = "per_page"
        const val PER_PAGE_HOME = "home_page"
        const val PER_PAGE_PROFILE = "profile_page"
        /**
         * Builds the intent from the application instance, so any caller can create it without an
         * activity context.
         */
        fun createIntent(perPage: String?): Intent =
                Intent(Edmodo.getInstance(), SelectInterestActivity::class.java).apply {
                    putExtra(KEY_PER_PAGE, perPage)
                }
    }
}
