/*
 * Hosts the groups-and-pages tab fragment behind a back button, with no extras needed to start it.
 */
package com.edmodo.app.page.community

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity

class EnterpriseGroupsAndPagesActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
    }

    override fun createMainContentFragment(): Fragment {
        return EnterpriseGroupsAndPagesTabsFragment()
    }

    companion object {

        fun createIntent() = Intent(Edmodo.getInstance(), EnterpriseGroupsAndPagesActivity::class.java)
    }

}
