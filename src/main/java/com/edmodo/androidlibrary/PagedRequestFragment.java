/*
 * Base fragment for a RecyclerView list filled from a paged network endpoint. onCreateView wires
 * the list, adapter and a PagedScrollListener. onViewCreated then either restores data, total
 * count, page and scroll position from saved state or requests page 1. Page 1 replaces mData and
 * reads the total count from the response headers, while later pages, requested by the scroll
 * listener at its current page, are appended. mPendingRequest is the single tracked request shared
 * by both paths. Subclasses supply the requests, adapter and decoration, and receive batches
 * through onInitialDataDownloaded, onMoreDataDownloaded and onSavedDataRestored.
 */
package com.edmodo.androidlibrary;

import android.os.Bundle;
import android.os.Parcelable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.androidlibrary.network.EdmodoRequest;
import com.edmodo.androidlibrary.network.NetworkCallbackWithHeaders;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.library.core.LogUtil;
import com.edmodo.androidlibrary.util.NetworkUtil;
import com.edmodo.androidlibrary.widget.BaseRecyclerAdapter;
import com.edmodo.androidlibrary.widget.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class PagedRequestFragment<T extends Parcelable, A extends BaseRecyclerAdapter<T>>
        extends ViewStateFragment implements BaseRecyclerAdapter.BaseRecyclerAdapterListener {
    /**
     * Holds every item loaded so far, in page order. It is created as an ArrayList, which the cast
     * in onSaveInstanceState relies on.
     */
    protected List<T> mData = new ArrayList<>();
    protected RecyclerView mRecyclerView;
    protected A mAdapter;

    // Indicates that there is a pending request to query a paged endpoint.
    // This will be cancelled if the user refreshes the list with a pending request queried.
    protected EdmodoRequest<?> mPendingRequest = null;
    protected PagedScrollListener mScrollListener;

    // The count returned from an initial call for the data. It represents the total count.
    private int mTotalCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The view from the base class must contain a RecyclerView with id recyclerView. The
        // LinearLayoutManager set next is what the scroll listener's cast depends on.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Checks if there is an item decoration.
        RecyclerView.ItemDecoration itemDecoration = getItemDecoration();
        if (itemDecoration != null)
            mRecyclerView.addItemDecoration(itemDecoration);

        mAdapter = getAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mScrollListener = new PagedScrollListener((LinearLayoutManager) mRecyclerView.getLayoutManager());
        mRecyclerView.addOnScrollListener(mScrollListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keep previous data on rotation.
        if (savedInstanceState != null) {
            // Order matters: data, count and page are restored before onSavedDataAvailable hands
            // mData to the subclass, and only then is the saved position scrolled to. When items
            // are not saved, mData stays this instance's empty list. A missing page key defaults
            // to 1.
            if (shouldSaveItemsOnSaveInstanceState()) {
                mData = savedInstanceState.getParcelableArrayList("data");
            }
            mTotalCount = savedInstanceState.getInt("x-total-count");
            mScrollListener.setCurrentPage(savedInstanceState.getInt("page", 1));
            onSavedDataAvailable();
            mRecyclerView.scrollToPosition(savedInstanceState.getInt("position"));
        } else {
            // No saved state means a first creation, so page 1 is requested.
            downloadInitialData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here (data, x-total-count, page, position) are the ones onViewCreated
        // reads back.
        if (shouldSaveItemsOnSaveInstanceState()) {
            outState.putParcelableArrayList("data", (ArrayList<T>) mData);
        }
        outState.putInt("x-total-count", mTotalCount);
        if (mScrollListener != null) {
            outState.putInt("page", mScrollListener.getCurrentPage());
        }
        // Without a RecyclerView the saved position is 0. Otherwise it is the first completely
        // visible item.
        if (mRecyclerView != null) {
            LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView
                    .getLayoutManager();
            int position = manager.findFirstCompletelyVisibleItemPosition();
            outState.putInt("position", position);
        } else {
            outState.putInt("position", 0);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onErrorHeaderRetryClicked() {
        downloadInitialData();
    }

    @Override
    public void onErrorFooterRetryClicked() {
        downloadMoreData();
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    /**
     * Resets the scroll listener's paging and cancels any tracked request before page 1 is
     * requested again, so an older request is dropped first.
     */
    public void refreshData() {
        mScrollListener.reset();
        cancelPendingRequest();
        downloadInitialData();
    }

    public void scrollToTop() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    // ViewStateFragment methods.
    @Override
    protected SwipeRefreshLayout.OnRefreshListener getOnRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        };
    }

    @Override
    protected boolean shouldShowNoDataView() {
        return true;
    }

    @Override
    protected View.OnClickListener getRetryButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        };
    }

    // Data Methods
    protected void setAdapter(RecyclerView.Adapter adapter) {
        // Only the RecyclerView's adapter changes. mAdapter keeps the one from getAdapter, which
        // paging, the end-of-list checks and the loading-view choice still use.
        mRecyclerView.setAdapter(adapter);
    }

    protected void modifyInitialData(List<T> data) {
        onInitialDataAvailable(data);
    }

    protected void onInitialDownloadSuccess() {
        // Hook.
    }

    /**
     * Default handling for a failed first page replaces the content with the error view.
     */
    protected void onInitialDownloadFail() {
        showErrorView();
    }

    protected void modifyMoreData(List<T> data) {
        onMoreDataAvailable(data);
    }

    protected void onMoreDataDownloadFail() {
        // Puts the footer into its error state, which the retry button in the footer goes with.
        mAdapter.setFooterStatus(BaseRecyclerAdapter.STATUS_ERROR);
    }

    protected int getCurrentPage() {
        return mScrollListener.getCurrentPage();
    }

    protected void downloadInitialData() {
        // With nothing listed yet, the full loading view is shown. With items already listed, only
        // the swipe-refresh indicator runs, so the list stays visible.
        if (mAdapter.getListSize() == 0) {
            showLoadingView();
        } else {
            setRefreshing(true);
        }

        // The page argument is always 1 here. Both callbacks clear mPendingRequest, so it is
        // non-null only while this request is outstanding.
        mPendingRequest = getInitialNetworkRequest(
                new NetworkCallbackWithHeaders<List<T>>() {
                    @Override
                    public void onSuccess(List<T> responseData, Map<String, String> headers) {
                        setRefreshing(false);

                        mPendingRequest = null;

                        // The total count is read only from page 1's headers; later pages leave it
                        // unchanged.
                        mTotalCount = NetworkUtil.getTotalCountFromHeaders(headers);

                        // Goes through modifyInitialData so a subclass can change the batch before
                        // onInitialDataAvailable stores it and picks the no-data or normal view.
                        modifyInitialData(responseData);

                        onInitialDownloadSuccess();
                    }

                    @Override
                    public void onError(NetworkError error) {
                        // The failure hook runs before the refresh indicator is cleared and the
                        // pending request dropped.
                        onInitialDownloadFail();

                        setRefreshing(false);

                        mPendingRequest = null;

                        LogUtil.e(getClass(), "Error downloading data.", error);
                    }
                }, 1);

        mPendingRequest.addToQueue();
    }

    protected abstract EdmodoRequest<List<T>> getInitialNetworkRequest(
            NetworkCallbackWithHeaders<List<T>> callback, int page);

    protected void downloadMoreData() {
        // Asks the adapter to check the end of list against everything loaded so far before the
        // next page is requested.
        checkEndOfList(mData);

        // Requests the page number held by the scroll listener, which onViewCreated restores from
        // the "page" key. On failure the footer switches to its error state, and the footer retry
        // calls this method again.
        mPendingRequest = getMoreNetworkRequest(
                new NetworkCallbackWithHeaders<List<T>>() {
                    @Override
                    public void onSuccess(List<T> responseData, Map<String, String> headers) {
                        mPendingRequest = null;

                        modifyMoreData(responseData);
                    }

                    @Override
                    public void onError(NetworkError error) {
                        mPendingRequest = null;

                        onMoreDataDownloadFail();
                    }
                },
                mScrollListener.getCurrentPage());

        mPendingRequest.addToQueue();
    }

    protected abstract EdmodoRequest<List<T>> getMoreNetworkRequest(
            NetworkCallbackWithHeaders<List<T>> callback, int page);

    /**
     * With nothing pending this does nothing. Otherwise the request is cancelled and the field is
     * cleared.
     */
    protected void cancelPendingRequest() {
        if (mPendingRequest != null) {
            mPendingRequest.cancel();
            mPendingRequest = null;
        }
    }

    protected boolean shouldSaveItemsOnSaveInstanceState() {
        return true;
    }

    protected abstract A getAdapter();

    protected abstract RecyclerView.ItemDecoration getItemDecoration();

    protected abstract void onInitialDataDownloaded(List<T> data);

    protected abstract void onMoreDataDownloaded(List<T> data);

    protected abstract void onSavedDataRestored(List<T> data);

    /**
     * Replaces rather than appends, because page 1 starts the list over. An empty first page shows
     * the no-data view (shouldShowNoDataView is true by default) and skips the subclass hook.
     * Otherwise the list scrolls to the top before the normal view is shown and the hook runs.
     */
    private void onInitialDataAvailable(List<T> data) {
        mData.clear();
        mData.addAll(data);

        if (data.isEmpty() && shouldShowNoDataView()) {
            showNoDataView();
        } else {
            mRecyclerView.smoothScrollToPosition(0);
            showNormalView();
            onInitialDataDownloaded(data);
        }
    }

    /**
     * Appends a later page, hands only the new batch to the subclass, then has the adapter check
     * the end of list against that batch alone.
     */
    private void onMoreDataAvailable(List<T> data) {
        mData.addAll(data);
        onMoreDataDownloaded(data);
        checkEndOfList(data);
    }

    /**
     * Mirrors onInitialDataAvailable for restored data, but passes all of mData to
     * onSavedDataRestored and does not scroll, since onViewCreated scrolls to the saved position
     * right after.
     */
    private void onSavedDataAvailable() {
        if (mData.isEmpty() && shouldShowNoDataView()) {
            showNoDataView();
        } else {
            showNormalView();
            onSavedDataRestored(mData);
        }
    }

    private void checkEndOfList(List<T> data) {
        mAdapter.checkEndOfList(data);
    }

    /**
     * Connects the endless-scroll helper to this fragment. When the helper asks for more data it
     * calls downloadMoreData, and it counts items by the adapter's list size. The private
     * constructor means only the enclosing fragment creates it, passing 5 as the visible
     * threshold.
     */
    public class PagedScrollListener extends EndlessScrollListener {
        private static final int ENDLESS_SCROLL_VISIBLE_THRESHOLD = 5;

        private PagedScrollListener(LinearLayoutManager layoutManager) {
            super(layoutManager, ENDLESS_SCROLL_VISIBLE_THRESHOLD);
        }

        @Override
        protected void onLoadingMoreData(int page) {
            downloadMoreData();
        }

        @Override
        protected int getItemCount() {
            return mAdapter.getListSize();
        }
    }
}
