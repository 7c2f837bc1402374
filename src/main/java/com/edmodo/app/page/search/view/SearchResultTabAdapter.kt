/*
 * Abstract pager adapter for search result tabs; subclasses supply the pages FragmentPagerAdapter
 * needs.
 */
package com.edmodo.app.page.search.view

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.edmodo.app.page.search.fragment.IFragmentControl

abstract class SearchResultTabAdapter(
    fm: FragmentManager,
    behavior: Int,
    control: IFragmentControl?,
) :
    FragmentPagerAdapter(fm, behavior)
