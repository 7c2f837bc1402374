/*
 * Shows a paged list of the badges awarded to one user, filtered by a badge type. onCreate reads
 * the user id and type from the arguments, so the fragment must be built with newInstance. The
 * base paging class calls getPageResult for each page, and that call asks OneAPI for the page.
 * After each successful load, a banner ad is requested and given to the adapter once it loads.
 * onResume sets the activity title from the type.
 */
package com.edmodo.app.page.profile

import android.os.Bundle
import android.os.Parcelable

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.datastructure.oneapi.Badge
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.profile.view.BadgeListAdapter
import com.edmodo.app.util.AdsUtil
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.kotlin.applyArguments
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView

class BadgeListFragment : BasePagedFragment<Parcelable, Badge, BadgeListAdapter>() {

    /**
     * Stays 0 when the arguments hold no id, and that 0 is then sent to the API as it is.
     */
    private var mAwardeeId: Long = 0
    private var mBadgeType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        arguments?.let {
            mAwardeeId = it.getLong(USER_ID_KEY)
            mBadgeType = it.getString(TYPE_KEY)
        }
    }

    override fun onResume() {
        super.onResume()

        // "district" and "system" each get their own title. null and any other value, "user"
        // included, use the generic badges title.
        activity?.setTitle(
            when (mBadgeType) {
                "district" -> R.string.district_awarded_badges
                "system" -> R.string.edmodo_awarded_badges
                else -> R.string.badges
            }
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.list_fragment_with_viewstates
    }

    override fun getNoDataString(): String? {
        return getString(R.string.no_badges_earned_yet)
    }

    override fun createAdapter(): BadgeListAdapter {
        return BadgeListAdapter(this)
    }

    override val itemDecoration: RecyclerView.ItemDecoration?
        get() = EdmodoDividerItemDecoration(context, LinearLayoutManager.VERTICAL)

    override suspend fun getPageResult(page: Int): PageResult<Badge> {
        // A null type is sent as "user", so a fragment built without a type lists the user's own
        // badges.
        return OneAPI.service.getAwardedBadges(
            awardeeId = mAwardeeId,
            type = mBadgeType ?: "user",
            page = page
        )
    }

    override suspend fun onLoadDataSuccess(page: Int) {
        super.onLoadDataSuccess(page)

        // Runs after every successful page load, so each page builds a new ad view and makes a new
        // ad request.
        loadAd()
    }

    private fun loadAd() {
        // Stops early when the fragment is detached, because the ad view needs a context.
        val context = context ?: return

        val publisherAdView = PublisherAdView(context)
        AdsUtil.loadBadgeTopBannerAd(FragmentExtension.getFragment(this), publisherAdView, object : AdListener() {

            override fun onAdLoaded() {
                // The view reaches the adapter only when the ad reports it has loaded. A failed
                // load leaves the adapter unchanged.
                adapter.setBannerAdView(publisherAdView)
            }
        })
    }

    companion object {

        const val USER_ID_KEY: String = "user_id"
        const val TYPE_KEY: String = "type"

        @JvmStatic
        fun newInstance(userId: Long, badgeType: String?): BadgeListFragment {
            return BadgeListFragment().applyArguments {
                putLong(USER_ID_KEY, userId)
                putString(TYPE_KEY, badgeType)
            }
        }
    }
}
