/*
 * Shows one tab of search results, picked by a position index, inside a SearchableActivity that
 * supplies an IFragmentControl and a shared SearchResultPresenter. onCreate restores the position,
 * onViewCreated gets control and presenter from the activity, then initAdapter picks an adapter
 * and a content class for the tab's page type. getData fetches pages through NewSearchService and
 * stores them in the presenter under that content class, and setValue rebuilds the adapter from
 * the presenter's stored list. Query changes, filter screen results and presenter callbacks all
 * lead back into the presenter, and onDestroyView undoes the registrations made in initAdapter.
 */
package com.edmodo.app.page.search.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.Topic
import com.edmodo.app.model.datastructure.search.GroupV2SearchResult
import com.edmodo.app.model.datastructure.search.PageResult
import com.edmodo.app.model.datastructure.search.ResourceResult
import com.edmodo.app.model.datastructure.search.SearchResult
import com.edmodo.app.model.datastructure.search.UserSearchResult
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.StreamMessage
import com.edmodo.app.model.datastructure.topics.TopicFollower
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.NewSearchService
import com.edmodo.app.model.network.service.oneapi.getSearchResults
import com.edmodo.app.page.common.EndlessScrollListener
import com.edmodo.app.page.search.SearchableActivity
import com.edmodo.app.page.search.data.SearchFilter
import com.edmodo.app.page.search.data.SearchPages
import com.edmodo.app.page.search.data.SearchTabParam
import com.edmodo.app.page.search.data.SearchUrlParam
import com.edmodo.app.page.search.filter.DynamicSearchFilterActivity
import com.edmodo.app.page.search.filter.StaticSearchFilterActivity
import com.edmodo.app.page.search.view.GroupV2ResultsAdapter
import com.edmodo.app.page.search.view.PageResultsAdapter
import com.edmodo.app.page.search.view.PeopleResultsAdapter
import com.edmodo.app.page.search.view.ResourceResultsAdapter
import com.edmodo.app.page.search.view.StreamResultAdapter
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.page.stream.hashtag.HashtagDetailCardViewHolder
import com.edmodo.app.page.stream.list.StreamAdapter
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.HashtagUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.android.synthetic.main.search_results_fragment.*
import kotlinx.coroutines.Job

class SearchSingleResultFragment : BaseFragment(), BaseRecyclerAdapter.BaseRecyclerAdapterListener,
    SearchResultPresenter.SearchResultListener, HashtagDetailCardViewHolder.HashtagDetailCardViewListener,
    QueryStringObserver {
    /**
     * Tab index, read from arguments or saved state in onCreate; it is the key for the presenter's
     * page params and for getPageByIndex.
     */
    private var mPosition = 0
    /**
     * Total reported with the stored results; the endless scroll listener compares it to the
     * adapter's list size to decide whether more pages exist.
     */
    private var mTotalCount = 0

    //供其他请求结果回填时使用
    private var mContentClass: Class<*>? = null
    /**
     * Set only by initAdapter; stays null if the activity is not a SearchableActivity or the page
     * type is unmatched, and then every adapter call here does nothing.
     */
    private var mAdapter: BaseRecyclerAdapter<*>? = null
    private var mScrollListener: EndlessScrollListener? = null
    private var mDataPresenter: SearchResultPresenter? = null
    /**
     * Filters returned by the static filter screen and sent with every getData request; a new
     * query string resets them to null.
     */
    private var mSelectedFilters: ArrayList<SearchFilter>? = null
    private var mMessageCallback: MessageCallback? = null
    /**
     * At most one fetch runs at a time: getData cancels the previous job before starting another.
     */
    private var mLoadingJob: Job? = null
    /**
     * Last requested page number, kept so a footer retry asks for the same page that failed.
     */
    private var page: Int = 0

    private var mControl: IFragmentControl? = null


    override fun getLayoutId(): Int {
        return R.layout.search_results_fragment
    }

    /**
     * mMessageCallback is built before initAdapter because StreamResultAdapter takes it in its
     * constructor.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mMessageCallback = SearchItemMessageCallback(this)
        recyclerView?.let {
            val linearLayoutManager = LinearLayoutManager(context)
            it.layoutManager = linearLayoutManager
        }
        normalView?.isEnabled = true
        val activity = activity
        if (activity is SearchableActivity) {
            //获取Activity提供的control以及presenter
            mControl = activity.control
            mDataPresenter = mControl?.getDataPresenter()
            initAdapter()
            setValue()
        }
        // Runs after initAdapter because it needs mAdapter to be a StreamAdapter.
        checkAndLoadHashtagCard()
    }

    override fun onRefresh() {
        getData(1, false)
    }

    /**
     * Same page-1 reload as pull-to-refresh, but it shows the loading view, because no refresh
     * indicator is visible on the error screen.
     */
    override fun onErrorRetryButtonClick(v: View) {
        getData(1, true)
    }

    /**
     * Loads one page for the current query and tab type. Page 1 replaces the stored results and
     * later pages add to them.
     */
    private fun getData(page: Int, showLoading: Boolean) {
        this.page = page
        if (showLoading) {
            showLoadingView()
        }

        val query = mDataPresenter?.query
        val searchParam = mDataPresenter?.getPageParams(mPosition)

        // The footer spinner is shown only when appending, since page 1 uses the loading view or
        // the refresh indicator.
        if (page > 1) {
            mAdapter?.setFooterStatus(BaseRecyclerAdapter.STATUS_LOADING)
        }
        mLoadingJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        mLoadingJob = launchUI {
            try {
                val result = withIO {
                    OneAPI.getService<NewSearchService>().getSearchResults(
                        query, searchParam?.tabResultType, mSelectedFilters, page
                    )
                }
                // On page 1, the scroll listener's page count is reset and the presenter's stored
                // results for this class are cleared before appending, so a refresh replaces the
                // list instead of growing it.
                if (page == 1) {
                    mScrollListener?.reset()
                    mContentClass?.let { mDataPresenter?.clearResult(it) }
                }
                mDataPresenter?.appendResult(mContentClass, result)
                // For later pages the adapter is refilled here from the presenter's full stored
                // list, not only the new page.
                if (page != 1) {
                    setValue()
                    showNormalView()
                }
                mAdapter?.setFooterStatus(BaseRecyclerAdapter.STATUS_HIDDEN)
            } catch (e: NetworkError) {
                NetworkErrorHandler.showToast(e)
                // The comparison with false sends the null case, when there is no content class or
                // presenter, to the footer branch.
                if (mContentClass?.let { mDataPresenter?.hasResult(it) } == false) {
                    showErrorView(e)
                } else {
                    mAdapter?.setFooterStatus(BaseRecyclerAdapter.STATUS_ERROR)
                }
            } finally {
                // The refresh indicator is stopped whether the request succeeded, failed or was
                // cancelled.
                setRefreshing(false)
            }
        }
    }


    /**
     * Maps the tab's page type to an adapter and the result class used as the presenter key; post
     * results use Message, which setValue wraps for the stream adapter.
     */
    private fun initAdapter() {
        val appCompatActivity = activity ?: return
        val control = mControl ?: return
        val searchPage = control.getPageByIndex(mPosition)
        when (searchPage) {
            SearchPages.PAGE_PEOPLE -> {
                mAdapter = PeopleResultsAdapter(control, appCompatActivity, this).apply {
                    addResultCountHeader()
                }
                mContentClass = UserSearchResult::class.java
            }
            SearchPages.PAGE_RESOURCES -> {
                mAdapter = ResourceResultsAdapter(control, appCompatActivity, this).apply {
                    addOrgResourceSwitchHeader()
                    addResultCountHeader()
                }
                mContentClass = ResourceResult::class.java
            }
            SearchPages.PAGE_POST -> {
                mAdapter = StreamResultAdapter(control, this, mMessageCallback).apply {
                    addResultCountHeader()
                }
                mContentClass = Message::class.java
            }
            SearchPages.PAGE_PAGE -> {
                mAdapter = PageResultsAdapter(control, appCompatActivity, this).apply {
                    addResultCountHeader()
                }
                mContentClass = PageResult::class.java
            }
            SearchPages.PAGE_GROUP_V2 -> {
                mAdapter = GroupV2ResultsAdapter(control, appCompatActivity, this).apply {
                    addResultCountHeader()
                }
                mContentClass = GroupV2SearchResult::class.java
            }
            else -> return
        }
        recyclerView?.adapter = mAdapter
        // More pages load only while the total exceeds the shown count; e.g. total 45 with 20
        // shown loads the next page, and at 45 shown loading stops.
        mScrollListener = object : EndlessScrollListener() {
            override fun canLoadMoreData(): Boolean {
                return mTotalCount > (mAdapter?.listSize ?: 0)
            }

            override fun onLoadingMoreData(page: Int) {
                getData(page, false)
            }

            override fun getItemCount(): Int {
                return mAdapter?.listSize ?: 0
            }
        }

        mScrollListener?.let {
            recyclerView?.addOnScrollListener(it)
        }
        // Registers for presenter callbacks keyed by the content class, which arrive in
        // onDataArrive.
        mContentClass?.let {
            mDataPresenter?.addSearchResultListener(it, this)
        }
        (appCompatActivity as? QueryStringHolder)?.registerQueryStringObserver(this)
    }


    /**
     * Reverses what initAdapter registered and cancels a running fetch, so no result is delivered
     * into a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mContentClass?.let {
            mDataPresenter?.removeSearchResultListener(it, this)
        }
        mLoadingJob?.let {
            if (it.isActive) {
                it.cancel()
                // The job reference is cleared only when it was still active.
                mLoadingJob = null
            }
        }
        mAdapter?.release()
        (activity as? QueryStringHolder)?.unregisterQueryStringObserver(this)
    }

    /**
     * A header retry restarts from page 1 without the loading view.
     */
    override fun onErrorHeaderRetryClicked() {
        getData(1, false)
    }

    /**
     * Retries the page stored by the last getData call.
     */
    override fun onErrorFooterRetryClicked() {
        getData(page, false)
    }

    /**
     * 处理用户搜索的关键词切换的情况
     */
    override fun onQueryStringChanged(queryString: String?) {
        // Only the tab that is currently shown reacts, and only when the new query differs from
        // the presenter's query or none is stored yet. It starts a search for all tabs, shows
        // loading, drops selected filters and empties the list until results arrive.
        val data = mDataPresenter?.query
        mControl?.apply {
            //处理仅显示当前标签页的内容
            if (mPosition == mControl?.getCurrentPage()) {
                if (data == null || data != queryString) {
                    mAdapter?.let {
                        (it as? StreamAdapter)?.setKeyword(queryString)
                        // 执行搜索
                        mDataPresenter?.searchAll(queryString)
                        // 显示loading
                        showLoadingView()
                        // 清除原有的filter
                        mSelectedFilters = null
                        it.clear()
                        it.notifyDataSetChanged()
                    }
                }
            }
        }
        // The hashtag check runs for every tab, but it only acts on the post tab.
        checkAndLoadHashtagCard()
    }

    /**
     * 判断并加载HashtagCard
     */
    private fun checkAndLoadHashtagCard() {
        // Acts only on the post tab with a StreamAdapter. A hashtag query makes two requests: the
        // follower record by topic name, then the topic by id. A missing record or an id of zero
        // or below hides the card, students never see it, and a network error also hides it.
        val activity = activity
        val adapter = mAdapter
        val searchPages = mControl?.getPageByIndex(mPosition)
        if (activity is QueryStringHolder && adapter is StreamAdapter && searchPages == SearchPages.PAGE_POST) {
            val keyword = activity.getQueryString()
            // 关键字是话题时显示topicHashtagCard
            if (HashtagUtil.isHashtag(keyword)) {
                launchUI {
                    var topicFollower: TopicFollower? = null
                    try {
                        topicFollower = withIO {
                            OneAPI.getService().getTopicFollowerByName(
                                HashtagUtil.hashtagToTopicName(keyword)
                            )
                        }
                        // 返回的topic_id为-1时，不显示topicHashtagCard卡片
                        if (topicFollower == null || topicFollower.topicId <= 0) {
                            adapter.hideHashtagDetailCardOnSearchResultPage()
                            return@launchUI
                        }
                        // 获取话题详情
                        val topic = withIO {
                            OneAPI.getService().getTopicById(topicFollower.topicId)
                        }

                        if (topic != null && !Session.isStudent()) {
                            adapter.showHashtagDetailCardOnSearchResultPage(
                                topic, FragmentExtension.getFragment(this@SearchSingleResultFragment)
                            )
                        } else {
                            adapter.hideHashtagDetailCardOnSearchResultPage()
                        }
                    } catch (e: NetworkError) {
                        adapter.hideHashtagDetailCardOnSearchResultPage()
                    }
                }

            } else {
                adapter.hideHashtagDetailCardOnSearchResultPage()
            }
        }
    }

    /**
     * The arguments are not used: the adapter is rebuilt from whatever the presenter now stores
     * for this class.
     */
    override fun onDataArrive(clazz: Class<*>, data: List<SearchResult>?, total: Int) {
        setValue()
        showNormalView()
        setRefreshing(false)
    }

    /***
     * 把获取的数据填进adapter
     */
    private fun setValue() {
        // Clearing first makes each call a full replacement of the list, not an append.
        mAdapter?.clear()

        val resultData = mContentClass?.let { mDataPresenter?.getResultData(it) }
        val data: List<SearchResult>? = resultData?.first

        //由于StreamAdapter中使用StreamMessage包装Message，这里需要进行适配
        when (mContentClass) {
            Message::class.java -> {
                val streamMessageList = mutableListOf<Any>()
                // When no data is stored this returns before updateTotalCount, so mTotalCount
                // keeps its earlier value.
                data ?: return
                for (result in data) {
                    // The cast relies on every result stored under Message::class.java being a
                    // Message.
                    val message = result as Message
                    val streamMessage = StreamMessage(message)
                    streamMessageList.add(streamMessage)
                }
                (mAdapter as? BaseRecyclerAdapter<Any>)?.add(streamMessageList)
            }
            else -> {
                (mAdapter as? BaseRecyclerAdapter<Any>)?.add(data)
            }
        }

        // The pair's second value is the total count; 0 when missing, which stops endless loading.
        updateTotalCount(resultData?.second ?: 0)
    }


    // follow button click
    override fun onFollowButtonClick(view: View?, topic: Topic) {
        // Flips the follow state on the server and then fetches the topic again, so the card shows
        // the server's state. The inner topic shadows the parameter; in the catch block topic is
        // the parameter, so a failed unfollow of a followed topic shows the unfollow message.
        launchUI {
            try {
                val topic = withIO {
                    OneAPI.getService().updateTopicFollower(
                        topic.name, !topic.isFollowing
                    )
                    OneAPI.getService().getTopicById(topic.id)
                }
                if (topic != null) {
                    if (mAdapter is StreamAdapter) {
                        // The event lets other subscribers update their follow state for this
                        // topic name.
                        EventBusUtil.post(SubscribeEvent.TopicFollowerChanged(topic.name, topic.isFollowing))
                        (mAdapter as? StreamAdapter)?.showHashtagDetailCardOnSearchResultPage(
                            topic, FragmentExtension.getFragment(this@SearchSingleResultFragment)
                        )
                    }
                }
            } catch (e: NetworkError) {
                if (topic.isFollowing) {
                    ToastUtil.showShort(R.string.could_not_unfollow_topic)
                } else {
                    ToastUtil.showShort(R.string.could_not_follow_topic)
                }
            }
        }
    }

    /**
     * 展示filter窗口
     * @param attachView 转场动画共享的View
     */
    fun showFilterActivity(attachView: View?) {
        // Does nothing when there is no activity or attachView is null. Tab types "discover" and
        // "private_discover" open the dynamic filter screen with the presenter's filters and no
        // transition; every other type opens the static screen with the tab's filters, the current
        // selection and a shared-element transition named "filter".
        activity?.let { activity ->
            attachView?.let { view ->
                val pageParams = mDataPresenter?.getPageParams(mPosition)
                if (pageParams?.tabResultType != "discover" && pageParams?.tabResultType != "private_discover") {
                    // 显示包含筛选的搜索页
                    val intent = StaticSearchFilterActivity.createIntent(
                        pageParams?.filterDialogTitle,
                        pageParams?.filters?.filterNotNull(),
                        mSelectedFilters
                    )
                    val optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        activity, view, "filter"
                    )
                    startActivityForResult(intent, REQUEST_CODE_FILTER, optionsCompat.toBundle())
                } else {
                    // 针对resource特殊处理
                    val filterHint = activity.getString(R.string.filter_title)
                    startActivityForResult(
                        DynamicSearchFilterActivity.createIntent(
                            filterHint, mDataPresenter?.searchFilters
                        ),
                        REQUEST_CODE_RESOURCE_FILTER
                    )
                }
            }
        }
    }

    /**
     * Pushes the total to adapters that implement ISearchAdapter and redraws the list.
     */
    private fun updateTotalCount(count: Int) {
        mTotalCount = count
        (mAdapter as? ISearchAdapter)?.setTotalCount(mTotalCount)
        mAdapter?.notifyDataSetChanged()
    }


    /**
     * Neither branch loads results directly: both give the presenter a new tab param through
     * changeFilter and show the loading view until the presenter's results arrive.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // 当请求码是REQUEST_CODE_FILTER并且结果码是RESULT_OK的时候
            REQUEST_CODE_FILTER -> {
                if (resultCode == Activity.RESULT_OK) {
                    mSelectedFilters = data?.getParcelableArrayListExtra("search_selects")
                    // The static branch reads page params for the control's current page, not
                    // mPosition; when there is no control, page 0 is used.
                    val position = mControl?.getCurrentPage() ?: 0
                    val pageParams = mDataPresenter?.getPageParams(position)
                    // Selected filters become the vararg of SearchTabParam; an empty array when
                    // none were returned.
                    val filters = mSelectedFilters?.toTypedArray() ?: emptyArray()
                    val tabParam = SearchTabParam(
                        pageParams?.tabTitle, pageParams?.tabResultType,
                        pageParams?.filterDialogTitle, pageParams?.searchPage,
                        *filters
                    )
                    mDataPresenter?.changeFilter(mDataPresenter?.query, tabParam)
                    showLoadingView()
                }
            }
            // 当请求码是REQUEST_CODE_RESOURCE_FILTER并且结果码是RESULT_OK的时候
            REQUEST_CODE_RESOURCE_FILTER -> {
                if (resultCode == Activity.RESULT_OK) {
                    val filters = data?.getStringExtra("filters")
                    val pageParams = mDataPresenter?.getPageParams(mPosition)
                    // The dynamic screen returns one string, wrapped in a single filter under the
                    // "filters" URL parameter with empty first two arguments.
                    val filter = SearchFilter("", "", SearchUrlParam("filters", filters))
                    mDataPresenter?.setPageParams(mPosition, pageParams)
                    val tabParam = SearchTabParam(
                        pageParams?.tabTitle, pageParams?.tabResultType,
                        pageParams?.filterDialogTitle, pageParams?.searchPage, filter
                    )
                    mDataPresenter?.changeFilter(mDataPresenter?.query, tabParam)
                    showLoadingView()
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes precedence over arguments; with neither, or no "position" key, the
        // position stays 0.
        val bundle = savedInstanceState ?: arguments
        bundle?.let {
            mPosition = it.getInt("position")
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the position under the same key newInstance uses, so onCreate reads both the same
        // way.
        outState.putInt("position", mPosition)
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * 静态filter 请求码
         */
        private const val REQUEST_CODE_FILTER = 1
        /**
         * 动态filter 请求码
         */
        private const val REQUEST_CODE_RESOURCE_FILTER = 2


        @JvmStatic
        fun newInstance(position: Int) = SearchSingleResultFragment().applyArguments {
            // The position goes into arguments so onCreate can restore it after re-creation.
            putInt("position", position)
        }
    }
}
