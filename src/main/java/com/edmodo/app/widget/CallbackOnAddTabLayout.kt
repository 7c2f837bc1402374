/*
 * Tab layout that, after each tab is added, hands the tab, its position and its selected flag to
 * the hosting activity when that activity implements Callback. Otherwise adding a tab works as in
 * TabLayout.
 */
package com.edmodo.app.widget

import android.content.Context
import android.util.AttributeSet
import com.edmodo.app.util.ActivityUtil
import com.google.android.material.tabs.TabLayout

/**
 * [TabLayout] that lets its activity set up each tab as it is added, e.g. with a custom view.
 * The activity implements [Callback].
 */
class CallbackOnAddTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TabLayout(context, attrs) {

    interface Callback {
        fun onAddTab(tab: Tab, position: Int, selected: Boolean)
    }

    override fun addTab(tab: Tab, position: Int, setSelected: Boolean) {
        // The superclass adds the tab first, so the callback sees it already in the layout.
        super.addTab(tab, position, setSelected)
        (ActivityUtil.getActivity(context) as? Callback)?.onAddTab(tab, position, setSelected)
    }
}
