/*
 * Shows a paged stream of posts found by searching for one hashtag, built on StreamFragment's
 * paging and adapter. getPageResult starts the search and, on page 1 or while no topic is known,
 * looks up the hashtag's topic at the same time. It then stores that topic and pushes it to both
 * the adapter's detail card and the empty-state card on the UI thread. hashtag and topic come from
 * saved state or arguments in onCreate and are written back in onSaveInstanceState. Follow clicks
 * toggle the follower state, reload the topic, refresh both cards and post a change event.
 */
package com.edmodo.app.page.stream.hashtag

import android.os.Bundle
import android.os.Parcelable
import android.view.View

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.StreamNewMessageHeaderItemBinding
import com.edmodo.app.base.getFragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.Topic
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.StreamItem
import com.edmodo.app.model.datastructure.stream.StreamMessage
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.common.view.NoDataViewHolder
import com.edmodo.app.page.stream.composer.ComposerActivity
import com.edmodo.app.page.stream.composer.ComposerData
import com.edmodo.app.page.stream.list.StreamAdapter
import com.edmodo.app.page.stream.list.StreamFragment
import com.edmodo.app.page.stream.list.views.NewMessageHeaderViewHolder
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.HashtagUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import java.net.HttpURLConnection

class HashtagStreamFragment : StreamFragment<Parcelable>(),
        HashtagDetailCardViewHolder.HashtagDetailCardViewListener {

    companion object {
        /**
         * The hashtag goes under the "hashtag" key that onCreate reads back; no topic is passed,
         * so topic starts as null.
         */
        fun newInstance(hashtag: String?): HashtagStreamFragment {
            return HashtagStreamFragment().applyArguments {
                putString("hashtag", hashtag)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.hashtag_stream_fragment
    }

    /**
     * Used as the search query, the adapter keyword and the composer's starting text.
     */
    private var hashtag: String? = null
    private var topic: Topic? = null
    /**
     * Set in initNoDataView; until then the ?. updates in getPageResult and onFollowButtonClick
     * skip it.
     */
    private var hashtagViewHolderWhenNoData: HashtagDetailCardViewHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (savedInstanceState ?: arguments)?.let {
            // Saved state wins over arguments, so a topic fetched before recreation is restored
            // without waiting for a new lookup.
            hashtag = it.getString("hashtag")
            topic = it.getParcelable<Topic>("topic")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("hashtag", hashtag)
        outState.putParcelable("topic", topic)
        super.onSaveInstanceState(outState)
    }

    override fun initNoDataView(layout: View) {
        super.initNoDataView(layout)

        // Needs the fragment's root view to exist. If a topic survived recreation, the card is
        // filled at once instead of waiting for page 1.
        hashtagViewHolderWhenNoData = HashtagDetailCardViewHolder(view!!.findViewById<View>(R.id.hashtagDetailCardItem), this).apply {
            itemView.visibility = View.VISIBLE
            this@HashtagStreamFragment.topic?.let { setData(it) }
        }
        NewMessageHeaderViewHolder(StreamNewMessageHeaderItemBinding.bind(view!!.findViewById<View>(R.id.newMessageItem)), this)
                .setViews(Session.currentUserAvatarLargeImageUrl)
        NoDataViewHolder(layout.findViewById<View>(noDataViewSwipeLayoutId))
                .setEmptyState(getString(R.string.no_posts), null, null, null)
    }

    override fun getShareType(): ShareType {
        return ShareType.PUBLIC
    }

    /**
     * The detail card is added here only when a topic is already known; otherwise getPageResult
     * adds it after the lookup succeeds.
     */
    override fun createAdapter(): StreamAdapter {
        return super.createAdapter().apply {
            setKeyword(hashtag)
            // topic may be null
            topic?.let {
                showHashtagDetailCard(it, getFragment())
            }
        }
    }

    override suspend fun getPageResult(page: Int): PageResult<StreamItem>? {
        // The page result of the stream entries
        val searchResultDeferred = asyncIO {
            // Started with asyncIO before the topic lookup so both requests run concurrently; it
            // is awaited only after the lookup finishes.
            OneAPI.getService().getSearchResults(page, hashtag, "note", null, 5)
        }

        // The current topic
        if (topic == null || page == 1) {
            // Runs on page 1, for example on refresh, and whenever no topic is known, so later
            // pages skip the lookup once a topic is set.
            try {
                withIO {
                    val topicFollower = OneAPI.getService().getTopicFollowerByName(HashtagUtil.hashtagToTopicName(hashtag))
                    // A missing follower record or a non-positive topicId leaves the topic and
                    // both cards unchanged.
                    if (topicFollower != null && topicFollower.topicId > 0) {
                        val currentTopic = OneAPI.getService().getTopicById(topicFollower.topicId)
                        if (currentTopic != null) {
                            getFragment().topic = currentTopic
                            // The withIO block runs off the main thread, so updates to the adapter
                            // and card views are posted back with launchUI.
                            launchUI {
                                adapter.showHashtagDetailCard(currentTopic, getFragment())
                                hashtagViewHolderWhenNoData?.setData(currentTopic)
                            }
                        }
                    }
                }
            } catch (e: NetworkError) {
                LogUtil.e(e)
                // if it is not a NOT_FOUND error, show toast
                if (topic == null && e.statusCode != HttpURLConnection.HTTP_NOT_FOUND) {
                    // Gated on topic == null, so a failed refresh while a card is already shown
                    // stays silent.
                    NetworkErrorHandler.showToast(e)
                }
            }
        }

        val pageResult = searchResultDeferred.await()
        // Only Message results are kept, each wrapped in StreamMessage. For example, [Message,
        // other, Message] gives 2 entries, while total and pageCount still come from the server.
        val entries = pageResult?.data?.filterIsInstance<Message>()?.map {
            StreamMessage(it)
        }?.toMutableList()

        // A null search result yields a null page.
        return pageResult?.let { PageResult<StreamItem>(entries, it.total, it.pageCount) }
    }

    override fun getRecipient(): BaseRecipient? {
        return null
    }

    override fun onFollowButtonClick(button: View?, topic: Topic) {

        // The indicator is hidden in the finally block, so it closes on success and on failure.
        showWaitIndicator()

        launchUI {

            try {
                withIO {
                    // Execute the actual follow or un-follow action
                    OneAPI.getService().updateTopicFollower(topic.name, !topic.isFollowing)
                    // Retrieve the latest @topic
                    OneAPI.getService().getTopicById(topic.id)
                }.let {
                    // Carries the new follow state, computed from the clicked topic before the
                    // request. It is skipped if either call throws NetworkError.
                    EventBusUtil.post(SubscribeEvent.TopicFollowerChanged(topic.name, !topic.isFollowing))
                    // Gets the reloaded topic even when it is null; only the empty-state card
                    // checks for null.
                    adapter.showHashtagDetailCard(it, getFragment())
                    if (it != null) {
                        hashtagViewHolderWhenNoData?.setData(it)
                    }
                }
            } catch (e: NetworkError) {
                LogUtil.e(e)
                // unfollow error cases
                if (topic.isFollowing) {
                    ToastUtil.showShort(R.string.could_not_unfollow_topic)
                }
                // follow error cases
                else {
                    ToastUtil.showShort(R.string.could_not_follow_topic)
                }
            } finally {
                hideWaitIndicator()
            }
        }
    }

    override fun launchComposerActivity(didClickCameraIcon: Boolean) {
        // set hashtag as the default one for the composer
        val dataForComposer = ComposerData(null,
                ShareType.PUBLIC, null, false, false,
                "\n" + hashtag, null, false, didClickCameraIcon,
                null, null, false)
        val composerIntent = ComposerActivity.createIntent(dataForComposer)

        // The composer's result comes back under Code.MESSAGE_COMPOSE.
        ActivityUtil.startActivityForResult(this, composerIntent, Code.MESSAGE_COMPOSE)
    }

    override fun arePollsAllowed(): Boolean {
        return false
    }

}
