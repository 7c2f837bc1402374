/*
 * Asks a subclass for the next page when a RecyclerView with a linear layout scrolls down near its
 * end. Each downward scroll reads the visible, total and first-visible counts. While a load is
 * pending, a total above the last recorded total marks that load as finished. Once nothing is
 * loading, coming within the threshold of the end after a user drag advances the page and calls
 * onLoadingMoreData. reset returns the paging state to its start for a fresh list.
 */
package com.edmodo.androidlibrary.widget;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener
{
	// ===========================================================
	// Constants
	// ===========================================================

	private static final int STANDARD_VISIBLE_THRESHOLD = 5;

	// ===========================================================
	// Fields
	// ===========================================================

	private final LinearLayoutManager mLinearLayoutManager;
	private int mVisibleThreshold = STANDARD_VISIBLE_THRESHOLD;
	/**
	 * Page 1 counts as already loaded, so the first request is for page 2.
	 */
	private int mCurrentPage = 1;

	private int mVisibleItemCount;
	private int mTotalItemCount;
	private int mFirstVisibleItem;

	/**
	 * This is the item total recorded when the last load was seen to finish; a load counts as done
	 * only once the total goes above it.
	 */
	private int mPreviousTotal = 0;

	// True means that data is actively/currently being loaded.
	private boolean mLoading = true;

	// True means that the user has manually scrolled within the RecyclerView.
	private boolean mUserScrolled = false;
	
	// ===========================================================
	// Constructors
	// ===========================================================

	public EndlessScrollListener(@NotNull LinearLayoutManager layoutManager, int visibleThreshold)
	{
		mLinearLayoutManager = layoutManager;
		mVisibleThreshold = visibleThreshold;
	}

	public EndlessScrollListener(@NotNull LinearLayoutManager layoutManager)
	{
		this(layoutManager, STANDARD_VISIBLE_THRESHOLD);
	}

	// ===========================================================
	// Public Methods
	// ===========================================================

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy)
	{
		super.onScrolled(recyclerView, dx, dy);

		// Upward scrolls, or scrolls with no vertical movement, never trigger loading.
		if(dy <= 0)
		{
			return;
		}

		mVisibleItemCount = recyclerView.getChildCount();
		mTotalItemCount = mLinearLayoutManager.getItemCount();

		mFirstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

		if(mLoading)
		{
			// Check if a load/update finished and adjust the count accordingly.
			RecyclerView.Adapter adapter = recyclerView.getAdapter();

			// The footer is not counted as an item
			if(adapter.getItemViewType(adapter.getItemCount() - 1) == BaseRecyclerAdapter.TYPE_FOOTER_LOADING)
			{
				// A trailing loading footer row is subtracted, so its appearance is not taken as
				// new data.
				mTotalItemCount--;
			}

			// If a load adds no items, the total never goes above mPreviousTotal, so mLoading
			// stays true and no more pages are requested until reset.
			if(mTotalItemCount > mPreviousTotal)
			{
				mLoading = false;
				mPreviousTotal = mTotalItemCount;
			}
		}

		// Example: a total of 20, 6 visible, first visible at 10 and a threshold of 5 gives 14 <=
		// 15, so the next page is requested.
		if(!mLoading && (mTotalItemCount - mVisibleItemCount)
				<= (mFirstVisibleItem + mVisibleThreshold))
		{
			// Scrolls that happen before the first drag, such as those caused by layout or by
			// code, never request data.
			if(mUserScrolled)
			{
				mCurrentPage++;

				onLoadingMoreData(mCurrentPage);
				// This is set after the callback, so it is still false while onLoadingMoreData
				// runs.
				mLoading = true;
			}
		}
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState)
	{
		super.onScrollStateChanged(recyclerView, newState);

		if(newState == RecyclerView.SCROLL_STATE_DRAGGING)
		{
			mUserScrolled = true;
		}
	}

	public void reset()
	{
		mCurrentPage = 1;
		mPreviousTotal = 0;
		mLoading = true;
		mUserScrolled = false;
	}

	// ===========================================================
	// Helpers/Getters/Setters
	// ===========================================================

	public int getCurrentPage()
	{
		return mCurrentPage;
	}

	protected abstract void onLoadingMoreData(int page);
	protected abstract int getItemCount();

	public void setCurrentPage(int currentPage)
	{
		mCurrentPage = currentPage;
	}
}
