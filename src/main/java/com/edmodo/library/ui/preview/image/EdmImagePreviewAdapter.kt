/*
 * Holds the items shown by an image pager and tells the pager when they change. Items are only
 * appended, and each addition re-counts the pages.
 */
package com.edmodo.library.ui.preview.image

import androidx.fragment.app.FragmentManager
import com.edmodo.library.ui.lazyviewpager.LazyFragmentStatePagerAdapter

/**
 * Pager adapter of [EdmImagePreviewView]: one page per item; subclasses make each page's
 * fragment, and the pages that exist are kept by position.
 */
abstract class EdmImagePreviewAdapter<T>(fm: FragmentManager) : LazyFragmentStatePagerAdapter(fm) {

    private val items = mutableListOf<T>()

    override fun getCount(): Int = items.size

    /**
     * The item of the page, or null outside the pages.
     */
    operator fun get(position: Int): T? = items.getOrNull(position)

    fun add(item: T) {
        items.add(item)
        // Without this the pager keeps its old page count and never shows the new item.
        notifyDataSetChanged()
    }

    fun addAll(newItems: Collection<T>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }
}
