/*
 * Builds the teacher side menu: a collapsible hashtag section listing followed and popular topics,
 * an email-verification prompt, navigation items and an admin item shown only to admins. When the
 * view is created, the cached topic lists decide whether the hashtag section is shown at all. If
 * it is shown, topics are fetched from cache and network and drawn into two containers. A
 * follow-change event only raises a flag; the next onResume reads it and refetches. The header
 * toggles the topic container between an animated collapse and an instant expand.
 */
package com.edmodo.app.page.launch.navigation.left

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.Topic
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.launch.navigation.tour.TourTool
import com.edmodo.app.page.stream.hashtag.HashtagStreamActivity
import com.edmodo.app.page.stream.hashtag.SelectInterestActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.EmailVerificationUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.inflate
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.core.kotlin.withUI
import kotlinx.android.synthetic.main.teacher_sliding_menu_fragment.*
import kotlinx.coroutines.Deferred
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.roundToInt

class TeacherSlidingMenuFragment : BaseSlidingMenuFragment() {

    /**
     * Set by onReceiveHashtagOperation and read in refreshHashtags; it is cleared only when the
     * section turns out non-empty and a refetch starts.
     */
    private var isOperated = false

    override fun getLayoutId(): Int {
        return R.layout.teacher_sliding_menu_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchUI {
            // The cache check runs on the IO dispatcher and must finish before the section's
            // visibility is chosen.
            val isEmpty = withIO { isHashtagSectionEmpty() }
            if (isEmpty) {
                setHashtagSectionVisibility(View.GONE)
            } else {
                setHashtagSectionVisibility(View.VISIBLE)
                // With needCache the cached lists are drawn first and then replaced by the network
                // results.
                fetchHashtags(needCache = true)
            }
            // The topic list always starts collapsed, whether or not the section is visible.
            llDrawerHashtagsContainer.visibility = View.GONE

            profileVerificationView.setOnClickListener(
                    1000L,
                    profileVerificationClick(this@TeacherSlidingMenuFragment))

            // The container's current visibility decides which way the header click toggles.
            flDrawerHashtagHeader.setOnClickListener(500L) {
                if (llDrawerHashtagsContainer.visibility == View.VISIBLE) {
                    collapseHashtags()
                } else {
                    expandHashtags()
                }
            }

            tvDrawerHashtagsAll.setOnClickListener(
                    1000L,
                    allHashtagsClick(this@TeacherSlidingMenuFragment))

            textViewPlanner.setOnClickListener(
                    1000L,
                    plannerClick(this@TeacherSlidingMenuFragment))

            networkTextView.setOnClickListener(1000L, networkClick(this@TeacherSlidingMenuFragment))
            libraryTextView.setOnClickListener(1000L, libraryClick(this@TeacherSlidingMenuFragment))

            // The admin item is made visible only here; for non-admins it keeps the visibility it
            // was inflated with.
            if (withIO { Session.isCurrentUserAdmin() }) {
                adminItemLayout.visibility = View.VISIBLE

                adminItemLayout.setOnClickListener(adminItemClick(this@TeacherSlidingMenuFragment))
            }
        }

        // This runs outside launchUI, so it is applied at once, possibly before the coroutine
        // above has finished.
        if (Session.isTeacher()) {
            TourTool.applyTagDesc(settingTextView, "home_page_setting")
        }
    }

    override fun onResume() {
        super.onResume()

        // Does nothing unless a TopicFollowerChanged event arrived since the last refresh.
        refreshHashtags()

        if (EmailVerificationUtil.needToVerifyEmail()) {
            updateEmailVerification()
        }
    }

    private fun refreshHashtags() {
        if (isOperated) {
            launchUI {
                val isEmpty = withIO { isHashtagSectionEmpty() }
                // In the empty case isOperated stays true, so every later resume repeats this
                // check.
                if (isEmpty) {
                    setHashtagSectionVisibility(View.GONE)
                    llDrawerHashtagsContainer.visibility = View.GONE
                } else {
                    setHashtagSectionVisibility(View.VISIBLE)
                    isOperated = false
                    fetchHashtags()
                }
            }
        }
    }

    /**
     * Only records the change; the refetch waits until the next onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveHashtagOperation(operate: SubscribeEvent.TopicFollowerChanged) {
        isOperated = true
    }

    private suspend fun isHashtagSectionEmpty(): Boolean {
        return !hasHashtagFromCache()
    }

    /**
     * Returns true if either cached list has at least one entry; a NetworkError leaves it false,
     * which hides the section.
     */
    private fun hasHashtagFromCache(): Boolean {
        var hasHashtag = false

        try {
            val followedHashtags = OneAPI.cache.getFollowedTopics(1, MAX_HASHTAG_COUNT).data
            val popularHashtags = OneAPI.cache.getRecommendedTopics().data
            hasHashtag = !followedHashtags.isNullOrEmpty() || !popularHashtags.isNullOrEmpty()
        } catch (e: NetworkError) {
            LogUtil.e { e.toString() }
        }

        return hasHashtag
    }

    private fun fetchHashtags(needCache: Boolean = false) {
        launchUI {
            // Show cached hashtags first, then the ones loaded from the network
            var cachePopularTopicsDeferred: Deferred<PageResult<Topic>?>? = null
            var cacheFollowedTopicsDeferred: Deferred<PageResult<Topic>?>? = null
            // Only the first load reads the cache; later refreshes go straight to the network.
            if (needCache) {
                cachePopularTopicsDeferred = asyncIO { OneAPI.cache.getRecommendedTopics() }
                cacheFollowedTopicsDeferred = asyncIO {
                    OneAPI.cache.getFollowedTopics(1, MAX_HASHTAG_COUNT)
                }
            }

            // Both network requests start before the cached results are awaited, so the cache and
            // network loads run at the same time.
            val popularTopicsDeferred = asyncIO { OneAPI.service.getRecommendedTopics() }
            val followedTopicsDeferred = asyncIO {
                OneAPI.service.getFollowedTopics(1, MAX_HASHTAG_COUNT)
            }

            // When needCache is false both deferreds are null and this call returns at once.
            handleHashtags(cachePopularTopicsDeferred, cacheFollowedTopicsDeferred)

            handleHashtags(popularTopicsDeferred, followedTopicsDeferred)
        }
    }

    private suspend fun handleHashtags(popularTopicsDeferred: Deferred<PageResult<Topic>?>?,
                                       followedTopicsDeferred: Deferred<PageResult<Topic>?>?) {
        // Both lists are needed to render, so a missing deferred skips rendering entirely.
        if (popularTopicsDeferred == null || followedTopicsDeferred == null) {
            return
        }

        var followedTopics: MutableList<Topic>? = null
        try {
            // A NetworkError or null result becomes an empty list, which later shows the
            // get-started item in the followed section.
            followedTopics = followedTopicsDeferred.await()?.data?.filterNotNull()?.toMutableList()
        } catch (e: NetworkError) {
            LogUtil.e { e.toString() }
        }

        if (followedTopics == null) {
            followedTopics = mutableListOf()
        }

        var popularTopics: MutableList<Topic>? = null
        try {
            popularTopics = popularTopicsDeferred.await()?.data?.filterNotNull()?.toMutableList()
        } catch (e: NetworkError) {
            LogUtil.e { e.toString() }
        }

        if (popularTopics == null) {
            popularTopics = mutableListOf()
        }

        // Popular hashtags only list topics the user doesn't follow yet
        val followingIterator = popularTopics.iterator()
        // Example: popular [A (following), B, C] becomes [B, C], with B and C marked popular.
        while (followingIterator.hasNext()) {
            val topic = followingIterator.next()
            if (topic.isFollowing) {
                followingIterator.remove()
            } else {
                topic.isPopular = true
            }
        }

        withUI {
            val popularTopicsWithHeader = popularTopics
            // The popular title is hidden when no unfollowed popular topics remain.
            tvDrawerPopularHashtagsTitle?.isVisible = popularTopicsWithHeader.isNotEmpty()

            val followedTopicsWithHeader = followedTopics
            // followedTopics cannot be null here because it was replaced with an empty list above.
            showHashtags(llDrawerMyHashtagsContainer, followedTopicsWithHeader!!)

            showHashtags(llDrawerPopularHashtagsContainer, popularTopicsWithHeader, false)
        }
    }


    private fun updateEmailVerification() {
        launchUI {
            val user = withIO { OneAPI.service.getUserById(Session.getCurrentUserId()) }
            // A null user also shows the verification prompt.
            setShowEmailVerification(user == null || !user.isEmailVerified)
        }
    }

    private fun setShowEmailVerification(showEmailVerification: Boolean) {
        profileVerificationView?.isVisible = showEmailVerification
    }

    private fun showHashtags(container: LinearLayout?, list: List<Topic>, isMyHashtags: Boolean = true) {
        // The coroutine may finish after the fragment has been detached, so rendering stops then.
        if (!isAdded || container == null) {
            return
        }

        container.removeAllViews()
        if (list.isNotEmpty()) {
            // At most MAX_HASHTAG_COUNT rows are added; eight topics give five views.
            for (i in 0 until list.size.coerceAtMost(MAX_HASHTAG_COUNT)) {
                container.addView(getHashtagsView(container, list[i].hashtagName.orEmpty()))
            }
        } else if (isMyHashtags) {
            container.addView(getEmptyHashtagsView(container))
        }
    }

    private fun getEmptyHashtagsView(parent: ViewGroup): View {
        val view = ViewUtil.inflateView(R.layout.drawer_hashtag_get_started_item, parent)
        view.setOnClickListener {
            ActivityUtil.startActivity(this, SelectInterestActivity.createIntent("profile_page"))
        }
        return view
    }

    private fun getHashtagsView(container: LinearLayout, content: String): View {
        // Each row is a TextView that opens that hashtag's stream when clicked.
        val view = container.inflate(R.layout.drawer_hashtag_menu_item) as TextView
        view.text = content
        view.setOnClickListener {
            ActivityUtil.startActivity(this, HashtagStreamActivity.createIntent(content))
        }
        return view
    }

    private fun setHashtagSectionVisibility(visibility: Int) {
        // Compares against the header alone, so the divider line and header always change
        // together.
        if (visibility != flDrawerHashtagHeader.visibility) {
            line.visibility = visibility
            flDrawerHashtagHeader.visibility = visibility
        }
    }

    private fun collapseHashtags() {
        // Animates the container height from its measured height down to zero over 300 ms.
        val animator = ValueAnimator
                .ofFloat(llDrawerHashtagsContainer?.measuredHeight?.toFloat() ?: 0F, 0F)
                .setDuration(300)

        animator.interpolator = DecelerateInterpolator()

        animator.addUpdateListener { animation ->
            val layoutParams = llDrawerHashtagsContainer?.layoutParams
            // On the last frame the height goes back to WRAP_CONTENT before the view is hidden, so
            // the next expand shows the natural height.
            if (animation.animatedFraction == 1f) {
                layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                llDrawerHashtagsContainer?.visibility = View.GONE
            } else {
                layoutParams?.height = (animation.animatedValue as Float).roundToInt()
            }
            llDrawerHashtagsContainer?.requestLayout()
        }
        animator.start()

        // Turns the arrow back to 0 degrees; expandHashtags turns it to -180.
        ivArrow?.animate()?.rotation(0f)?.setDuration(300)?.start()
    }

    private fun expandHashtags() {
        // Expanding only makes the container visible; unlike collapsing, its height is not
        // animated.
        llDrawerHashtagsContainer?.visibility = View.VISIBLE
        ivArrow?.animate()?.rotation(-180f)?.setDuration(300)?.start()
    }

    companion object {

        /**
         * Limits both the followed-topics page size and the rows drawn for each list.
         */
        private const val MAX_HASHTAG_COUNT = 5
    }
}
