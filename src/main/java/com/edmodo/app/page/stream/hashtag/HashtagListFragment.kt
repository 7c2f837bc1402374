/*
 * Shows a paged list of hashtag topics in one of two modes, picked by the "type" argument:
 * followed topics, or recommended plus popular topics. Cached and network pages both go through
 * getResult, and in the recommended mode modifyData then drops duplicate and already-followed
 * topics. A follow-change event only sets a flag. The list reloads later, on resume or when the
 * fragment becomes visible, if that flag is set. The host context supplies the listener that the
 * adapter and the empty-state button use.
 */
package com.edmodo.app.page.stream.hashtag

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.model.datastructure.recipients.Topic
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HashtagListFragment : BasePagedFragment<Parcelable, Topic, HashtagListItemAdapter>() {

    companion object {

        @JvmStatic
        fun newInstance(type: Int) = HashtagListFragment().applyArguments { putInt("type", type) }
    }

    /**
     * Set in onAttach only when the host implements the interface. Otherwise it stays null, and
     * the adapter and the CTA click get null.
     */
    private var listener: HashtagListItemListener? = null

    // 0: followed topics, 1: recommended and popular topics
    private var fragmentType: Int = 0

    @Suppress("DEPRECATION")
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is HashtagListItemListener) {
            listener = context
        } else {
            // The mismatch is logged rather than thrown, so the fragment keeps running without a
            // listener.
            ExceptionLogUtil.log(ClassCastException(context.toString() + " must implement HashtagListItemListener"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments, fragmentType keeps its default of 0, the followed-topics mode.
        arguments?.let {
            fragmentType = it.getInt("type")
        }

        // Registered in onCreate and unregistered in onDestroy, so follow events are recorded even
        // while the view is hidden or paused.
        EventBusUtil.register(this)
    }

    override fun onResume() {
        super.onResume()

        // Reloads only if the fragment was marked visible and a follow change was seen since the
        // last reload.
        refreshHashtags()
    }

    override fun onDestroy() {
        EventBusUtil.unregister(this)

        super.onDestroy()
    }

    override fun getLayoutId(): Int = R.layout.list_fragment_with_viewstates

    /**
     * The listener and fragmentType are read when the adapter is built, so onAttach and onCreate
     * must already have run.
     */
    override fun createAdapter() =
            HashtagListItemAdapter(listener, fragmentType)

    override val itemDecoration: RecyclerView.ItemDecoration
        get() = EdmodoDividerItemDecoration(
                    context, DividerItemDecoration.VERTICAL, R.drawable.light_gray_horizontal_divider)

    override suspend fun getCachedPageResult(page: Int): PageResult<Topic>? =
            getResult(OneAPI.cache, page)

    override suspend fun getPageResult(page: Int): PageResult<Topic>? =
            getResult(OneAPI.service, page)

    /**
     * In mode 1, recommended topics are fetched only for page 1, in parallel with the popular
     * page, and are placed before it. For example, page 1 with 3 recommended and 10 popular topics
     * yields 13 items, recommended first, while page 2 yields only popular ones. A null popular
     * result makes the whole result null, even if recommended topics came back.
     */
    suspend fun getResult(service: OneAPI.AllServices, page: Int): PageResult<Topic>? =
            if (fragmentType == 0) {
                service.getFollowedTopics(page)
            } else {
                val recommendedResultDeferred = if (page != 1) {
                    null
                } else {
                    asyncIO {
                        service.getRecommendedTopics()
                    }
                }

                val popularResultDeferred = asyncIO {
                    service.getPopularTopics(page)
                }

                // Null entries are dropped, and each recommended Topic object is changed in place
                // to be flagged popular.
                val recommendedTopics = recommendedResultDeferred?.await()?.data?.filterNotNull()?.map {
                    // Recommended topics are flagged as popular
                    it.apply {
                        isPopular = true
                    }
                }
                // copy keeps the popular result's other fields and replaces only its data.
                popularResultDeferred.await()?.let { popularTopicsResult ->
                    popularTopicsResult.copy(
                            data = (recommendedTopics ?: emptyList()).plus(popularTopicsResult.data ?: emptyList()))
                }
            }

    override suspend fun modifyData(
            data: List<Topic>,
            preData: List<Topic>,
            showingData: List<Topic>,
            isCache: Boolean,
            page: Int
    ) =
            if (fragmentType == 1) {
                // distinctBy keeps the first occurrence of each id, so a topic that is both
                // recommended and popular keeps the recommended copy. A null isFollowing counts as
                // not followed and stays in the list.
                data.distinctBy { it.id }.filter { it.isFollowing != true }
            } else {
                super.modifyData(data, preData, showingData, isCache, page)
            }

    override fun getNoDataString(): CharSequence? = if (fragmentType == 0) {
            getString(R.string.no_activity_here)
        } else {
            getString(R.string.nothing_here_yet)
        }

    override fun getNoDataDescription(): CharSequence? = if (fragmentType == 0) {
            getString(R.string.no_activity_here_following_tip)
        } else {
            super.getNoDataDescription()
        }

    override fun getNoDataCTATitle(): CharSequence? = if (fragmentType == 0) {
        getString(R.string.following_discover_hashtags)
    } else {
        super.getNoDataCTATitle()
    }

    override fun onNoDataCtaButtonClick(v: View) {
        listener?.onDiscoverHashtagsClick()
    }

    /**
     * Used for the hashtags update status
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED_PARAMETER")
    fun onReceiveHashtagEvent(operate: SubscribeEvent.TopicFollowerChanged) {
        // Only marks the list as stale; refreshHashtags does the reload later.
        isOperated = true
    }

    private var isOperated: Boolean = false
    private var isVisibleToUser: Boolean = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Hints that arrive before attach are ignored, so isVisibleToUser stays false until a hint
        // comes after attach.
        if (!isAdded) {
            return
        }

        this.isVisibleToUser = isVisibleToUser

        refreshHashtags()

        super.setUserVisibleHint(isVisibleToUser)
    }

    private fun refreshHashtags() {
        if (isVisibleToUser && isOperated) {
            // The flag is cleared before reloading, so one batch of follow events causes a single
            // refresh.
            isOperated = false
            refreshData()
        }
    }

    interface HashtagListItemListener {

        fun onHashtagItemClick(topic: Topic?)

        fun onFollowingTopicChange(
                hashtagItemViewHolderRef: WeakReference<HashtagListItemViewHolder>?, topic: Topic?, isFollowing: Boolean
        )

        fun onDiscoverHashtagsClick()
    }
}
