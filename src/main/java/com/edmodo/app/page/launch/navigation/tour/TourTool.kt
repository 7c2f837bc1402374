/*
 * Finds the view a guided tour step points at: a view is marked with a step name as a view tag,
 * and a recursive search of a view tree returns the first marked view that is on screen.
 */
package com.edmodo.app.page.launch.navigation.tour

import android.view.View
import android.view.ViewGroup
import com.edmodo.androidlibrary.R

/**
 * Marks the views a guided tour points at: a view tagged with a step's name is where that step's
 * tip shows.
 */
object TourTool {

    /**
     * Tags [view] as the target of the tour step [desc]; null takes the view out of the tours.
     */
    @JvmStatic
    fun applyTagDesc(view: View?, desc: String?) {
        view?.setTag(R.id.tourTagDesc, desc)
    }

    /**
     * The shown view tagged [desc] in the tree under [root], or null.
     */
    fun findShownView(root: View, desc: String): View? {
        if (root.getTag(R.id.tourTagDesc) == desc && root.isShown) return root
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                // The search goes depth-first in child order, so a shown parent with the tag wins
                // over its children, and the first shown match ends the search; isShown is true
                // only if the view and all its ancestors are visible and the view is attached.
                findShownView(root.getChildAt(i), desc)?.let { return it }
            }
        }
        return null
    }
}
