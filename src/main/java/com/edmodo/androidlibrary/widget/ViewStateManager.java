/*
 * Switches among a fixed set of views found by id under one root, keeping one of them visible (or
 * none) and remembering the id last shown. Each show call looks the views up again, so views that
 * were replaced under the root are still found.
 */
package com.edmodo.androidlibrary.widget;

import android.view.View;

/**
 * Shows one of several views of a screen (for example loading, error and normal) and hides the
 * others. The views are looked up by id below a root view.
 */
public class ViewStateManager {

    /** Id of the view now shown, or {@link View#NO_ID} when all are hidden. */
    private int mCurrentViewId = View.NO_ID;
    private final View mRootView;
    private final int[] mViewIds;

    /**
     * @param rootView The view below which the views are found (it may be one of them).
     * @param viewIds The ids of the views to switch between.
     */
    public ViewStateManager(View rootView, int... viewIds) {
        mRootView = rootView;
        mViewIds = viewIds;
    }

    /**
     * Shows the view with this id and hides the other managed views.
     */
    public void show(int viewId) {
        for (int id : mViewIds) {
            View view = mRootView.findViewById(id);
            // Ids with no view under the root are skipped.
            if (view != null) {
                view.setVisibility(id == viewId ? View.VISIBLE : View.GONE);
            }
        }
        // Stored even when viewId is not a managed id. In that case every managed view is hidden,
        // yet isShowing still reports that id as shown.
        mCurrentViewId = viewId;
    }

    /**
     * Hides every managed view.
     */
    public void hideAll() {
        // NO_ID matches no managed id, so every view is set to GONE and the current id becomes
        // NO_ID.
        show(View.NO_ID);
    }

    public int getCurrentViewId() {
        return mCurrentViewId;
    }

    public boolean isShowing(int viewId) {
        return mCurrentViewId == viewId;
    }
}
