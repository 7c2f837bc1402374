/*
 * Base ArrayAdapter for navigation spinners that keeps the currently selected index alongside its
 * items. Both constructors apply the dropdown layout and store the given position. The second also
 * names which text view in the spinner layout receives each item.
 */
package com.edmodo.app.page.common

import android.content.Context
import android.widget.ArrayAdapter

abstract class NavigationSpinnerAdapter<T> : ArrayAdapter<T> {
    /**
     * Starts at 0 until a constructor assigns it, and subclasses may override it because it is
     * open.
     */
    open var selectedItemPosition = 0

    constructor(context: Context, plannerListTypes: Array<T>, selectedItemPosition: Int,
                spinnerLayoutId: Int, dropdownLayoutId: Int
    ) : super(context, spinnerLayoutId, plannerListTypes) {
        setDropDownViewResource(dropdownLayoutId)
        this.selectedItemPosition = selectedItemPosition
    }

    constructor(context: Context, plannerListTypes: Array<T>, selectedItemPosition: Int,
                spinnerLayoutId: Int, textViewId: Int, dropdownLayoutId: Int
    ) : super(context, spinnerLayoutId, textViewId, plannerListTypes) {
        setDropDownViewResource(dropdownLayoutId)
        this.selectedItemPosition = selectedItemPosition
    }
}
