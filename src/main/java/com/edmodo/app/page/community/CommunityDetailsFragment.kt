/*
 * Shows a premium community as a header over four swipeable tabs: stream, members, groups and
 * library. The community and joined-group flag come from the arguments set by newInstance, or from
 * saved state after recreation. They are then handed to a nested pager adapter that builds each
 * tab. Tab changes are reported to analytics by checking the type of the fragment registered at
 * the selected position.
 */
package com.edmodo.app.page.community

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.SwipeableTabsFragment
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.page.community.fragment.CommunityGroupsFragment
import com.edmodo.app.page.community.fragment.CommunityMembersFragment
import com.edmodo.app.page.community.fragment.CommunityStreamFragment
import com.edmodo.app.page.group.fragment.GroupMembersFragment
import com.edmodo.app.page.library.fragment.EdmodoLibraryFragment
import com.edmodo.app.page.stream.list.MainStreamFragment
import com.edmodo.app.track.TrackMixPanel
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.Util
import com.edmodo.app.widget.adapter.FlexibleSwipeableViewPager
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.ui.util.ImageUtil

class CommunityDetailsFragment : SwipeableTabsFragment<CommunityDetailsFragment.CommunityDetailsPagerAdapter>() {

    private var mCommunity: Community? = null
    private var mShowJoinedGroup: Boolean = false

    /**
     * Maps the community type to a label resource. For example, type 1 gives subject_community,
     * while an unlisted type such as 3 is logged as an error and yields 0.
     */
    private val communityTypeStringResId: Int
        @StringRes
        get() = when (mCommunity?.type) {
            0 -> R.string.publisher_community
            1 -> R.string.subject_community
            2 -> R.string.district_community
            5 -> R.string.school_community
            else -> {
                ExceptionLogUtil.log(IllegalArgumentException("Invalid community type: ${mCommunity?.type}"))
                0
            }
        }

    override fun getLayoutId() = R.layout.community_details_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The large avatar URL goes through Util.fixUrl before loading; 0 is passed as the
        // placeholder argument.
        val imageUrl = Util.fixUrl(mCommunity?.largeAvatar)
        requireView().findViewById<ImageView>(R.id.imageviewGroupIcon).also {
            ImageUtil.loadImage(context, imageUrl, 0, ImageView.ScaleType.FIT_CENTER, it)
        }

        requireView().findViewById<TextView>(R.id.textviewGroupName)?.text = mCommunity?.name
        // A 0 from the getter means an unknown type, so the label view keeps its layout text.
        communityTypeStringResId.let { resId ->
            if (resId != 0) {
                requireView().findViewById<TextView>(R.id.textviewNumOfMembers)?.setText(resId)
            }
        }

        // This listener only implements onPageSelected. If the registered fragment at that
        // position is null or any other type, no event is sent.
        pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                when (adapter.getRegisteredFragment(position)) {
                    is MainStreamFragment -> TrackMixPanel.CommunityGroupPostsClick().send()
                    is GroupMembersFragment -> TrackMixPanel.CommunityMembersClick().send()
                    is EdmodoLibraryFragment -> TrackMixPanel.CommunityFoldersClick().send()
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // On API levels up to Jelly Bean, any options item resets the pager to the first tab
        // before the default handling runs.
        if (DeviceUtil.isCurrentApiJellyBeanOrLess) {
            requireView().findViewById<FlexibleSwipeableViewPager>(R.id.pager)?.setCurrentItem(0)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Uses childFragmentManager so the tab fragments belong to this fragment rather than the
     * activity.
     */
    override fun createPagerAdapter(): CommunityDetailsPagerAdapter {
        return CommunityDetailsPagerAdapter(
                fm = childFragmentManager,
                mCommunity = mCommunity,
                mShowJoinedGroup = mShowJoinedGroup
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Saved state is preferred over the arguments, using the same two keys newInstance writes.
        val bundle = savedInstanceState ?: arguments
        if (bundle != null) {
            mCommunity = bundle.getParcelable("community")
            mShowJoinedGroup = bundle.getBoolean("list_show_joined_group_btn")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("community", mCommunity)
        outState.putBoolean("list_show_joined_group_btn", mShowJoinedGroup)
        super.onSaveInstanceState(outState)
    }

    class CommunityDetailsPagerAdapter(
            fm: FragmentManager,
            private val mCommunity: Community?,
            private val mShowJoinedGroup: Boolean
    ) : RegisteredFragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Positions 0 to 2 are fixed tabs; every other position builds the library. The library
         * uses the community's entityId, or 0L when the community is null.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> CommunityStreamFragment.newInstance(mCommunity)
                1 -> CommunityMembersFragment.newInstance(mCommunity)
                2 -> CommunityGroupsFragment.newInstance(mCommunity, mShowJoinedGroup)
                else -> EdmodoLibraryFragment.newInstance(EdmodoLibraryFragment.Type.PREMIUM_ORG, mCommunity?.entityId
                        ?: 0L, null, false)
            }
        }

        /**
         * This count must stay in step with getItem and getPageTitle, which both treat position 3
         * as the library.
         */
        override fun getCount() = 4

        override fun getPageTitle(position: Int): CharSequence = when (position) {
            0 -> Edmodo.getStringById(R.string.latest_posts)
            1 -> Edmodo.getStringById(R.string.members)
            2 -> Edmodo.getStringById(R.string.groups)
            else -> Edmodo.getStringById(R.string.library)
        }

    }

    companion object {

        @JvmStatic
        fun newInstance(community: Community?, showJoinedGroup: Boolean) = CommunityDetailsFragment().applyArguments {
            putParcelable("community", community)
            putBoolean("list_show_joined_group_btn", showJoinedGroup)
        }
    }
}
