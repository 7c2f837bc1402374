/*
 * Hosts CreateGroupFragment and passes it three settings: the group user type, whether this is the
 * first group, and whether to track analytics. They are read from the saved state or the launch
 * Intent and written back on save, so they survive recreation. Pressing back can send a cancel
 * event and open the navigation tab screen.
 */
package com.edmodo.app.page.group

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.page.launch.NavigationTabActivity
import com.edmodo.app.track.TrackMixPanel
import com.edmodo.app.util.ActivityUtil

class CreateGroupActivity : BaseSingleFragmentActivity() {
    private var mCreatingFirstGroup = false
    private var mGroupUserType = 0
    private var mTrackAnalytics = false

    companion object {

        fun createIntent(
            groupUserType: Int,
            creatingFirstGroup: Boolean,
            trackAnalytics: Boolean
        ): Intent {
            return Intent(Edmodo.instance, CreateGroupActivity::class.java).apply {
                putExtra("group_user_type", groupUserType)
                putExtra("creating_first_group", creatingFirstGroup)
                putExtra("track_analytics", trackAnalytics)
            }
        }
    }

    override fun onBackPressed() {
        if (mTrackAnalytics) {
            TrackMixPanel.GroupGroupCreateCancel().send()
        }
        // For a first group, the navigation tab screen is started before the normal back handling
        // runs.
        if (mCreatingFirstGroup) {
            ActivityUtil.startActivity(this, NavigationTabActivity.createIntent(101))
        }
        super.onBackPressed()
    }

    override fun createMainContentFragment(): Fragment {
        return CreateGroupFragment.newInstance(mGroupUserType, mCreatingFirstGroup, mTrackAnalytics)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state takes priority over the Intent extras, and with neither the fields stay 0
        // and false. They are set before super.onCreate, so a fragment built during it gets these
        // values and not the defaults.
        val args: Bundle? = savedInstanceState ?: intent?.extras

        args?.let {
            mGroupUserType = it.getInt("group_user_type")
            mCreatingFirstGroup = it.getBoolean("creating_first_group")
            mTrackAnalytics = it.getBoolean("track_analytics")
        }

        super.onCreate(savedInstanceState)
        showBackButton()
        setClearHomeAsUpIndicator()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("group_user_type", mGroupUserType)
        outState.putBoolean("creating_first_group", mCreatingFirstGroup)
        outState.putBoolean("track_analytics", mTrackAnalytics)
        super.onSaveInstanceState(outState)
    }
}
