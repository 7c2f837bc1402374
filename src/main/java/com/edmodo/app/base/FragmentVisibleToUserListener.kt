/*
 * Callback by which a tab host learns which fragment became visible.
 */
package com.edmodo.app.base

import androidx.fragment.app.Fragment

/**
 * Host of tab fragments, told which fragment the user is now looking at.
 */
interface FragmentVisibleToUserListener {
    fun onFragmentVisibleToUser(fragment: Fragment)
}
