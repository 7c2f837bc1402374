/*
 * Hosts one community's screen and picks which fragment shows it. The community and a flag for the
 * joined-group button arrive as intent extras built by createIntent. They are reloaded from saved
 * state on recreation and written back in onSaveInstanceState under the same keys.
 * createMainContentFragment then chooses a tabbed premium view, an institutional view or a plain
 * stream.
 */
package com.edmodo.app.page.community

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.community.fragment.CommunityStreamFragment
import com.edmodo.app.page.community.fragment.InstitutionalCommunityDetailsFragment
import com.edmodo.library.core.kotlin.launchIO

class CommunityDetailsActivity : BaseSingleFragmentActivity() {

    private var mCommunity: Community? = null
    private var mShowJoinedGroup: Boolean = false

    override fun onResume() {
        super.onResume()
        mCommunity?.let { setTitle(it.name) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state is checked before the launch extras, so values restored after recreation win
        // over the original intent. The fields are filled before super.onCreate, so they are set
        // before the base-class setup runs.
        val bundle = savedInstanceState ?: intent?.extras
        if (bundle != null) {
            mCommunity = bundle.getParcelable("community")
            mShowJoinedGroup = bundle.getBoolean("list_show_joined_group_btn")
        }
        // finish() only asks for the activity to close. The rest of onCreate still runs with a
        // null community.
        if (mCommunity == null) {
            finish()
        }

        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
        // Starts a background request for the current user; its result is not used here.
        launchIO { OneAPI.service.getMe() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("community", mCommunity)
        outState.putBoolean("list_show_joined_group_btn", mShowJoinedGroup)
        super.onSaveInstanceState(outState)
    }

    override fun createMainContentFragment(): Fragment {
        return when {
            // Premium is tested first, so a premium school or district community still gets the
            // tabbed view. A null community matches neither test and falls to the stream fragment.
            mCommunity?.isPremium == true ->
                CommunityDetailsFragment.newInstance(mCommunity, mShowJoinedGroup)

            // school (5) and district (2) communities
            mCommunity?.type == Community.TYPE_SCHOOL || mCommunity?.type == Community.TYPE_DISTRICT ->
                InstitutionalCommunityDetailsFragment.newInstance(mCommunity)

            else -> CommunityStreamFragment.newInstance(mCommunity)
        }
    }

    companion object {

        @JvmStatic
        fun createIntent(community: Community?): Intent {
            return createIntent(community, false)
        }

        @JvmStatic
        fun createIntent(community: Community?, showJoinedGroup: Boolean): Intent {
            return Intent(Edmodo.getInstance(), CommunityDetailsActivity::class.java).apply {
                putExtra("community", community)
                putExtra("list_show_joined_group_btn", showJoinedGroup)
                // SINGLE_TOP makes Android reuse an instance already on top of the task instead of
                // stacking a new copy.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
        }
    }
}
