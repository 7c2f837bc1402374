/*
 * Contract for a view that is filled from one model object of type T through setData.
 */
package com.edmodo.androidlibrary.views;

public interface EdmodoViewHoldable<T> {
    void setData(T viewHoldableModel);
}
