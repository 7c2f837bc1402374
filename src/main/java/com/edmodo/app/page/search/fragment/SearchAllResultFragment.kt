/*
 * Shows the combined search results screen, with up to three rows each for groups, resources,
 * posts, people and pages, plus one summary line for the total hit count. Results come from the
 * data presenter that the host activity's control exposes. The fragment registers as a listener
 * for each result class and rebuilds every section from the presenter's cached data whenever any
 * one class arrives. Query changes from the activity and pull-to-refresh or retry actions send a
 * new searchAll request back to the same presenter. Listeners, adapters and the query observer are
 * attached in onViewCreated and detached in onDestroyView.
 */
package com.edmodo.app.page.search.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.search.GroupV2SearchResult
import com.edmodo.app.model.datastructure.search.PageResult
import com.edmodo.app.model.datastructure.search.ResourceResult
import com.edmodo.app.model.datastructure.search.SearchResult
import com.edmodo.app.model.datastructure.search.UserSearchResult
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.StreamItem
import com.edmodo.app.model.datastructure.stream.StreamMessage
import com.edmodo.app.page.search.SearchableActivity
import com.edmodo.app.page.search.view.GroupV2ResultsAdapter
import com.edmodo.app.page.search.view.PageResultsAdapter
import com.edmodo.app.page.search.view.PeopleResultsAdapter
import com.edmodo.app.page.search.view.ResourceResultsAdapter
import com.edmodo.app.page.search.view.SearchResultsAdapter
import com.edmodo.app.page.search.view.StreamResultAdapter
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * One instance handles all five result classes through a single onDataArrive callback, so it never
 * needs to know which section changed.
 */
class SearchAllResultFragment : BaseFragment(),
  BaseRecyclerAdapter.BaseRecyclerAdapterListener, QueryStringObserver,
  SearchResultPresenter.SearchResultListener {
  companion object {
    /**
     * Row cap per section. Totals shown and summed still use the presenter's full count, not this
     * cap.
     */
    private const val MAX_ITEM_COUNT = 3

    @JvmStatic
    fun newInstance(): SearchAllResultFragment {
      return SearchAllResultFragment()
    }
  }

  /**
   * The adapters and mControl stay null when the host is not a SearchableActivity, which turns
   * every later call on them into a no-op.
   */
  private var mAdapterPost: StreamResultAdapter? = null
  private var mAdapterPeople: PeopleResultsAdapter? = null
  private var mAdapterGroupV2: GroupV2ResultsAdapter? = null
  private var mAdapterResources: ResourceResultsAdapter? = null
  private var mAdapterPages: PageResultsAdapter? = null
  private var mControl: IFragmentControl? = null
  /**
   * Created once per view and passed only to the posts adapter, because post rows need message
   * actions while the other sections take the activity instead.
   */
  private var mMessageCallback: MessageCallback? = null

  override fun getLayoutId(): Int {
    return R.layout.search_all_results_fragment
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    mMessageCallback = SearchItemMessageCallback(this)
    // Both the results layout and the empty layout get pull-to-refresh, so a refresh is possible
    // even after a search with no hits.
    requireView().findViewById<SwipeRefreshLayout>(R.id.normalView)?.isEnabled =
      true
    requireView().findViewById<SwipeRefreshLayout>(R.id.noDataView)?.isEnabled =
      true
    // Layout managers are set before the adapters below, and they are set even when no adapter is
    // ever attached.
    requireView().findViewById<RecyclerView>(R.id.rvGroupV2)?.layoutManager = LinearLayoutManager(context)
    requireView().findViewById<RecyclerView>(R.id.rvResources)?.layoutManager = LinearLayoutManager(context)
    requireView().findViewById<RecyclerView>(R.id.rvPosts)?.layoutManager = LinearLayoutManager(context)
    requireView().findViewById<RecyclerView>(R.id.rvPeople)?.layoutManager = LinearLayoutManager(context)
    requireView().findViewById<RecyclerView>(R.id.rvPages)?.layoutManager = LinearLayoutManager(context)
    val activity = activity

    if (activity is SearchableActivity) {
      mControl = activity.control
      // The presenter is shared with the activity, so it can already hold results from an earlier
      // search.
      val presenter = mControl?.getDataPresenter()

      // Groups
      mAdapterGroupV2 = mControl?.let { GroupV2ResultsAdapter(it, activity, this) }
      requireView().findViewById<RecyclerView>(R.id.rvGroupV2)?.adapter =
        mAdapterGroupV2
      mAdapterGroupV2?.setStyle(ISearchAdapter.STYLE_TOP)
      // The "view all" footer is added once here, before any data, so it stays in place across the
      // later clear() and setList() calls.
      mAdapterGroupV2?.addFooterItemDirectly(SearchResultsAdapter.TYPE_FOOTER_VIEW_ALL, null)
      presenter?.addSearchResultListener(GroupV2SearchResult::class.java, this)

      // Resources
      mAdapterResources = mControl?.let { ResourceResultsAdapter(it, activity, this) }
      requireView().findViewById<RecyclerView>(R.id.rvResources)?.adapter =
        mAdapterResources
      mAdapterResources?.setStyle(ISearchAdapter.STYLE_TOP)
      mAdapterResources?.addFooterItemDirectly(SearchResultsAdapter.TYPE_FOOTER_VIEW_ALL, null)
      presenter?.addSearchResultListener(ResourceResult::class.java, this)

      // Posts
      mAdapterPost = mControl?.let { StreamResultAdapter(it, this, mMessageCallback) }
      requireView().findViewById<RecyclerView>(R.id.rvPosts)?.adapter =
        mAdapterPost
      mAdapterPost?.setStyle(ISearchAdapter.STYLE_TOP)
      mAdapterPost?.addFooterItemDirectly(StreamResultAdapter.TYPE_VIEW_ALL, null)
      presenter?.addSearchResultListener(Message::class.java, this)

      // People
      mAdapterPeople = mControl?.let { PeopleResultsAdapter(it, activity, this) }
      requireView().findViewById<RecyclerView>(R.id.rvPeople)?.adapter =
        mAdapterPeople
      mAdapterPeople?.setStyle(ISearchAdapter.STYLE_TOP)
      mAdapterPeople?.addFooterItemDirectly(SearchResultsAdapter.TYPE_FOOTER_VIEW_ALL, null)
      presenter?.addSearchResultListener(UserSearchResult::class.java, this)

      // Pages
      mAdapterPages = mControl?.let { PageResultsAdapter(it, activity, this) }
      requireView().findViewById<RecyclerView>(R.id.rvPages)?.adapter =
        mAdapterPages
      mAdapterPages?.setStyle(ISearchAdapter.STYLE_TOP)
      mAdapterPages?.addFooterItemDirectly(SearchResultsAdapter.TYPE_FOOTER_VIEW_ALL, null)
      presenter?.addSearchResultListener(PageResult::class.java, this)
    }

    if (activity is QueryStringHolder) {
      activity.registerQueryStringObserver(this)
    }
    // The loading view is shown first and is replaced by setValue only if cached data exists now
    // or some result class arrives later.
    showLoadingView()

    // Data may already have been loaded before the listeners above were registered.
    mControl?.getDataPresenter()?.run {
      if (existData()) {
        setValue()
      }
    }
  }

  /**
   * The arguments are ignored. Every section is re-read from the presenter, so one arrival also
   * refreshes the other four from their cached state.
   */
  override fun onDataArrive(
    clazz: Class<*>, data: List<SearchResult>?, totalCount: Int
  ) {
    setValue()
  }

  /**
   * Pull-to-refresh passes false, so the content stays on screen. The retry button passes true,
   * which swaps in the loading view.
   */
  override fun onRefresh() {
    refreshData(false)
  }

  override fun onErrorRetryButtonClick(v: View) {
    refreshData(true)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Removes the same five classes registered in onViewCreated. If mControl is null, nothing was
    // registered and these calls do nothing.
    mControl?.getDataPresenter()
      ?.removeSearchResultListener(GroupV2SearchResult::class.java, this)
    mControl?.getDataPresenter()
      ?.removeSearchResultListener(ResourceResult::class.java, this)
    mControl?.getDataPresenter()
      ?.removeSearchResultListener(Message::class.java, this)
    mControl?.getDataPresenter()
      ?.removeSearchResultListener(UserSearchResult::class.java, this)
    mControl?.getDataPresenter()
      ?.removeSearchResultListener(PageResult::class.java, this)
    mAdapterPost?.release()
    mAdapterPeople?.release()
    mAdapterPages?.release()
    mAdapterResources?.release()
    mAdapterGroupV2?.release()
    val activity = activity
    if (activity is QueryStringHolder) {
      activity.unregisterQueryStringObserver(this)
    }
  }

  override fun getNoDataViewId(): Int {
    return R.id.noDataView
  }

  /**
   * The count is the sum of the presenter's totals, not the rows shown. For example, 10 groups and
   * 2 people give 12, even though only 3 + 2 rows appear.
   */
  private fun setValue() {
    val num = setPostValue() + setResourceValue() + setPageValue() +
        setPeopleValue() + setGroupV2Value()
    val query = mControl?.getDataPresenter()?.query
    val resultCountString: CharSequence
    resultCountString = if (query.isNullOrEmpty()) {
      Edmodo.getQuantityString(
        R.plurals.search_total_count, num,
        num
      )
    } else {
      val oriString = Edmodo.getQuantityString(
        R.plurals.search_total_count_for_query,
        num, num, query
      )
      val str = SpannableString(oriString)
      // The query is bolded at its last occurrence in the formatted text. If the localized string
      // does not contain it verbatim, index is -1 and no span is set.
      val index = str.lastIndexOf(query)
      if (index >= 0) {
        str.setSpan(
          StyleSpan(Typeface.BOLD), index, index + query.length,
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
      }
      str
    }
    // A zero sum switches to the no-data layout, which has its own count TextView. This is also
    // the path when every section's data is still null.
    if (num > 0) {
      requireView().findViewById<TextView>(R.id.tvResultCount).text = resultCountString
      showNormalView()
    } else {
      requireView().findViewById<TextView>(R.id.tvNoDataResultCount).text = resultCountString
      showNoDataView()
    }
    // Always stops the swipe indicator, whichever layout ends up visible.
    setRefreshing(false)
  }

  /**
   * Returns this section's full total for the summary. It returns 0, leaving the adapter
   * untouched, when the presenter has no entry or the list is not a List.
   */
  private fun setGroupV2Value(): Int {
    val value = mControl?.getDataPresenter()
        ?.getResultData(GroupV2SearchResult::class.java)
    if (value != null) {
      var data = value.first as? List<GroupV2SearchResult>
      if (data != null) {
        var total = value.second
        if (total == null) total = 0
        // Trimming keeps the first three items. Because subList is a view of the presenter's list,
        // setList receives that view rather than a copy.
        if (data.size > MAX_ITEM_COUNT) {
          data = data.subList(0, MAX_ITEM_COUNT)
        }
        mAdapterGroupV2?.clear()
        mAdapterGroupV2?.setList(data)
        // A section with a total of 0 is hidden entirely, so its footer does not appear either.
        if (total > 0) {
          requireView().findViewById<RecyclerView>(R.id.rvGroupV2)?.visibility =
            View.VISIBLE
          mAdapterGroupV2?.setTotalCount(total)
        } else {
          requireView().findViewById<RecyclerView>(R.id.rvGroupV2)?.visibility =
            View.GONE
        }
        return total
      }
    }
    return 0
  }


  /**
   * Same outcome as the other sections. The total is read before the null check, but a null list
   * still returns 0 even when the total is nonzero.
   */
  private fun setResourceValue(): Int {
    val value = mControl?.getDataPresenter()
        ?.getResultData(ResourceResult::class.java)
    var data: List<ResourceResult>? = null
    if (value != null) {
      data = value.first as? List<ResourceResult>
    }
    var total = value?.second
    if (total == null) total = 0
    if (data == null) {
      return 0
    }
    if (data.size > MAX_ITEM_COUNT) {
      data = data.subList(0, MAX_ITEM_COUNT)
    }
    mAdapterResources?.clear()
    mAdapterResources?.setList(data)
    if (total > 0) {
      requireView().findViewById<RecyclerView>(R.id.rvResources)?.visibility =
        View.VISIBLE
      mAdapterResources?.setTotalCount(total)
    } else {
      requireView().findViewById<RecyclerView>(R.id.rvResources)?.visibility =
        View.GONE
    }
    return total
  }


  /**
   * Same flow as setGroupV2Value, applied to page results and the pages list.
   */
  private fun setPageValue(): Int {
    val value = mControl?.getDataPresenter()
        ?.getResultData(PageResult::class.java)
    if (value != null) {
      var data = value.first as? List<PageResult>
      if (data != null) {
        var total = value.second
        if (total == null) total = 0
        if (data.size > MAX_ITEM_COUNT) {
          data = data.subList(0, MAX_ITEM_COUNT)
        }
        mAdapterPages?.clear()
        mAdapterPages?.setList(data)
        if (total > 0) {
          requireView().findViewById<RecyclerView>(R.id.rvPages)?.visibility =
            View.VISIBLE
          mAdapterPages?.setTotalCount(total)
        } else {
          requireView().findViewById<RecyclerView>(R.id.rvPages)?.visibility =
            View.GONE
        }
        return total
      }
    }
    return 0
  }

  /**
   * Same flow as setGroupV2Value, applied to user results and the people list.
   */
  private fun setPeopleValue(): Int {
    val value = mControl?.getDataPresenter()
        ?.getResultData(UserSearchResult::class.java)
    if (value != null) {
      var data = value.first as? List<UserSearchResult>
      if (data != null) {
        var total = value.second
        if (total == null) total = 0
        if (data.size > MAX_ITEM_COUNT) {
          data = data.subList(0, MAX_ITEM_COUNT)
        }
        mAdapterPeople?.clear()
        mAdapterPeople?.setList(data)
        if (total > 0) {
          requireView().findViewById<RecyclerView>(R.id.rvPeople)?.visibility =
            View.VISIBLE
          mAdapterPeople?.setTotalCount(total)
        } else {
          requireView().findViewById<RecyclerView>(R.id.rvPeople)?.visibility =
            View.GONE
        }
        return total
      }
    }
    return 0
  }

  /**
   * The list is trimmed to three before the type filter. Any non-Message entries among those three
   * are dropped, so fewer rows can show while the total still counts them.
   */
  private fun setPostValue(): Int {
    val value = mControl?.getDataPresenter()
        ?.getResultData(Message::class.java)
    if (value != null) {
      var data = value.first
      if (data != null) {
        var total = value.second
        if (total == null) total = 0
        if (data.size > MAX_ITEM_COUNT) {
          data = data.subList(0, MAX_ITEM_COUNT)
        }
        mAdapterPost?.clear()
        val messageList = mutableListOf<Message>()
        for (x in data) {
          val message = x as? Message
          if (message != null) {
            messageList.add(message)
          }
        }

        // The posts adapter takes stream items, so each Message is wrapped in a StreamMessage and
        // appended with add() after clear().
        val streamMessages = mutableListOf<StreamItem>()
        for (message in messageList) {
          streamMessages.add(StreamMessage(message))
        }
        mAdapterPost?.add(streamMessages)
        if (total > 0) {
          requireView().findViewById<RecyclerView>(R.id.rvPosts)?.visibility =
            View.VISIBLE
          mAdapterPost?.setTotalCount(total)
        } else {
          requireView().findViewById<RecyclerView>(R.id.rvPosts)?.visibility =
            View.GONE
        }
        return total
      }
    }
    return 0
  }

  /**
   * Re-runs the presenter's current query. When that query is null, getData does nothing, and a
   * swipe refresh keeps spinning until data arrives some other way.
   */
  private fun refreshData(showLoadingView: Boolean) {
    val presenter = mControl?.getDataPresenter()
    getData(presenter?.query, showLoadingView)
  }

  private fun getData(queryString: String?, showLoadingView: Boolean) {
    val presenter = mControl?.getDataPresenter()
    // A null query sends no request and leaves the current view state unchanged. An empty string
    // is still sent.
    if (queryString != null) {
      presenter?.searchAll(queryString)
      if (showLoadingView) {
        showLoadingView()
      }
    }
  }

  override fun onQueryStringChanged(queryString: String?) {
    val presenter = mControl?.getDataPresenter()
    val oldQuery = presenter?.query
    // A search is sent only while the control reports page 0, the new query is non-null, and it
    // differs from the presenter's current query. Repeating the same text therefore does not
    // search again.
    if (mControl?.getCurrentPage() == 0 && queryString != null && queryString != oldQuery) {
      getData(queryString, true)
    }
  }

  /**
   * Header and footer retry events from the adapters are ignored here. Recovery goes through
   * onErrorRetryButtonClick or pull-to-refresh.
   */
  override fun onErrorHeaderRetryClicked() {}

  override fun onErrorFooterRetryClicked() {}
}
