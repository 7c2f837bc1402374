package com.edmodo.androidlibrary.widget;

import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.androidlibrary.stream.list.views.BannerAdViewHolder;
import com.edmodo.library.core.LogUtil;
import com.edmodo.androidlibrary.util.ViewUtil;
import com.edmodo.androidlibrary.views.LoadingAndErrorViewHolder;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter base <br />
 * It automatically supports:<br />
 * Add header/footer views (loading footer)<br />
 * Add/Remove list items<br />
 * <B>Note that you need to extend your Adapter from {@link BaseRecyclerAdapter} to use it</B>
 * 
 * @param <T>
 *            the type of the list object.
 */
public abstract class BaseRecyclerAdapter<T> extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        LoadingAndErrorViewHolder.LoadingViewHolderListener {

	/** Interface to notify errors to owner(s) */
	public interface BaseRecyclerAdapterListener {
		void onErrorHeaderRetryClicked();

		void onErrorFooterRetryClicked();
	}

	private static final int TYPE_HEADER_PLACEHOLDER = 1;

	public static final int TYPE_HEADER_LOADING = 2;

	public static final int TYPE_BANNER_AD = 3;

	private static final int TYPE_AUTO_ADD = 1001;

	public static final int TYPE_FOOTER_LOADING = 5000;

	public static final int TYPE_NORMAL = 2001;

	public static final int STATUS_HIDDEN = 0;

	public static final int STATUS_LOADING = 1;

	public static final int STATUS_ERROR = 2;

	/** Key used to make unique id */
	private static class IdSpec {
		/**
		 * Bits 60-62 carry the section. The id keeps bits 0-59 and the sign bit 63.
		 */
		private static final long MODE_MASK = 0x7000000000000000L;

		public static final long BODY = 0x0000000000000000L;

		public static final long HEADER = 0x1000000000000000L;

		public static final long FOOTER = 0x2000000000000000L;

		/**
		 * This is used when we cannot identify which section of
		 * the list the position refers to.
		 */
		public static final long UNSPECIFIED = 0x3000000000000000L;

		private static final int MODE_SHIFT = 60;

		/** combine mode key and id into long without conflict */
		public static long makeIdSpec(long id, long mode) {
			// Clears the mode bits from the id, then sets the section. For id -1 and HEADER: -1 &
			// ~MODE_MASK = 0x8FFFFFFFFFFFFFFF, and OR HEADER gives 0x9FFFFFFFFFFFFFFF.
			return (id & ~MODE_MASK) | (mode);
		}

		public static long getId(long idSpec) {
			// A negative int id was sign-extended, so its mode bits were all ones. Setting them
			// again returns the original value, e.g. 0x9FFFFFFFFFFFFFFF back to -1.
			if (idSpec < 0) {
				return idSpec | MODE_MASK;
			}
			return idSpec & ~MODE_MASK;
		}

		public static long getMode(long idSpec) {
			return idSpec & MODE_MASK;
		}

		public static String toString(long idSpec) {
			final long mode = getMode(idSpec);
			final long id = getId(idSpec);
			final StringBuilder sb = new StringBuilder();
			sb.append("IdSpec: ");
			if (mode == BODY) {
				sb.append("BODY ");
			} else if (mode == HEADER) {
				sb.append("HEADER ");
			} else if (mode == FOOTER) {
				sb.append("FOOTER ");
			} else if (mode == UNSPECIFIED) {
				sb.append("UNSPECIFIED ");
			} else {
				sb.append(Long.toHexString(mode)).append(" ");
			}
			sb.append(id);
			return sb.toString();
		}
	}

	/** Handle managing loading views */
	private final Handler mHandler = new Handler();

	/** Used to keep track of headers */
	private final SparseArray<Object> mHeadersArray = new SparseArray<>();

	/** List of original items, this is the essential part of the list */

	private final List<T> mBackingList = new ArrayList<>();

	/** Used to keep track of footers */
	private final SparseArray<Object> mFootersArray = new SparseArray<>();

	/**
	 * Count given at construction. Headers added or removed later do not change it.
	 */
	private final int mNumOfHeaderItems;
	
	/** listener to notify owner */
	private final BaseRecyclerAdapterListener mBaseRecyclerAdapterListener;

	/**
	 * Default constructor
	 */
	public BaseRecyclerAdapter() {
		this(null);
	}

	/**
	 * Default constructor
	 * 
	 * @param listener
	 *            listener to notify owner
	 */
	public BaseRecyclerAdapter(BaseRecyclerAdapterListener listener) {
		this(0, listener);
	}

	/**
	 * Constructor with initial header items (empty views)
	 *
	 * @param numOfHeaderItems
	 *            number of initial header items
	 * @param listener
	 *            listener to notify owner
	 */
	public BaseRecyclerAdapter(int numOfHeaderItems,
							   BaseRecyclerAdapterListener listener) {
		mNumOfHeaderItems = numOfHeaderItems;
		// Keys run from 1001 upward. SparseArray orders by key, so these rows come after the
		// placeholder, loading and banner headers (keys 1-3). A header key is also its view type,
		// so keys must stay clear of TYPE_NORMAL (2001).
		for (int i = 0; i < numOfHeaderItems; i++) {
			mHeadersArray.put(TYPE_AUTO_ADD + i, null);
		}
		mBaseRecyclerAdapterListener = listener;
		// With stable ids, RecyclerView matches rows across changes by getItemId. The ids below
		// must stay the same for the same row.
		setHasStableIds(true);
	}

	@Override
	public long getItemId(int position) {
		if (isHeaderItem(position)) {
			return IdSpec.makeIdSpec(mHeadersArray.keyAt(position),
					IdSpec.HEADER);
		} else if (isBodyItem(position)) {
			final T item = getItem(position);
			if (item != null) {
				// Items with equal hashCode get the same id. An item whose hashCode changes gets a
				// new one.
				return IdSpec.makeIdSpec(item.hashCode(), IdSpec.BODY);
			} else {
				// Null reaches the body only through update. Such rows fall back to a
				// position-based id.
				return IdSpec.makeIdSpec(position, IdSpec.UNSPECIFIED);
			}
		} else if (isFooterItem(position)) {
			final int footerPosition = getFooterIndex(position);
			return IdSpec.makeIdSpec(mFootersArray.keyAt(footerPosition),
					IdSpec.FOOTER);
		}
		LogUtil.e(getClass(), "Position out of range:" + position);
		return IdSpec.makeIdSpec(position, IdSpec.UNSPECIFIED);
	}

	@Override
	public int getItemCount() {
		return mHeadersArray.size() + mBackingList.size() + mFootersArray.size();
	}

	private boolean isHeaderItem(int position) {
		return position >= 0 && position < mHeadersArray.size();
	}

	private boolean isBodyItem(int position) {
		return getBodyIndex(position) >= 0
				&& getBodyIndex(position) < mBackingList.size();
	}

	private boolean isFooterItem(int position) {
		return getFooterIndex(position) >= 0
				&& getFooterIndex(position) < mFootersArray.size();
	}

	/** get index in body items */
	private int getBodyIndex(int position) {
		return position - mHeadersArray.size();
	}

	/** get index in footers view array */
	private int getFooterIndex(int position) {
		return position - mHeadersArray.size() - mBackingList.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (isHeaderItem(position)) {
			// Header keys double as view types, and the create and bind switches use them.
			// Auto-added keys fall through to the subclass hooks.
			return mHeadersArray.keyAt(position);
		} else if (isBodyItem(position)) {
			return TYPE_NORMAL;
		} else if (isFooterItem(position)) {
			return mFootersArray.keyAt(getFooterIndex(position));
		}
		LogUtil.e(getClass(), "Position out of range:" + position);
		// Out-of-range positions are reported as the footer loading type.
		return TYPE_FOOTER_LOADING;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			final int viewType) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		switch (viewType) {
		case TYPE_HEADER_LOADING:
			return new LoadingAndErrorViewHolder(
					inflater.inflate(LoadingAndErrorViewHolder.LAYOUT_ID,
							parent, false), LoadingAndErrorViewHolder.TYPE_HEADER, this);
		case TYPE_HEADER_PLACEHOLDER:
			final View view = new View(parent.getContext());
			view.setMinimumHeight(1);
			return new RecyclerView.ViewHolder(view) {
			};
		case TYPE_BANNER_AD:
			return new BannerAdViewHolder(ViewUtil.inflateView(BannerAdViewHolder.LAYOUT_ID, parent));
		case TYPE_FOOTER_LOADING:
			return new LoadingAndErrorViewHolder(
					inflater.inflate(LoadingAndErrorViewHolder.LAYOUT_ID,
							parent, false), LoadingAndErrorViewHolder.TYPE_FOOTER, this);
		default:
			return onCreateItemViewHolder(parent, viewType);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final int itemViewType = getItemViewType(position);
		switch (itemViewType) {
		case TYPE_HEADER_PLACEHOLDER:
			break;
		case TYPE_HEADER_LOADING:
			final int status = getHeaderStatus();
			((LoadingAndErrorViewHolder) holder).setStatus(status);
			break;
		case TYPE_BANNER_AD:
			final BannerAdViewHolder bannerAdViewHolder = (BannerAdViewHolder) holder;
			// The stored value is the ad view itself, put there by setBannerAdView.
			final PublisherAdView bannerAd = (PublisherAdView) mHeadersArray.get(itemViewType);
			if (bannerAd == null) {
				bannerAdViewHolder.hideView();
			} else {
				bannerAdViewHolder.showView();
				final ViewGroup cardView = bannerAdViewHolder.mCardView;

				if (cardView.getChildCount() > 0) {
					cardView.removeAllViews();
				}
				// A view has at most one parent, and addView throws if the child already has one.
				// The ad may still sit in a card bound earlier.
				if (bannerAd.getParent() != null) {
					((ViewGroup) bannerAd.getParent()).removeView(bannerAd);
				}
				cardView.addView(bannerAd);
			}

			break;
		case TYPE_FOOTER_LOADING:
			final int footerStatus = getFooterStatus();
			((LoadingAndErrorViewHolder) holder).setStatus(footerStatus);
			break;
		default:
			onBindItemViewHolder(holder, position);
			break;
		}
	}

	@Override
	public void onHeaderLoadingViewHolderClick() {
		if (null != mBaseRecyclerAdapterListener) {
			mBaseRecyclerAdapterListener.onErrorHeaderRetryClicked();
		}
	}

	@Override
	public void onFooterLoadingViewHolderClick() {
		if (null != mBaseRecyclerAdapterListener) {
			mBaseRecyclerAdapterListener.onErrorFooterRetryClicked();
		}
	}

	protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(
			ViewGroup parent, int viewType);

	protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder,
												 int position);

	public T getItem(int position) {
		if (isBodyItem(position)) {
			return mBackingList.get(getBodyIndex(position));
		} else {
			return null;
		}
	}
	
	/**
	 * Get item by position, this works like ListView.getItemAtPosition(int
	 * position) Get item from headers, body and footers, which means the object
	 * could be an Integer/String as long as you add it into header/footer
	 * 
	 * @param position
	 *            within the range [0-total elements)
	 * @return object at the specified position, can be <code>null</code> if the
	 *         position is out of range
	 */
	public Object getRealItem(int position) {
		if (isHeaderItem(position)) {
			return mHeadersArray.valueAt(position);
		} else if (isBodyItem(position)) {
			return mBackingList.get(getBodyIndex(position));
		} else if (isFooterItem(position)) {
			return mFootersArray.valueAt(getFooterIndex(position));
		}
		// out of range...
		return null;
	}

	public List<T> getList() {
		// Returns the live backing list. Changes made through it send no notification.
		return mBackingList;
	}

	public int getListSize() {
		return mBackingList.size();
	}
	
	public void setList(final List<T> list) {
		// A null list is ignored and the current contents stay.
		if (list != null) {
			clear();
			add(list);
		}
	}

	/**
	 * Add a new object to bottom of list
	 * 
	 * @param item
	 *            new object, ignored if <code>null</code>
	 */
	public void add(final T item) {
		if (item != null) {
			int indexInsert = mBackingList.size();
			mBackingList.add(item);
			// A body index becomes an adapter position by adding the header count.
			notifyItemInserted(indexInsert + getItemOffset());
		}
	}

	/**
	 * Insert a new object at specified position
	 * 
	 * @param position
	 *            position within range [0-getListSize()]
	 * @param item
	 *            new object, ignored if <code>null</code>
	 */
	public void add(final int position, final T item) {
		if (item != null) {
			// position is a body index, not an adapter position.
			mBackingList.add(position, item);
			notifyItemInserted(position + getItemOffset());
		}
	}

	/**
	 * Add a list to the end of list
	 * 
	 * @param list
	 *            list of new objects, ignored if empty or <code>null</code>
	 */
	public void add(final List<T> list) {
		if (list != null && !list.isEmpty()) {
			final int indexInsert = mBackingList.size();
			mBackingList.addAll(list);
			notifyItemRangeInserted(indexInsert + getItemOffset(), list.size());
		}
	}

	/**
	 * Insert a list at specified position
	 * 
	 * @param position
	 *            position within range [0-getListSize()]
	 * @param list
	 *            list of new objects, ignored if empty or <code>null</code>
	 */
	public void add(final int position, final List<T> list) {
		if (list != null && !list.isEmpty()) {
			mBackingList.addAll(position, list);
			notifyItemRangeInserted(position + getItemOffset(), list.size());
		}
	}

	/** 
	 * Replace the object at the given index
	 * 
	 * @param index the index of object to replace
	 * @param newObject the new object item
	 */
	public void update(final int index, final T newObject) {
		// index is a body index. A null newObject is stored as is, unlike in add.
		mBackingList.set(index, newObject);
		notifyItemChanged(index + getItemOffset());
	}

	/**
	 * Remove an item from backing list
	 * 
	 * @param item
	 *            the object to remove
	 */
	public void remove(final T item) {
		if (item != null) {
			int pos = mBackingList.indexOf(item);
			if (pos != -1) {
				mBackingList.remove(pos);
				// Called before the removal is notified, with the adapter position rather than the
				// body index.
				onRemoveSuccess(pos + getItemOffset(), item);
				notifyItemRemoved(pos + getItemOffset());
			}
		}
	}

	/**
	 * Remove item at the specified position, no callback {@link #onRemoveSuccess(int, Object)}
	 * will be triggered
	 * 
	 * @param position
	 *            adapter position of the item
	 */
	public void remove(final int position) {

		// Takes an adapter position. Only the lower bound is checked. A position past the body
		// reaches List.remove and throws IndexOutOfBoundsException.
		int pos = position - getItemOffset();
		if (pos >= 0) {
			mBackingList.remove(pos);
			notifyItemRemoved(position);
		}
	}

	/**
	 * Remove items from backing list
	 * 
	 * @param positionStart
	 *            the position of first object to remove
	 * @param list
	 *            the list of object to remove
	 */
	public void removeContiguous(final int positionStart, final List<T> list) {
		if (list != null && !list.isEmpty()) {
			int pos = positionStart - getItemOffset();
			if (pos >= 0) {
				// removeAll drops every equal element anywhere in the list, while the notice
				// covers list.size() rows from positionStart. The items must sit together there
				// and appear nowhere else.
				mBackingList.removeAll(list);
				notifyItemRangeRemoved(positionStart, list.size());
			}
		}
	}

	/**
	 * Called when remove item successful 
	 * 
	 * @param index
	 *            the position that the object has been removed from
	 * @param object
	 *            the object has been removed
	 */
	protected void onRemoveSuccess(final int index, final T object) {
	}

	/** Remove all items out of list */
	public void clear() {
		mBackingList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Add recyclerView status indication
	 * 
	 * @param status
	 *            preset constants STATUS_ reference {@link #STATUS_HIDDEN},
	 *            {@link #STATUS_LOADING} , {@link #STATUS_ERROR}
	 */
	public void setHeaderStatus(final int status) {
		// Hidden removes the row instead of binding a hidden state.
		if (status == STATUS_HIDDEN) {
			removeHeaderItem(TYPE_HEADER_LOADING);
		} else {
			addHeaderItem(TYPE_HEADER_LOADING, status);
		}
	}

	/**
	 * Show a placeholder at the top with a minimum height of 1px
	 */
	public void showHeaderPlaceholder() {
		addHeaderItem(TYPE_HEADER_PLACEHOLDER, null);
	}
	
	public void addHeaderItem(final int type, final Object newValue) {
		// The change runs later on the looper of the thread that built the adapter.
		// getHeaderPosition or getItemCount called right after still see the old headers. Posts
		// run in call order.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final int index = mHeadersArray.indexOfKey(type);
				if (index >= 0) {
					final Object oldValue = mHeadersArray.get(type);
					// Re-adding an equal value sends no notification.
					if ((oldValue == null && newValue != null)
							|| (oldValue != null && !oldValue.equals(newValue))) {
						mHeadersArray.put(type, newValue);
						notifyItemChanged(index);
					}
				} else {
					mHeadersArray.put(type, newValue);
					// The new key may sort between existing headers and shift every later row, so
					// the whole set is refreshed.
					notifyDataSetChanged();
				}
			}
		});
	}

	public void removeHeaderItem(final int type) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final int index = mHeadersArray.indexOfKey(type);
				if (index >= 0) {
					mHeadersArray.removeAt(index);
					// Headers start at position 0, so the array index is the adapter position.
					notifyItemRemoved(index);
				}
			}
		});
	}

	public int getHeaderPosition(int type) {
		return mHeadersArray.indexOfKey(type);
	}

	/**
	 * Add list view status indication
	 * 
	 * @param status
	 *            preset constants STATUS_ reference {@link #STATUS_HIDDEN},
	 *            {@link #STATUS_LOADING} , {@link #STATUS_ERROR}
	 */
	public void setFooterStatus(final int status) {
		if (status == STATUS_HIDDEN) {
			removeFooterItem(TYPE_FOOTER_LOADING);
		} else {
			addFooterItem(TYPE_FOOTER_LOADING, status);
		}
	}

	/**
	 * Add a footer view or update an existing footer view in the adapter
	 * 
	 * @param type
	 *            type of view to add/update, use unique number like system
	 *            constants TYPE_FOOTER_LOADING
	 * @param newValue
	 *            a data to indicate a state for the adapter to know how to
	 *            display this footer view
	 */
	public void addFooterItem(final int type, final Object newValue) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final int index = mFootersArray.indexOfKey(type);

				if (index >= 0) {
					// adding existing view, might be an update
					final Object oldValue = mFootersArray.get(type);
					if ((oldValue == null && newValue != null)
							|| (oldValue != null && !oldValue.equals(newValue))) {
						mFootersArray.put(type, newValue);
						notifyItemChanged(index + getFooterOffset());
					}
				} else {
					mFootersArray.put(type, newValue);
					// Looked up after put because the new key takes its sorted place among the
					// footers.
					notifyItemInserted(mFootersArray.indexOfKey(type) + getFooterOffset());
				}
			}
		});
	}

	public void removeFooterItem(final int type) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final int index = mFootersArray.indexOfKey(type);
				if (index >= 0) {
					mFootersArray.removeAt(index);
					notifyItemRemoved(index + getFooterOffset());
				}
			}
		});
	}

	public int getFooterPosition(int type) {
		// When the type is absent, indexOfKey is negative and the result falls below the footer
		// offset.
		return mFootersArray.indexOfKey(type) + getFooterOffset();
	}

	public void checkEndOfList(final List<T> list) {
		// An empty page hides the footer, and any other page shows loading. The list must not be
		// null.
		if (list.isEmpty()) {
			setFooterStatus(STATUS_HIDDEN);
		} else {
			setFooterStatus(STATUS_LOADING);
		}
	}

	/** The banner ad view */
	protected PublisherAdView mBannerAdView;

	/**
	 * Set a banner ad view to show to user
	 * 
	 * @param bannerAdView
	 *            the ad view, null to hide
	 */
	public void setBannerAdView(final PublisherAdView bannerAdView) {
		mBannerAdView = bannerAdView;
		if (mBannerAdView != null) {
			addHeaderItem(TYPE_BANNER_AD, mBannerAdView);
		} else {
			removeHeaderItem(TYPE_BANNER_AD);
		}
	}

	/** Get header status indication */
	protected int getHeaderStatus() {
		// setHeaderStatus stored the status as an autoboxed int. If absent, the status reads as
		// hidden.
		return (Integer) mHeadersArray.get(TYPE_HEADER_LOADING, STATUS_HIDDEN);
	}

	/** Get footer status indication */
	protected int getFooterStatus() {
		return (Integer) mFootersArray.get(TYPE_FOOTER_LOADING, STATUS_HIDDEN);
	}

	/** Get number of initial header items */
	protected int getNumOfHeaderItems() {
		return mNumOfHeaderItems;
	}

	/**
	 * Equals the header count, which is the adapter position of the first body row.
	 */
	protected int getItemOffset() {
		return mHeadersArray.size();
	}

	private int getFooterOffset() {
		return getItemOffset() + mBackingList.size();
	}
}
