/*
 * Hosts a GroupListFragment as the screen's single content fragment. On every resume it shows the
 * back button and sets the title to the groups string, so both are applied again after returning
 * from another screen.
 */
package com.edmodo.app.page.group

import android.content.Intent

import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton

class GroupListActivity : BaseSingleFragmentActivity() {
    override fun onResume() {
        super.onResume()
        showBackButton()
        setTitle(R.string.groups)
    }

    override fun createMainContentFragment(): Fragment = GroupListFragment()

    companion object {
        fun createIntent() = Intent(Edmodo.instance, GroupListActivity::class.java)
    }
}
