/*
 * Each factory returns a click listener for one drawer item. When tapped, the listener looks up
 * the fragment's activity and calls the matching method of SlidingMenuFragmentInteractionListener.
 * When the fragment has no activity, or the activity is not that listener, the tap does nothing.
 */
package com.edmodo.app.page.launch.navigation.left

import android.view.View

/*
 * Click handlers of the drawer's menu items: each hands the tap to the drawer's host.
 */

private fun BaseSlidingMenuFragment.host(): BaseSlidingMenuFragment.SlidingMenuFragmentInteractionListener? =
    activity as? BaseSlidingMenuFragment.SlidingMenuFragmentInteractionListener

/** "Groups and pages". */
fun networkClick(fragment: BaseSlidingMenuFragment): (View) -> Unit = { fragment.host()?.onGoToGroups() }

fun libraryClick(fragment: BaseSlidingMenuFragment): (View) -> Unit = { fragment.host()?.onGoToLibrary() }

fun adminItemClick(fragment: BaseSlidingMenuFragment): (View) -> Unit = { fragment.host()?.onGoToAdminSite() }

/** The planner entry opens the assignment centre. */
fun plannerClick(fragment: BaseSlidingMenuFragment): (View) -> Unit = { fragment.host()?.onGoToAssignmentCenter() }

fun allHashtagsClick(fragment: BaseSlidingMenuFragment): (View) -> Unit = { fragment.host()?.onGoToHashtags() }

/**
 * The profile verification item leads to the host's email verification prompt.
 */
fun profileVerificationClick(fragment: BaseSlidingMenuFragment): (View) -> Unit = { fragment.host()?.onShowEmailVerification() }
