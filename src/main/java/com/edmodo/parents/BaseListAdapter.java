/*
 * Base RecyclerView adapter that holds a list of messages and adds one extra row: an empty-state
 * row when the list is empty, or a loading footer after the items while more pages may exist.
 * Subclasses supply item views plus the empty icon and text. The footer asks the
 * FooterLoadMoreListener for the next page each time it is bound while showing its loading state.
 * Callers report the outcome through setData or addData, setHasMore or setLoadingError, which
 * switch the footer between its loading, no-more-data and network-error panels.
 */
package com.edmodo.parents;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.androidlibrary.datastructure.stream.BaseMessage;
import com.edmodo.androidlibrary.widget.ViewStateManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T extends BaseMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_LIST_FOOTER = 1;
    protected static final int TYPE_EMPTY = 2;

    /**
     * Holds only item rows. The empty and footer rows are not stored, only counted in
     * getItemCount.
     */
    protected List<T> mData = new ArrayList<>();
    private FooterLoadMoreListener mListener;
    private ViewStateManager mViewStateManager;
    /**
     * Starts true, so the first non-empty list shows a footer until setHasMore(false) is called.
     */
    private boolean mHasMore = true;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // TYPE_ITEM is not handled here and reaches the exception, so subclasses must create item
        // holders themselves and defer only the other types.
        if (viewType == TYPE_LIST_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_view, parent, false);
            // There is only one state manager, for the most recently created footer. setHasMore
            // and setLoadingError leave the footer view alone until one exists.
            mViewStateManager = new ViewStateManager(view, R.id.no_more_data, R.id.networkError, R.id.loading_view);
            mViewStateManager.show(R.id.loading_view);

            view.findViewById(R.id.network_error_retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching back to loading before the callback also lets a later rebind of
                    // the footer request the page again.
                    mViewStateManager.show(R.id.loading_view);
                    if (mListener != null) {
                        mListener.onLoadMore();
                    }
                }
            });
            return new ListFooterViewHolder<>(view);
        } else if (viewType == TYPE_EMPTY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
            ImageView emptyIcon = (ImageView) view.findViewById(R.id.empty_icon);
            emptyIcon.setImageResource(getEmptyResource());
            TextView emptyText = (TextView) view.findViewById(R.id.empty_text);
            emptyText.setText(getEmptyText());
            return new EmptyViewHolder<>(view);
        } else {
            throw new IllegalArgumentException("View type is not defined");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListFooterViewHolder) {
            // check more or error, onBindViewHodler will call when scroll back if view is been removed
            if (mListener != null && mViewStateManager.isShowing(R.id.loading_view)) {
                mListener.onLoadMore();
            }
        }
    }

    @Override
    public int getItemCount() {
        // With 10 items and more pending, the count is 11 and the last row is the footer. An empty
        // list always counts 1, the empty row, whatever mHasMore is.
        if (mData.size() > 0 && mHasMore) {
            return mData.size() + 1;
        } else if (mData.isEmpty()) {
            return 1;
        } else {
            return mData.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mData.isEmpty()) {
            return TYPE_EMPTY;
        }

        // The position equal to mData.size() is the footer, and getItemCount only reaches it while
        // mHasMore is true.
        if (position < mData.size()) {
            return TYPE_ITEM;
        } else {
            return TYPE_LIST_FOOTER;
        }
    }

    public abstract int getEmptyText();

    public abstract int getEmptyResource();

    public List<T> getData() {
        // The live list is returned, so edits made through it send no change notifications.
        return mData;
    }

    public void setData(int position, T item) {
        mData.set(position, item);
        notifyItemChanged(position);
    }

    public void setData(List<T> list) {
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(int position, T object) {
        mData.add(position, object);
        notifyItemInserted(position);
    }

    public void addData(T object) {
        ArrayList<T> list = new ArrayList<>();
        list.add(object);
        addData(list);
    }

    public void addData(List<T> list) {
        int startPosition = mData.size();
        mData.addAll(list);
        // With 3 items and a footer, adding 2 inserts at positions 3 and 4, and the footer moves
        // to 5.
        notifyItemRangeInserted(startPosition, list.size());
    }

    public void setFooterLoadMoreListener(FooterLoadMoreListener listener) {
        mListener = listener;
    }

    public void setHasMore(boolean hasMore) {
        // No notify is sent, so adding or removing the footer row waits for the next data change
        // notification.
        mHasMore = hasMore;
        if (mViewStateManager == null) {
            return;
        }
        if (hasMore) {
            mViewStateManager.show(R.id.loading_view);
        } else {
            mViewStateManager.show(R.id.no_more_data);
        }
    }

    public void setLoadingError() {
        if (mViewStateManager == null) {
            return;
        }
        mViewStateManager.show(R.id.networkError);
    }

    interface FooterLoadMoreListener {
        void onLoadMore();
    }

    class ListFooterViewHolder<T> extends RecyclerView.ViewHolder {
        ListFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    class EmptyViewHolder<T> extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
