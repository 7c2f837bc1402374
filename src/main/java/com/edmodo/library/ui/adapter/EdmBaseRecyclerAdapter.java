/*
 * A RecyclerView adapter that owns one mutable item list and turns every list change into the
 * matching fine-grained notify call. Changes count in list indexes; the notify helpers convert
 * each index to an adapter position with getBodyPosition, and getItem and the position-based
 * remove go the other way with getBodyIndex. A subclass that shows extra rows overrides those two
 * and the rest follows. Removals also report the item and its position to onRemoveSuccess.
 */
package com.edmodo.library.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Recycler adapter over one data list with the list operations of {@link IEdmRecyclerAdapter}.
 * Here every row shows one list item, so positions and indexes are the same; subclasses that
 * add rows map them through {@link #getBodyIndex} and {@link #getBodyPosition}.
 */
public abstract class EdmBaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements IEdmRecyclerAdapter<T> {

    /**
     * The adapter owns this list: setList copies into it, while getList returns it live, so
     * changes made through that reference send no notification.
     */
    private final List<T> mList = new ArrayList<>();

    @Override
    public List<T> getList() {
        return mList;
    }

    /**
     * Replaces the data with a copy of the given items; null clears it.
     */
    @Override
    public void setList(List<T> items) {
        mList.clear();
        if (items != null) {
            mList.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getListSize() {
        return mList.size();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The list item shown at this adapter position, or null where the row shows none.
     */
    @Override
    public T getItem(int position) {
        int index = getBodyIndex(position);
        return index >= 0 && index < mList.size() ? mList.get(index) : null;
    }

    public int getBodyIndex(int position) {
        return position;
    }

    public int getBodyPosition(int index) {
        return index;
    }

    @Override
    public void add(T item) {
        mList.add(item);
        // The new item's index is the size after adding, minus one; adding to three items inserts
        // at index 3.
        notifyListItemsInserted(mList.size() - 1, 1);
    }

    @Override
    public void add(int index, T item) {
        // An index outside 0 to size throws from the list before anything is notified.
        mList.add(index, item);
        notifyListItemsInserted(index, 1);
    }

    /**
     * Appends the items; null adds nothing.
     */
    @Override
    public void add(List<T> items) {
        add(mList.size(), items);
    }

    @Override
    public void add(int index, List<T> items) {
        // An empty list is also ignored, so no zero-length insert is notified.
        if (items != null && !items.isEmpty()) {
            mList.addAll(index, items);
            notifyListItemsInserted(index, items.size());
        }
    }

    @Override
    public void update(int index, T item) {
        // An index out of range is ignored without notification.
        if (index >= 0 && index < mList.size()) {
            mList.set(index, item);
            notifyListItemChanged(index);
        }
    }

    /**
     * Removes the first equal item; an item not in the list changes nothing.
     */
    @Override
    public void remove(T item) {
        int index = mList.indexOf(item);
        if (index >= 0) {
            mList.remove(index);
            notifyListItemsRemoved(index, 1);
            // onRemoveSuccess gets the row's position, mapped from the index, after the removal is
            // notified.
            onRemoveSuccess(getBodyPosition(index), item);
        }
    }

    @Override
    public void remove(int position) {
        remove(position, true);
    }

    @Override
    public void remove(int position, boolean notify) {
        // Takes an adapter position, unlike add and update, which take list indexes.
        int index = getBodyIndex(position);
        if (index >= 0 && index < mList.size()) {
            T item = mList.remove(index);
            if (notify) {
                notifyListItemsRemoved(index, 1);
            }
            // Runs whether or not notify is set, with the position as passed in.
            onRemoveSuccess(position, item);
        }
    }

    @Override
    public int remove(DataFilter<T> filter) {
        int removed = 0;
        // Walks backward so a removal does not shift the indexes still to be checked; removing
        // indexes 1 and 3 of five notifies 3 first, then 1, and both positions stay correct.
        for (int i = mList.size() - 1; i >= 0; i--) {
            if (filter.check(mList.get(i))) {
                T item = mList.remove(i);
                notifyListItemsRemoved(i, 1);
                onRemoveSuccess(getBodyPosition(i), item);
                removed++;
            }
        }
        return removed;
    }

    /**
     * Called after an item was removed, with the adapter position it was shown at.
     */
    protected void onRemoveSuccess(int position, T item) {
    }

    @Override
    public Map<Integer, T> filter(DataFilter<T> filter) {
        Map<Integer, T> result = new LinkedHashMap<>();
        for (int i = 0; i < mList.size(); i++) {
            T item = mList.get(i);
            if (filter.check(item)) {
                result.put(i, item);
            }
        }
        return result;
    }

    @Override
    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    protected void notifyListItemsInserted(int index, int count) {
        notifyItemRangeInserted(getBodyPosition(index), count);
    }

    protected void notifyListItemsRemoved(int index, int count) {
        notifyItemRangeRemoved(getBodyPosition(index), count);
    }

    protected void notifyListItemChanged(int index) {
        notifyItemChanged(getBodyPosition(index));
    }
}
