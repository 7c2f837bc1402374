/*
 * Hosts the upcoming-items screen for one group as a single-fragment activity. createIntent stores
 * the group under the "group" extra, and onCreate reads it back. onSaveInstanceState writes it
 * under the same key so it survives recreation. createMainContentFragment passes it on to
 * GroupUpcomingFragment.
 */
package com.edmodo.app.page.todo.calendar

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.recipients.Group

class GroupUpcomingActivity: BaseSingleFragmentActivity(){

    companion object {
        @JvmStatic
        fun createIntent(group: Group?): Intent {
            val intent = Intent(Edmodo.getInstance(), GroupUpcomingActivity::class.java)
            intent.putExtra("group", group)
            return intent
        }
    }
    private var mGroup: Group? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state wins over intent extras on recreation. mGroup is set before super.onCreate
        // so it is ready if the base class builds the fragment there.
        val extras = savedInstanceState ?: intent?.extras
        extras?.let {
            mGroup = it.getParcelable("group")
        }
        super.onCreate(savedInstanceState)
        this.setTitle(R.string.upcoming)
        ActivityExtension.showBackButton(this as AppCompatActivity, R.drawable.svg_ic_close_black)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("group", mGroup)
        super.onSaveInstanceState(outState)
    }

    override fun createMainContentFragment(): Fragment? {
        return GroupUpcomingFragment.newInstance(mGroup)
    }
}
