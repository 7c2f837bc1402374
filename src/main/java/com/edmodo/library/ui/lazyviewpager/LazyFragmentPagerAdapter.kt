/*
 * A FragmentPagerAdapter in resume-only-current mode that tracks the live fragment of each
 * position in a SparseArray, filled in instantiateItem and cleared in destroyItem. After each
 * update pass it raises every tracked page that isLazyByPosition marks eager to RESUMED, so those
 * pages start without waiting to be shown.
 */
package com.edmodo.library.ui.lazyviewpager

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Lifecycle

/**
 * Fragment pager adapter whose pages are resumed only while shown, so a page loads its content
 * when the user turns to it (unless [isLazyByPosition] says otherwise). The fragments that exist are
 * kept by position.
 */
abstract class LazyFragmentPagerAdapter @JvmOverloads constructor(
    fm: FragmentManager,
    behavior: Int = BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) : FragmentPagerAdapter(fm, behavior) {

    private val registeredItems = SparseArray<Fragment>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = super.instantiateItem(container, position)
        (item as? Fragment)?.let { registeredItems.put(position, it) }
        return item
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        registeredItems.remove(position)
        super.destroyItem(container, position, item)
    }

    /** Whether the page at this position waits until it is shown; an eager page is resumed at once. */
    open fun isLazyByPosition(position: Int): Boolean = true

    override fun finishUpdate(container: ViewGroup) {
        // Runs after super.finishUpdate has committed the pager's own transaction, so the pages
        // are added before being checked.
        super.finishUpdate(container)
        for (i in 0 until registeredItems.size()) {
            val item = registeredItems.valueAt(i)
            // isResumed skips pages already raised, so each eager page gets one transaction;
            // isAdded skips fragments not yet in the manager.
            if (!isLazyByPosition(registeredItems.keyAt(i)) && item.isAdded && !item.isResumed) {
                item.parentFragmentManager.beginTransaction()
                    .setMaxLifecycle(item, Lifecycle.State.RESUMED).commitNowAllowingStateLoss()
            }
        }
    }

    /**
     * The fragment at this position, or null while it doesn't exist.
     */
    fun getRegisteredItem(position: Int): Fragment? = registeredItems.get(position)
}
