/*
 * Shows one publisher's page: it loads the publisher by id or, failing that, by user name, then
 * fills in the name, follower count, follow and share buttons, pictures and a two-tab pager.
 * newInstance stores the id and name as arguments, onCreate reads them back, and getInitData uses
 * them for the request. onInitDataAvailable receives the publisher together with an isCache flag
 * and does the tracking, follow state and tabs only for non-cached data. mIsFollowing holds the
 * last known follow state; the follow button reads it on each click, and
 * updatePublisherPageFollowing overwrites it from the server reply.
 */
package com.edmodo.app.page.discover.publisher

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BaseDataFragment
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.publishers.Publisher
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.IgnoredNetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.MessageUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.util.ImageUtil
import kotlinx.android.synthetic.main.publisher_details_fragment.*
import org.matomo.sdk.extra.TrackHelper
import java.net.HttpURLConnection

class PublisherDetailsFragment : BaseDataFragment<Publisher>() {

    /**
     * Zero means no id was passed, and getInitData then falls back to the user name.
     */
    private var mPublisherId: Long = 0
    private var mPublisherName: String? = null
    private var mViewPagerAdapter: PublisherDetailsPagerAdapter? = null

    /**
     * The follow click listener reads this when the user clicks, not when the listener is set, so
     * after a toggle the next click asks for the reverse.
     */
    internal var mIsFollowing: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.publisher_details_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys must match the ones newInstance writes; getLong yields 0 when "id" is missing.
        arguments?.apply {
            mPublisherId = getLong("id")
            mPublisherName = getString("publisher_user_name")
        }
    }

    /**
     * The id wins over the name. With id 42 and name "abc", the page is fetched by id. With id 0
     * and a null or empty name, IgnoredNetworkError(404) is thrown and no request is made.
     */
    override suspend fun getInitData(): Publisher {
        return when {
            mPublisherId != 0L -> OneAPI.getService().getPublisherById(mPublisherId)
            mPublisherName.isNullOrEmpty() -> throw IgnoredNetworkError(HttpURLConnection.HTTP_NOT_FOUND)
            else -> OneAPI.getService().getPublisherByName(mPublisherName)
        }
    }

    override suspend fun onInitDataAvailable(initData: Publisher, isCache: Boolean) {
        // If the fragment is detached, it returns before the super call, so nothing is updated.
        val context = context ?: return
        super.onInitDataAvailable(initData, isCache)

        textviewName?.text = initData.firstName
        textviewName?.visibility = View.VISIBLE

        // The count serves both as the plural selector and as the format argument, so 1 picks the
        // singular form and 5 the plural one.
        val followerCount = initData.memberCount.toInt()
        textviewFollowers?.text = resources.getQuantityString(
            R.plurals.x_follower_plural,
            followerCount,
            followerCount
        )
        textviewFollowers?.visibility = View.VISIBLE

        // Only the following look is applied here; when the publisher is not followed, the button
        // keeps its layout appearance.
        if (initData.isFollowing) {
            textviewFollow?.setText(R.string.following)
            followPageButton?.background =
                    ContextCompat.getDrawable(context, R.drawable.button_rounded_green)
            imageviewFollowButton?.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_checkmark_white_tiny
                )
            )
        }
        followPageButton?.visibility = View.VISIBLE
        // The captured mIsFollowing is read at click time.
        followPageButton?.setOnClickListener { _ ->
            updatePublisherPageFollowing(
                initData.id,
                mIsFollowing
            )
        }

        // The share button appears only for teachers; every other user type hides it.
        if (Session.getCurrentUserType() != User.TYPE_TEACHER) {
            sharePageButton?.visibility = View.GONE
        } else {
            sharePageButton?.visibility = View.VISIBLE
            sharePageButton?.setOnClickListener { _ ->
                val link = AppSettings.current.newWebPath + "/pages/" + initData.username
                val title = initData.firstName
                val message = getString(R.string.page_on_edmodo, title)
                val resource = Link(title, link)
                MessageUtil.shareResource(
                    resource,
                    FragmentExtension.getFragment(this@PublisherDetailsFragment),
                    subjectTitle = message
                )
            }
        }

        loadPublisherPictures(initData)

        // A cached pass records no screen view, leaves mIsFollowing unchanged and builds no tabs.
        // A fresh pass does all three and replaces any earlier adapter.
        if (!isCache) {
            val screenName = "pages/${initData.username}"
            mIsFollowing = initData.isFollowing
            TrackHelper.track().screen(screenName).title(screenName).with(tracker)

            // The child fragment manager ties the tab fragments to this fragment rather than to
            // the activity.
            val fragmentManager = childFragmentManager
            mViewPagerAdapter = PublisherDetailsPagerAdapter(fragmentManager, initData)
            viewPager?.adapter = mViewPagerAdapter
            // Old page-change listeners are dropped before setupWithViewPager adds its own.
            viewPager?.clearOnPageChangeListeners()
            tabLayout?.setupWithViewPager(viewPager)
        }
    }

    /**
     * Holds two tabs. Positions other than feed and about fall back to the About page, both for
     * the fragment and for its title.
     */
    private class PublisherDetailsPagerAdapter constructor(
        fm: FragmentManager,
        private val publisher: Publisher
    ) : RegisteredFragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            return when (position) {
                TAB_POSITION_FEED -> {
                    PublisherStreamFragment.newInstance(publisherId = publisher.id)
                }
                TAB_POSITION_ABOUT -> {
                    AboutPageFragment.newInstance(publisher = publisher)
                }
                else -> AboutPageFragment.newInstance(publisher = publisher)
            }
        }

        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                TAB_POSITION_FEED -> Edmodo.getStringById(R.string.feed)
                TAB_POSITION_ABOUT -> Edmodo.getStringById(R.string.about)
                else -> Edmodo.getStringById(R.string.about)
            }
        }

        /**
         * This must agree with the positions handled in getItem and getPageTitle (0 feed, 1
         * about).
         */
        override fun getCount(): Int {
            return 2
        }
    }

    private fun loadPublisherPictures(publisher: Publisher) {
        val heroImageUrl = publisher.heroImageUrl
        // Without a hero image, the header is hidden entirely. The logo loads either way, with
        // default_profile_pic as its fallback.
        if (heroImageUrl.isNullOrEmpty()) {
            imageviewHeader?.visibility = View.GONE
        } else {
            ImageUtil.loadImage(
                context,
                heroImageUrl,
                imageview = imageviewHeader,
                defaultImageResId = 0,
                scaleType = ImageView.ScaleType.FIT_CENTER
            )
        }

        ImageUtil.loadImage(
            context,
            publisher.largeAvatar,
            imageview = imageviewLogo,
            defaultImageResId = R.drawable.default_profile_pic,
            scaleType = ImageView.ScaleType.FIT_CENTER
        )
    }

    /**
     * Asks the server for the opposite of isCurrentFollowing on the IO dispatcher, then updates
     * the views on the UI side. The shown state comes from the server's reply, not from the value
     * that was requested.
     */
    internal fun updatePublisherPageFollowing(publisherId: Long, isCurrentFollowing: Boolean) {
        launchUI {
            val publisher = withIO {
                OneAPI.getService().updatePublisherFollowing(
                    publisherId = publisherId,
                    isFollowing = !isCurrentFollowing
                )
            }
            // A null reply counts as not following.
            mIsFollowing = publisher?.isFollowing == true

            if (mIsFollowing) {
                textviewFollow?.setText(R.string.following)
                followPageButton?.setBackgroundResource(R.drawable.button_rounded_green)
                imageviewFollowButton?.setImageResource(R.drawable.ic_checkmark_white_tiny)
            } else {
                textviewFollow?.setText(R.string.follow)
                followPageButton?.setBackgroundResource(R.drawable.button_rounded_dark_blue)
                imageviewFollowButton?.setImageResource(R.drawable.ic_plus_white_tiny)
            }

            // A null reply shows 0 followers.
            val followerCount = publisher?.memberCount?.toInt() ?: 0
            textviewFollowers?.text =
                    resources.getQuantityString(R.plurals.x_follower_plural, followerCount, followerCount)
            // Notify other screens of the follow change
            EventBusUtil.post(SubscribeEvent.PublishFollowChanged(publisherId, mIsFollowing))
        }
    }

    companion object {
        /**
         * These constants are shared by getItem and getPageTitle.
         */
        private const val TAB_POSITION_FEED = 0
        private const val TAB_POSITION_ABOUT = 1

        /**
         * JvmStatic lets Java callers use PublisherDetailsFragment.newInstance. Passing id 0 with
         * a name makes the page load by name.
         */
        @JvmStatic
        fun newInstance(id: Long, publisherName: String? = null): PublisherDetailsFragment {
            return PublisherDetailsFragment().applyArguments {
                putLong("id", id)
                putString("publisher_user_name", publisherName)
            }
        }
    }
}
