/*
 * Keeps one state view of a fixed set visible at a time. The root is a function rather than a
 * view, so each call to show looks the views up again in whatever view the fragment has at that
 * moment. Calls made while the fragment has no view do nothing.
 */
package com.edmodo.app.widget

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Switches among state views (loading, error, content, ...): the one shown is visible and the
 * others of the set are gone. The views are looked up by id in a root view when switching, so a
 * fragment's recreated view is followed.
 */
class ViewStateManager private constructor(private val root: () -> View?, private val stateViewIds: IntArray) {

    /** The state views are in the view of [fragment]. */
    constructor(fragment: Fragment, vararg stateViewIds: Int) : this({ fragment.view }, stateViewIds)

    /** The state views are in [view]. */
    constructor(view: View, stateViewIds: IntArray) : this({ view }, stateViewIds)

    /** Shows the view with [id] and hides the other state views; ids not found are skipped. */
    fun show(id: Int) {
        // With no root, for example before the fragment's view is created or after it is
        // destroyed, the call is dropped and no view changes.
        val view = root() ?: return
        // Each id in the set is visible exactly when it equals id. So an id outside the set, such
        // as NO_ID from hideAll, hides every state view.
        stateViewIds.forEach { stateId ->
            view.findViewById<View>(stateId)?.visibility = if (stateId == id) View.VISIBLE else View.GONE
        }
    }

    /** Hides every state view. */
    fun hideAll() = show(View.NO_ID)
}
