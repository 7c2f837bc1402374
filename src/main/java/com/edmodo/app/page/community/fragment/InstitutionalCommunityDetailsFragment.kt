/*
 * Shows the detail page of a district or school community: it fetches the institution record,
 * fills the header views, then sets up tabbed content under them. The community arrives through
 * arguments or saved state under the key "community" and is kept in mCommunity. The load path is
 * loadInstitutionInfo, then loadDistrict or loadSchool, then populateViews,
 * initCommunityContentViews and showNormalView. A NetworkError on that path goes to showErrorView
 * instead. The avatar URL fetched from the server may be written back into mCommunity, and
 * loadCoverImage later reads it from there, so those two steps must run in that order.
 */
package com.edmodo.app.page.community.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.isSchoolJoined
import com.edmodo.app.model.isSchoolPending
import com.edmodo.app.model.network.IgnoredNetworkError
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.widget.adapter.FlexibleSwipeableViewPager
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.util.ImageUtil
import com.google.android.material.tabs.TabLayout
import java.net.HttpURLConnection
import org.matomo.sdk.extra.TrackHelper

class InstitutionalCommunityDetailsFragment : BaseFragment() {

    /**
     * Set in onCreate and written back to saved state. The loaders may also fill in its
     * largeAvatar and communityName.
     */
    private var mCommunity: Community? = null

    override fun getLayoutId() = R.layout.institutional_community_details_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The inline retry button and onErrorRetryButtonClick both restart the same full load.
        requireView().findViewById<Button>(R.id.buttonRetry)?.setOnClickListener {
            loadInstitutionInfo()
        }
        loadInstitutionInfo()
    }

    /**
     * Shows the loading view first, and each branch later replaces it with the normal or error
     * view. A null community has a null type, so it lands in the not-found error branch.
     */
    private fun loadInstitutionInfo() {
        showLoadingView()

        // community type 2 is a district, 5 is a school
        when (mCommunity?.type) {
            Community.TYPE_DISTRICT -> loadDistrict()
            Community.TYPE_SCHOOL -> loadSchool()
            else -> showErrorView(IgnoredNetworkError(HttpURLConnection.HTTP_NOT_FOUND))
        }
    }

    private fun loadDistrict() {
        launchUI(FragmentExtension.getFragment(this)) {
            try {
                withIO {
                    // Falls back to id 0 when the community is null.
                    OneAPI.service.getDistrictById(mCommunity?.entityId ?: 0)
                }?.run {
                        // This is true when the stored avatar is null or blank: null != false and
                        // "".isBlank() are both true. So a server avatar only fills a gap and
                        // never replaces one the client already had.
                        if (mCommunity?.largeAvatar?.isBlank() != false) {
                            mCommunity?.largeAvatar = largeAvatar
                        }
                        populateViews(
                            name = name,
                            coverImageUrl = coverImageUrl,
                            parentInstitutionName = null, // district doesn't have parents
                            address = address,
                            city = city,
                            state = state,
                            zip = zipCode,
                        )
                    }
                // init views no matter what happened
                initCommunityContentViews()
                showNormalView()
            } catch (e: NetworkError) {
                showErrorView(e)
            }
        }
    }

    /**
     * Works like loadDistrict but also passes the district name and may record a tracked screen.
     * apply returns the response itself, so the communityName chain reads from the same record.
     */
    private fun loadSchool() {
        launchUI(FragmentExtension.getFragment(this)) {
            try {
                withIO {
                    OneAPI.service.getSchoolById(mCommunity?.entityId ?: 0)
                }?.apply {
                    if (mCommunity?.largeAvatar?.isBlank() != false) {
                        mCommunity?.largeAvatar = largeAvatar
                    }
                    populateViews(
                        name = name,
                        coverImageUrl = coverImageUrl,
                        parentInstitutionName = districtName,
                        address = address,
                        city = city,
                        state = state,
                        zip = zipCode,
                    )
                }?.communityName?.takeIf {
                    // The name is accepted only if it ends with this entity's id. For entityId 42,
                    // "springfield-42" passes and "springfield" is dropped.
                    it.isNotEmpty() && it.endsWith("${mCommunity?.entityId}")
                }?.let {
                    mCommunity?.communityName = it
                    val name = "school/$it"
                    // The screen is reported as, for example, "school/springfield-42".
                    TrackHelper.track().screen(name).title(name).with(tracker)
                }

                // init views no matter what happened
                initCommunityContentViews()
                showNormalView()
            } catch (e: NetworkError) {
                showErrorView(e)
            }
        }
    }

    /**
     * A pending state is only possible when the user has not joined. While pending, the tip is
     * shown and the tab content, including its pager, is left unbuilt.
     */
    private fun initCommunityContentViews() {
        val joined = isSchoolJoined()
        val pending = !joined && isSchoolPending()
        requireView().findViewById<TextView>(R.id.textviewPendingTips).visibility =
            if (pending) View.VISIBLE else View.GONE

        requireView().findViewById<LinearLayout>(R.id.layoutCommunityContent).visibility =
            if (pending) View.GONE else View.VISIBLE

        if (!pending) {
            initialViewPagerData()
        }
    }

    /**
     * Null strings become empty strings. For example "1 Main", "Springfield", "IL", "62701" gives
     * "1 Main \nSpringfield, IL, 62701", while all-null fields give " \n, , ".
     */
    private fun populateViews(
        name: String?,
        coverImageUrl: String?,
        parentInstitutionName: String?,
        address: String?,
        city: String?,
        state: String?,
        zip: String?,
    ) {
        loadCoverImage(context, coverImageUrl)
        requireView().findViewById<TextView>(R.id.textviewName)?.apply { text = name }
        requireView().findViewById<TextView>(R.id.textviewAddress)?.apply {
            text = String.format(
                "%s \n%s, %s, %s",
                address ?: "",
                city ?: "",
                state ?: "",
                zip ?: ""
            )
        }

        // The district label is only ever made visible here and never hidden again, so a district
        // page leaves it in its layout default.
        if (!parentInstitutionName.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.textviewDistrict)
                ?.apply { text = parentInstitutionName }
            requireView().findViewById<TextView>(R.id.textviewDistrict)
                ?.apply { visibility = View.VISIBLE }
        }
    }

    private fun loadCoverImage(context: Context?, coverImageUrl: String?) {
        // An empty cover URL hides the header image instead of loading a placeholder, since the
        // cover load passes 0 as its placeholder.
        if (coverImageUrl.isNullOrEmpty()) {
            requireView().findViewById<ImageView>(R.id.imageviewHeader).visibility = View.GONE
        } else {
            ImageUtil.loadImage(
                context,
                coverImageUrl,
                0,
                ImageView.ScaleType.FIT_CENTER,
                requireView().findViewById<ImageView>(R.id.imageviewHeader)
            )
        }
        // The avatar reads mCommunity.largeAvatar, which the loaders may have just updated, and
        // falls back to the default school drawable.
        ImageUtil.loadImage(context,
            mCommunity?.largeAvatar,
            R.drawable.default_school_avatar,
            ImageView.ScaleType.FIT_CENTER,
            requireView().findViewById<ImageView>(R.id.tvImageView)
        )
    }

    /**
     * Runs on every successful load, so each retry builds a new adapter.
     */
    private fun initialViewPagerData() {
        requireView().findViewById<FlexibleSwipeableViewPager>(R.id.viewPager)?.run {
            adapter =
                InstitutionalCommunityDetailsPagerAdapter(childFragmentManager, mCommunity)
        }
        requireView().findViewById<FlexibleSwipeableViewPager>(R.id.viewPager)?.offscreenPageLimit =
            2

        // Listeners left on the pager by an earlier load are removed before the tab layout is
        // bound to it again.
        requireView().findViewById<FlexibleSwipeableViewPager>(R.id.viewPager)
            ?.clearOnPageChangeListeners()
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            ?.setupWithViewPager(requireView().findViewById<FlexibleSwipeableViewPager>(R.id.viewPager))
    }

    override fun onErrorRetryButtonClick(v: View) {
        loadInstitutionInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (savedInstanceState ?: arguments)?.run {
            mCommunity = getParcelable("community")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("community", mCommunity)
        super.onSaveInstanceState(outState)
    }

    /**
     * Builds two or three tabs from isAnnouncementEnable. Positions that are not in use are set to
     * -1, so no real page ever matches them.
     */
    private class InstitutionalCommunityDetailsPagerAdapter
    internal constructor(fm: FragmentManager, private val mCommunity: Community?) :
        RegisteredFragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private val pageCount: Int
        private val tabPositionAnnounce: Int
        private val tabPositionFeed: Int
        private val tabPositionEvents: Int

        init {
            // With announcements on, the tabs are Announce 0, Feed 1, Events 2. Otherwise they are
            // Feed 0, Events 1.
            if (mCommunity != null && mCommunity.isAnnouncementEnable) {
                pageCount = 3
                tabPositionAnnounce = 0
                tabPositionFeed = 1
                tabPositionEvents = 2
            } else {
                pageCount = 2
                tabPositionAnnounce = -1
                tabPositionFeed = 0
                tabPositionEvents = 1
            }
        }

        // Any position that matches none of the tabs falls back to an events page, and
        // getPageTitle mirrors this with the events title.
        override fun getItem(position: Int): Fragment {
            return when (position) {
                tabPositionAnnounce -> CommunityAnnounceFragment.newInstance(
                    mCommunity
                )
                tabPositionFeed -> CommunityStreamFragment.newInstance(
                    mCommunity
                )
                tabPositionEvents -> InstitutionalEventsFragment.newInstance(
                    mCommunity
                )
                else -> InstitutionalEventsFragment.newInstance(
                    mCommunity
                )
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                tabPositionAnnounce -> Edmodo.getStringById(R.string.announce_announcements)
                tabPositionFeed -> Edmodo.getStringById(R.string.feed)
                tabPositionEvents -> Edmodo.getStringById(R.string.events)
                else -> Edmodo.getStringById(R.string.events)
            }
        }

        // Must agree with the positions set in init, or the pager would ask for pages that map to
        // no tab.
        override fun getCount() = pageCount
    }

    companion object {

        @JvmStatic
        fun newInstance(community: Community?): InstitutionalCommunityDetailsFragment {
            return InstitutionalCommunityDetailsFragment()
                .applyArguments {
                    putParcelable("community", community)
                }
        }
    }
}
