/*
 * Lazy fragment pager adapter base that adds getRegisteredFragment, which passes the result of
 * getRegisteredItem for a page position straight through as a nullable Fragment.
 */
package com.edmodo.app.widget.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.edmodo.library.ui.lazyviewpager.LazyFragmentPagerAdapter

abstract class RegisteredFragmentPagerAdapter : LazyFragmentPagerAdapter {

    constructor(fm: FragmentManager) : super(fm) {}

    constructor(fm: FragmentManager, behavior: Int) : super(fm, behavior) {}

    fun getRegisteredFragment(position: Int): Fragment? {
        return getRegisteredItem(position)
    }
}
