/*
 * Contract of the adapters' list operations: whole-list replacement, index-based insert and
 * update, removal by item, position or filter, and filtering into an index map, with the nested
 * DataFilter as the predicate both filter operations take.
 */
package com.edmodo.library.ui.adapter;

import java.util.List;
import java.util.Map;

/**
 * List operations of the library's recycler adapters. Item indexes count in the data list;
 * positions count adapter rows.
 */
public interface IEdmRecyclerAdapter<T> {

    List<T> getList();

    void setList(List<T> items);

    int getListSize();

    /**
     * Takes an adapter position, not a list index.
     */
    T getItem(int position);

    void add(T item);

    void add(int index, T item);

    void add(List<T> items);

    void add(int index, List<T> items);

    void update(int index, T item);

    void remove(T item);

    /**
     * Takes an adapter position, as the overload with notify does.
     */
    void remove(int position);

    /**
     * Removes the list item shown at this adapter position; without notify the caller refreshes
     * the list.
     */
    void remove(int position, boolean notify);

    /**
     * Removes every item the filter accepts and returns how many were removed.
     */
    int remove(DataFilter<T> filter);

    /**
     * The items the filter accepts, keyed by their index in the list, in list order.
     */
    Map<Integer, T> filter(DataFilter<T> filter);

    void clear();

    /**
     * Decides whether an item of the list matches.
     */
    interface DataFilter<T> {
        boolean check(T t);
    }
}
