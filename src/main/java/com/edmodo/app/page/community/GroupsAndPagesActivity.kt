/*
 * Single-fragment activity that shows the groups-and-pages tab fragment with a back button. As the
 * following-communities listener, it opens the community details screen for a clicked followed
 * community, and its static createIntent builds the launch intent from the application instance.
 */
package com.edmodo.app.page.community

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.page.community.fragment.FollowingCommunitiesFragment
import com.edmodo.app.util.ActivityUtil

class GroupsAndPagesActivity : BaseSingleFragmentActivity(), FollowingCommunitiesFragment.FollowingCommunitiesFragmentListener{
    override fun createMainContentFragment(): Fragment {
        return GroupsAndPagesTabsFragment()
    }

    companion object {
        fun createIntent() : Intent = Intent(Edmodo.getInstance(), GroupsAndPagesActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
    }

    /**
     * The community may be null; it is passed on unchanged, together with the flag true, to the
     * details intent.
     */
    override fun onFollowedCommunityClick(community: Community?) {
        ActivityUtil.startActivity(this, CommunityDetailsActivity.createIntent(community, true))
    }

}
