/*
 * Opens a badge list screen for one user. createIntent stores a user id and a badge type as extras
 * under the fragment's keys, and createMainContentFragment reads them back to build the fragment.
 */
package com.edmodo.app.page.profile

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity

class BadgeListActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityExtension.showBackButton(this)
    }

    override fun createMainContentFragment(): Fragment {
        // If the intent or an extra is missing, the id becomes 0 and the type stays null. Both are
        // passed to the fragment unchanged.
        val awardeeId = intent?.getLongExtra(BadgeListFragment.USER_ID_KEY, 0L) ?: 0L
        val badgeType = intent?.getStringExtra(BadgeListFragment.TYPE_KEY)
        return BadgeListFragment.newInstance(awardeeId, badgeType)
    }

    companion object {

        fun createIntent(userId: Long, badgeType: String): Intent {
            return Intent(Edmodo.getInstance(), BadgeListActivity::class.java).apply {
                putExtra(BadgeListFragment.USER_ID_KEY, userId)
                putExtra(BadgeListFragment.TYPE_KEY, badgeType)
            }
        }
    }
}
