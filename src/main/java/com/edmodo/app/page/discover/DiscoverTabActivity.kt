/*
 * Hosts the discover tab screen: a single-fragment activity titled with the discover string,
 * showing a close icon as its back button, whose main content is a new DiscoverTabFragment.
 */
package com.edmodo.app.page.discover

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.page.discover2.DiscoverTabFragment

class DiscoverTabActivity : BaseSingleFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.discover)
        ActivityExtension.showBackButton(this, R.drawable.svg_ic_close_black)
    }

    override fun createMainContentFragment(): Fragment {
        return DiscoverTabFragment.newInstance()
    }
}
