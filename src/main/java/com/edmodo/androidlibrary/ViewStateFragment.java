package com.edmodo.androidlibrary;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.edmodo.androidlibrary.util.ViewUtil;
import com.edmodo.androidlibrary.widget.ViewStateManager;

/**
 * A {@link BaseFragment} abstract class containing logic to show a screen in
 * different view states: the normal view, a loading indicator, a network error
 * message and, if {@link #shouldShowNoDataView()} returns {@code true} (the default),
 * a message indicating that there is no relative data.
 */

public abstract class ViewStateFragment extends BaseFragment {
    private ViewStateManager mViewStateManager;

    private SwipeRefreshLayout mNormalViewSwipeLayout;
    private SwipeRefreshLayout mNoDataSwipeLayout;

    /**
     * Get the layout id for this instance of {@code ViewStateFragment}.
     *
     * @return  Layout resource identifier.
     */
    protected abstract int getLayoutId();

    /**
     * Get the on click listener for the retry button in the network error view.
     *
     * @return  The on click listener instance.
     */
    protected abstract View.OnClickListener getRetryButtonClickListener();

    /**
     * Get the on refresh listener for the swipe refresh layout.
     *
     * @return  The on refresh listener instance.
     */
    protected abstract SwipeRefreshLayout.OnRefreshListener getOnRefreshListener();

    /**
     * Get the string resource identifier of the message indicating that there is no relative data.
     *
     * @return  String resource identifier.
     */
    protected abstract int getNoDataStringResId();

    protected static final int ID_LOADING_VIEW = R.id.loadingIndicator;
    protected static final int ID_ERROR_VIEW = R.id.networkError;
    protected static final int ID_NO_DATA_VIEW = R.id.noDataView;
    protected static final int ID_NORMAL_VIEW = R.id.normalView;

    private static final int ID_ERROR_RETRY_BUTTON = R.id.buttonRetry;
    private static final int ID_NO_DATA_TEXTVIEW = R.id.textviewNoData;

    /**
     * Called to have the fragment instantiate its user interface view. This will
     * be called between {@link #onCreate(android.os.Bundle)} and
     * {@link #onActivityCreated(android.os.Bundle)}.
     *
     * <p>In this implementation, the desired layout is inflated; the retry button 
     * implemented at {@link #getRetryButtonClickListener()} is set as the on click
     * listener for the button displayed when there is a network error; the no data
     * view is set up if {@link #shouldShowNoDataView()} returns {@code true}; and
     * the on refresh listener implemented at {@link #getOnRefreshListener()} is set 
     * as the on refresh listener of the {@link android.support.v4.widget.SwipeRefreshLayout SwipeRefreshLayout}
     * of the no data view and the {@link android.support.v4.widget.SwipeRefreshLayout SwipeRefreshLayout}
     * of the normal view where {@link #doesNormalViewHaveSwipeRefreshLayout()} returns {@code true}.</p>
     *
     * @param inflater  The LayoutInflater object that can be used to inflate
     *                  any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     *                  UI should be attached to.  This fragment should not add the view itself
     *                  but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState    If non-null, this fragment is being re-constructed
     *                              from a previous saved state as given here.
     *
     * @return  Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        View fragmentLayout = inflater.inflate(layoutId, container, false);

        // Must run before any show method; those methods use the manager without a null check.
        mViewStateManager = getViewStateManager(fragmentLayout);
        setRetryButtonOnClickListener(fragmentLayout);

        // The no-data id is looked up and cast to SwipeRefreshLayout, so a layout that enables
        // this view must use a SwipeRefreshLayout for it.
        if (shouldShowNoDataView()) {
            setupNoDataView(fragmentLayout);
        }

        // By default the normal view itself is the SwipeRefreshLayout; override
        // getNormalViewSwipeLayoutId when it is a child instead.
        if (doesNormalViewHaveSwipeRefreshLayout()) {
            mNormalViewSwipeLayout = (SwipeRefreshLayout)fragmentLayout.findViewById(getNormalViewSwipeLayoutId());
            mNormalViewSwipeLayout.setOnRefreshListener(getOnRefreshListener());
            ViewUtil.setSwipeRefreshLayoutColorScheme(mNormalViewSwipeLayout);
        }

        return fragmentLayout;
    }

    /**
     * Only read when doesNormalViewHaveSwipeRefreshLayout returns true.
     */
    protected int getNormalViewSwipeLayoutId() {
        return ID_NORMAL_VIEW;
    }

    /**
     * Either layout may be absent, so each is null-checked and only the ones that were set up are
     * changed.
     */
    public void setSwipeLayoutsEnabled(boolean enabled) {
        if (mNormalViewSwipeLayout != null) {
            mNormalViewSwipeLayout.setEnabled(enabled);
        }

        if (mNoDataSwipeLayout != null) {
            mNoDataSwipeLayout.setEnabled(enabled);
        }
    }

    @Override
    protected boolean isRetained() {
        return false;
    }

    /**
     * Applies to both layouts so the refresh spinner matches whichever one is visible.
     */
    protected void setRefreshing(boolean refreshing) {
        if (mNormalViewSwipeLayout != null) {
            mNormalViewSwipeLayout.setRefreshing(refreshing);
        }

        if (mNoDataSwipeLayout != null) {
            mNoDataSwipeLayout.setRefreshing(refreshing);
        }
    }

    public ViewStateManager getViewStateManager() {
        return mViewStateManager;
    }

    /**
     * When the no-data view is disabled, the manager is built without that id, so showNoDataView
     * must not be called.
     */
    protected ViewStateManager getViewStateManager(View rootLayout) {
        if (shouldShowNoDataView()) {
            return new ViewStateManager(rootLayout, ID_LOADING_VIEW, ID_ERROR_VIEW,
                    ID_NORMAL_VIEW, ID_NO_DATA_VIEW);
        } else {
            return new ViewStateManager(rootLayout, ID_LOADING_VIEW, ID_ERROR_VIEW, ID_NORMAL_VIEW);
        }
    }

    protected void setupNoDataView(View rootLayout) {
        mNoDataSwipeLayout = (SwipeRefreshLayout)rootLayout.findViewById(ID_NO_DATA_VIEW);
        mNoDataSwipeLayout.setOnRefreshListener(getOnRefreshListener());
        ViewUtil.setSwipeRefreshLayoutColorScheme(mNoDataSwipeLayout);

        TextView noDataTextView = (TextView)rootLayout.findViewById(ID_NO_DATA_TEXTVIEW);
        noDataTextView.setText(getNoDataStringResId());
    }

    protected void showLoadingView() {
        mViewStateManager.show(ID_LOADING_VIEW);
    }

    protected void showErrorView() {
        mViewStateManager.show(ID_ERROR_VIEW);
    }

    protected void showNoDataView() {
        mViewStateManager.show(ID_NO_DATA_VIEW);
    }

    protected void showNormalView() {
        mViewStateManager.show(ID_NORMAL_VIEW);
    }

    /**
     * True only while the manager's current view is the no-data id.
     */
    protected boolean isNoDataViewShowing() {
        return mViewStateManager.getCurrentViewId() == ID_NO_DATA_VIEW;
    }

    protected boolean doesNormalViewHaveSwipeRefreshLayout() {
        return true;
    }

    protected boolean shouldShowNoDataView() {
        return true;
    }

    private void setRetryButtonOnClickListener(View rootLayout) {
        Button retryButton = (Button)rootLayout.findViewById(ID_ERROR_RETRY_BUTTON);
        retryButton.setOnClickListener(getRetryButtonClickListener());
    }
}
