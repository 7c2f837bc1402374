/*
 * Hosts ArchivedClassesFragment as the only content of a screen that shows a back button, and
 * createIntent builds the Intent that opens it using the application instance as the context.
 */
package com.edmodo.app.page.group

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton

class ArchivedClassesActivity : BaseSingleFragmentActivity() {
    companion object {

        fun createIntent(): Intent {
            return Intent(Edmodo.instance, ArchivedClassesActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showBackButton()
    }

    override fun createMainContentFragment(): Fragment {
        return ArchivedClassesFragment()
    }
}
