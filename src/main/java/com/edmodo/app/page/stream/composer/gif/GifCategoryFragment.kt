/*
 * Shows GIF categories in a two-column grid, loads them from the network and passes a tapped
 * category on to the host. onAttach keeps the host as the callback only if it implements
 * OnCategoryOprListener. onViewCreated builds the adapter with this fragment as its click
 * listener. It then either fetches data or refills the adapter from the cached list. A tap goes
 * from the adapter to onGifCategorySelected and then to the stored callback.
 */
package com.edmodo.app.page.stream.composer.gif

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.stream.multimedia.MultiMediaCategory
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.android.synthetic.main.gif_category_fragment.*

class GifCategoryFragment : BaseFragment(), GifCategoryAdapter.OnGifCategorySelectedClickListener {

    private var mAdapter: GifCategoryAdapter? = null
    private var mCallback: OnCategoryOprListener? = null
    // Lives on the fragment instance rather than the view, so a recreated view can be refilled
    // without a new request.
    private val multiMediaCategories = mutableListOf<MultiMediaCategory>();

    override fun getLayoutId(): Int = R.layout.gif_category_fragment

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnCategoryOprListener) {
            mCallback = context
        } else {
            // The error is logged, not thrown, so mCallback stays null and taps on categories do
            // nothing.
            ExceptionLogUtil.log(ClassCastException(
                    context.toString() + " must implement QuizSubmissionsFragmentListener."))
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter = GifCategoryAdapter(this)
        recyclerView?.layoutManager = GridLayoutManager(context, SPAN_COUNT)
        recyclerView?.setHasFixedSize(true)
        recyclerView?.addItemDecoration(GifItemDecoration(resources.getDimensionPixelSize(R.dimen.spacing_xsmall), SPAN_COUNT))
        recyclerView?.adapter = mAdapter

        // An empty cache means nothing has been loaded yet, or the last fetch returned no data, so
        // a request is made.
        if (multiMediaCategories.isEmpty()) {
            showLoadingView()
            refreshData()
        } else {
            mAdapter?.clear()
            mAdapter?.add(multiMediaCategories)
            showNormalView()
        }
    }

    override fun refreshData() {
        launchUI {
            try {
                // The request runs on the IO dispatcher, and the rest of the block resumes on the
                // UI coroutine.
                val result: PageResult<MultiMediaCategory>? = withIO {
                    OneAPI.getService().getMultiMediaCategory()
                }
                // The refresh indicator is stopped on both the success path and the NetworkError
                // path.
                setRefreshing(false)
                // Both the cache and the adapter are cleared before the result is checked, so an
                // empty response removes any categories shown earlier.
                multiMediaCategories.clear()
                mAdapter?.clear();
                val data = result?.data
                if (data == null || data.isEmpty()) {
                    showNoDataView()
                    // This leaves only the launchUI block, after the no-data view is shown.
                    return@launchUI
                }
                multiMediaCategories.addAll(data);
                mAdapter?.add(multiMediaCategories);
                showNormalView()
            } catch (e: NetworkError) {
                setRefreshing(false)
                showErrorView(e)
            }
        }

    }

    override fun getNoDataString(): String = getString(R.string.gif_category_no_data);

    override fun onErrorRetryButtonClick(v: View) {
        super.onErrorRetryButtonClick(v)
        showLoadingView()
    }

    override fun onGifCategorySelected(mediaCategory: MultiMediaCategory?) {
        mCallback?.onCategorySelected(mediaCategory)
    }

    interface OnCategoryOprListener {
        fun onCategorySelected(category: MultiMediaCategory?);
    }

    companion object {

        /**
         * Used by both the grid layout manager and the item decoration, so the spacing matches the
         * two columns.
         */
        private const val SPAN_COUNT = 2

        @JvmStatic
        fun newInstance(): GifCategoryFragment = GifCategoryFragment();

    }
}
