/*
 * Hosts the manual location search fragment in a single-fragment activity with a back button. It
 * also holds the request code and the result extra keys that the fragment uses when it returns a
 * chosen location name and search keyword.
 */
package com.edmodo.app.page.profile.settings

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity

class ManualLocationActivity : BaseSingleFragmentActivity() {

    /**
     * Created once per activity instance, so every call to createMainContentFragment returns this
     * same fragment object.
     */
    private val mManualLocationFragment = ManualLocationFragment()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        ActivityExtension.showBackButton(this)
    }

    override fun createMainContentFragment(): Fragment {

        return mManualLocationFragment
    }

    companion object {

        /**
         * Request code a caller can use when starting this activity for a result. The fragment
         * then sets RESULT_OK with the two extras below.
         */
        const val REQUEST_CODE_MANUAL_LOCATION = 1

        const val FIELD_LOCATION_NAME = "location_name"

        const val FIELD_LOCATION_SEARCH = "location_search"

        fun createIntent(): Intent {

            return Intent(Edmodo.getInstance(), ManualLocationActivity::class.java)
        }
    }
}
