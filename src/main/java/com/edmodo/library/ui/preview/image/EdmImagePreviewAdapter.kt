package com.edmodo.library.ui.preview.image

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pager adapter of [EdmImagePreviewView]: one page per item; subclasses make each page's
 * fragment.
 */
abstract class EdmImagePreviewAdapter<T>(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val items = mutableListOf<T>()

    override fun getCount(): Int = items.size

    /**
     * The item of the page, or null outside the pages.
     */
    operator fun get(position: Int): T? = items.getOrNull(position)

    fun add(item: T) {
        items.add(item)
        notifyDataSetChanged()
    }

    fun addAll(newItems: Collection<T>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }
}
